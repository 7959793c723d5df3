/*
 * Starts the web application without the seed database and checks the HelloCS page: status 200,
 * its HOST_SERVICE header, its HTML title, and a status block embedded in the page that
 * ftStatusCode parses.
 */
package COM.AldeNo.Servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Util.ftStatusCode;

public class SHelloCSTest {
    @Test
    public void helloPageReportsTheInstallWorked() throws Exception {
        try (WebAppServer server = new WebAppServer()) {
            HttpURLConnection c = server.open("/HelloCS");
            assertEquals(200, c.getResponseCode());
            assertEquals("AldeNoContentServer:12c", c.getHeaderField("HOST_SERVICE"));
            String page = WebAppServer.body(c);
            assertTrue(page, page.contains("<title>Hello World!</title>"));
            ftStatusCode code = new ftStatusCode();
            // Each assertion passes the page as its message, so a failure shows what came back;
            // the getters below read what setFromData parsed.
            assertTrue(page, code.setFromData(page));
            assertEquals("Test CS jar install", code.getCommand());
            assertEquals(0, code.getErrorID());
            assertEquals("Success", code.getReason());
            assertEquals("true", code.getParamHash().get("test"));
        }
    }
}
