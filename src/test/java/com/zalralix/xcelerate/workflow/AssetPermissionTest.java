package com.zalralix.xcelerate.workflow;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.site.Permission;
import com.ralbevex.assetapi.site.PermissionManagerImpl;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The asset API's permission check on an asset: the workflow engine finds the privileges set on
 * the asset for the function (WorkflowFunctions, WorkflowObjectPrivs) and grants it when a role the
 * user holds in the site (CCUserPub, kept by the default user manager) is allowed. Runs on a copy
 * of the seed database src/main/resources/db/cs (HSQLDB) with those tables added, and the
 * configuration of src/main/webapp/WEB-INF/config.
 */
public class AssetPermissionTest {
    @Test
    public void onlyAnAllowedRoleOfTheUserGrantsTheFunction() throws Exception {
        String url = SitesTestDatabase.copySeed();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("INSERT INTO Publication (id, name, description) VALUES (1002, 'avisports', 'Sports news')");
            s.execute("INSERT INTO AssetPublication (id, pubid, assettype, assetid) VALUES (2001, 1002, 'Page', 42)");
            s.execute("CREATE TABLE WorkflowFunctions (id BIGINT PRIMARY KEY, name VARCHAR(64))");
            s.execute("INSERT INTO WorkflowFunctions VALUES (11, 'edit')");
            s.execute("CREATE TABLE WorkflowObjectPrivs (id BIGINT PRIMARY KEY, cs_assettype VARCHAR(64), cs_assetid BIGINT, cs_functionid BIGINT, cs_role VARCHAR(255), cs_stateid BIGINT, cs_allowed CHAR(1))");
            s.execute("INSERT INTO WorkflowObjectPrivs VALUES (3001, 'Page', 42, 11, 'Editor,SitesUser', NULL, 'T')");
            s.execute("INSERT INTO CCUserPub VALUES (4001, 'editor1', 1002, 'Editor')");
            s.execute("INSERT INTO CCUserPub VALUES (4002, 'reviewer1', 1002, 'Reviewer')");
            s.execute("SHUTDOWN");
        }
        SitesTestDatabase.use(url);
        KeyValueStoreProvider.reloadStore();
        try {
            ICS ics = Factory.newCS();
            PermissionManagerImpl permissions = new PermissionManagerImpl(ics);
            AssetIdImpl page = new AssetIdImpl("Page", 42L);
            assertTrue(permissions.isSAFEPermissionGranted("avisports", page, "editor1", Permission.AssetSafeFunctionEnum.EDIT));
            assertFalse(permissions.isSAFEPermissionGranted("avisports", page, "reviewer1", Permission.AssetSafeFunctionEnum.EDIT));
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
