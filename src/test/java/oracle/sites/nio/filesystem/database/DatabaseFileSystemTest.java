/*
 * Runs the database file system ("dbasefs") over an embedded HSQLDB in its Oracle syntax mode,
 * configured the way the application configures it (a NIOSharedServices.xml naming the provider and
 * the databaseConnector bean): a file written through java.nio.file.Files is read back, listed in
 * its directory and deleted.
 */
package oracle.sites.nio.filesystem.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.sites.nio.nioPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseFileSystemTest {

    /**
     * sql.syntax_ora=true lets HSQLDB accept Oracle forms such as VARCHAR2. A mem: database stays
     * in the JVM after the setup connection closes, so the file system's own connections find the
     * table.
     */
    private static final String URL = "jdbc:hsqldb:mem:dbasefs;sql.syntax_ora=true";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesReadsListsAndDeletesAFile() throws Exception {
        // The table (FSFileStoreOracle's DDL less its Oracle storage clauses) and Oracle's
        // EMPTY_BLOB(), which the file store's insert calls.
        try (Connection c = DriverManager.getConnection(URL, "SA", ""); Statement s = c.createStatement()) {
            // FILEPATH is the key of each row, and FILETYPE must be set. FILEDATA holds the file's
            // bytes.
            s.execute("CREATE TABLE WCS_SHAREDFILESYSTEM (FILEPATH VARCHAR2(2048) NOT NULL PRIMARY KEY,"
                    + " CREATE_TIME TIMESTAMP(6), ACCESS_TIME TIMESTAMP(6), UPDATE_TIME TIMESTAMP(6),"
                    + " FILENAME VARCHAR2(1024), FILETYPE VARCHAR2(8) NOT NULL, FILEDATA BLOB, READONLY VARCHAR2(2))");
            // Defined as a cast of an empty binary literal to BLOB, so it returns a zero-length
            // BLOB as Oracle's function does.
            s.execute("CREATE FUNCTION EMPTY_BLOB() RETURNS BLOB RETURN CAST(X'' AS BLOB)");
        }
        File config = folder.newFile("NIOSharedServices.xml");
        // The databaseConnector bean points at the same in-memory URL as user SA, and the provider
        // list holds only the database file system provider.
        Files.write(config.toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"databaseConnector\" class=\"oracle.sites.nio.filesystem.database.SimpleDatabaseConnector\">"
                + "<property name=\"databaseDriverClass\" value=\"org.hsqldb.jdbc.JDBCDriver\"/>"
                + "<property name=\"databaseUrl\" value=\"" + URL + "\"/><property name=\"userName\" value=\"SA\"/></bean>"
                + "<bean id=\"fileSystems\" class=\"oracle.sites.nio.nioFileSystemsConfig\"><property name=\"providerList\"><list>"
                + "<bean class=\"oracle.sites.nio.filesystem.database.FSFileSystemProvider\"/></list></property></bean></beans>")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty("sites.nio.sharedServices", config.getPath());
        // Selects the Oracle form of the store; the finally block clears it even when an assertion
        // fails.
        System.setProperty("sites.nio.databaseType", "ORACLE");
        // Registers database parameters for the SHARED_FS repository type before the first dbasefs
        // path is made below.
        DatabaseConfiguration.getInstance().setDBConfiguration(DatabaseConnector.DbRepositoryType.SHARED_FS,
                new DatabaseParams(""));
        try {
            // Three slashes give the URI an empty authority, so the path is /Shared/docs.
            Path dir = nioPath.get("dbasefs:///Shared/docs");
            assertTrue(dir instanceof FSPath);
            // createDirectories also makes the parent Shared.
            Files.createDirectories(dir);
            Path file = dir.resolve("note.txt");
            Files.write(file, "hello database".getBytes(StandardCharsets.UTF_8));

            assertEquals("hello database", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            // Files.list keeps the directory open until its stream is closed, hence the
            // try-with-resources. The listing must hold exactly the one file written.
            try (Stream<Path> entries = Files.list(dir)) {
                List<String> names = entries.map(p -> p.getFileName().toString()).collect(Collectors.toList());
                assertEquals(1, names.size());
                assertEquals("note.txt", names.get(0));
            }

            // After the delete the file no longer exists, yet docs can still be listed and is
            // empty.
            Files.delete(file);
            assertFalse(Files.exists(file));
            try (Stream<Path> entries = Files.list(dir)) {
                assertEquals(0, entries.count());
            }
        } finally {
            System.clearProperty("sites.nio.databaseType");
        }
    }
}
