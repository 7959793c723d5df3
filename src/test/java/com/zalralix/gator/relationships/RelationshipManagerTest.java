/*
 * Starts the web application once per class on the seed database and asks for a recommendation as
 * JSON. It checks the total and the order of the two assets, opens each returned href as a local
 * path with credentials added, and expects 404 for an unknown name.
 */
package com.zalralix.gator.relationships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seed's recommendation HelloPicks (AdvCols, read by RelationshipManager) gives its manual
 * recommendations over REST, highest confidence first, whose links read its items, shared with the
 * site; an unknown recommendation answers 404.
 */
public class RelationshipManagerTest {
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Only prepares the request; the connection is made when the caller reads the body or response
     * code.
     */
    private static HttpURLConnection get(String name) throws Exception {
        HttpURLConnection c = server.open("/REST/engage/site/HelloSite/recommendations/" + name);
        c.setRequestProperty("Accept", "application/json");
        return c;
    }

    @Test
    public void recommendationGivesItsAssetsWhoseLinksReadThemAndAnUnknownOneIsNotFound() throws Exception {
        String body = WebAppServer.body(get("HelloPicks"));
        assertTrue(body, body.matches(".*\"total\":2.*Template:1797423019747.*WCS_Controller:1797423019739.*"));
        // The split gives one piece before the first link plus one per link, so 3 pieces means
        // exactly two links.
        String[] links = body.split("\"href\":\"");
        assertEquals(body, 3, links.length);
        for (int i = 1; i < links.length; i++) {
            // Strips the scheme, host and /cs prefix and keeps the path up to the closing quote,
            // since open takes a path within the application; credentials go in the query.
            HttpURLConnection item = server.open(links[i].replaceFirst("(?s)^http://[^/]+/cs([^\"]*).*", "$1") + "?username=ContentServer&password=AldeNo");
            assertEquals(links[i], 200, item.getResponseCode());
        }
        assertEquals(404, get("NoSuchPicks").getResponseCode());
    }
}
