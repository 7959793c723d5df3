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
 * messages name. Runs on a copy of the seed database src/main/resources/db/cs (HSQLDB) with the
 * publishing tables added, and the configuration of src/main/webapp/WEB-INF/config.
 */
public class PublishingHistoryTest {
    @Test
    public void historyListsTheFinishedSessionsOfTheSiteTargets() throws Exception {
        String url = SitesTestDatabase.copySeed();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Publication (id, name, description) VALUES (1002, 'avisports', 'Sports news')");
            s.execute("INSERT INTO AssetType (id, assettype, description) VALUES (1, 'Page', 'Page')");
            s.execute("CREATE TABLE PubTarget (id BIGINT PRIMARY KEY, name VARCHAR(64), dest VARCHAR(255), factors VARCHAR(1000), deliverytype BIGINT, enabled CHAR(1))");
            s.execute("INSERT INTO PubTarget VALUES (3001, 'Delivery', 'http://delivery:8080/cs/', 'REMOTEUSER=fwadmin', 7, 'T')");
            s.execute("CREATE TABLE PubTarget_Publication (cs_ownerid BIGINT, cs_pubid BIGINT)");
            s.execute("INSERT INTO PubTarget_Publication VALUES (3001, 1002)");
            s.execute("CREATE TABLE PubSession (id BIGINT PRIMARY KEY, cs_sessiontype VARCHAR(32), cs_status CHAR(1), cs_sessionuser VARCHAR(64), cs_sessiondate TIMESTAMP, cs_enddate TIMESTAMP, cs_msgcount INTEGER)");
            s.execute("INSERT INTO PubSession VALUES (4001, 'Publish', 'D', 'fwadmin', TIMESTAMP '2026-12-01 10:00:00', TIMESTAMP '2026-12-01 10:05:00', 2)");
            s.execute("INSERT INTO PubSession VALUES (4002, 'Publish', 'R', 'fwadmin', TIMESTAMP '2026-12-02 10:00:00', NULL, 0)");
            s.execute("CREATE TABLE PubContext (id BIGINT PRIMARY KEY, cs_sessionid BIGINT, cs_target BIGINT)");
            s.execute("INSERT INTO PubContext VALUES (5001, 4001, 3001)");
            s.execute("INSERT INTO PubContext VALUES (5002, 4002, 3001)");
            s.execute("CREATE TABLE PubMessage (id BIGINT PRIMARY KEY, cs_sessionid BIGINT, cs_text VARCHAR(255), cs_seqno INTEGER, cs_from VARCHAR(64), cs_status VARCHAR(32), cs_logdate TIMESTAMP)");
            s.execute("INSERT INTO PubMessage VALUES (6001, 4001, 'Page:42', 0, 'mirror', 'SAVED', TIMESTAMP '2026-12-01 10:04:00')");
            s.execute("INSERT INTO PubMessage VALUES (6002, 4001, 'Publish done', 1, 'mirror', 'DONE', TIMESTAMP '2026-12-01 10:05:00')");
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
            assertEquals("fwadmin", session.getUsername());
            assertEquals(1, session.getAssetCount());
            assertEquals("Page:42", session.getAssets().get(0).getType() + ":" + session.getAssets().get(0).getId());
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
