package com.ralbevex.assetapi;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.Properties.KeyValueStoreProvider;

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
 * seed database src/main/resources/db/cs (HSQLDB) with a site, an asset type and its table added,
 * and the configuration of src/main/webapp/WEB-INF/config.
 */
public class SessionManagersTest {
    private static final String[] PROPERTIES = {"sites.config", "sites.home", "csDataSource.dburl",
            "csDataSource.dbdriver", "csDataSource.dbuid", "csDataSource.dbpwd"};

    private static Session session;

    @BeforeClass
    public static void contentServer() throws Exception {
        Path db = Files.createTempDirectory("sites-db");
        for (String part : new String[] {"cs.script", "cs.properties", "cs.lobs"}) {
            Files.copy(new File("src/main/resources/db/" + part).toPath(), db.resolve(part));
        }
        String url = "jdbc:hsqldb:file:" + db.resolve("cs");
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Publication (id BIGINT PRIMARY KEY, name VARCHAR(64), description VARCHAR(255))");
            s.execute("INSERT INTO Publication VALUES (1002, 'avisports', 'Sports news')");
            s.execute("INSERT INTO Publication VALUES (1001, 'FirstSite', 'First site')");
            s.execute("CREATE TABLE AssetType (id BIGINT PRIMARY KEY, assettype VARCHAR(64), description VARCHAR(255),"
                    + " plural VARCHAR(64), logic VARCHAR(255), canbechild VARCHAR(1))");
            s.execute("INSERT INTO AssetType VALUES (1, 'Widget', 'Widget', 'Widgets', NULL, 'F')");
            s.execute("CREATE TABLE Widget (id BIGINT PRIMARY KEY, name VARCHAR(64), description VARCHAR(255),"
                    + " subtype VARCHAR(64), status VARCHAR(2), createdby VARCHAR(64), createddate TIMESTAMP,"
                    + " updatedby VARCHAR(64), updateddate TIMESTAMP, weight DOUBLE, parentid BIGINT)");
            for (String table : new String[] {"Publication", "AssetType", "Widget"}) {
                s.execute("INSERT INTO SystemInfo VALUES ('" + table + "', 'obj', NULL, NULL)");
            }
            s.execute("SHUTDOWN");
        }
        // the start listener's configuration, on a copy that is also the installation directory
        Path config = Files.createTempDirectory("sites-config");
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"), StandardCopyOption.REPLACE_EXISTING);
        String[] values = {config.toString(), config.toString(), url, "org.hsqldb.jdbc.JDBCDriver", "SA", ""};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        KeyValueStoreProvider.reloadStore();
        session = SessionFactory.getSession(null);
    }

    @AfterClass
    public static void clear() {
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
    }

    @Test
    public void siteManagerListsThePublicationsByName() throws Exception {
        SiteManager sites = (SiteManager) session.getManager(SiteManager.class.getName());
        List<String> found = new ArrayList<String>();
        for (SiteInfo site : sites.list()) {
            found.add(site.getName() + " " + site.getId() + " " + site.getDescription());
        }
        List<String> expected = new ArrayList<String>();
        expected.add("avisports 1002 Sports news");
        expected.add("FirstSite 1001 First site");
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
                + " createddate:date, updatedby:string, updateddate:date, weight:float, parentid:long, Publist:string]",
                found.toString());
    }
}
