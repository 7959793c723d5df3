package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

import com.zalralix.xcelerate.publish.ApprovedAssets;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The bulk approval tool run by its main (in a JVM of its own) on the mapping tables of two documents
 * that the bulk loader loaded into a copy of the seed, flagged for approval to the seed's target
 * SecondInstance, read from a copy made after loading while the web application runs on the loaded
 * copy: it posts them to the page OpenMarket/Xcelerate/Actions/BulkApproval, which approves both,
 * and resets both flags. A page that does not answer leaves the flags set. Guide, approved again with
 * its parent Manuals and published (to the server itself), keeps its own (empty) unique id, not Manuals'.
 */
public class BulkApproverTest {
    @Test
    public void approvesTheFlaggedAssetsAndResetsTheirFlags() throws Exception {
        String loaded = BulkLoaderTest.load("insert");
        Path seed = Path.of(loaded.substring("jdbc:hsqldb:file:".length())).getParent();
        Path dir = Files.createTempDirectory("bulk");
        for (String part : new String[] {"cs.script", "cs.properties"}) {
            Files.copy(seed.resolve(part), dir.resolve(part));
        }
        String db = "jdbc:hsqldb:file:" + dir.resolve("cs");
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        SitesTestDatabase.use(loaded);
        KeyValueStoreProvider.reloadStore();
        try (WebAppServer server = new WebAppServer()) {
            String page = server.open("/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval").getURL().toString();
            run(dir, db, page.replaceFirst(":\\d+/", ":" + closed + "/"));
            assertEquals("TT", flags(db));
            run(dir, db, page);
            assertEquals("FF", flags(db));
            ApprovedAssets approvals = new ApprovedAssets(Factory.newCS());
            assertTrue(approvals.isApproved("Doc_C", 5000L, 2L));
            assertTrue(approvals.isApproved("Doc_C", 5001L, 2L));
            post(server, "/CatalogManager", "ftcmd=updaterow&tablename=PubTarget&id=2&dest="
                    + URLEncoder.encode(page.replaceFirst("ContentServer\\?.*", ""), "UTF-8"));
            post(server, "/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval", "doApprovalProcessing=true"
                    + "&ApprovalTargetList=2&apprIds=1797456683755,5000&apprATypes=Doc_P,Doc_C&authusername=ContentServer&authpassword=AldeNo");
            assertTrue(post(server, "/ContentServer?pagename=OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/Publish&pubtgt=2",
                    "").contains("status=\"D\""));
            assertFalse(WebAppServer.body(server.open("/REST/sites/HelloSite/types/Doc_C/assets/5000"
                    + "?username=ContentServer&password=AldeNo")).contains("fw_uid"));
        } finally {
            SitesTestDatabase.clear();
        }
    }

    private static String post(WebAppServer server, String path, String form) throws Exception {
        HttpURLConnection c = server.open(path);
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&username=ContentServer&password=AldeNo").getBytes("UTF-8"));
        return WebAppServer.body(c);
    }

    private static void run(Path dir, String db, String page) throws Exception {
        Path config = dir.resolve("bulk.ini");
        Files.write(config, ("bulkApprovalURL=" + page + "\napprovalTargetList=SecondInstance\nmultiValueDelimiter=;\n"
                + "debug=false\noutputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\noutputJdbcURL=" + db + "\noutputJdbcUsername=SA\n"
                + "outputJdbcPassword=\n").getBytes("UTF-8"));
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), BulkApprover.class.getName(), "config=" + config,
                "action=approve", "output_file=" + dir.resolve("bulk.log"), "username=ContentServer",
                "password=AldeNo").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static String flags(String db) throws Exception {
        StringBuilder flags = new StringBuilder();
        try (Connection c = DriverManager.getConnection(db, "SA", ""); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT needs_approval FROM bulkloader_ids ORDER BY asset_id")) {
            while (rs.next()) {
                flags.append(rs.getString(1));
            }
            s.execute("SHUTDOWN");
        }
        return flags.toString();
    }
}
