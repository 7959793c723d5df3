package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The metadata catalog of the REST resources: a resource described in JSON, and the JSON schema of
 * a resource that the web application ships under /schema.
 */
public class MetadataCatalogRestTest {
    private static String get(WebAppServer server, String path, String accept) throws Exception {
        HttpURLConnection c = server.open("/REST/resources/v1/metadata-catalog" + path);
        c.setRequestProperty("Accept", accept);
        return c.getResponseCode() + " " + WebAppServer.body(c);
    }

    @Test
    public void resourceIsDescribedAndItsSchemaServed() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String body = get(server, "/search/assets", "application/json");
            assertTrue(body, body.startsWith("200") && body.contains("\"name\":\"Global Asset Search Resource\""));
            body = get(server, "/systemsatellites/1", "application/schema+json");
            assertTrue(body, body.startsWith("200") && body.contains("\"title\": \"System Satellite\""));
        }
    }
}
