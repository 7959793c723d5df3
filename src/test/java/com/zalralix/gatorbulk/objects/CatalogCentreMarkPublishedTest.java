package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The publish marker, run twice on a file copy of the seed, marks every asset of HelloSite as
 * published to the target SecondInstance: each run a new publishing session, a marker for each asset
 * without one, and a link of each marker to the new session, while the links to the earlier session
 * of the same site and target go.
 */
public class CatalogCentreMarkPublishedTest {
    @Test
    public void marksEveryAssetOfTheSitePublished() throws Exception {
        String url = SitesTestDatabase.copySeed();
        for (int first : new int[] {5000, 6000}) {
            Path config = Files.createTempFile("markpublished", ".ini");
            Files.writeString(config, LoaderTests.jdbc("output", url) + "initPublishId=" + first + "\ntablePublication=Publication\n"
                    + "siteName=HelloSite\ntargetName=SecondInstance\ncreatedby=loader\noutputMethod=jdbc\n");
            CatalogCentreMarkPublished.main(new String[] {config.toString()});
        }

        try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "SA", ""); Statement s = c.createStatement()) {
            String site = LoaderTests.row(s, "SELECT id FROM Publication WHERE name = 'HelloSite'");
            assertEquals("5000:2:" + site + " 6000:2:" + site + " ", LoaderTests.rows(s,
                    "SELECT id || ':' || target || ':' || publication FROM PubContext ORDER BY id"));
            assertEquals("5001:loader:5000 6001:loader:6000 ", LoaderTests.rows(s,
                    "SELECT id || ':' || publishedby || ':' || context FROM PubSession ORDER BY id"));
            assertEquals("PubContext:5000 PubContext:6000 ", LoaderTests.rows(s,
                    "SELECT otype || ':' || oid FROM PubContextTree ORDER BY oid"));
            // each asset of HelloSite keeps the marker of the first run, linked to the second session only
            String assets = LoaderTests.row(s, "SELECT COUNT(*) FROM AssetPublication WHERE pubid = " + site);
            assertEquals(assets + ":" + assets + ":" + assets, LoaderTests.row(s, "SELECT COUNT(DISTINCT a.assetid) || ':' || COUNT(m.nid)"
                    + " || ':' || COUNT(l.nid) FROM AssetPublication a JOIN PubLog m ON m.oid = a.assetid AND m.otype = a.assettype"
                    + " AND m.nid < 6000 LEFT JOIN PubLog l ON l.nparentid = m.nid AND l.oid = 6001 WHERE a.pubid = " + site));
            assertEquals("0", LoaderTests.row(s, "SELECT COUNT(*) FROM PubLog WHERE otype = 'PubSession' AND oid = 5001"));
        }
    }
}
