package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * The publish marker marks every asset of a publication as published to a target: a new
 * publishing session, a marker for each asset without one, and a link of each marker to the new
 * session, while the links to the earlier sessions of the same publication and target go.
 */
public class CatalogCentreMarkPublishedTest {
    @Test
    public void marksEveryAssetOfThePublicationPublished() throws Exception {
        String url = "jdbc:hsqldb:mem:markpublished";
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Publication(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PubTarget(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE AssetPublication(id BIGINT, assetid BIGINT, assettype VARCHAR(64), pubid BIGINT)");
            s.execute("CREATE TABLE PubContext(id BIGINT, target BIGINT, publication BIGINT, forcepublish CHAR(1),"
                    + " depth INT, factors VARCHAR(64), locked CHAR(1))");
            // the session date is written in the default locale's date format
            s.execute("CREATE TABLE PubSession(id BIGINT, publishedby VARCHAR(64), publishdate VARCHAR(64),"
                    + " msgcount INT, context BIGINT, status CHAR(1))");
            for (String t : new String[] {"PubContextTree", "PubLog"}) {
                s.execute("CREATE TABLE " + t + "(nid BIGINT, nparentid BIGINT, nrank INT, otype VARCHAR(64), oid BIGINT,"
                        + " oversion INT, ncode VARCHAR(64))");
            }
            s.execute("INSERT INTO Publication VALUES (10, 'Shop'), (11, 'Other')");
            s.execute("INSERT INTO PubTarget VALUES (20, 'Live')");
            s.execute("INSERT INTO AssetPublication VALUES (1, 101, 'Product', 10), (2, 102, 'Product', 10), (3, 103, 'Page', 11)");
            // 101 was published before in session 30, 103 belongs to the other publication
            s.execute("INSERT INTO PubContext VALUES (40, 20, 10, 'F', 1, null, 'T')");
            s.execute("INSERT INTO PubSession VALUES (30, 'admin', 'yesterday', 0, 40, 'D')");
            s.execute("INSERT INTO PubLog VALUES (50, 0, 0, 'Product', 101, null, null), (51, 50, 1, 'PubSession', 30, null, null)");
        }
        Path config = Files.createTempFile("markpublished", ".ini");
        Files.writeString(config, LoaderTests.jdbc("output", url)
                + "initPublishId=5000\ntablePublication=Publication\n"
                + "siteName=Shop\ntargetName=Live\ncreatedby=loader\noutputMethod=jdbc\n");

        CatalogCentreMarkPublished.main(new String[] {config.toString()});

        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            assertEquals("5000:20:10", LoaderTests.row(s, "SELECT id || ':' || target || ':' || publication FROM PubContext WHERE id <> 40"));
            assertEquals("5001:loader:5000", LoaderTests.row(s, "SELECT id || ':' || publishedby || ':' || context FROM PubSession WHERE id <> 30"));
            assertEquals("PubContext:5000", LoaderTests.row(s, "SELECT otype || ':' || oid FROM PubContextTree"));
            // each asset of Shop has one marker, linked to the new session only
            assertEquals("101:old 102:new ", LoaderTests.rows(s, "SELECT oid || ':' || CASE WHEN nid = 50 THEN 'old' ELSE 'new' END"
                    + " FROM PubLog WHERE otype = 'Product' ORDER BY oid"));
            assertEquals("101:5001 102:5001 ", LoaderTests.rows(s, "SELECT m.oid || ':' || l.oid FROM PubLog m JOIN PubLog l"
                    + " ON l.nparentid = m.nid AND l.otype = 'PubSession' ORDER BY m.oid"));
        }
    }
}
