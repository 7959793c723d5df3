package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The WEM site resource answers the seed's site as the site resource reads it; an unknown site
 * answers 404. The role dependencies give the seed's role with the site on which a user holds it.
 */
public class WemSiteRestTest {
    @Test
    public void testSiteAndUnknownSite() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection c = server.open("/REST/wem/sites/HelloSite?username=ContentServer&password=AldeNo");
            c.setRequestProperty("Accept", "application/json");
            String body = WebAppServer.body(c);
            assertEquals(body, 200, c.getResponseCode());
            assertTrue(body, body.contains("\"name\":\"HelloSite\",\"id\":1797420835157,\"description\":\"The seed site\""));
            c = server.open("/REST/wem/sites/NoSuchSite?username=ContentServer&password=AldeNo");
            assertEquals(404, c.getResponseCode());
            c = server.open("/REST/wem/roledependencies");
            c.setRequestProperty("Accept", "application/json");
            assertEquals("{\"dependencies\":[{\"role\":\"GeneralAdmin\",\"dependencies\":[\"HelloSite\"]}]}", WebAppServer.body(c));
        }
    }
}
