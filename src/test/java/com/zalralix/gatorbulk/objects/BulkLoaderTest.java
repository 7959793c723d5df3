package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * The bulk loader command inserts the rows of an input table as flex assets of the content
 * server database: the product rows with their attribute values and groups, and the id map of
 * input ids to asset ids.
 */
public class BulkLoaderTest {
    @Test
    public void insertsInputRowsAsFlexAssets() throws Exception {
        Path dir = Files.createTempDirectory("bulkloader");
        String url = "jdbc:hsqldb:file:" + dir.resolve("cs") + ";shutdown=true;hsqldb.write_delay=false";
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            LoaderTests.createCatalog(s);
            s.execute("CREATE TABLE FlexAssetTypes(assettype VARCHAR(64), assetattr VARCHAR(64), assetgroup VARCHAR(64),"
                    + " assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexGroupTypes(assettype VARCHAR(64), assetattr VARCHAR(64), assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexTmplTypes(assettype VARCHAR(64))");
            s.execute("CREATE TABLE FlexGrpTmplTypes(assettype VARCHAR(64))");
            s.execute("INSERT INTO FlexAssetTypes VALUES ('Product', 'PAttr', 'PGroup', 'PDefinition')");
            s.execute("INSERT INTO FlexGroupTypes VALUES ('PGroup', 'PAttr', 'PGroupDef')");
            s.execute("INSERT INTO FlexTmplTypes VALUES ('PDefinition')");
            s.execute("INSERT INTO FlexGrpTmplTypes VALUES ('PGroupDef')");
            s.execute("CREATE TABLE PubTarget(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO PubTarget VALUES (20, 'Live')");
            s.execute("CREATE TABLE PAttr(id BIGINT, name VARCHAR(64), valuestyle CHAR(1))");
            s.execute("CREATE TABLE PAttr_Extension(id BIGINT, ownerid BIGINT, type VARCHAR(16))");
            s.execute("INSERT INTO PAttr VALUES (100, 'color', 'M'), (101, 'weight', 'S')");
            s.execute("INSERT INTO PAttr_Extension VALUES (1, 100, 'string'), (2, 101, 'int')");
            s.execute("CREATE TABLE PDefinition(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO PDefinition VALUES (200, 'Shirt')");
            s.execute("CREATE TABLE PGroupDef(id BIGINT, name VARCHAR(64))");
            for (String t : new String[] {"PGroup", "Product"}) {
                s.execute("CREATE TABLE " + t + "_Mungo(id BIGINT, cs_ownerid BIGINT, cs_assetgroupid BIGINT,"
                        + " cs_attrid BIGINT, stringvalue VARCHAR(64), intvalue INT, cs_islegal CHAR(1), cs_ordinal INT)");
                s.execute("CREATE TABLE " + t + "_AMap(id BIGINT, ownerid BIGINT, attributeid BIGINT, inherited BIGINT)");
            }
            // Summer gives its products the color white
            s.execute("INSERT INTO PGroup_AMap VALUES (2, 301, 100, null)");
            s.execute("INSERT INTO PGroup_Mungo VALUES (3, 301, null, 100, 'white', null, null, 1)");
            // the input
            s.execute("CREATE TABLE Items(itemid VARCHAR(64), itemname VARCHAR(64), tmpl VARCHAR(64), descr VARCHAR(255),"
                    + " grps VARCHAR(64), col VARCHAR(64), wt INTEGER)");
            s.execute("CREATE TABLE AttrMap(incol VARCHAR(64), attr VARCHAR(64))");
            s.execute("INSERT INTO AttrMap VALUES ('COL', 'color'), ('WT', 'weight')");
            s.execute("INSERT INTO Items VALUES ('i1', 'Tee', 'Shirt', 'A tee', 'Summer', 'red;blue', 3)");
            s.execute("INSERT INTO Items VALUES ('i2', 'Hat', null, 'A hat', null, null, 1)");
        }
        Path config = dir.resolve("bulkloader.ini");
        Files.writeString(config, LoaderTests.jdbc("output", url) + LoaderTests.jdbc("input", url)
                + "dataExtractionImplClass=com.zalralix.gatorbulk.objects.DataExtractImpl\n"
                + "idSyncFile=" + dir.resolve("ids.sync") + "\nidPoolSize=100\ninitId=5000\nmaxThreads=2\n"
                + "dataSliceSize=10\ncommitFrequency=10\nthreadStartupTime=100\n"
                + "inputTable=Items\ninputTableUniqueIdColumn=itemid\ninputTableNameColumn=itemname\n"
                + "inputTableTemplateColumn=tmpl\ninputTableDescriptionColumn=descr\ninputTableGroupsColumn=grps\n"
                + "inputAttributeMapTable=AttrMap\ninputAttributeMapTableKeyCol=incol\ninputAttributeMapTableValCol=attr\n"
                + "tableProducts=Product\ncreatedby=loader\nmultivalueDelimiter=;\nstatus=PL\ntargetName=Live\n"
                + "siteName=Shop\n");

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
                System.getProperty("java.class.path"), BulkLoader.class.getName(), "config=" + config, "action=insert",
                "validate=no").inheritIO().start();
        assertEquals(0, p.waitFor());

        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            assertEquals("Hat:null:A hat Tee:200:A tee ", LoaderTests.rows(s, "SELECT name || ':' || COALESCE(CAST(flextemplateid"
                    + " AS VARCHAR(20)), 'null') || ':' || description FROM Product WHERE createddate IS NOT NULL"
                    + " AND status = 'PL' ORDER BY name"));
            assertEquals("i1:Tee:INSERT:OK i2:Hat:INSERT:OK ", LoaderTests.rows(s, "SELECT f.input_id || ':' || p.name || ':' || f.action"
                    + " || ':' || f.status FROM bulk_feedback f JOIN bulkloader_ids m ON m.input_id = f.input_id"
                    + " JOIN Product p ON CAST(p.id AS VARCHAR(20)) = m.asset_id AND CAST(p.id AS VARCHAR(20)) = f.csee_id ORDER BY 1"));
            assertEquals("100: 100:301 101: ", LoaderTests.rows(s, "SELECT DISTINCT a.attributeid || ':' || COALESCE(CAST(a.inherited"
                    + " AS VARCHAR(20)), '') FROM Product p JOIN Product_AMap a ON a.ownerid = p.id WHERE p.name = 'Tee' ORDER BY 1"));
            LoaderTests.assertProducts(s);
        }
    }
}
