/*
 * Runs a user preference through set, change, read and removal over /REST/users/preferences on a
 * server started on the seed database. The send helper writes a JSON body only when a name is
 * given, always for the same userid, so reads and deletes go without a body. Each step depends on
 * the state the previous one left, so the calls must stay in this order.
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
 * A user's preference for the seed's site through the REST API, in the seed's user preferences
 * table: set, changed, read and removed; changing one that is not set answers 404.
 */
public class UserPreferencesRestTest {
    private static final String AS = "username=ContentServer&password=AldeNo";

    private static HttpURLConnection send(WebAppServer server, String method, String path, String name,
            String value) throws Exception {
        HttpURLConnection c = server.open("/REST/users/preferences" + path);
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (name != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"userid\":\"username=ContentServer,ou=People\",\"name\":\"" + name + "\",\"value\":\""
                        + value + "\"}").getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    @Test
    public void preferenceIsSetChangedAndRemoved() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // A PUT before any POST finds no preference named layout and answers 404. The POST
            // then creates it (201), and the next PUT changes its value to wide (200).
            assertEquals(404, send(server, "PUT", "?" + AS, "layout", "wide").getResponseCode());
            assertEquals(201, send(server, "POST", "?" + AS, "layout", "narrow").getResponseCode());
            assertEquals(200, send(server, "PUT", "?" + AS, "layout", "wide").getResponseCode());
            String body = WebAppServer.body(send(server, "GET", "/ContentServer?" + AS, null, null));
            assertTrue(body, body.contains("\"name\":\"layout\",\"value\":\"wide\""));
            // The delete names the preference in the query, and afterwards the user's preferences
            // read back as an empty JSON object.
            assertEquals(200, send(server, "DELETE", "/ContentServer?name=layout&" + AS, null, null).getResponseCode());
            assertEquals("{}", WebAppServer.body(send(server, "GET", "/ContentServer?" + AS, null, null)));
        }
    }
}
