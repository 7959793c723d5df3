package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.UnaryOperator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

import oracle.wcsites.logging.odl.SitesODLHandlerFactory;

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
    public static String post(WebAppServer server, Object... fields) throws Exception {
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

    /**
     * A Groovy element's page with cache settings is served from the page cache until CacheServer,
     * as ContentServer, flushes all pages.
     */
    @Test
    public void cachedScriptPageIsEvaluatedAgainAfterTheFlush() throws Exception {
        post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", "Test/Now", "username",
                "ContentServer", "password", "AldeNo", "url", new String[] {"Now.groovy",
                "ics.StreamText(ics.GetVar('who') + ' at ' + System.nanoTime())"});
        post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Now", "rootelement", "Test/Now",
                "csstatus", "live", "cscacheinfo", "true", "pagecriteria", "who", "username", "ContentServer",
                "password", "AldeNo");
        // a page is cached for a caller whose session comes from a cookie
        String cookie = server.open("/ContentServer?pagename=Hello").getHeaderField("Set-Cookie").split(";")[0];
        String first = page("/ContentServer?pagename=Test/Now&who=Ann", cookie);
        assertTrue(first, first.startsWith("Ann at "));
        assertEquals(first, page("/ContentServer?pagename=Test/Now&who=Ann", cookie));
        String flush = WebAppServer.body(server.open("/CacheServer?all=true&username=ContentServer&password=AldeNo"));
        assertTrue(flush, flush.contains("CacheServer flushing all pages."));
        String again = page("/ContentServer?pagename=Test/Now&who=Ann", cookie);
        assertTrue(again, again.startsWith("Ann at ") && !again.equals(first));
    }

    /**
     * A page whose element throws answers 500, and the log file that the configuration's
     * logging-config.xml names holds the exception.
     */
    @Test
    public void failingPageLeavesItsTraceInTheLog() throws Exception {
        post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", "Test/Boom", "username",
                "ContentServer", "password", "AldeNo", "url", new String[] {"Boom.groovy",
                "throw new IllegalStateException('boom ' + ics.GetVar('n'))"});
        post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Boom", "rootelement", "Test/Boom",
                "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
        String n = String.valueOf(System.nanoTime());
        assertEquals(500, server.open("/ContentServer?pagename=Test/Boom&n=" + n).getResponseCode());
        String log = new String(Files.readAllBytes(Paths.get(SitesODLHandlerFactory.getSitesLogFilePath())),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: boom " + n));
    }

    private static String page(String path, String cookie) throws Exception {
        HttpURLConnection c = server.open(path);
        c.setRequestProperty("Cookie", cookie);
        return WebAppServer.body(c);
    }

    /**
     * BlobServer answers 404 for a row that does not exist.
     */
    @Test
    public void unknownBlobRowIsNotFound() throws Exception {
        HttpURLConnection c = server.open("/BlobServer?blobtable=AssetType&blobkey=assettype&blobwhere=NoSuchType"
                + "&blobcol=urldescriptor");
        assertEquals(404, c.getResponseCode());
    }

    /**
     * A blob of a row that updaterow changes is served changed, of a deleted row not at all, and
     * CacheServer all=true empties the blob cache (here of a file changed behind the server).
     */
    @Test
    public void changedBlobsAreServedAnew() throws Exception {
        Path dir = Files.createTempDirectory("pics");
        String answer = post(server, "ftcmd", "createtable", "tablename", "Pics", "uploadDir", dir.toString(), "aclList", "SiteGod,Browser",
                "colname0", "id", "colvalue0", "BIGINT", "colname1", "urlpic", "colvalue1", "VARCHAR(255)",
                "primarykey", "id", "username", "ContentServer", "password", "AldeNo");
        assertTrue(answer, answer.contains("Created new catalog"));
        for (String id : new String[] {"1", "2"})
            answer = post(server, "ftcmd", "addrow", "tablename", "Pics", "id", id, "urlpic", new String[] {id + ".txt", "old"},
                    "username", "ContentServer", "password", "AldeNo");
        assertTrue(answer, answer.contains("<errno>0</errno>"));
        String blob = "/BlobServer?blobtable=Pics&blobkey=id&blobcol=urlpic&blobwhere=";
        assertEquals("old", WebAppServer.body(server.open(blob + 1)));
        assertEquals("old", WebAppServer.body(server.open(blob + 2)));
        post(server, "ftcmd", "updaterow", "tablename", "Pics", "id", "1", "urlpic", new String[] {"b.txt", "new"},
                "username", "ContentServer", "password", "AldeNo");
        assertEquals("new", WebAppServer.body(server.open(blob + 1)));
        post(server, "ftcmd", "deleterow", "tablename", "Pics", "id", "2", "username", "ContentServer", "password", "AldeNo");
        assertEquals(404, server.open(blob + 2).getResponseCode());
        for (Path file : Files.list(dir).toList())
            Files.writeString(file, "newer");
        WebAppServer.body(server.open("/CacheServer?all=true&username=ContentServer&password=AldeNo"));
        assertEquals("newer", WebAppServer.body(server.open(blob + 1)));
    }

    /**
     * SystemInfo's own row carries its ACL, so the default reader may neither create a table nor
     * register one.
     */
    @Test
    public void defaultReaderMayNotCreateTables() throws Exception {
        String answer = post(server, "ftcmd", "createtable", "tablename", "Sneaky", "colname0", "name", "colvalue0",
                "VARCHAR(64)");
        assertTrue(answer, answer.contains("Unable to create new catalog"));
        answer = post(server, "ftcmd", "addrow", "tablename", "SystemInfo", "tblname", "Sneaky", "systable", "no");
        assertTrue(answer, answer.contains("<errno>-3</errno>"));
    }
}
