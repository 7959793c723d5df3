/*
 * Builds a private HSQLDB file copy of the seed database and gives it a known password, a
 * VISITORDATA table and its SYSTEMINFO entry. It then points the configuration store at that copy
 * through system properties and starts the web application. Two data files, a table description,
 * queue settings and a loader ini are written next, and the loader's main runs against them. The
 * test checks the table's rows and that both data files are gone. The order matters: properties
 * are set before the store is reloaded and the server starts, and they are cleared only after the
 * server has closed.
 */
package com.zalralix.DatabaseLoader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

import com.zalralix.apps.properties.databaseloader;

/**
 * The database loader logs in to the catalog manager of the web application, posts the rows of
 * its data files into temporary copies of their tables, commits the copies and deletes the files.
 */
public class DatabaseLoaderTest {
    /**
     * Every system property the test sets, so the finally block clears all of them; a property set
     * here but left off this list would leak into later tests in the same JVM.
     */
    private static final String[] PROPERTIES = {"sites.config", "csDataSource.dburl", "csDataSource.dbdriver",
            "csDataSource.dbuid", "csDataSource.dbpwd"};

    @Test
    public void loadsDataFilesIntoTheirTable() throws Exception {
        Path dir = Files.createTempDirectory("databaseloader");
        // a writable copy of the seed database, with a table for the data and a known password
        Files.copy(new File("src/main/resources/db/cs.script").toPath(), dir.resolve("cs.script"));
        Files.copy(new File("src/main/resources/db/cs.properties").toPath(), dir.resolve("cs.properties"));
        // The file URL names the cs.script/cs.properties pair by their common prefix, without an
        // extension.
        String dburl = "jdbc:hsqldb:file:" + dir.resolve("cs");
        // Hex SHA-1 of "loader"; %040x pads to 40 digits because BigInteger drops leading zero
        // bytes, so a digest starting with 0x0a still gives a full-length string beginning "0a".
        String hash = String.format("%040x", new BigInteger(1,
                MessageDigest.getInstance("SHA-1").digest("loader".getBytes(StandardCharsets.UTF_8))));
        try (Connection c = DriverManager.getConnection(dburl, "SA", ""); Statement s = c.createStatement()) {
            // The hash holds only hex digits, so concatenating it into the SQL needs no quoting.
            s.execute("UPDATE SYSTEMUSERS SET PASSWORD='" + hash + "' WHERE USERNAME='ContentServer'");
            s.execute("CREATE TABLE VISITORDATA(ID BIGINT NOT NULL PRIMARY KEY,NAME VARCHAR(64),SCORE INTEGER)");
            // Registers the new table under the name VisitorData that the data files and
            // commercedata.ini use.
            s.execute("INSERT INTO SYSTEMINFO VALUES('VisitorData','no',NULL,'SiteGod,TableEditor')");
        }
        // the row count per file comes from the shipped configuration store
        Path config = Files.createDirectory(dir.resolve("config"));
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"));
        System.setProperty("sites.config", config.toString());
        System.setProperty("csDataSource.dburl", dburl);
        System.setProperty("csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver");
        System.setProperty("csDataSource.dbuid", "SA");
        System.setProperty("csDataSource.dbpwd", "");
        // Must follow the setProperty calls and precede the server's start, so the store reads the
        // copied config and database settings.
        KeyValueStoreProvider.reloadStore();
        // The server closes before the finally block clears the properties it was started with.
        try (WebAppServer server = new WebAppServer()) {
            Path data = Files.createDirectory(dir.resolve("data"));
            // Three rows in all, split over two files (a.dat holds alice 3 and bob 5, b.dat holds
            // carol 8), with fields separated by ";;;" after the table name.
            Files.writeString(data.resolve("a.dat"), "VisitorData;;;alice;;;3\nVisitorData;;;bob;;;5\n");
            Files.writeString(data.resolve("b.dat"), "VisitorData;;;carol;;;8\n");
            Path cd = dir.resolve("commercedata.ini");
            // Two columns, name then score, in the same order as the fields of the data files.
            Files.writeString(cd, "cd.tablenames=VisitorData\nVisitorData.#columns=2\n"
                    + "VisitorData.colname1=name\nVisitorData.colvalue1=VARCHAR(64)\nVisitorData.colnull1=NULL\n"
                    + "VisitorData.colname2=score\nVisitorData.colvalue2=INTEGER\nVisitorData.colnull2=NULL\n");
            Path q = dir.resolve("writequeue.ini");
            // Only files ending in .dat in this folder are queue files; the folder path is written
            // with a trailing separator.
            Files.writeString(q, "q.storagefilepath=" + data + File.separator + "\nq.fileextention=.dat\n");
            Path ini = dir.resolve("databaseloader.ini");
            // The login URL is the running server's /CatalogManager, and the password is encrypted
            // by the same loader class that will read it.
            Files.writeString(ini, "dbl.loginurl=" + server.open("/CatalogManager").getURL() + "\n"
                    + "dbl.loginuser=ContentServer\ndbl.loginpassword=" + new databaseloader().encrypt("loader") + "\n"
                    + "dbl.cdfile=" + cd + "\ndbl.qfile=" + q + "\ndbl.loadfilesinchunksof=1\n");

            main.main(new String[] {"-f" + ini, "-dtrue"});

            try (Connection c = DriverManager.getConnection(dburl, "SA", "");
                    ResultSet rs = c.createStatement().executeQuery("SELECT NAME, SCORE FROM VISITORDATA ORDER BY NAME")) {
                StringBuilder rows = new StringBuilder();
                while (rs.next()) {
                    rows.append(rs.getString(1)).append('=').append(rs.getInt(2)).append(' ');
                }
                // ORDER BY NAME fixes the order whichever file loads first; the trailing space
                // comes from the loop.
                assertEquals("alice=3 bob=5 carol=8 ", rows.toString());
            }
            assertFalse(Files.exists(data.resolve("a.dat")));
            assertFalse(Files.exists(data.resolve("b.dat")));
        } finally {
            for (String p : PROPERTIES) {
                System.clearProperty(p);
            }
        }
    }
}
