/*
 * The shared file system conversion ("convert"): the files of a local share folder are copied into
 * the database file system (dbasefs, here on HSQLDB in its Oracle mode, its table made by the
 * conversion), the SYSTEMINFO and search working folder paths are rewritten to
 * sharefs:///Shared/..., the old paths are kept in a backup file and the key-value store file moves
 * from the config folder into the shared file system.
 */
package oracle.sites.nio.filesystem.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.logging.LogFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NIOconversionTest {

    private static final String URL = "jdbc:hsqldb:mem:nioconversion;sql.syntax_ora=true";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsTheShareFolderToTheDatabase() throws Exception {
        // The share holds ccurl with one file and an empty lucene folder, while the config folder
        // holds the key-value store file.
        Path share = folder.newFolder("shared").toPath();
        Path config = folder.newFolder("config").toPath();
        Files.createDirectories(share.resolve("ccurl"));
        Files.write(share.resolve("ccurl/page.txt"), "cached page".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(share.resolve("lucene"));
        Files.write(config.resolve("kvstore.json"), "{}".getBytes(StandardCharsets.UTF_8));
        // Backslashes are turned to slashes, so SYSTEMINFO and the conversion's arguments use the
        // same form of the share path on any platform.
        String shareUrl = share.toString().replace('\\', '/');

        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
            // the file system's table is made by the conversion
            s.execute("CREATE TABLE SYSTEMINFO (TBLNAME VARCHAR2(64), DEFDIR VARCHAR2(255))");
            // The ccurl folder lies inside the share and holds the file checked later.
            s.execute("INSERT INTO SYSTEMINFO VALUES ('ccurl', '" + shareUrl + "/ccurl/')");
            s.execute("INSERT INTO SYSTEMINFO VALUES ('Elements', '" + shareUrl + "/elements/')");
            s.execute("CREATE TABLE SEARCHENGINEMETADATACONFIG (ID VARCHAR2(64), WORKINGFOLDER VARCHAR2(255))");
            s.execute("INSERT INTO SEARCHENGINEMETADATACONFIG VALUES ('1', '" + shareUrl + "/lucene')");
        }
        // Both connector beans share these properties, so databaseConnector and
        // sitesDatabaseConnector reach the one in-memory database that holds SYSTEMINFO and, after
        // the conversion, the file table.
        String connector = "<property name=\"databaseDriverClass\" value=\"org.hsqldb.jdbc.JDBCDriver\"/>"
                + "<property name=\"databaseUrl\" value=\"" + URL + "\"/><property name=\"userName\" value=\"SA\"/>";
        // The services file is written into the config folder under the name the conversion uses.
        Path services = config.resolve(NIOconversion.sharedServicesXML);
        Files.write(services, ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"databaseConnector\" class=\"oracle.sites.nio.filesystem.database.SimpleDatabaseConnector\">" + connector + "</bean>"
                + "<bean id=\"sitesDatabaseConnector\" class=\"oracle.sites.nio.filesystem.database.SimpleDatabaseConnector\">" + connector + "</bean>"
                + "<bean id=\"fileSystems\" class=\"oracle.sites.nio.nioFileSystemsConfig\"><property name=\"providerList\"><list>"
                + "<bean class=\"oracle.sites.nio.filesystem.database.FSFileSystemProvider\"/></list></property></bean></beans>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("sites.nio.sharedServices", services.toString());
        System.setProperty("sites.nio.databaseType", "ORACLE");
        try {
            NIOconversion conversion = new NIOconversion(LogFactory.getLog(NIOconversionTest.class));
            // Passes the config folder, the share path, the convert mode, two empty strings, the
            // store file's name and false; the store file sits in the config folder.
            conversion.initialize(config.toString(), shareUrl, "convert", "", "", "kvstore.json", false);
            // Called with the same mode and share path as initialize.
            conversion.execute("convert", shareUrl, 0);

            // The key-value store file must no longer be in the config folder.
            assertFalse(Files.exists(config.resolve("kvstore.json")));
            // The backup file keeps the old SYSTEMINFO paths, and finding ccurl in it shows it was
            // written.
            assertTrue(new String(Files.readAllBytes(config.resolve("backup.sysinfo.properties")), StandardCharsets.UTF_8)
                    .contains("ccurl"));
            // the conversion closes the file systems: the files are read from their table
            try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
                // A file's key joins its directory and its name with :~:, so page.txt under
                // Shared/ccurl is stored as /Shared/ccurl:~:page.txt.
                ResultSet rs = s.executeQuery("SELECT FILEDATA FROM WCS_SHAREDFILESYSTEM WHERE FILEPATH = '/Shared/ccurl:~:page.txt'");
                assertTrue(rs.next());
                assertEquals("cached page", new String(rs.getBytes(1), StandardCharsets.UTF_8));
                // The store file's row sits under /Shared/config with the same key form; only the
                // row's existence is checked.
                rs = s.executeQuery("SELECT FILETYPE FROM WCS_SHAREDFILESYSTEM WHERE FILEPATH = '/Shared/config:~:kvstore.json'");
                assertTrue(rs.next());
                rs = s.executeQuery("SELECT DEFDIR FROM SYSTEMINFO WHERE TBLNAME = 'ccurl'");
                assertTrue(rs.next());
                assertEquals("sharefs:///Shared/ccurl/", rs.getString(1));
                rs = s.executeQuery("SELECT WORKINGFOLDER FROM SEARCHENGINEMETADATACONFIG");
                assertTrue(rs.next());
                assertEquals("sharefs:///Shared/lucene", rs.getString(1));
            }
        } finally {
            // Cleared even when an assertion fails, so the Oracle setting does not reach other
            // tests.
            System.clearProperty("sites.nio.databaseType");
        }
    }
}
