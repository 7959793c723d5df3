/*
 * Drives the A/B test REST resources of a server started on the seed database over HTTP. Both
 * helpers append the credentials in AS to the URL. post sends a JSON body to any /REST path, and
 * get reads under the site's abtests collection. get returns the status code and the body joined
 * by a space, so one string can be checked for both. The test runs its requests in order, since
 * every step after the create uses the id parsed from the create response.
 */
package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * An A/B test of the seed's type WCS_ABTest: created as an asset of the site, listed and read
 * through the A/B test resources, active once saved (the asset listener records it); a state the
 * manager does not set is refused, stopping it is kept and an unknown test answers 404.
 */
public class ABTestsRestTest {
    private static final String AS = "?username=ContentServer&password=AldeNo";

    private static HttpURLConnection post(WebAppServer server, String path, String body) throws Exception {
        HttpURLConnection c = server.open("/REST" + path + AS);
        c.setRequestMethod("POST");
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String get(WebAppServer server, String path) throws Exception {
        HttpURLConnection c = server.open("/REST/resources/v1/sites/HelloSite/abtests" + path + AS);
        c.setRequestProperty("Accept", "application/json");
        return c.getResponseCode() + " " + WebAppServer.body(c);
    }

    @Test
    public void testIsCreatedListedAndRead() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection created = post(server, "/sites/HelloSite/types/WCS_ABTest/assets",
                    "{\"name\":\"Banners\",\"attribute\":[{\"name\":\"exitcriteria\",\"data\":{\"stringValue\":\"date\"}}]}");
            String body = WebAppServer.body(created);
            assertEquals(body, 201, created.getResponseCode());
            // The greedy leading .* makes the group capture the last "id":"WCS_ABTest:<digits>" in
            // the body. With no match the whole body is kept, and the checks that follow fail.
            String id = body.replaceAll("(?s).*\"id\":\"WCS_ABTest:(\\d+)\".*", "$1");
            assertTrue(get(server, "").contains("{\"id\":\"" + id + "\",\"name\":\"Banners\",\"state\":\"active\""));
            body = get(server, "/" + id);
            assertTrue(body, body.startsWith("200") && body.contains("\"exitcriteria\""));
            // Asking for the state active, which the test already has after the save, is refused
            // with 400. Asking for stopped is accepted, and the listing then shows it.
            assertEquals(400, post(server, "/resources/v1/sites/HelloSite/abtests/" + id,
                    "{\"id\":\"" + id + "\",\"state\":\"active\"}").getResponseCode());
            assertEquals(200, post(server, "/resources/v1/sites/HelloSite/abtests/" + id,
                    "{\"id\":\"" + id + "\",\"state\":\"stopped\"}").getResponseCode());
            assertTrue(get(server, "").contains("\"name\":\"Banners\",\"state\":\"stopped\""));
            // Id 1 names no A/B test, so the read answers 404.
            assertTrue(get(server, "/1").startsWith("404"));
        }
    }
}
