/*
 * Posts a CSElement asset as an XML assetBean to the REST assets resource and reads it back in XML
 * from the Location of the 201 response. It then fetches the system satellite list in XML, all on
 * a server started on the seed database. Accept and Content-Type are both application/xml, so the
 * request and the response both use the XML form of the beans.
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
 * The REST beans as XML bodies: an asset posted in XML is created and read back in XML, and the
 * satellite list is written in XML.
 */
public class XmlBodiesRestTest {
    private static final String AS = "?username=ContentServer&password=AldeNo";

    @Test
    public void assetIsPostedAndReadInXml() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection created = server.open("/REST/sites/HelloSite/types/CSElement/assets" + AS);
            created.setRequestMethod("POST");
            created.setRequestProperty("Accept", "application/xml");
            created.setRequestProperty("Content-Type", "application/xml");
            created.setDoOutput(true);
            try (OutputStream out = created.getOutputStream()) {
                // The bean carries the name plus rootelement, elementname and a url blob whose
                // file data is sent base64-encoded.
                out.write(("<assetBean><name>Note</name><attribute><name>rootelement</name><data><stringValue>HelloSite/Note"
                        + "</stringValue></data></attribute><attribute><name>elementname</name><data><stringValue>HelloSite/Note"
                        + "</stringValue></data></attribute><attribute><name>url</name><data><blobValue><filename>Note.xml"
                        + "</filename><filedata>PEZUQ1MvPg==</filedata></blobValue></data></attribute></assetBean>")
                        .getBytes(StandardCharsets.UTF_8));
            }
            String body = WebAppServer.body(created);
            // The body is read before the code and passed as the message, so a failed create shows
            // the server's answer.
            assertEquals(body, 201, created.getResponseCode());
            HttpURLConnection read = server.open(created.getHeaderField("Location").replaceAll("^.*/cs", "") + AS);
            read.setRequestProperty("Accept", "application/xml");
            body = WebAppServer.body(read);
            // publist HelloSite shows the asset was placed in the site named in the POST path.
            assertTrue(body, body.contains("<name>Note</name>") && body.contains("<publist>HelloSite</publist>"));
            HttpURLConnection satellites = server.open("/REST/resources/v1/systemsatellites" + AS);
            satellites.setRequestProperty("Accept", "application/xml");
            // Only the root element name is checked.
            assertTrue(WebAppServer.body(satellites).contains("<SystemSatellitesBean"));
        }
    }
}
