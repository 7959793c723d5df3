package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The seed's recommendation HelloPicks: its links read its items, shared with the site.
 */
public class EngageRestTest {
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
