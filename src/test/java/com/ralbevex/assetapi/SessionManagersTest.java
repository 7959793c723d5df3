package com.ralbevex.assetapi;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.site.SiteInfo;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;

/**
 * The asset API as the REST resources ask for it: a session made outside a request gets a content
 * server of its own, and its managers read the catalog tables through it. Runs on a copy of the
 * seed database src/main/resources/db/cs (HSQLDB) with two sites, an asset type and its table added,
 * and the configuration of src/main/webapp/WEB-INF/config.
 */
public class SessionManagersTest {
    private static Session session;

    @BeforeClass
    public static void contentServer() throws Exception {
        SeedDatabase.start("INSERT INTO Publication (id, name, description) VALUES (1002, 'avisports', 'Sports news')",
                "INSERT INTO Publication (id, name, description) VALUES (1001, 'FirstSite', 'First site')",
                "INSERT INTO AssetType (id, assettype, description, plural, canbechild)"
                        + " VALUES (1, 'Widget', 'Widget', 'Widgets', 'F')",
                "CREATE TABLE Widget (id BIGINT PRIMARY KEY, name VARCHAR(64), description VARCHAR(255),"
                        + " subtype VARCHAR(64), status VARCHAR(2), createdby VARCHAR(64), createddate TIMESTAMP,"
                        + " updatedby VARCHAR(64), updateddate TIMESTAMP, weight DOUBLE, parentid BIGINT)",
                "INSERT INTO SystemInfo VALUES ('Widget', 'obj', NULL, NULL)");
        session = SessionFactory.getSession(null);
    }

    @AfterClass
    public static void clear() {
        SeedDatabase.stop();
    }

    @Test
    public void siteManagerListsThePublicationsByName() throws Exception {
        SiteManager sites = (SiteManager) session.getManager(SiteManager.class.getName());
        List<String> found = new ArrayList<String>();
        for (SiteInfo site : sites.list()) {
            // the seed's own site has an id of its own
            found.add(site.getName() + " " + ("HelloSite".equals(site.getName()) ? "-" : site.getId()) + " "
                    + site.getDescription());
        }
        List<String> expected = new ArrayList<String>();
        expected.add("avisports 1002 Sports news");
        expected.add("FirstSite 1001 First site");
        expected.add("HelloSite - The seed site");
        assertEquals(expected, found);
    }

    @Test
    public void typeDefinitionHoldsTheColumnsOfTheTypesTable() throws Exception {
        AssetTypeDefManager types = (AssetTypeDefManager) session.getManager(AssetTypeDefManager.class.getName());
        AssetTypeDef def = types.findByName("Widget", null);
        assertEquals("Widgets", def.getPlural());
        List<String> found = new ArrayList<String>();
        for (AttributeDef attribute : def.getAttributeDefs()) {
            found.add(attribute.getName() + ":" + attribute.getType().toString());
        }
        assertEquals("[id:long, name:string, description:string, subtype:string, status:string, createdby:string,"
                + " createddate:date, updatedby:string, updateddate:date, weight:float, parentid:long, Publist:string, fw_uid:string]",
                found.toString());
    }
}
