package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * A document of the seed's flex family Doc over REST: it reads back with its definition's name as
 * subtype; a file name too long for the attribute row is refused with the manager's message. A
 * search finds it by its own columns (name, status), with or without a flex attribute (mimetype).
 */
public class FlexDocumentRestTest {
    private static HttpURLConnection post(WebAppServer server, String filename) throws Exception {
        HttpURLConnection c = server.open("/REST/sites/HelloSite/types/Doc_C/assets?username=ContentServer&password=AldeNo");
        c.setRequestMethod("POST");
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"name\":\"Readme\",\"subtype\":\"Document\",\"attribute\":[{\"name\":\"file\",\"data\":{\"blobValue\":"
                    + "{\"filename\":\"" + filename + "\",\"filedata\":\"aGVsbG8K\"}}}]}").getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void documentReadsBackWithItsDefinitionAndARefusedRowIsReported() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String created = WebAppServer.body(post(server, "readme.txt"));
            String id = created.replaceFirst("(?s).*\"id\":\"Doc_C:(\\d+)\".*", "$1");
            HttpURLConnection read = server.open("/REST/sites/HelloSite/types/Doc_C/assets/" + id);
            read.setRequestProperty("Accept", "application/json");
            assertTrue(created, WebAppServer.body(read).contains("\"subtype\":\"Document\""));
            HttpURLConnection refused = post(server, "f".repeat(300) + ".txt");
            assertEquals(500, refused.getResponseCode());
            assertTrue(WebAppServer.body(refused).contains("Cannot add a row to Doc_C_Mungo"));
        }
    }

    @Test
    public void documentIsFoundByItsOwnFieldsAndItsAttributes() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String id = WebAppServer.body(post(server, "readme.txt")).replaceFirst("(?s).*\"id\":\"(Doc_C:\\d+)\".*", "$1");
            for (String query : new String[] { "field:name:equals=Readme", "field:status:equals=PL",
                    "field:name:equals=Readme&field:mimetype:equals=text/plain" }) {
                HttpURLConnection found = server.open("/REST/types/Doc_C/search?" + query + "&username=ContentServer&password=AldeNo");
                found.setRequestProperty("Accept", "application/json");
                String body = WebAppServer.body(found);
                assertTrue(query + ": " + body, body.contains("{\"id\":\"" + id + "\"}"));
            }
        }
    }
}
