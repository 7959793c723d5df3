package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The navigation of the seed's site from its site plan; a site without one answers 404.
 */
public class SiteNavigationRestTest {
    private static String get(WebAppServer server, String site) throws Exception {
        HttpURLConnection c = server.open("/REST/resources/v1/aggregates/" + site + "/navigation");
        c.setRequestProperty("Accept", "application/json");
        return c.getResponseCode() + " " + WebAppServer.body(c);
    }

    @Test
    public void siteNavigationStartsAtTheSite() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String body = get(server, "HelloSite");
            assertTrue(body, body.startsWith("200") && body.contains("\"name\":\"HelloSite\"")
                    && body.contains("\"children\":[]"));
            assertTrue(get(server, "NoSuchSite").startsWith("404"));
        }
    }
}
