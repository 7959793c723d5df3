/*
 * Runs the REST aggregates resource on a server over the seed database. It creates an element and
 * a page that refers to it, then reads the page's aggregate at the default depth and at asset
 * depth 0, and reads the page's items. It also reads the seed's shared Tablet device group, the
 * seed recommendation's items for a named visitor, and an unknown recommendation.
 */
package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * An aggregated asset of the seed's site: a page asset with the element asset it refers to, the
 * reference followed only as deep as assetDepth asks, and the page's collection of the assets it
 * refers to, and the seed's Tablet, shared with all sites; the items of the seed's recommendation
 * with their confidence, for a named visitor (written, its alias, inside the GET request), and an
 * unknown one 404.
 */
public class AggregatedAssetRestTest {
    /**
     * Login query appended to every request path.
     */
    private static final String AS = "username=ContentServer&password=AldeNo";

    /**
     * Sends a GET, or a POST of the JSON body when body is non-null, to the path under /REST
     * asking for JSON, and returns the reply's text.
     */
    private static String send(WebAppServer server, String path, String body) throws Exception {
        // The login query is joined with & when the path already has a query and with ? otherwise,
        // e.g. "/x?assetDepth=0" becomes "/x?assetDepth=0&username=…".
        HttpURLConnection c = server.open("/REST" + path + (path.contains("?") ? "&" : "?") + AS);
        c.setRequestProperty("Accept", "application/json");
        if (body != null) {
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            // HttpURLConnection gives an output stream only when output is enabled, so this must
            // come before getOutputStream.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return WebAppServer.body(c);
    }

    @Test
    public void pageIsAggregatedWithItsElement() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // Creates the element and cuts the reply down to its id. With (?s) the pattern spans
            // lines, and the greedy leading .* makes the group the last id in the reply, e.g. a
            // reply holding "id":"CSElement:123" becomes CSElement:123.
            String element = send(server, "/sites/HelloSite/types/CSElement/assets", "{\"name\":\"Box\",\"attribute\":["
                    + "{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"elementname\",\"data\":"
                    + "{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"url\",\"data\":{\"blobValue\":{\"filename\":\"Box.xml\",\"filedata\":\"PEZUQ1MvPg==\"}}}]}")
                    .replaceAll("(?s).*\"id\":\"(CSElement:\\d+)\".*", "$1");
            // The page points at the element through its cselement_id attribute. Its reply is cut
            // to the bare number after SiteEntry:, because the aggregate path takes the type and
            // the number as separate segments.
            String page = send(server, "/sites/HelloSite/types/SiteEntry/assets", "{\"name\":\"BoxPage\",\"attribute\":["
                    + "{\"name\":\"pagename\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"rootelement\",\"data\":"
                    + "{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"cs_wrapper\",\"data\":"
                    + "{\"stringValue\":\"n\"}},{\"name\":\"cselement_id\",\"data\":{\"stringValue\":\"" + element + "\"}}]}")
                    .replaceAll("(?s).*\"id\":\"SiteEntry:(\\d+)\".*", "$1");
            // At the default depth the aggregate starts at the page, holds the element under its
            // own id key and marks cselement_id as a reference to it.
            String body = send(server, "/resources/v1/aggregates/HelloSite/SiteEntry/" + page, null);
            assertTrue(body, body.contains("\"start\":\"SiteEntry:" + page + "\"") && body.contains("\"" + element + "\":{")
                    && body.contains("\"cselement_id\":{\"reference\":true,\"value\":\"" + element + "\"}"));
            // With assetDepth=0 the reference is not followed, so the element's entry must be
            // absent.
            body = send(server, "/resources/v1/aggregates/HelloSite/SiteEntry/" + page + "?assetDepth=0", null);
            assertTrue(body, !body.contains("\"" + element + "\":{"));
            // The page's items are the assets it refers to, here just the element;
            // totalResults=true makes the reply carry that count of 1.
            body = send(server, "/resources/v1/aggregates/HelloSite/SiteEntry/" + page + "/items?totalResults=true", null);
            assertTrue(body, body.contains("\"totalResults\":1") && body.contains("\"start\":\"" + element + "\""));
            // The shared Tablet is reached through HelloSite's path.
            body = send(server, "/resources/v1/aggregates/HelloSite/DeviceGroup/1797441180089", null);
            assertTrue(body, body.contains("\"start\":\"DeviceGroup:1797441180089\""));
        }
    }

    @Test
    public void recommendationItemsOfTheSeed() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // Each of the two seed items must show its confidence right before its start id: 80
            // for the Template and 60 for the controller.
            String body = send(server, "/resources/v1/aggregates/HelloSite/engage/recommendation/HelloPicks/items?assetDepth=0&visitorid=visitor1", null);
            assertTrue(body, body.contains("\"count\":2") && body.contains("\"confidence\":80,\"start\":\"Template:1797423019747\"")
                    && body.contains("\"confidence\":60,\"start\":\"WCS_Controller:1797423019739\""));
            // The 404 is checked in the reply's text, not in the response code.
            body = send(server, "/resources/v1/aggregates/HelloSite/engage/recommendation/NoSuchPicks/items", null);
            assertTrue(body, body.contains("\"httpStatus\":404"));
        }
    }
}
