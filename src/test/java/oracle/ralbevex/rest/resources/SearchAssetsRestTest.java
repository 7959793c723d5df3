/*
 * Creates two CSElement assets in HelloSite over REST, then reads one page of them from the search
 * resource. It looks up the seed's shared Tablet through three search paths, and expects 404 for
 * an unknown site.
 */
package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The public search of the REST resources: the assets of a type in the seed's site, a page of
 * them by offset and limit, and the seed's Tablet, shared with all sites, in the site's searches; an
 * unknown site answers 404.
 */
public class SearchAssetsRestTest {
    private static final String AS = "username=ContentServer&password=AldeNo";

    @Test
    public void siteAssetsOfATypeAreFoundByPage() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // The two assets differ only by name, which also forms their element paths and file
            // names; each create must answer 201.
            for (String name : new String[] {"Left", "Right"}) {
                HttpURLConnection c = server.open("/REST/sites/HelloSite/types/CSElement/assets?" + AS);
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(("{\"name\":\"" + name + "\",\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/"
                            + name + "\"}},{\"name\":\"elementname\",\"data\":{\"stringValue\":\"HelloSite/" + name + "\"}},"
                            + "{\"name\":\"url\",\"data\":{\"blobValue\":{\"filename\":\"" + name + ".xml\",\"filedata\":\"PEZUQ1MvPg==\"}}}]}")
                            .getBytes(StandardCharsets.UTF_8));
                }
                assertEquals(201, c.getResponseCode());
            }
            // offset=1 and limit=1 skip the first of the two assets. The reply must show
            // totalResults 2 and count 1, and hasMore is false because offset 1 plus count 1
            // reaches the total of 2. The one asset returned must be Right.
            HttpURLConnection page = server.open("/REST/resources/v1/search/sites/HelloSite/types/CSElement/assets?offset=1&limit=1&totalResults=true&" + AS);
            page.setRequestProperty("Accept", "application/json");
            String body = WebAppServer.body(page);
            assertTrue(body, body.contains("\"totalResults\":2,\"offset\":1,\"limit\":1,\"count\":1,\"hasMore\":false")
                    && body.contains("\"name\":\"Right\""));
            // The old site-scoped search, the new site-scoped search and the global search must
            // each list the shared device group by its id. None of their replies may contain
            // sites/0/.
            for (String search : new String[] {"sites/HelloSite/types/DeviceGroup/search", "resources/v1/search/sites/HelloSite/types/DeviceGroup/assets",
                    "resources/v1/search/types/DeviceGroup/assets"}) {
                HttpURLConnection shared = server.open("/REST/" + search + "?" + AS);
                shared.setRequestProperty("Accept", "application/json");
                String found = WebAppServer.body(shared);
                assertTrue(found, found.contains("\"DeviceGroup:1797441180089\"") && !found.contains("sites/0/"));
            }
            // A site name that does not exist gives response code 404.
            HttpURLConnection unknown = server.open("/REST/resources/v1/search/sites/NoSuchSite/assets?" + AS);
            unknown.setRequestProperty("Accept", "application/json");
            assertEquals(404, unknown.getResponseCode());
        }
    }
}
