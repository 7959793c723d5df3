/*
 * Adds two site plan rows through CatalogManager, a Template node under HelloSite's root node and
 * a CSElement node under it. It then checks the site's navigation tree, and expects 404 for a site
 * without one.
 */
package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The navigation of the seed's site from its site plan, with a node and its child placed below
 * the site's root node; a site without one answers 404.
 */
public class SiteNavigationRestTest {
    /**
     * Joins the status code and the body with a space, so one startsWith checks both.
     */
    private static String get(WebAppServer server, String site) throws Exception {
        HttpURLConnection c = server.open("/REST/resources/v1/aggregates/" + site + "/navigation");
        c.setRequestProperty("Accept", "application/json");
        return c.getResponseCode() + " " + WebAppServer.body(c);
    }

    /**
     * Adds a SitePlanTree row with rank 1 and code Placed; node supplies the ids, the parent and
     * the object, and errno 0 in the reply confirms the add.
     */
    private static void place(WebAppServer server, String node) throws Exception {
        HttpURLConnection c = server.open("/CatalogManager");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(("ftcmd=addrow&tablename=SitePlanTree&nrank=1&ncode=Placed&" + node
                + "&username=ContentServer&password=AldeNo").getBytes(StandardCharsets.UTF_8));
        assertTrue(WebAppServer.body(c).contains("<errno>0</errno>"));
    }

    @Test
    public void siteNavigationStartsAtTheSite() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // Node 902 hangs from 901, which hangs from the root node. The expected tree nests
            // CSElement:77 inside the Template inside the site, with null names for the two placed
            // nodes.
            place(server, "nid=901&nparentid=1797432619879&otype=Template&oid=1797423019747");
            place(server, "nid=902&nparentid=901&otype=CSElement&oid=77");
            String body = get(server, "HelloSite");
            assertTrue(body, body.startsWith("200 {\"children\":[{\"children\":[{\"children\":[],\"name\":null,\"id\":\"CSElement:77\"}],"
                    + "\"name\":null,\"id\":\"Template:1797423019747\"}],\"name\":\"HelloSite\""));
            assertTrue(get(server, "NoSuchSite").startsWith("404"));
        }
    }
}
