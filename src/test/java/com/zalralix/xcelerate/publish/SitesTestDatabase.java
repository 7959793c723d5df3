package com.zalralix.xcelerate.publish;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Set-up of the tests that make an ICS outside a servlet: a copy of the seed database, the
 * content server pointed at a database and a copy of the configuration, and the system tables
 * an in-memory database needs.
 */
public final class SitesTestDatabase {
    private static final String[] PROPERTIES = {"sites.config", "sites.home", "csDataSource.dburl",
            "csDataSource.dbdriver", "csDataSource.dbuid", "csDataSource.dbpwd"};

    private SitesTestDatabase() {
    }

    /** A copy of the seed database src/main/resources/db/cs (HSQLDB) in a new folder: its JDBC url. */
    public static String copySeed() throws IOException {
        Path db = Files.createTempDirectory("sites-db");
        for (String part : new String[] {"cs.script", "cs.properties"}) {
            Files.copy(new File("src/main/resources/db/" + part).toPath(), db.resolve(part));
        }
        return "jdbc:hsqldb:file:" + db.resolve("cs");
    }

    /**
     * Sets the csDataSource.* properties to the HSQLDB database of the url (user SA), and
     * sites.config and sites.home to a copy of src/main/webapp/WEB-INF/config.
     */
    public static void use(String url) throws IOException {
        Path config = Files.createTempDirectory("sites-config");
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"));
        System.setProperty("sites.config", config.toString());
        System.setProperty("sites.home", config.toString());
        System.setProperty("csDataSource.dburl", url);
        System.setProperty("csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver");
        System.setProperty("csDataSource.dbuid", "SA");
        System.setProperty("csDataSource.dbpwd", "");
    }

    /** Clears the properties use sets. */
    public static void clear() {
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
    }

    /** Lower-case identifiers, and the SystemInfo and AssetType tables. */
    public static void createSystemTables(Statement s) throws SQLException {
        s.execute("SET DATABASE SQL LOWER CASE IDENTIFIER TRUE");
        s.execute("CREATE TABLE SystemInfo(tblname VARCHAR(64) PRIMARY KEY, systable VARCHAR(8) NOT NULL,"
                + " defdir VARCHAR(255), acl VARCHAR(255))");
        s.execute("CREATE TABLE AssetType(id BIGINT PRIMARY KEY, assettype VARCHAR(64), logic VARCHAR(255),"
                + " description VARCHAR(255), plural VARCHAR(255), canbechild VARCHAR(1))");
    }
}
