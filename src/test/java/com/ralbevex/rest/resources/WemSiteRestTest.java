/*
 * Runs the WEM site, role-dependency, application and counter REST resources against a server
 * started on the seed database, and checks status codes and raw JSON fragments. Each test opens
 * its own WebAppServer in try-with-resources, so the server is closed even when an assertion
 * fails. The second test depends on the order of its steps: the id returned by the first PUT is
 * reused for the update, listing, delete and re-read. The Counters row added through
 * CatalogManager must exist before the counter posts.
 */
package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Common.CatalogManagerRowsTest;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * The WEM site resource answers the seed's site as the site resource reads it; an unknown site
 * answers 404. The role dependencies give the seed's role with the site on which a user holds it.
 * An application is created (the WEM site lists it with its roles there), updated (its views and
 * site roles replaced), listed and deleted; the default reader may not create one. A counter is
 * read, and a post adds its increment.
 */
public class WemSiteRestTest {
    @Test
    public void testSiteAndUnknownSite() throws Exception {
        // The lambda given to onSeedDatabase returns its argument unchanged.
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection c = server.open("/REST/wem/sites/HelloSite?username=ContentServer&password=AldeNo");
            c.setRequestProperty("Accept", "application/json");
            String body = WebAppServer.body(c);
            // The body is the assertion message, so a wrong status shows what the server answered.
            assertEquals(body, 200, c.getResponseCode());
            // The check is a plain substring match, so field order and spacing in the JSON must
            // match exactly.
            assertTrue(body, body.contains("\"name\":\"HelloSite\",\"id\":1797420835157,\"description\":\"The seed site\""));
            c = server.open("/REST/wem/sites/NoSuchSite?username=ContentServer&password=AldeNo");
            assertEquals(404, c.getResponseCode());
            c = server.open("/REST/wem/roledependencies");
            c.setRequestProperty("Accept", "application/json");
            // The whole body must be equal, so any further role or site in the seed makes this
            // fail.
            assertEquals("{\"dependencies\":[{\"role\":\"GeneralAdmin\",\"dependencies\":[\"HelloSite\"]}]}", WebAppServer.body(c));
        }
    }

    /**
     * Query suffix that logs in as ContentServer; requests built without it go in unauthenticated,
     * which is why the PUT further down is refused with 403.
     */
    private static final String AS = "?username=ContentServer&password=AldeNo";

    /**
     * Returns the status code and body joined by a space, for example "200 {...}", so one
     * assertion can check both. A non-null body is written as UTF-8 JSON. getResponseCode is
     * evaluated first in the concatenation, and that call sends the request.
     */
    private static String send(WebAppServer server, String method, String path, String body) throws Exception {
        HttpURLConnection c = server.open("/REST" + path);
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        if (body != null) {
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return c.getResponseCode() + " " + WebAppServer.body(c);
    }

    @Test
    public void testApplicationsAndCounters() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String body = send(server, "PUT", "/applications/0" + AS, "{\"name\":\"Reports\",\"views\":[{\"name\":\"Main\","
                    + "\"parentnode\":\"root\"}],\"sites\":[{\"site\":\"HelloSite\",\"roles\":[\"A\",\"B\"]}]}");
            // Pulls the digits after a leading `200 {"id":`; for "200 {"id":42,..." this gives
            // "42". (?s) lets .* run across line breaks. If the body has another shape, nothing is
            // replaced and the later paths carry the whole body.
            String id = body.replaceAll("(?s)^200 \\{\"id\":(\\d+),.*", "$1");
            assertTrue(body, body.contains("\"sites\":[{\"site\":\"HelloSite\",\"roles\":[\"A\",\"B\"]}]"));
            body = send(server, "GET", "/wem/sites/HelloSite" + AS, null);
            assertTrue(body, body.contains("\"applications\":[{\"application\":\"Reports\",\"roles\":[\"A\",\"B\"]}]"));
            body = send(server, "POST", "/applications/" + id + AS, "{\"id\":" + id + ",\"name\":\"Reports\","
                    + "\"description\":\"Monthly\",\"sites\":[{\"site\":\"HelloSite\"},{\"site\":\"Other\",\"roles\":[\"C\"]}]}");
            // The update omits views and HelloSite's roles, and the response lacks both, so the
            // update replaces those lists instead of merging them.
            assertTrue(body, body.contains("\"description\":\"Monthly\"") && !body.contains("views")
                    && body.contains("\"sites\":[{\"site\":\"HelloSite\"},{\"site\":\"Other\",\"roles\":[\"C\"]}]"));
            assertTrue(send(server, "GET", "/applications", null).contains("/REST/applications/" + id + "\",\"id\":" + id));
            // Without the credentials suffix the create is refused.
            assertTrue(send(server, "PUT", "/applications/0", "{\"name\":\"Sneaky\"}").startsWith("403"));
            assertTrue(send(server, "DELETE", "/applications/" + id + AS, null).startsWith("200"));
            assertTrue(send(server, "GET", "/applications/" + id, null).startsWith("404"));
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "Counters", "name", "hits", "total", "3",
                    "increment", "2", "username", "ContentServer", "password", "AldeNo");
            // A post with only the name adds the stored increment: 3 + 2 = 5.
            send(server, "POST", "/counters/hits" + AS, "{\"name\":\"hits\"}");
            assertEquals("200 {\"name\":\"hits\",\"total\":5,\"increment\":2}", send(server, "GET", "/counters/hits" + AS, null));
            // An increment in the body is stored and then added: 5 + 10 = 15, with increment now
            // 10.
            assertEquals("200 {\"name\":\"hits\",\"total\":15,\"increment\":10}",
                    send(server, "POST", "/counters/hits" + AS, "{\"name\":\"hits\",\"increment\":10}"));
            assertTrue(send(server, "GET", "/counters/nosuch", null).startsWith("404"));
        }
    }
}
