package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.function.UnaryOperator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * CatalogManager's row commands through web.xml on the seed database, posted as multipart forms
 * the way its own exportform posts them.
 */
public class CatalogManagerRowsTest {
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = WebAppServer.onSeedDatabase(UnaryOperator.identity());
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    /**
     * Posts the fields (name, value pairs; a value {file name, text} is an uploaded file) to
     * CatalogManager as multipart/form-data and answers the page.
     */
    static String post(WebAppServer server, Object... fields) throws Exception {
        HttpURLConnection c = server.open("/CatalogManager");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=xYzZy");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            String[] file = fields[i + 1] instanceof String[] ? (String[]) fields[i + 1] : null;
            body.write(("--xYzZy\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\""
                    + (file != null ? "; filename=\"" + file[0] + "\"" : "") + "\r\n\r\n"
                    + (file != null ? file[1] : fields[i + 1]) + "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        body.write("--xYzZy--\r\n".getBytes(StandardCharsets.UTF_8));
        c.getOutputStream().write(body.toByteArray());
        return WebAppServer.body(c);
    }

    /**
     * An element posted with its file in the upload column, and a page on it: the page renders
     * the element's XML with a variable of the URL; each row command answers its status.
     */
    @Test
    public void uploadedElementRendersItsPage() throws Exception {
        String answer = post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", "Test/Greet",
                "username", "ContentServer", "password", "AldeNo", "url", new String[] {"Greet.xml",
                "<?xml version=\"1.0\" ?>\n<!DOCTYPE FTCS SYSTEM \"aldeno_cs.dtd\">\n<FTCS Version=\"1.2\">"
                        + "<DIV REPLACEALL=\"Variables.who\">Hello, Variables.who!</DIV></FTCS>"});
        assertTrue(answer, answer.contains("<command>addrow</command><errno>0</errno>"));
        post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Greet", "rootelement",
                "Test/Greet", "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
        HttpURLConnection c = server.open("/ContentServer?pagename=Test/Greet&who=Bob");
        String page = WebAppServer.body(c);
        assertEquals(page, 200, c.getResponseCode());
        assertTrue(page, page.contains("<DIV>Hello, Bob!</DIV>"));
    }

    /**
     * A second row with the same key is refused, and the caller is told why.
     */
    @Test
    public void duplicateRowAnswersItsFailure() throws Exception {
        String answer = post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Hello",
                "rootelement", "Hello", "username", "ContentServer", "password", "AldeNo");
        assertTrue(answer, answer.contains("<errno>-100</errno>") && answer.contains("unique constraint"));
    }
}
