package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The seed's recommendation HelloPicks for a named visitor through the injected aggregated
 * service: the visitor is written (its alias) inside the GET request and the recommendation's two
 * items come back.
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
}
