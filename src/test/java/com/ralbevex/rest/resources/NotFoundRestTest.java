package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * Items that do not exist answer 404 through the REST API: a site, a user, a controller, a
 * subtype of a type that has none, a type's search, and an unknown site's search, asset and aggregate
 * (of the seed's Tablet, shared with all sites).
 */
public class NotFoundRestTest {
    @Test
    public void unknownItemsAnswerNotFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            for (String path : new String[] {"/sites/NoSuchSite", "/users/NoSuchUser", "/controller/NoSuchController",
                    "/types/CSElement/subtypes/NoSuchSubtype", "/types/NoSuchType/search", "/sites/NoSuchSite/types/DeviceGroup/search",
                    "/sites/NoSuchSite/types/DeviceGroup/assets/1797441180089", "/resources/v1/aggregates/NoSuchSite/DeviceGroup/1797441180089"}) {
                HttpURLConnection c = server.open("/REST" + path);
                c.setRequestProperty("Accept", "application/json");
                assertEquals(path + " " + WebAppServer.body(c), 404, c.getResponseCode());
            }
        }
    }
}
