package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * The REST API lists the Satellite Servers of the SystemSatellite table of the seed database,
 * through web.xml and the service registered in RestResources.xml.
 */
public class SystemSatellitesRestTest {
    private static final String[] PROPERTIES = {"sites.config", "csDataSource.dburl", "csDataSource.dbdriver",
            "csDataSource.dbuid", "csDataSource.dbpwd"};

    @Test
    public void satelliteOfTheTableIsListed() throws Exception {
        Path config = Files.createTempDirectory("sites-config");
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("sites.config", config.toString());
        System.setProperty("csDataSource.dburl", "jdbc:hsqldb:res:/db/cs");
        System.setProperty("csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver");
        System.setProperty("csDataSource.dbuid", "SA");
        System.setProperty("csDataSource.dbpwd", "");
        KeyValueStoreProvider.reloadStore();
        try (WebAppServer server = new WebAppServer()) {
            try (Connection db = DriverManager.getConnection("jdbc:hsqldb:res:/db/cs", "SA", "");
                    Statement st = db.createStatement()) {
                st.executeUpdate("INSERT INTO SystemSatellite (id, description, protocol, host, port)"
                        + " VALUES ('1001', 'Edge satellite', 'http', 'sat.example.com', 8080)");
            }
            HttpURLConnection list = server.open("/REST/resources/v1/systemsatellites");
            list.setRequestProperty("Accept", "application/json");
            String body = WebAppServer.body(list);
            assertEquals(body, 200, list.getResponseCode());
            assertTrue(body, body.contains("sat.example.com") && body.contains("Edge satellite"));
        } finally {
            for (String p : PROPERTIES) {
                System.clearProperty(p);
            }
        }
    }
}
