/*
 * Exercises asset writes through /REST/sites/HelloSite on a server started on the seed database,
 * checking both REST answers and pages rendered through /ContentServer. The six-argument send
 * builds any request with an optional cookie and body. The four-argument send prefixes the site
 * path and sends JSON without a cookie, so its only authentication is credentials added to the
 * path. Each test parses the new asset's id from the create response and reuses it for later
 * reads, writes and the delete, so the steps must run in order.
 */
package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * An asset of the seed's site through the REST API: created with its element in the session of a
 * CatalogManager login, found by a site search and by its description, read, changed and deleted;
 * the same write as DefaultReader is refused (403), one without a name is a bad request (400). A
 * page asset of an element posted without status renders live, and its delete (which empties its
 * element reference) leaves the server answering. A template's element struct is read as a struct,
 * so the seed's Layout put back as read still renders, and a template posted with one (and the
 * elements it calls) renders it, reads it back, is put back as read, and once deleted its page is gone.
 * A change or delete of the seed's device group Tablet without a login is refused (403) too.
 */
public class SiteAssetsRestTest {
    private static final String AS = "username=ContentServer&password=AldeNo";

    /**
     * The content type is set and output written only when there is a body. A null cookie sends no
     * Cookie header, so the request then carries only what the path holds.
     */
    private static HttpURLConnection send(WebAppServer server, String method, String path, String type, String body,
            String cookie) throws Exception {
        HttpURLConnection c = server.open(path);
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c;
    }

    private static HttpURLConnection send(WebAppServer server, String method, String path, String body)
            throws Exception {
        return send(server, method, "/REST/sites/HelloSite" + path, "application/json", body, null);
    }

    @Test
    public void assetIsCreatedFoundChangedAndDeleted() throws Exception {
        String element = "{\"name\":\"Teaser\",\"description\":\"Teasing\",\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Teaser\"}},"
                + "{\"name\":\"elementname\",\"data\":{\"stringValue\":\"HelloSite/Teaser\"}},"
                + "{\"name\":\"url\",\"data\":{\"blobValue\":{\"filename\":\"Teaser.xml\",\"filedata\":\"PEZUQ1M+VDwvRlRDUz4=\"}}}]}";
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // With no credentials in the path and no cookie, creating the element is refused with
            // 403.
            assertEquals(403, send(server, "POST", "/types/CSElement/assets", element).getResponseCode());
            for (String method : new String[] {"PUT", "DELETE"}) { // the seed's Tablet, whose save goes on after the refusal
                assertEquals(403, send(server, method, "/types/DeviceGroup/assets/1797441180089",
                        method.equals("PUT") ? "{\"name\":\"Tablet\"}" : null).getResponseCode());
            }
            // The same body without its name field, now sent with credentials, gives 400.
            assertEquals(400, send(server, "POST", "/types/CSElement/assets?" + AS,
                    element.replace("\"name\":\"Teaser\",", "")).getResponseCode());

            // The login form goes to /CatalogManager with the credentials in the body, and an
            // errno of 0 in the reply marks success. The first part of Set-Cookie, the name=value
            // pair, is sent with the create so that the session alone authorizes it.
            HttpURLConnection login = send(server, "POST", "/CatalogManager", "application/x-www-form-urlencoded",
                    "ftcmd=login&" + AS, null);
            assertTrue(WebAppServer.body(login).contains("<errno>0</errno>"));
            HttpURLConnection created = send(server, "POST", "/REST/sites/HelloSite/types/CSElement/assets",
                    "application/json", element, login.getHeaderField("Set-Cookie").split(";")[0]);
            String body = WebAppServer.body(created);
            assertEquals(body, 201, created.getResponseCode());
            // The greedy leading .* captures the last CSElement id in the body. That id then
            // builds a path, carrying the credentials, used for the reads, the change and the
            // delete.
            String id = body.replaceAll("(?s).*\"id\":\"CSElement:(\\d+)\".*", "$1");
            String path = "/types/CSElement/assets/" + id + "?" + AS;
            // The element must show up both in the site-wide search and in a type search on its
            // description.
            assertTrue(WebAppServer.body(send(server, "GET", "/search?" + AS, null)).contains("CSElement:" + id));
            assertTrue(WebAppServer.body(send(server, "GET", "/types/CSElement/search?field:description:equals=Teasing&" + AS,
                    null)).contains("CSElement:" + id));

            HttpURLConnection changed = send(server, "PUT", path, "{\"name\":\"Teaser\",\"description\":\"Short\"}");
            assertEquals(200, changed.getResponseCode());
            body = WebAppServer.body(send(server, "GET", path, null));
            // After the change the asset still lists its site in publist, and the posted file name
            // Teaser.xml reads back as HelloSite/Teaser.xml.
            assertTrue(body, body.contains("\"description\":\"Short\"") && body.contains("\"publist\":[\"HelloSite\"]")
                    && body.contains("\"filename\":\"HelloSite/Teaser.xml\""));

            HttpURLConnection deleted = send(server, "DELETE", path, null);
            assertEquals(WebAppServer.body(deleted), 200, deleted.getResponseCode());
            assertEquals(404, send(server, "GET", path, null).getResponseCode());
        }
    }

    @Test
    public void pageOfAnElementIsLiveAndIsDeletedWithoutLockingTheServer() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // This capture keeps the CSElement: prefix because the page's cselement_id attribute
            // takes the full id.
            String element = WebAppServer.body(send(server, "POST", "/types/CSElement/assets?" + AS, "{\"name\":\"Box\","
                    + "\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":"
                    + "\"elementname\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"url\",\"data\":{\"blobValue\":"
                    + "{\"filename\":\"Box.xml\",\"filedata\":\"PEZUQ1M+Qm94PC9GVENTPg==\"}}}]}"))
                    .replaceAll("(?s).*\"id\":\"(CSElement:\\d+)\".*", "$1");
            String page = WebAppServer.body(send(server, "POST", "/types/SiteEntry/assets?" + AS, "{\"name\":\"BoxPage\","
                    + "\"attribute\":[{\"name\":\"pagename\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":"
                    + "\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Box\"}},{\"name\":\"cs_wrapper\",\"data\":{\"stringValue\":\"n\"}},{\"name\":\"cselement_id\",\"data\":{\"stringValue\":\""
                    + element + "\"}}]}")).replaceAll("(?s).*\"id\":\"SiteEntry:(\\d+)\".*", "$1");
            // The page HelloSite/Box renders the element's output, which must be exactly Box once
            // trimmed.
            assertEquals("Box", WebAppServer.body(server.open("/ContentServer?pagename=HelloSite/Box")).trim());
            HttpURLConnection deleted = send(server, "DELETE", "/types/SiteEntry/assets/" + page + "?" + AS, null);
            assertEquals(WebAppServer.body(deleted), 200, deleted.getResponseCode());
            // After the SiteEntry is deleted the server still answers a request for the same page,
            // now with 404.
            assertEquals(404, server.open("/ContentServer?pagename=HelloSite/Box").getResponseCode());
        }
    }

    @Test
    public void templateElementIsReadAndWrittenAsAStruct() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // The seed's Layout template is read and put back unchanged, and the page
            // HelloSite/Layout must still render its text.
            String layout = WebAppServer.body(send(server, "GET", "/types/Template/assets/1797423019747?" + AS, null));
            assertEquals(200, send(server, "PUT", "/types/Template/assets/1797423019747?" + AS, layout).getResponseCode());
            assertTrue(WebAppServer.body(server.open("/ContentServer?pagename=HelloSite/Layout")).contains("Layout template"));
            // The element attribute is a structList whose item holds the element name, its status,
            // its XML file and a nested siteentry struct with pagename HelloSite/Body. Called
            // lists HelloSite/Layout.
            HttpURLConnection body = send(server, "POST", "/types/Template/assets?" + AS, "{\"name\":\"Body\",\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Body\"}},{\"name\":"
                    + "\"ttype\",\"data\":{\"stringValue\":\"l\"}},{\"name\":\"Called\",\"data\":{\"stringList\":[\"HelloSite/Layout\"]}},{\"name\":\"element\",\"data\":{\"structList\":[{\"item\":["
                    + "{\"name\":\"elementname\",\"data\":{\"stringValue\":\"HelloSite/Body\"}},{\"name\":\"csstatus\","
                    + "\"data\":{\"stringValue\":\"live\"}},{\"name\":\"url\",\"data\":"
                    + "{\"blobValue\":{\"filename\":\"Body.xml\",\"filedata\":\"PEZUQ1M+Qm9keTwvRlRDUz4=\"}}},{\"name\":\"siteentry\","
                    + "\"data\":{\"structList\":[{\"item\":[{\"name\":\"pagename\",\"data\":{\"stringValue\":\"HelloSite/Body\"}},"
                    + "{\"name\":\"defaultarguments\",\"data\":{}}]}]}}]}]}}]}");
            assertEquals(201, body.getResponseCode());
            // The new template's page renders straight after creation, with the output Body.
            assertEquals("Body", WebAppServer.body(server.open("/ContentServer?pagename=HelloSite/Body")).trim());
            String path = "/types/Template/assets/" + WebAppServer.body(body).replaceAll("(?s).*\"id\":\"Template:(\\d+)\".*", "$1") + "?" + AS;
            String read = WebAppServer.body(send(server, "GET", path, null));
            assertTrue(read, read.contains("{\"name\":\"Called\",\"data\":{\"stringList\":[\"HelloSite/Layout\"]}}")
                    && read.contains("{\"name\":\"elementname\",\"data\":{\"stringValue\":\"HelloSite/Body\"}}"));
            // The body read back is put back as is. The template is then deleted, and after that
            // its page answers 404.
            assertEquals(200, send(server, "PUT", path, read).getResponseCode());
            assertEquals(200, send(server, "DELETE", path, null).getResponseCode());
            assertEquals(404, server.open("/ContentServer?pagename=HelloSite/Body").getResponseCode());
        }
    }
}
