package com.zalralix.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The REST user service reads a user of the seed database through the database directory
 * (SystemUsers and SystemACL), with the Directory settings of the configuration.
 */
public class DatabaseDirectoryUsersTest {
    private static final String[][] DIRECTORY = {{"className.IDir", DatabaseDirectory.class.getName()},
            {"className.IUserDir", DatabaseDirectory.class.getName()}, {"peopleparent", "ou=People"},
            {"groupparent", "ou=Groups"}, {"username", "username"}, {"password", "password"}, {"cn", "cn"},
            {"uniquemember", "uniquemember"}, {"objectclass", "objectclass"},
            {"objectclassGroup", "groupofuniquenames"}, {"syntax.separatortypeval", "="}};

    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        // the configuration, with the Directory settings when it lacks them
        server = WebAppServer.onSeedDatabase(json -> {
            json = json.trim();
            if (!json.contains("\"peopleparent\"")) {
                StringBuilder entries = new StringBuilder();
                for (String[] p : DIRECTORY) {
                    entries.append(", {\"key\":\"").append(p[0]).append("\",\"value\":\"").append(p[1])
                            .append("\",\"category\":\"Directory\",\"global\":true}");
                }
                json = json.substring(0, json.lastIndexOf(']')) + entries + "]";
            }
            return json;
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.close();
        }
    }

    /**
     * GET /REST/users/ContentServer finds the person under peopleparent by its username attribute
     * and gives the ACLs of its SystemUsers row as the ACL groups it belongs to.
     */
    @Test
    public void restReadsAUserOfTheSeedDatabase() throws Exception {
        HttpURLConnection c = server.open("/REST/users/ContentServer");
        c.setRequestProperty("Accept", "application/json");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("\"name\":\"ContentServer\"") && body.contains("\"SiteGod\"")
                && body.contains("\"TableEditor\""));
    }
}
