package com.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The REST API lists the Satellite Servers of the SystemSatellite table of the seed database,
 * through web.xml and the service registered in RestResources.xml; a new one without credentials
 * keeps none (not those of the request); a caller without the table's ACL may not write (403).
 */
public class SystemSatellitesRestTest {
    @Test
    public void satelliteOfTheTableIsListed() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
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
            assertEquals(403, put(server, "/REST/resources/v1/systemsatellites/new").getResponseCode());
            body = WebAppServer.body(put(server, "/REST/resources/v1/systemsatellites/0?username=ContentServer&password=AldeNo"));
            assertTrue(body, body.contains("edge.example.com") && body.contains("\"username\":\"\"") && !body.contains("AldeNo"));
        }
    }

    private static HttpURLConnection put(WebAppServer server, String path) throws Exception {
        HttpURLConnection put = server.open(path);
        put.setRequestMethod("PUT");
        put.setRequestProperty("Accept", "application/json");
        put.setRequestProperty("Content-Type", "application/json");
        put.setDoOutput(true);
        put.getOutputStream().write("{\"host\":\"edge.example.com\",\"port\":8090}".getBytes("UTF-8"));
        return put;
    }
}
