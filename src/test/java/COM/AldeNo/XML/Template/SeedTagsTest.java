/*
 * All tests in the class share one server on the seed database, with a default CookieManager so
 * that the login session from CatalogManager is sent on later requests. Each test stores an XML
 * element and a live page for it through CatalogManager, then posts to ContentServer with form
 * parameters and looks for the substituted variables in the output. The cookie handler is
 * process-wide, so start installs it before the server starts and stop removes it only after the
 * server has closed.
 */
package COM.AldeNo.XML.Template;

import static org.junit.Assert.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Seed tags (NAME.METHOD, registered in xmltags) run from an XML template element that
 * CatalogManager added: their output variables reach the page, and a method the tag does not
 * have sets an error number.
 */
public class SeedTagsTest {
    /**
     * Static because the BeforeClass and AfterClass methods must be static, and every test uses
     * this same running server.
     */
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        // Without a cookie handler, HttpURLConnection keeps no cookies, so the login posted by
        // addPage would not carry over to the addrow posts that follow it.
        CookieHandler.setDefault(new CookieManager());
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        CookieHandler.setDefault(null);
    }

    /**
     * The form is written exactly as given, so callers must encode their own values; body also
     * reads error responses, so failures come back as text.
     */
    static String post(String path, String form) throws Exception {
        HttpURLConnection c = server.open(path);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return WebAppServer.body(c);
    }

    static void addPage(String name, String body) throws Exception {
        // Wraps the body in the FTCS root with its DOCTYPE, making the element a complete XML
        // template.
        String xml = "<?xml version=\"1.0\" ?>\n<!DOCTYPE FTCS SYSTEM \"aldeno_cs.dtd\">\n<FTCS Version=\"1.2\">" + body + "</FTCS>";
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two lowercase hex digits, for example '<' (0x3c) becomes "3c", and
        // this hex text is sent as the url field with url_file naming it t.xml.
        for (byte b : xml.getBytes(StandardCharsets.UTF_8))
            hex.append(String.format("%02x", b));
        String n = URLEncoder.encode(name, "UTF-8");
        // The login comes first so that both addrow posts run under its session cookie.
        post("/CatalogManager", "ftcmd=login&username=ContentServer&password=AldeNo");
        post("/CatalogManager", "ftcmd=addrow&tablename=ElementCatalog&elementname=" + n + "&url=" + hex + "&url_file=t.xml");
        // The SiteCatalog row makes the page's root element the element of the same name and sets
        // csstatus to live.
        post("/CatalogManager", "ftcmd=addrow&tablename=SiteCatalog&pagename=" + n + "&rootelement=" + n + "&csstatus=live");
    }

    @Test
    public void seedTagsRunWithTheElementsAttributes() throws Exception {
        // With x = "abcd", SETVALUE stores it in nv, GETVALUE copies it to got and LENGTH sets n
        // to 4, so the paragraph reads "abcd 4 0". NOSUCH is not a method of NVOBJECT, so the
        // errno written after it starts with a minus sign.
        addPage("Test/Seeds", "<NVOBJECT.CREATE NAME=\"nv\"/><NVOBJECT.SETVALUE NAME=\"nv\" VALUENAME=\"a\" VALUE=\"Variables.x\"/>"
                + "<NVOBJECT.GETVALUE NAME=\"nv\" VALUENAME=\"a\" VARNAME=\"got\"/><TEXTFORMAT.LENGTH VALUE=\"Variables.x\" VARNAME=\"n\"/>"
                + "<p REPLACEALL=\"Variables.got,Variables.n,Variables.errno\">Variables.got Variables.n Variables.errno</p>"
                + "<NVOBJECT.NOSUCH NAME=\"nv\"/><i REPLACEALL=\"Variables.errno\">Variables.errno</i>");
        String page = post("/ContentServer", "pagename=Test/Seeds&x=abcd");
        // Only the minus sign of the second errno is checked, not its exact number.
        assertTrue(page, page.contains("<p>abcd 4 0</p>") && page.contains("<i>-"));
    }

    /** The index tags on the Lucene engine of cs.searchengine: rows added are found by a word. */
    @Test
    public void indexTagsFindTheRowsAdded() throws Exception {
        // Of the three rows only a1 and a3 contain "fox", so a search for q = fox lists those two
        // ids, and TOSTRING joins them with ", ".
        addPage("Test/Index", "<INDEXCREATE INDEX=\"t16\"/><INDEXADD INDEX=\"t16\" ROWID=\"a1\" ARGS=\"quick brown fox\"/>"
                + "<INDEXADD INDEX=\"t16\" ROWID=\"a2\" ARGS=\"lazy dog\"/><INDEXADD INDEX=\"t16\" ROWID=\"a3\" ARGS=\"the fox and the dog\"/>"
                + "<SEARCH INDEX=\"t16\" WHAT=\"Variables.q\" LIST=\"hits\"/>"
                + "<TEXTFORMAT.TOSTRING LIST=\"hits\" VARNAME=\"ids\" MAXCOUNT=\"9\" ELLIPSIS=\"false\"/><p REPLACEALL=\"Variables.ids\">Variables.ids</p>");
        String page = post("/ContentServer", "pagename=Test/Index&q=fox");
        assertTrue(page, page.contains("<p>a1, a3</p>"));
    }

    /**
     * An element starts with errno 0, which events made and stopped leave as it is; a search
     * without hits and a list object without rows give empty lists, whose columns have no value.
     */
    @Test
    public void emptySearchAndEventsLeaveErrnoClear() throws Exception {
        // REPLACEALL substitutes only names that have a value: the empty lists leave hits.id,
        // hits.score and empty.sku as literal text, while hits.#numRows becomes 0. The event that
        // is created and then disabled must leave errno at 0 in the b element.
        addPage("Test/Errno", "<i REPLACEALL=\"Variables.errno\">Variables.errno</i><INDEXCREATE INDEX=\"t6\"/>"
                + "<SEARCH INDEX=\"t6\" WHAT=\"zebra\" LIST=\"hits\"/><LISTOBJECT.CREATE NAME=\"lo\" COLUMNS=\"sku,amount\"/>"
                + "<LISTOBJECT.TOLIST NAME=\"lo\" LISTVARNAME=\"empty\"/>"
                + "<p REPLACEALL=\"hits.id,hits.score,empty.sku,hits.#numRows\">hits.id hits.score empty.sku hits.#numRows</p>"
                + "<APPLOGICEVENT NAME=\"t6tick\" TIMES=\"*:*:0 */*/*/*\" APPLOGIC=\"ContentServer\" PARAMS=\"pagename=Hello\"/>"
                + "<DISABLEEVENT NAME=\"t6tick\"/><b REPLACEALL=\"Variables.errno\">Variables.errno</b>");
        String page = post("/ContentServer", "pagename=Test/Errno");
        assertTrue(page, page.contains("<i>0</i>") && page.contains("<p>hits.id hits.score empty.sku 0</p>") && page.contains("<b>0</b>"));
    }

    /**
     * Visitor data tags record a scalar and a history record for the session's visitor and read
     * them back; the REST visitor history of the same session holds the record.
     */
    @Test
    public void visitorDataIsRecordedAndReadBack() throws Exception {
        // color = green is stored as the scalar favcolor, and one row with amount 12.5 is recorded
        // as a purchases record, so reading back gives "green" and the sum of amount is 12.5.
        addPage("Test/Visitor", "<VISITORDATAMANAGER.SETSCALAR ATTRIBUTE=\"favcolor\" VALUE=\"Variables.color\"/>"
                + "<LISTOBJECT.CREATE NAME=\"row\" COLUMNS=\"sku,amount\"/><LISTOBJECT.ADDROW NAME=\"row\" sku=\"A-1\" amount=\"12.5\"/>"
                + "<LISTOBJECT.TOLIST NAME=\"row\" LISTVARNAME=\"bought\"/><VISITORDATAMANAGER.RECORDHISTORY ATTRIBUTE=\"purchases\" LIST=\"bought\"/>"
                + "<VISITORDATAMANAGER.GETSCALAR ATTRIBUTE=\"favcolor\" VARNAME=\"colour\"/>"
                + "<VISITORDATAMANAGER.GETHISTORYSUM ATTRIBUTE=\"purchases\" FIELD=\"amount\" VARNAME=\"total\"/>"
                + "<p REPLACEALL=\"Variables.colour,Variables.total\">Variables.colour Variables.total</p>");
        String page = post("/ContentServer", "pagename=Test/Visitor&color=green");
        assertTrue(page, page.contains("<p>green 12.5</p>"));
        // The class's CookieManager is still installed, so this REST call runs in the session that
        // recorded the history.
        HttpURLConnection c = server.open("/REST/engage/visitor/history");
        c.setRequestProperty("Accept", "application/json");
        String history = WebAppServer.body(c);
        assertTrue(history, history.contains("{\"key\":\"sku\",\"value\":\"A-1\"}"));
    }

    /**
     * An anonymous visitor's history is written as its scalar data is, and a write the history
     * table's ACL refuses reaches the tag's errno.
     */
    @Test
    public void anonymousVisitorHistoryIsRecordedAndARefusedWriteIsReported() throws Exception {
        // Each run records one purchase and then counts them, so the same visitor's second run
        // shows a count of 2.
        addPage("Test/Anonymous", "<LISTOBJECT.CREATE NAME=\"row\" COLUMNS=\"sku,amount\"/><LISTOBJECT.ADDROW NAME=\"row\" sku=\"B-2\" amount=\"2\"/>"
                + "<LISTOBJECT.TOLIST NAME=\"row\" LISTVARNAME=\"bought\"/><VISITORDATAMANAGER.RECORDHISTORY ATTRIBUTE=\"purchases\" LIST=\"bought\"/>"
                + "<i REPLACEALL=\"Variables.errno\">Variables.errno</i><VISITORDATAMANAGER.GETHISTORYCOUNT ATTRIBUTE=\"purchases\" VARNAME=\"n\"/>"
                + "<p REPLACEALL=\"Variables.n\">Variables.n</p>");
        // The acl value is left open at the end: appending SiteGod restricts the VMzpurchases
        // table, and appending nothing clears the restriction.
        String acl = "ftcmd=updaterow&tablename=SystemInfo&tablekey=tblname&tablekeyvalue=VMzpurchases&acl=";
        CookieHandler session = CookieHandler.getDefault();
        try {
            // A new, empty CookieManager drops the login, so these requests run as a fresh
            // anonymous visitor who keeps its own cookie across both posts.
            CookieHandler.setDefault(new CookieManager());
            // The two responses are concatenated; the first shows errno 0 and n = 1, the second n
            // = 2, and the check finds "<p>2</p>" in the combined text.
            String page = post("/ContentServer", "pagename=Test/Anonymous") + post("/ContentServer", "pagename=Test/Anonymous");
            assertTrue(page, page.contains("<i>0</i>") && page.contains("<p>2</p>"));
            // The logged-in session is restored only so that updaterow runs with the login.
            CookieHandler.setDefault(session);
            post("/CatalogManager", acl + "SiteGod");
            CookieHandler.setDefault(new CookieManager());
            // With SiteGod on the table, a new anonymous visitor's write is refused, so errno
            // becomes -3 and the count stays 0.
            page = post("/ContentServer", "pagename=Test/Anonymous");
            assertTrue(page, page.contains("<i>-3</i>") && page.contains("<p>0</p>"));
        } finally {
            // Restoring the session and clearing the acl run even when an assertion fails, so
            // later tests on the shared server find the table unrestricted.
            CookieHandler.setDefault(session);
            post("/CatalogManager", acl);
        }
    }
}
