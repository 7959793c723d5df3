package com.ralbevex.assetapi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import COM.AldeNo.Properties.KeyValueStoreProvider;

/**
 * A content server for the asset API tests: a copy of the seed database src/main/resources/db/cs
 * (HSQLDB) with the given statements run on it, and the configuration of
 * src/main/webapp/WEB-INF/config on a copy that is also the installation directory.
 */
final class SeedDatabase {
    private static final String[] PROPERTIES = {"sites.config", "sites.home", "csDataSource.dburl",
            "csDataSource.dbdriver", "csDataSource.dbuid", "csDataSource.dbpwd"};

    private SeedDatabase() {
    }

    /** Copies the seed, runs the statements on the copy and points the content server at it. */
    static void start(String... statements) throws Exception {
        Path db = Files.createTempDirectory("sites-db");
        for (String part : new String[] {"cs.script", "cs.properties"}) {
            Files.copy(new File("src/main/resources/db/" + part).toPath(), db.resolve(part));
        }
        String url = "jdbc:hsqldb:file:" + db.resolve("cs");
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
            s.execute("SHUTDOWN");
        }
        Path config = Files.createTempDirectory("sites-config");
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"), StandardCopyOption.REPLACE_EXISTING);
        String[] values = {config.toString(), config.toString(), url, "org.hsqldb.jdbc.JDBCDriver", "SA", ""};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        KeyValueStoreProvider.reloadStore();
    }

    /** Clears the properties start set. */
    static void stop() {
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
    }
}
