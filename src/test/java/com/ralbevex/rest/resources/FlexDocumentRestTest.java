/*
 * Exercises the flex asset type Doc_C over the REST API of a server started on the seed database.
 * The two post helpers build a fixed create body named Readme with one file blob attribute, and
 * send issues any method with a raw JSON body on the Doc_C assets path. All of them put the
 * credentials in the query string. Each test takes the numeric id from a create response with a
 * regular expression, then reads, puts back or searches that asset. The rendition helpers pair an
 * HTTP read with a direct count in the embedded HSQLDB database.
 */
package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * A document of the seed's flex family Doc over REST: it reads back with its definition's name as
 * subtype; a file name too long for the attribute row is refused with the manager's message; a
 * picture posted again shares the first one's rendition, and another picture of the same name
 * keeps its own. A search finds it by its own columns (name, status), with or without a flex
 * attribute (mimetype), and by its definition (subtype). A document read and put back keeps its
 * file's name; one posted with a parent (the seed's Doc_P Manuals, a Shelf) reads back with it, and
 * an unknown parent is refused, as are a document without a name or of an unknown definition and a
 * second attribute of a name. A picture without a file is saved (without a rendition).
 */
public class FlexDocumentRestTest {
    /**
     * Creates a Document with fixed base64 file data, so only the file name varies between calls.
     */
    private static HttpURLConnection post(WebAppServer server, String filename) throws Exception {
        return post(server, "Document", filename, "aGVsbG8K");
    }

    private static HttpURLConnection post(WebAppServer server, String subtype, String filename, String data) throws Exception {
        HttpURLConnection c = server.open("/REST/sites/HelloSite/types/Doc_C/assets?username=ContentServer&password=AldeNo");
        c.setRequestMethod("POST");
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"name\":\"Readme\",\"subtype\":\"" + subtype + "\",\"attribute\":[{\"name\":\"file\",\"data\":{\"blobValue\":"
                    + "{\"filename\":\"" + filename + "\",\"filedata\":\"" + data + "\"}}}]}").getBytes(StandardCharsets.UTF_8));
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
            // A name of 300 'f' characters plus ".txt", 304 characters in all, must come back as
            // 500 with a message naming the Doc_C_Mungo table.
            HttpURLConnection refused = post(server, "f".repeat(300) + ".txt");
            assertEquals(500, refused.getResponseCode());
            assertTrue(WebAppServer.body(refused).contains("Cannot add a row to Doc_C_Mungo"));
        }
    }

    private static HttpURLConnection send(WebAppServer server, String method, String path, String json) throws Exception {
        HttpURLConnection c = server.open("/REST/sites/HelloSite/types/Doc_C/assets" + path + "?username=ContentServer&password=AldeNo");
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void aDocumentPutBackKeepsItsFileName() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String path = "/" + WebAppServer.body(post(server, "page.html")).replaceFirst("(?s).*\"id\":\"Doc_C:(\\d+)\".*", "$1");
            String read = null;
            // Each pass reads the asset and puts the body back unchanged. The last read follows
            // two such puts, so the checks below show that the file name and data survive repeated
            // round trips.
            for (int i = 0; i < 3; i++) {
                HttpURLConnection get = server.open("/REST/sites/HelloSite/types/Doc_C/assets" + path);
                get.setRequestProperty("Accept", "application/json");
                read = WebAppServer.body(get);
                assertEquals(200, send(server, "PUT", path, read).getResponseCode());
            }
            assertTrue(read, read.contains("\"filename\":\"page.html\""));
            assertTrue(read, read.contains("\"filedata\":\"aGVsbG8K\""));
        }
    }

    @Test
    public void aDocumentReadsBackWithItsParentAndAnUnknownParentIsRefused() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // The parent is given by the definition name Shelf and the id of the seed's Doc_P
            // asset, and the read-back must hold that block exactly as posted.
            String created = WebAppServer.body(send(server, "POST", "", "{\"name\":\"Guide\",\"subtype\":\"Record\","
                    + "\"parent\":[{\"parentDefName\":\"Shelf\",\"asset\":[\"Doc_P:1797456683755\"]}]}"));
            HttpURLConnection read = server.open("/REST/sites/HelloSite/types/Doc_C/assets/"
                    + created.replaceFirst("(?s).*\"id\":\"Doc_C:(\\d+)\".*", "$1"));
            read.setRequestProperty("Accept", "application/json");
            assertTrue(created, WebAppServer.body(read).contains("\"parent\":[{\"parentDefName\":\"Shelf\",\"asset\":[\"Doc_P:1797456683755\"]}]"));
            // Doc_P:4242 is not a seeded asset, so the same post is refused with 400.
            assertEquals(400, send(server, "POST", "", "{\"name\":\"Stray\",\"subtype\":\"Record\","
                    + "\"parent\":[{\"parentDefName\":\"Shelf\",\"asset\":[\"Doc_P:4242\"]}]}").getResponseCode());
        }
    }

    @Test
    public void aDocumentWithoutANameOrOfAnUnknownDefinitionAndASecondAttributeOfANameAreRefused() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // A missing name and an unknown subtype both answer 400.
            assertEquals(400, send(server, "POST", "", "{\"subtype\":\"Record\"}").getResponseCode());
            assertEquals(400, send(server, "POST", "", "{\"name\":\"Odd\",\"subtype\":\"NoSuchDef\"}").getResponseCode());
            // The same attribute post to Doc_A runs twice. The first, named pages, is created
            // (201), and the second, with the same name, conflicts (409).
            for (int answer : new int[] { 201, 409 }) {
                HttpURLConnection c = server.open("/REST/sites/HelloSite/types/Doc_A/assets?username=ContentServer&password=AldeNo");
                c.setRequestMethod("POST");
                c.setRequestProperty("Content-Type", "application/json");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write("{\"name\":\"pages\",\"attribute\":[{\"name\":\"type\",\"data\":{\"stringValue\":\"int\"}}]}".getBytes(StandardCharsets.UTF_8));
                }
                assertEquals(answer, c.getResponseCode());
            }
        }
    }

    /** The file name and data of the rendition file_Tablet of a picture pic3.png posted as an Image. */
    private static String rendition(WebAppServer server, int shade) throws Exception {
        // Each pixel gets x * 7919 + y * 104729 + shade. Two calls with the same shade therefore
        // give identical PNG bytes, while different shades give different pixels: pixel (0,0) is 1
        // for shade 1 and 2 for shade 2.
        BufferedImage picture = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 80; x++)
            for (int y = 0; y < 40; y++)
                picture.setRGB(x, y, x * 7919 + y * 104729 + shade);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String created = WebAppServer.body(post(server, "Image", "pic3.png", Base64.getEncoder().encodeToString(png.toByteArray())));
        HttpURLConnection read = server.open("/REST/sites/HelloSite/types/Doc_C/assets/"
                + created.replaceFirst("(?s).*\"id\":\"Doc_C:(\\d+)\".*", "$1"));
        read.setRequestProperty("Accept", "application/json");
        // The lazy groups take the first filename and filedata after the "file_Tablet" key and
        // join them with a space. If the body lacks them, the whole body comes back and the
        // caller's check fails.
        return WebAppServer.body(read).replaceFirst("(?s).*\"file_Tablet\".*?\"filename\":\"([^\"]*)\".*?\"filedata\":\"([^\"]*)\".*", "$1 $2");
    }

    /** The MungoBlobs rows that hold a rendition pic3_Tablet.png. */
    private static int renditionRows() throws Exception {
        // Reads the embedded database directly as SA, outside the REST API, and counts the stored
        // blobs whose urldata ends with the rendition name.
        try (Connection db = DriverManager.getConnection("jdbc:hsqldb:res:/db/cs", "SA", "");
                ResultSet rows = db.createStatement().executeQuery(
                        "SELECT COUNT(*) FROM MungoBlobs WHERE urldata LIKE '%pic3_Tablet.png'")) {
            rows.next();
            return rows.getInt(1);
        }
    }

    @Test
    public void aPicturePostedTwiceSharesItsRenditionAndASameNamedOneKeepsItsOwn() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // An Image posted with no file attribute is still created (201), before the pictures
            // whose renditions the next checks follow.
            assertEquals(201, send(server, "POST", "", "{\"name\":\"Blank\",\"subtype\":\"Image\"}").getResponseCode());
            String first = rendition(server, 1);
            assertTrue(first, first.startsWith("pic3_Tablet.png "));
            // Posting identical image bytes again must return the same rendition file name and
            // data, and the table still holds a single matching row.
            assertEquals(first, rendition(server, 1));
            assertEquals(1, renditionRows());
            // Shade 2 changes the pixels but keeps the name pic3.png. The rendition read back must
            // then differ in name or data, and a second matching row exists.
            assertNotEquals(first, rendition(server, 2));
            assertEquals(2, renditionRows());
        }
    }

    @Test
    public void documentIsFoundByItsOwnFieldsAndItsAttributes() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // Unlike the other tests, the group here keeps the Doc_C: prefix, because search
            // results list each hit as {"id":"Doc_C:<digits>"}.
            String id = WebAppServer.body(post(server, "readme.txt")).replaceFirst("(?s).*\"id\":\"(Doc_C:\\d+)\".*", "$1");
            // The queries cover plain columns (name, status), a column combined with the flex
            // attribute mimetype, and the definition through subtype. Each one must list the
            // asset.
            for (String query : new String[] { "field:name:equals=Readme", "field:status:equals=PL",
                    "field:name:equals=Readme&field:mimetype:equals=text/plain", "field:subtype:equals=Document" }) {
                HttpURLConnection found = server.open("/REST/types/Doc_C/search?" + query + "&username=ContentServer&password=AldeNo");
                found.setRequestProperty("Accept", "application/json");
                String body = WebAppServer.body(found);
                assertTrue(query + ": " + body, body.contains("{\"id\":\"" + id + "\"}"));
            }
        }
    }
}
