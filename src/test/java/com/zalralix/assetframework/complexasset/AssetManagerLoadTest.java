package com.zalralix.assetframework.complexasset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.ControllerAsset;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * Loading an asset of a complex type by id: Asset.Load finds the type's class (its AssetType
 * logic, here ControllerAssetManager), whose manager reads the asset's row and attaches the
 * element catalog entry named by the row's root element. Runs on an ICS made outside a servlet,
 * on an in-memory HSQLDB holding the tables the load reads.
 */
public class AssetManagerLoadTest {
    @Test
    public void controllerIsReadWithItsElementCatalogEntry() throws Exception {
        String url = "jdbc:hsqldb:mem:assetmanagerload";
        SitesTestDatabase.use(url);
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            SitesTestDatabase.createSystemTables(s);
            s.execute("CREATE TABLE ElementCatalog(elementname VARCHAR(255) PRIMARY KEY, description VARCHAR(255),"
                    + " url CLOB, url_file VARCHAR(64), resdetails1 VARCHAR(255), resdetails2 VARCHAR(255))");
            s.execute("CREATE TABLE WCS_Controller(id BIGINT PRIMARY KEY, name VARCHAR(255), description VARCHAR(128),"
                    + " subtype VARCHAR(24), status VARCHAR(2), createddate TIMESTAMP, createdby VARCHAR(64),"
                    + " updateddate TIMESTAMP, updatedby VARCHAR(64), rootelement VARCHAR(255), category VARCHAR(4))");
            s.execute("INSERT INTO SystemInfo VALUES('ElementCatalog','yes','Shared/elements','Browser')");
            s.execute("INSERT INTO SystemInfo VALUES('SiteCatalog','yes','/','Browser')");
            s.execute("INSERT INTO SystemInfo VALUES('AssetType','obj',NULL,NULL)");
            s.execute("INSERT INTO SystemInfo VALUES('WCS_Controller','obj',NULL,NULL)");
            s.execute("INSERT INTO AssetType VALUES(1,'WCS_Controller','com.zalralix.xcelerate.asset.ControllerAssetManager',"
                    + "'Controller','Controllers','F')");
            s.execute("INSERT INTO WCS_Controller(id,name,status,rootelement)"
                    + " VALUES(100,'Hello','PL','WCS_Controller/com/example/Hello')");
            s.execute("INSERT INTO ElementCatalog(elementname,description,url,url_file) VALUES("
                    + "'WCS_Controller/com/example/Hello','hello controller','x','Hello.groovy')");
        }
        ICS ics = Factory.newCS();

        Object loaded = Asset.Load(ics, Long.valueOf(100), null, false, "WCS_Controller");

        assertTrue(String.valueOf(loaded), loaded instanceof ControllerAsset);
        ControllerAsset controller = (ControllerAsset) loaded;
        assertEquals("100", controller.getAssetID());
        assertEquals("Hello", controller.getName());
        assertEquals("WCS_Controller/com/example/Hello", controller.getElementEntry().getElementname());
        // a field the row leaves empty is read from the element catalog entry
        assertEquals("hello controller", controller.get("description"));
    }
}
