/*
 * The preference page's connection check (Test over ServerAccess.ping): it logs in to the CAS
 * server of the instance through the CAS REST ticket protocol, answered here by a small server,
 * and gets the multi-ticket that later requests carry; a refused login, or none for want of a URL,
 * reports failure.
 */
package com.ralbevex.csdt.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ConnectionCheckTest {

    private HttpServer cas;
    private String baseUrl;

    @Before
    public void startCas() throws IOException {
        cas = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cas.createContext("/cas/v1/tickets", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = new byte[0];
            int status;
            if (path.equals("/cas/v1/tickets")) {
                status = body.equals("username=ContentServer&password=AldeNo") ? 201 : 401;
                if (status == 201) {
                    exchange.getResponseHeaders().add("Location", baseUrl.replace("/cs", "/cas/v1/tickets/TGT-1"));
                }
            } else {
                status = path.equals("/cas/v1/tickets/TGT-1") && body.equals("service=*") ? 200 : 404;
                reply = status == 200 ? "ST-7".getBytes(StandardCharsets.UTF_8) : reply;
            }
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        cas.start();
        baseUrl = "http://localhost:" + cas.getAddress().getPort() + "/cs";
    }

    @After
    public void stopCas() {
        cas.stop(0);
    }

    @Test
    public void loginYieldsMultiTicket() {
        com.ralbevex.csdt.preferences.Test check = com.ralbevex.csdt.preferences.Test.create().test(baseUrl, "ContentServer", "AldeNo");
        assertTrue(check.success());
        assertEquals("multi-ST-7", check.ticket());
    }

    @Test
    public void refusedLoginFails() {
        assertFalse(com.ralbevex.csdt.preferences.Test.create().test(baseUrl, "ContentServer", "wrong").success());
        // a project without a server URL (its settings never saved) fails the same way
        assertFalse(com.ralbevex.csdt.preferences.Test.create().test(null, "ContentServer", "AldeNo").success());
    }
}
