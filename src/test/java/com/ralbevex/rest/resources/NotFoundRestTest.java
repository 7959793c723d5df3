package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * Items that do not exist answer 404 through the REST API: a site, a user, a controller and a
 * subtype of a type that has none.
 */
public class NotFoundRestTest {
    @Test
    public void unknownItemsAnswerNotFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            for (String path : new String[] {"/sites/NoSuchSite", "/users/NoSuchUser", "/controller/NoSuchController",
                    "/types/CSElement/subtypes/NoSuchSubtype"}) {
                HttpURLConnection c = server.open("/REST" + path);
                c.setRequestProperty("Accept", "application/json");
                assertEquals(path + " " + WebAppServer.body(c), 404, c.getResponseCode());
            }
        }
    }
}
