package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Servlet.WebAppServer;

import com.zalralix.xcelerate.publish.ApprovedAssets;

/**
 * The bulk approval tool run by its main (in a JVM of its own) on a mapping database that flags
 * the seed's template and controller for approval to the seed's target SecondInstance: it posts
 * them to the page OpenMarket/Xcelerate/Actions/BulkApproval of the web application, which
 * approves both, and resets both flags. A page that does not answer leaves the flags set.
 */
public class BulkApproverTest {
    private static final long TEMPLATE = 1797423019747L, CONTROLLER = 1797423019739L;

    @Test
    public void approvesTheFlaggedAssetsAndResetsTheirFlags() throws Exception {
        Path dir = Files.createTempDirectory("bulk");
        String db = "jdbc:hsqldb:file:" + dir.resolve("ids");
        try (Connection c = DriverManager.getConnection(db, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE bulkloader_ids (asset_id VARCHAR(20), asset_type VARCHAR(64), updated_date VARCHAR(30),"
                    + " needs_approval CHAR(1), approval_notify CHAR(1))");
            s.execute("CREATE TABLE bulk_appr_targets (asset_id VARCHAR(20), approval_target VARCHAR(64))");
            for (String[] a : new String[][] {{"" + TEMPLATE, "Template"}, {"" + CONTROLLER, "WCS_Controller"}}) {
                s.execute("INSERT INTO bulkloader_ids VALUES ('" + a[0] + "', '" + a[1] + "', '2026-12-16 12:10:22', 'T', 'F')");
                s.execute("INSERT INTO bulk_appr_targets VALUES ('" + a[0] + "', 'SecondInstance')");
            }
            s.execute("SET PASSWORD 'pw'");
            s.execute("SHUTDOWN");
        }
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try (WebAppServer server = WebAppServer.onSeedDatabase(c -> c)) {
            String page = server.open("/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval").getURL().toString();
            run(dir, db, page.replaceFirst(":\\d+/", ":" + closed + "/"));
            assertEquals("TT", flags(db));
            run(dir, db, page);
            assertEquals("FF", flags(db));
            ApprovedAssets approvals = new ApprovedAssets(Factory.newCS());
            assertTrue(approvals.isApproved("Template", TEMPLATE, 2L));
            assertTrue(approvals.isApproved("WCS_Controller", CONTROLLER, 2L));
        }
    }

    private static void run(Path dir, String db, String page) throws Exception {
        Path config = dir.resolve("bulk.ini");
        Files.write(config, ("bulkApprovalURL=" + page + "\napprovalTargetList=SecondInstance\nmultiValueDelimiter=;\n"
                + "debug=false\noutputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\noutputJdbcURL=" + db + "\noutputJdbcUsername=SA\n"
                + "outputJdbcPassword=pw" + "\n").getBytes("UTF-8"));
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), BulkApprover.class.getName(), "config=" + config,
                "action=approve", "output_file=" + dir.resolve("bulk.log"), "username=ContentServer",
                "password=AldeNo").inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static String flags(String db) throws Exception {
        StringBuilder flags = new StringBuilder();
        try (Connection c = DriverManager.getConnection(db, "SA", "pw"); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT needs_approval FROM bulkloader_ids ORDER BY asset_id")) {
            while (rs.next()) {
                flags.append(rs.getString(1));
            }
            s.execute("SHUTDOWN");
        }
        return flags.toString();
    }
}
