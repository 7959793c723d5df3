/*
 * Starts one web application server on the seed database for the whole class and drives the
 * developer-tools pages with form POSTs built by post. post adds the user name, and adds the
 * default password unless the caller passes one. All tests share that server, so assets saved by
 * one test remain for the others. siteId reads the site's id straight from the Publication table.
 * concat appends command arguments to a shared data-store argument list. Results are checked
 * through the pages' text replies, the files written under temporary base directories, and pages
 * fetched afterwards.
 */
package com.ralbevex.csdt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Servlet.WebAppServer;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

/**
 * The developer tools' pages (csdt/CSDTService, Stream, Save&lt;kind&gt;) in the web application on
 * the seed database, posted to as the plug-in posts: the listing, a wrong password, sync down as
 * a zip, sync up from a data store on disk, a new asset, a delete of an unknown one; assets of two
 * types synced down and a new one deleted by their unique ids (fw_uid).
 */
public class CSDTPagesTest {
    /**
     * Each post goes to this prefix followed by the page name that post is given, such as
     * CSDTService or Stream.
     */
    private static final String PAGE = "/ContentServer?pagename=OpenMarket/Xcelerate/PrologActions/Publish/csdt/";
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The lambda returns the JSON it is given unchanged.
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    private static HttpURLConnection post(String page, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder("username=ContentServer");
        // Scans names and values alike for "password". When a call passes one, its own value is
        // used instead of the default.
        if (!java.util.Arrays.asList(namesAndValues).contains("password")) {
            body.append("&password=AldeNo");
        }
        // Reads the arguments two at a time as name and value, so an odd count throws
        // ArrayIndexOutOfBoundsException at the last name. Names are sent as given; only values
        // are URL-encoded as UTF-8.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append('&').append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        // Output must be enabled before getOutputStream. Writing a body makes HttpURLConnection
        // send a POST.
        HttpURLConnection c = server.open(PAGE + page);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Returned unread, so callers can read either the body or headers such as the content
        // type.
        return c;
    }

    @Test
    public void listsTheSeedAndRefusesAWrongPassword() throws Exception {
        // resources holds type:pattern pairs separated by semicolons. The reply must match the
        // marker format, with a Layout template whose id is all digits.
        String listing = WebAppServer.body(post("CSDTService", "command", "listcs", "resources", "Template:*;CSElement:*;WCS_Controller:*;@ELEMENTCATALOG:Hello"));
        assertTrue(listing, listing.matches("__BEGIN__Template:::___:::\\d+:::___:::Layout:::___:::.*:_:_:__END__"));
        String refused = WebAppServer.body(post("CSDTService", "password", "wrong", "command", "listcs"));
        // The wrong password replaces the default, because post finds "password" among its
        // arguments.
        assertTrue(refused, refused.startsWith("Login Error"));
    }

    @Test
    public void syncsAnElementDownAsAZipAndUpFromADataStore() throws Exception {
        // With remote=true the export comes back as a zip, and its first entry is the element's
        // metadata file.
        HttpURLConnection zip = post("Stream", "command", "export", "remote", "true", "resources", "@ELEMENTCATALOG:Hello");
        assertEquals("application/zip", zip.getContentType());
        try (ZipInputStream in = new ZipInputStream(zip.getInputStream())) {
            assertEquals("src/_metadata/ELEMENTS/Hello.xml", in.getNextEntry().getName());
        }
        Path base = Files.createTempDirectory("csdt");
        // With remote=false the files are written under basedir, in envision/ds. The same array
        // serves both the exports and the import.
        String[] store = {"basedir", base.toString(), "datastore", "ds", "remote", "false", "resources", "@ELEMENTCATALOG:Hello;Template:*"};
        // The first export fills the store; its reply is not checked.
        WebAppServer.body(post("Stream", concat(store, "command", "export")));
        // again over the store's entries: the template has no sites
        assertTrue(WebAppServer.body(post("Stream", concat(store, "command", "export"))).contains("Completed exporting"));
        // The exported files are edited on disk so the import has a change to carry. The pages
        // fetched afterwards show that it did.
        replace(base.resolve("envision/ds/src/_metadata/ELEMENTS/Hello.xml"), "Hello from the content server!", "Synced up");
        replace(base.resolve("envision/ds/src/_metadata/ELEMENTS/HelloSite/Layout.xml"), "Hello from the Layout template!", "Layout synced up");
        String imported = WebAppServer.body(post("CSDTService", concat(store, "command", "import")));
        // The element is reported by name and the template by its type and asset id.
        assertTrue(imported, imported.contains("Saved ELEMENTCATALOG Hello") && imported.contains("Saved Template:1797423019747"));
        // trim drops any line endings around the streamed text.
        assertEquals("Synced up", WebAppServer.body(server.open("/ContentServer?pagename=Hello")).trim());
        assertEquals("Layout synced up", WebAppServer.body(server.open("/ContentServer?pagename=HelloSite/Layout")).trim());
    }

    private static void replace(Path file, String text, String by) throws Exception {
        // Reads the whole file as UTF-8, replaces each occurrence and writes it back. If the text
        // is not found the file stays the same, and the page assertions then fail.
        Files.write(file, new String(Files.readAllBytes(file), StandardCharsets.UTF_8).replace(text, by).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void savesANewElementAssetAndRefusesToDeleteAnUnknownOne() throws Exception {
        // siteId is looked up at call time. The reply names the new asset as type:id.
        String saved = WebAppServer.body(post("SaveCSElement", "pubId", siteId(), "name", "Greeting",
                "rootElement", "HelloSite/Greeting", "urlSpec", "Greeting.groovy", "url", "ics.StreamText('Hi')"));
        assertTrue(saved, saved.matches("CSElement:\\d+"));
        // The site entry's rootElement points at the element just saved.
        String entry = WebAppServer.body(post("SaveSiteEntry", "pubId", siteId(), "siteEntryName", "HelloSite/Hi",
                "pageName", "HelloSite/Hi", "rootElement", "HelloSite/Greeting", "csStatus", "live", "acl", "Browser,Visitor",
                "csCacheRule", "true,~0", "ssCacheRule", "false"));
        assertTrue(entry, entry.matches("SiteEntry:\\d+"));
        // A save with pubId 1 and no element fields is answered with a Save Error text rather than
        // an HTTP failure.
        assertTrue(WebAppServer.body(post("SaveCSElement", "pubId", "1", "name", "Lost")).startsWith("Save Error"));
        // A dskey whose uid the server does not know is answered with Delete Error.
        assertTrue(WebAppServer.body(post("CSDTService", "command", "delete", "dskeys", "CSElement-nouid"))
                .startsWith("Delete Error"));
    }

    @Test
    public void syncsAssetsDownAndDeletesANewOneByTheirUniqueIds() throws Exception {
        Path base = Files.createTempDirectory("csdt");
        String[] store = {"basedir", base.toString(), "datastore", "ds", "remote", "false"};
        // The reply, in type:id form, goes straight into the resources list below.
        String saved = WebAppServer.body(post("SaveCSElement", "pubId", siteId(), "name", "Doomed",
                "rootElement", "HelloSite/Doomed", "urlSpec", "Doomed.groovy", "url", "ics.StreamText('x')"));
        String exported = WebAppServer.body(post("Stream", concat(store, "command", "export", "resources",
                "Template:1797423019747;WCS_Controller:1797423019739;" + saved)));
        // Splitting on the marker gives one more piece than there are occurrences, so the count
        // after -1 is exactly three: the two seed assets and the new element.
        assertEquals(exported, 3, exported.split("Exporting ASSETDATA").length - 1);
        String main = new String(Files.readAllBytes(base.resolve("envision/ds/src/_metadata/ELEMENTS/HelloSite/Doomed.groovy.main.xml")),
                StandardCharsets.UTF_8);
        // Pulls out the stringValue that follows the fw_uid name; (?s) lets .* span lines. Without
        // a match, replaceAll returns the whole text, and the delete below then fails.
        String uid = main.replaceAll("(?s).*<name>fw_uid</name>\\s*<data>\\s*<stringValue>([^<]+)<.*", "$1");
        // The delete names the asset by type and fw_uid rather than by id, and the reply echoes
        // the id returned by the save.
        assertTrue(WebAppServer.body(post("CSDTService", concat(store, "command", "delete", "dskeys", "CSElement-" + uid)))
                .startsWith("Success <assetid>" + saved + "</assetid>"));
    }

    /**
     * A controller saved as the New Controller wizard saves it, with a package as long as its
     * default one and a name whose element path is longer than url_file, answers at REST and
     * exports where the wizard opens it, with its description; the seed's is found by its description.
     */
    @Test
    public void savesAControllerOfAPackageAsLongAsTheWizardsDefault() throws Exception {
        // The package line in the source reappears as the folder path that is checked after the
        // export.
        String saved = WebAppServer.body(post("SaveController", "pubId", siteId(), "name", "GreetingController", "description", "Greets", "url",
                "package example.content.pages.controllers\nclass GreetingController extends com.ralbevex.assetapi.data.BaseController {\n"
                + "@javax.ws.rs.GET @javax.ws.rs.Produces('text/plain') String hi() { 'Greetings' } }\n"));
        assertTrue(saved, saved.matches("WCS_Controller:\\d+"));
        // Right after saving, the controller answers at REST under its class name.
        assertEquals("Greetings", WebAppServer.body(server.open("/REST/controller/GreetingController")));
        Path base = Files.createTempDirectory("csdt");
        WebAppServer.body(post("Stream", "basedir", base.toString(), "datastore", "ds", "remote", "false", "command", "export", "resources", saved));
        assertTrue(Files.exists(base.resolve("envision/ds/src/_metadata/ELEMENTS/WCS_Controller/example/content/pages/controllers/GreetingController.groovy")));
        assertTrue(new String(Files.readAllBytes(base.resolve("envision/ds/src/_metadata/ELEMENTS/WCS_Controller/example/content/pages/controllers/GreetingController.groovy.main.xml")),
                StandardCharsets.UTF_8).contains("<description>Greets</description>"));
        // The seed's controller is found by its description through the REST search, with the
        // credentials passed in the query string.
        assertTrue(WebAppServer.body(server.open("/REST/sites/HelloSite/types/WCS_Controller/search?field:description:equals=Says%20hello&"
                + "username=ContentServer&password=AldeNo")).contains("WCS_Controller:1797423019739"));
    }

    /**
     * The pages of the plug-in's browser views: the controllers by name, the loggers of
     * logging-config.xml (a level set takes effect in the running server), the last lines of the
     * log, and, at the administration UI's address, the signed-in user's sites.
     */
    @Test
    public void viewsShowControllersLoggersTheLogAndTheUser() throws Exception {
        // Lists the controllers sorted ascending, and the seed's HelloController must appear as a
        // table cell.
        assertTrue(WebAppServer.body(server.open("/ContentServer?pagename=OpenMarket/Xcelerate/Admin/Controllers&sort=asc&op=load"))
                .contains("<td>HelloController</td>"));
        // TRACE:1 is requested, and the reply and the next check show it mapped to the
        // java.util.logging level FINE.
        String loggers = WebAppServer.body(server.open(
                "/ContentServer?pagename=ralbevex/systemtools/LogODL/LogODLConfigurator&logger=oracle.wcsites.nio&level=TRACE:1"));
        assertTrue(loggers, loggers.contains("oracle.wcsites.nio now logs at FINE") && loggers.contains("<td>(root)</td>"));
        // Reading the level from this JVM shows that the server runs in the same process as the
        // test.
        assertEquals(Level.FINE, Logger.getLogger("oracle.wcsites.nio").getLevel());
        String log = WebAppServer.body(server.open("/ContentServer?pagename=ralbevex/systemtools/logs/logTailViewer&pageSize=5"));
        // pageSize=5 caps the number of log lines shown.
        assertTrue(log, log.contains("<h3>logs/sites.log</h3><p>The last 5 of "));
        HttpURLConnection login = server.open("/CatalogManager");
        login.setDoOutput(true);
        login.getOutputStream().write("ftcmd=login&username=ContentServer&password=AldeNo".getBytes(StandardCharsets.UTF_8));
        // Only the name=value part before the first semicolon is kept, to be sent back on the
        // welcome request.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection wem = server.open("/wem/ralbevex/wem/Welcome");
        // Redirects are not followed, so the Location of the first reply is read and requested by
        // hand with the session cookie set on it.
        wem.setInstanceFollowRedirects(false);
        HttpURLConnection welcome = (HttpURLConnection) new java.net.URL(wem.getHeaderField("Location")).openConnection();
        welcome.setRequestProperty("Cookie", cookie);
        String page = WebAppServer.body(welcome);
        assertTrue(page, page.contains("Welcome, ContentServer") && page.contains("<li>HelloSite ("));
    }

    private static String siteId() throws Exception {
        // Opens a content-server object directly, outside any request, and queries the Publication
        // table with a prepared statement.
        ICS ics = Factory.newCS();
        PreparedStmt stmt = new PreparedStmt("SELECT id FROM Publication WHERE name=?", Collections.singletonList("Publication"));
        // Element 0 binds the first placeholder to Publication.name, and index 0 of the parameter
        // then holds the site's name.
        stmt.setElement(0, "Publication", "name");
        StatementParam param = stmt.newParam();
        param.setString(0, "HelloSite");
        IList row = ics.SQL(stmt, param, true);
        // moveTo(1) selects the row that was read, and its id comes back as the string that post
        // sends as pubId.
        row.moveTo(1);
        return row.getValue("id");
    }

    private static String[] concat(String[] first, String... more) {
        // copyOf pads the copy with nulls, which arraycopy then fills from more, so first's pairs
        // come before the new ones.
        String[] ret = java.util.Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, ret, first.length, more.length);
        return ret;
    }
}
