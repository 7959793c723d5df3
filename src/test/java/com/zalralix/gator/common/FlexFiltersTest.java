package com.zalralix.gator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.firstsite.filter.GetMime;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.gator.flexassets.FlexAssetManager;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.flexfilters.FlexFilterManager;
import com.zalralix.gator.flextemplates.FlexTemplateManager;
import com.zalralix.xcelerate.asset.CSElementManager;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * A flex asset's save runs the filters of its definition (read from the definition type's _Filter
 * table) before its values are written: the GetMime filter's value of the output attribute is
 * stored in the _Mungo table beside the file name it came from. Runs on a copy of the seed with a
 * flex family (Doc_C, its definition Doc_CD, attributes Doc_A, filters Doc_F) made by SQL.
 */
public class FlexFiltersTest {
    private static final String BASIC = "(id BIGINT PRIMARY KEY, name VARCHAR(64), description VARCHAR(128),"
            + " subtype VARCHAR(24), status VARCHAR(2), createddate TIMESTAMP, createdby VARCHAR(64),"
            + " updateddate TIMESTAMP, updatedby VARCHAR(64)";

    @Test
    public void saveStoresTheValueTheDefinitionsFilterDerives() throws Exception {
        String url = SitesTestDatabase.copySeed();
        SitesTestDatabase.use(url);
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            String[][] types = {{"Doc_C", FlexAssetManager.class.getName()}, {"Doc_CD", FlexTemplateManager.class.getName()},
                    {"Doc_A", CSElementManager.class.getName()}, {"Doc_F", FlexFilterManager.class.getName()}};
            for (int i = 0; i < types.length; i++) {
                s.execute("INSERT INTO AssetType(id, assettype, description, plural, logic, canbechild) VALUES("
                        + (900 + i) + ",'" + types[i][0] + "','" + types[i][0] + "','" + types[i][0] + "','" + types[i][1] + "','T')");
            }
            s.execute("CREATE TABLE Doc_C" + BASIC + ", flextemplateid BIGINT)");
            s.execute("CREATE TABLE Doc_CD" + BASIC + ")");
            s.execute("CREATE TABLE Doc_A" + BASIC + ", rootelement VARCHAR(255))");
            s.execute("CREATE TABLE Doc_F" + BASIC + ", class VARCHAR(255), arguments VARCHAR(2000))");
            s.execute("CREATE TABLE Doc_CD_Filter(id BIGINT PRIMARY KEY, ownerid BIGINT, filterid BIGINT, ordinal INTEGER)");
            s.execute("CREATE TABLE Doc_C_Mungo(id BIGINT PRIMARY KEY, cs_ownerid BIGINT, cs_attrid BIGINT, cs_assetgroupid BIGINT,"
                    + " cs_ordinal INTEGER, stringvalue VARCHAR(255), blobvalue BIGINT)");
            s.execute("CREATE TABLE Doc_C_AMap(id BIGINT PRIMARY KEY, ownerid BIGINT, attributeid BIGINT, inherited BIGINT)");
            s.execute("CREATE TABLE Doc_A_Extension(id BIGINT PRIMARY KEY, ownerid BIGINT, type VARCHAR(24))");
            s.execute("INSERT INTO Doc_A_Extension VALUES(1,31,'blob'),(2,32,'string')");
            s.execute("CREATE TABLE FlexAssetTypes(id BIGINT PRIMARY KEY, assettype VARCHAR(64), assetattr VARCHAR(64),"
                    + " assetgroup VARCHAR(64), assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexFilterTypes(id BIGINT PRIMARY KEY, assettype VARCHAR(64), assetattr VARCHAR(64))");
            s.execute("CREATE TABLE Filters(id BIGINT PRIMARY KEY, name VARCHAR(64), classname VARCHAR(255))");
            for (String table : new String[] {"Doc_C", "Doc_CD", "Doc_A", "Doc_F", "Doc_CD_Filter", "Doc_C_Mungo",
                    "Doc_C_AMap", "Doc_A_Extension", "FlexAssetTypes", "FlexFilterTypes", "Filters"}) {
                s.execute("INSERT INTO SystemInfo(tblname, systable) VALUES('" + table + "','obj')");
            }
            s.execute("INSERT INTO FlexAssetTypes VALUES(1,'Doc_C','Doc_A',NULL,'Doc_CD')");
            s.execute("INSERT INTO FlexFilterTypes VALUES(1,'Doc_F','Doc_A')");
            s.execute("INSERT INTO Filters VALUES(1,'GetMime','" + GetMime.class.getName() + "')");
            s.execute("INSERT INTO Doc_A(id, name, status) VALUES(31,'file','PL')");
            s.execute("INSERT INTO Doc_A(id, name, status) VALUES(32,'mimetype','PL')");
            s.execute("INSERT INTO Doc_F(id, name, status, class, arguments) VALUES(41,'Mime','PL','" + GetMime.class.getName()
                    + "','Input attribute name=file&Output attribute name=mimetype')");
            s.execute("INSERT INTO Doc_CD(id, name, status) VALUES(51,'Document','PL')");
            s.execute("INSERT INTO Doc_CD_Filter VALUES(1,51,41,1)");
        }
        try {
            ICS ics = Factory.newCS();
            FTValList login = new FTValList();
            login.setValString("ftcmd", "login");
            login.setValString("username", "ContentServer");
            login.setValString("password", "AldeNo");
            assertTrue(ics.CatalogManager(login));
            AssetManager docs = (AssetManager) AssetTypeManagerFactory.getATM(ics).locateAssetManager("Doc_C");
            BaseFlexInstance doc = (BaseFlexInstance) docs.create();
            doc.set("name", "Report");
            doc.setTemplateAssetID("51");
            FTValList upload = new FTValList();
            upload.setValBLOB("file", "%PDF-1.4".getBytes());
            BLOBList file = new BLOBList(1);
            file.setRow(0, "report.pdf", "", "1", upload.getVal("file"));
            doc.setAttribute("31", file);
            ((com.zalralix.gator.blobservice.BlobService) BlobServiceFactory.make(ics)).install();
            docs.save(doc);
            try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement();
                    ResultSet r = s.executeQuery("SELECT stringvalue FROM Doc_C_Mungo WHERE cs_ownerid=" + doc.getAssetID()
                            + " AND cs_attrid=32")) {
                assertTrue(r.next());
                assertEquals("application/pdf", r.getString(1));
            }
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
