package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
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
            s.execute("CREATE TABLE FlexAssetTypes(assettype VARCHAR(64), assetattr VARCHAR(64), assetgroup VARCHAR(64),"
                    + " assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexGroupTypes(assettype VARCHAR(64), assetattr VARCHAR(64), assettemplate VARCHAR(64))");
            s.execute("CREATE TABLE FlexTmplTypes(assettype VARCHAR(64))");
            s.execute("CREATE TABLE FlexGrpTmplTypes(assettype VARCHAR(64))");
            s.execute("INSERT INTO FlexAssetTypes VALUES ('Product', 'PAttr', 'PGroup', 'PDefinition')");
            s.execute("INSERT INTO FlexGroupTypes VALUES ('PGroup', 'PAttr', 'PGroupDef')");
            s.execute("INSERT INTO FlexTmplTypes VALUES ('PDefinition')");
            s.execute("INSERT INTO FlexGrpTmplTypes VALUES ('PGroupDef')");
            s.execute("CREATE TABLE Publication(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO Publication VALUES (10, 'Shop')");
            s.execute("CREATE TABLE PubTarget(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO PubTarget VALUES (20, 'Live')");
            s.execute("CREATE TABLE AssetPublication(id BIGINT, pubid BIGINT, assetid BIGINT, assettype VARCHAR(64))");
            s.execute("CREATE TABLE PAttr(id BIGINT, name VARCHAR(64), valuestyle CHAR(1))");
            s.execute("CREATE TABLE PAttr_Extension(id BIGINT, ownerid BIGINT, type VARCHAR(16))");
            s.execute("INSERT INTO PAttr VALUES (100, 'color', 'M'), (101, 'weight', 'S')");
            s.execute("INSERT INTO PAttr_Extension VALUES (1, 100, 'string'), (2, 101, 'int')");
            s.execute("CREATE TABLE PDefinition(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO PDefinition VALUES (200, 'Shirt')");
            s.execute("CREATE TABLE PGroupDef(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PGroup(id BIGINT, name VARCHAR(64))");
            s.execute("INSERT INTO PGroup VALUES (300, 'Clothes'), (301, 'Summer')");
            s.execute("CREATE TABLE PGroup_Group(id BIGINT, parentid BIGINT, childtype VARCHAR(64), childid BIGINT,"
                    + " refcount INT, primarycount INT)");
            s.execute("INSERT INTO PGroup_Group VALUES (1, 300, 'PGroup', 301, 1, 1)");
            s.execute("CREATE TABLE PGroup_Root(id BIGINT, rootid BIGINT, roottype VARCHAR(64))");
            s.execute("CREATE TABLE Product(createdby VARCHAR(64), name VARCHAR(64), flextemplateid BIGINT, id BIGINT,"
                    + " template VARCHAR(64), status VARCHAR(2), createddate TIMESTAMP, updatedby VARCHAR(64),"
                    + " updateddate TIMESTAMP, description VARCHAR(255))");
            s.execute("CREATE TABLE Product_Extension(id BIGINT, ownerid BIGINT)");
            for (String t : new String[] {"PGroup", "Product"}) {
                s.execute("CREATE TABLE " + t + "_Mungo(id BIGINT, cs_ownerid BIGINT, cs_assetgroupid BIGINT,"
                        + " cs_attrid BIGINT, stringvalue VARCHAR(64), intvalue INT, cs_islegal CHAR(1), cs_ordinal INT)");
                s.execute("CREATE TABLE " + t + "_AMap(id BIGINT, ownerid BIGINT, attributeid BIGINT, inherited BIGINT)");
            }
            // Summer is in Clothes and gives its products the color white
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
        Files.writeString(config, "outputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\noutputJdbcURL=" + url
                + "\noutputJdbcUsername=SA\noutputJdbcPassword=\ninputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\n"
                + "inputJdbcURL=" + url + "\ninputJdbcUsername=SA\ninputJdbcPassword=\n"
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
            assertEquals("Hat:null:A hat Tee:200:A tee ", rows(s, "SELECT name || ':' || COALESCE(CAST(flextemplateid"
                    + " AS VARCHAR(20)), 'null') || ':' || description FROM Product WHERE createddate IS NOT NULL"
                    + " AND status = 'PL' ORDER BY name"));
            assertEquals("i1:Tee:INSERT:OK i2:Hat:INSERT:OK ", rows(s, "SELECT f.input_id || ':' || p.name || ':' || f.action"
                    + " || ':' || f.status FROM bulk_feedback f JOIN bulkloader_ids m ON m.input_id = f.input_id"
                    + " JOIN Product p ON CAST(p.id AS VARCHAR(20)) = m.asset_id AND CAST(p.id AS VARCHAR(20)) = f.csee_id ORDER BY 1"));
            assertEquals("Hat Tee ", rows(s, "SELECT p.name FROM Product p JOIN Product_Extension e ON e.ownerid = p.id"
                    + " JOIN AssetPublication a ON a.assetid = p.id AND a.pubid = 10 AND a.assettype = 'Product' ORDER BY p.name"));
            assertEquals("Hat:1 Tee:3 ", rows(s, "SELECT p.name || ':' || m.intvalue FROM Product p JOIN Product_Mungo m"
                    + " ON m.cs_ownerid = p.id AND m.cs_attrid = 101 ORDER BY p.name"));
            // own colors, and the one inherited from Summer
            assertEquals("blue: red: white:301 ", rows(s, "SELECT m.stringvalue || ':' || COALESCE(CAST(m.cs_assetgroupid"
                    + " AS VARCHAR(20)), '') FROM Product p JOIN Product_Mungo m ON m.cs_ownerid = p.id AND m.cs_attrid = 100"
                    + " WHERE p.name = 'Tee' ORDER BY m.stringvalue"));
            assertEquals("100: 100:301 101: ", rows(s, "SELECT DISTINCT a.attributeid || ':' || COALESCE(CAST(a.inherited"
                    + " AS VARCHAR(20)), '') FROM Product p JOIN Product_AMap a ON a.ownerid = p.id WHERE p.name = 'Tee' ORDER BY 1"));
            // Tee is in Summer (its primary group) and so in Clothes; Hat has no group
            assertEquals("300:0 301:1 ", rows(s, "SELECT g.parentid || ':' || g.primarycount FROM Product p JOIN PGroup_Group g"
                    + " ON g.childid = p.id AND g.childtype = 'Product' WHERE p.name = 'Tee' ORDER BY 1"));
            assertEquals("Hat ", rows(s, "SELECT p.name FROM Product p JOIN PGroup_Root r ON r.rootid = p.id AND r.roottype = 'Product'"));
        }
    }

    private static String rows(Statement s, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                sb.append(rs.getString(1)).append(' ');
            }
        }
        return sb.toString();
    }
}
