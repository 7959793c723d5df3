/*
 * SystemInfoFixup on the database of the csDataSource settings: the folders of SYSTEMINFO are
 * written to a properties file, and the lucene search engine gets its new working folder.
 */
package oracle.sites.nio.filesystem.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class SystemInfoFixupTest {

    /**
     * Plain HSQLDB without Oracle syntax, so the tables use VARCHAR.
     */
    private static final String URL = "jdbc:hsqldb:mem:systeminfofixup";

    @Test
    public void dumpsFoldersAndSetsTheSearchWorkingFolder() throws Exception {
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE SYSTEMINFO (TBLNAME VARCHAR(64), DEFDIR VARCHAR(255))");
            s.execute("INSERT INTO SYSTEMINFO VALUES ('ElementCatalog', 'Shared/elements')");
            s.execute("CREATE TABLE SEARCHENGINEMETADATACONFIG (NAME VARCHAR(64), WORKINGFOLDER VARCHAR(255))");
            // Two search engine rows, so the update can be seen to touch only lucene.
            s.execute("INSERT INTO SEARCHENGINEMETADATACONFIG VALUES ('lucene', 'Shared/lucene'), ('other', 'x')");
        }
        // SystemInfoFixup finds its database through these csDataSource properties. No password
        // property is set, and SA's password here is empty.
        System.setProperty("csDataSource.dburl", URL);
        System.setProperty("csDataSource.dbuid", "SA");
        try {
            SystemInfoFixup fixer = new SystemInfoFixup();
            Path file = Files.createTempFile("systeminfo", ".properties");
            fixer.dumpSystemInfo(file.toString());
            // Each SYSTEMINFO row is written as TBLNAME=DEFDIR, e.g.
            // ElementCatalog=Shared/elements.
            assertTrue(Files.readString(file).contains("ElementCatalog=Shared/elements"));

            // Only the lucene row gets the new folder. Ordered by NAME, lucene comes first with
            // /data/lucene and other keeps x.
            fixer.updateSearchEngineMetaDataConfig("/data/lucene");
            try (Connection c = DriverManager.getConnection(URL, "SA", "");
                    ResultSet rs = c.createStatement().executeQuery("SELECT WORKINGFOLDER FROM SEARCHENGINEMETADATACONFIG ORDER BY NAME")) {
                rs.next();
                assertEquals("/data/lucene", rs.getString(1));
                rs.next();
                assertEquals("x", rs.getString(1));
            }
        } finally {
            // Both properties are cleared even when an assertion fails.
            System.clearProperty("csDataSource.dburl");
            System.clearProperty("csDataSource.dbuid");
        }
    }
}
