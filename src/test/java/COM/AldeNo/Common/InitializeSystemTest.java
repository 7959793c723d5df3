/*
 * Writes a configuration copy with security turned off and points the data source at a fresh
 * in-memory HSQLDB named initsys. It then posts InitializeSystem to CatalogManager and checks the
 * exact errno, reason and result text of the answer. Finally it opens its own JDBC connection to
 * the same URL, while the server is still open, to confirm that SystemInfo lists
 * SystemUserPreferences. The system properties are cleared in finally, even when an assertion
 * fails.
 */
package COM.AldeNo.Common;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;
import COM.AldeNo.Properties.KeyValueStoreProvider;

/**
 * InitializeSystem on an empty database creates the system catalogs, SystemUserPreferences the
 * last of them.
 */
public class InitializeSystemTest {
    @Test
    public void initializeSystemOnAnEmptyDatabase() throws Exception {
        Path config = Files.createTempDirectory("sites-config");
        // security off (cc.security, which then takes cs.session), as a system without users is initialized
        String json = new String(Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/config/wcs_properties.json")), StandardCharsets.UTF_8);
        // Template with two %s slots for key and value. The trailing comma lets the original first
        // array element follow the inserted ones.
        String off = "{\"key\" : \"%s\", \"value\" : \"%s\", \"category\" : \"Basic\", \"global\" : true, \"description\" : \"\"},";
        Files.write(config.resolve("wcs_properties.json"), json.replaceFirst("\\[", "[" + String.format(off, "cc.security", "false")
                + String.format(off, "cs.session", "true")).getBytes(StandardCharsets.UTF_8));
        // A fresh in-memory name gives an empty database with no system catalogs, which is the
        // case under test.
        String[][] properties = {{"sites.config", config.toString()}, {"csDataSource.dburl", "jdbc:hsqldb:mem:initsys"},
                {"csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver"}, {"csDataSource.dbuid", "SA"}, {"csDataSource.dbpwd", ""}};
        for (String[] p : properties) {
            System.setProperty(p[0], p[1]);
        }
        KeyValueStoreProvider.reloadStore();
        try (WebAppServer server = new WebAppServer()) {
            // The three tags must appear adjacent and in this order for the check to pass.
            assertTrue(post(server, "ftcmd=InitializeSystem&sharedDir=Shared&assetDir=Shared/assets")
                    .contains("<errno>3</errno><reason>System initialization complete</reason><result>true</result>"));
            try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:hsqldb:mem:initsys", "SA", "")) {
                assertTrue(db.createStatement().executeQuery("SELECT * FROM SystemInfo WHERE tblname='SystemUserPreferences'").next());
            }
        } finally {
            for (String[] p : properties) {
                System.clearProperty(p[0]);
            }
        }
    }

    /**
     * The form string is written as given, so callers must URL-encode any value that needs it.
     */
    static String post(WebAppServer server, String form) throws Exception {
        HttpURLConnection c = server.open("/CatalogManager");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        String body = WebAppServer.body(c);
        return body;
    }
}
