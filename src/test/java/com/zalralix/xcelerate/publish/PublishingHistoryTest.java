package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.query.AssetStatisticsSearcherImpl;
import com.ralbevex.assetapi.query.PubSessionStatics;

/**
 * The publishing history of a site as the asset API gives it: the site's targets (PubTarget rows
 * linked to the site), their finished publishing sessions (PubSession rows tied to a target by
 * PubContext) and, for each session, its target, status, user and the assets its SAVED
 * messages name. Runs on a copy of the seed database src/main/resources/db/cs (HSQLDB), whose
 * publishing tables get rows of their own, and the configuration of src/main/webapp/WEB-INF/config.
 */
public class PublishingHistoryTest {
    @Test
    public void historyListsTheFinishedSessionsOfTheSiteTargets() throws Exception {
        String url = SitesTestDatabase.copySeed();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Publication (id, name, description) VALUES (1002, 'avisports', 'Sports news')");
            s.execute("INSERT INTO AssetType (id, assettype, description) VALUES (1, 'Page', 'Page')");
            s.execute("INSERT INTO PubTarget (id, name, dest, factors, deliverytype, enabled) VALUES (3001, 'Delivery', 'http://delivery:8080/cs/', 'REMOTEUSER=ContentServer', 7, 'T')");
            s.execute("INSERT INTO PubTarget_Publication VALUES (3002, 3001, 1002)");
            s.execute("INSERT INTO PubSession (id, cs_sessiontype, cs_status, cs_sessionuser, cs_sessiondate, cs_enddate, cs_msgcount) VALUES (4001, 'Publish', 'D', 'ContentServer', TIMESTAMP '2026-12-01 10:00:00', TIMESTAMP '2026-12-01 10:05:00', 2)");
            s.execute("INSERT INTO PubSession (id, cs_sessiontype, cs_status, cs_sessionuser, cs_sessiondate, cs_enddate, cs_msgcount) VALUES (4002, 'Publish', 'R', 'ContentServer', TIMESTAMP '2026-12-02 10:00:00', NULL, 0)");
            s.execute("INSERT INTO PubContext (id, cs_sessionid, cs_target) VALUES (5001, 4001, 3001)");
            s.execute("INSERT INTO PubContext (id, cs_sessionid, cs_target) VALUES (5002, 4002, 3001)");
            s.execute("INSERT INTO PubMessage (id, cs_sessionid, cs_text, cs_seqno, cs_from, cs_status, cs_logdate) VALUES (6001, 4001, 'Page:42', 0, 'mirror', 'SAVED', TIMESTAMP '2026-12-01 10:04:00')");
            s.execute("INSERT INTO PubMessage (id, cs_sessionid, cs_text, cs_seqno, cs_from, cs_status, cs_logdate) VALUES (6002, 4001, 'Publish done', 1, 'mirror', 'DONE', TIMESTAMP '2026-12-01 10:05:00')");
            s.execute("SHUTDOWN");
        }
        SitesTestDatabase.use(url);
        KeyValueStoreProvider.reloadStore();
        try {
            ICS ics = Factory.newCS();
            List<PubSessionStatics> history = new AssetStatisticsSearcherImpl(ics).getPublishingHistory("avisports");
            assertEquals(1, history.size());
            PubSessionStatics session = history.get(0);
            assertEquals("4001", session.getId());
            assertEquals("3001", session.getPubTarget());
            assertEquals("Delivery", session.getPubTargetName());
            assertEquals("D", session.getStatus());
            assertEquals("ContentServer", session.getUsername());
            assertEquals(1, session.getAssetCount());
            assertEquals("Page:42", session.getAssets().get(0).getType() + ":" + session.getAssets().get(0).getId());
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
