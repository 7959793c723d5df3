/*
 * Sends a GET request to a fixed base URL plus a path, adding URL-encoded query parameters and
 * accepting plain text. It only logs whether the status was 200; no response content is read or
 * returned.
 */
package com.ralbevex.realtime.event;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.glassfish.jersey.client.ClientConfig;

public class AnalyticsRestClient {
    private WebTarget webTarget;
    private static final String UTF_8 = "UTF-8";
    private static final Log log = LogFactory.getLog("oracle.wcsites.event");

    /**
     * One client and base target per instance; each get derives a new target from it without
     * changing the base.
     */
    AnalyticsRestClient(String url) {
        Client client = ClientBuilder.newClient(new ClientConfig());
        webTarget = client.target(url);
    }

    void get(Map<String, String> queryParameters, String path) {
        WebTarget currentWebTarget = webTarget.path(path);
        for (Map.Entry<String, String> queryParameter : queryParameters.entrySet()) {
            String key = encode(queryParameter.getKey());
            String value = encode(queryParameter.getValue());
            currentWebTarget = currentWebTarget.queryParam(key, value);
        }
        Invocation.Builder invocationBuilder = currentWebTarget.request().accept("text/plain");
        Response cr = invocationBuilder.get();
        log.trace("REST request to analytics status: " + (200 == cr.getStatus() ? "success" : "fail"));
    }

    private String encode(String string) {
        try {
            return URLEncoder.encode(string, UTF_8);
        } catch (UnsupportedEncodingException e) {
            log.warn("unsupported encoding :" + string);
            return "";
        }
    }

}
