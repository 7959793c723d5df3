package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The seed's recommendation HelloPicks for a named visitor through the injected aggregated
 * service: the visitor is written (its alias) inside the GET request and the recommendation's two
 * items come back; the recommendation's links read its items, shared with the site.
 */
public class EngageRestTest {
    @Test
    public void recommendationForANamedVisitorHasItsItems() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection c = server.open("/REST/resources/v1/aggregates/HelloSite/engage/recommendation/HelloPicks/items?visitorid=visitor1");
            c.setRequestProperty("Accept", "application/json");
            String body = WebAppServer.body(c);
            assertEquals(200, c.getResponseCode());
            assertTrue(body, body.contains("\"count\":2"));
        }
    }

    @Test
    public void recommendationLinksReadItsItems() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String picks = WebAppServer.body(server.open("/REST/engage/site/HelloSite/recommendations/HelloPicks?username=ContentServer&password=AldeNo"));
            String[] links = picks.split("<href>|\"href\":\"");
            assertEquals(picks, 3, links.length);
            for (int i = 1; i < links.length; i++) {
                HttpURLConnection item = server.open(links[i].replaceFirst("(?s)^http://[^/]+/cs([^\"<]*).*", "$1") + "?username=ContentServer&password=AldeNo");
                assertEquals(links[i], 200, item.getResponseCode());
            }
        }
    }
}
