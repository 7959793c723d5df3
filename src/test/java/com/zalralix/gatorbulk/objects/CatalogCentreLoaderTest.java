package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The catalog loader makes a product asset of each row of an input table: the product row, its
 * extension and publication rows, its own attribute values, and either links to its groups (with
 * the attribute values it inherits from them) or a root entry.
 */
public class CatalogCentreLoaderTest {
    @Test
    public void loadsInputRowsAsProducts() throws Exception {
        String out = "jdbc:hsqldb:mem:ccloaderout";
        String in = "jdbc:hsqldb:mem:ccloaderin";
        try (Connection c = DriverManager.getConnection(out, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Publication(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE AssetPublication(id BIGINT, pubid BIGINT, assetid BIGINT, assettype VARCHAR(64))");
            s.execute("CREATE TABLE PAttr(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PAttr_extension(ownerid BIGINT, type VARCHAR(16))");
            s.execute("CREATE TABLE PTmpl(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PGroup(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PGroup_Group(id BIGINT, parentid BIGINT, childtype VARCHAR(64), childid BIGINT,"
                    + " refcount INT, primarycount INT)");
            s.execute("CREATE TABLE PGroup_Root(id BIGINT, rootid BIGINT, roottype VARCHAR(64))");
            s.execute("CREATE TABLE Product(createdby VARCHAR(64), name VARCHAR(64), flextemplateid BIGINT, id BIGINT,"
                    + " template VARCHAR(64), status VARCHAR(2), createddate TIMESTAMP, updatedby VARCHAR(64),"
                    + " updateddate TIMESTAMP, description VARCHAR(255))");
            s.execute("CREATE TABLE Product_Extension(id BIGINT, ownerid BIGINT)");
            for (String t : new String[] {"PGroup", "Product"}) {
                s.execute("CREATE TABLE " + t + "_Mungo(id BIGINT, cs_ownerid BIGINT, cs_assetgroupid BIGINT,"
                        + " cs_attrid BIGINT, stringvalue VARCHAR(64), intvalue INT)");
                s.execute("CREATE TABLE " + t + "_AMap(id BIGINT, ownerid BIGINT, attributeid BIGINT, inherited BIGINT)");
            }
            s.execute("INSERT INTO Publication VALUES (10, 'Shop')");
            s.execute("INSERT INTO PAttr VALUES (100, 'color'), (101, 'weight')");
            s.execute("INSERT INTO PAttr_extension VALUES (100, 'string'), (101, 'int')");
            s.execute("INSERT INTO PTmpl VALUES (200, 'Shirt')");
            s.execute("INSERT INTO PGroup VALUES (300, 'Clothes'), (301, 'Summer')");
            // Summer is in Clothes and gives its products the color white
            s.execute("INSERT INTO PGroup_Group VALUES (1, 300, 'PGroup', 301, 1, 1)");
            s.execute("INSERT INTO PGroup_AMap VALUES (2, 301, 100, null)");
            s.execute("INSERT INTO PGroup_Mungo VALUES (3, 301, null, 100, 'white', null)");
        }
        try (Connection c = DriverManager.getConnection(in, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Items(itemname VARCHAR(64), tmpl VARCHAR(64), rtmpl VARCHAR(64), descr VARCHAR(255),"
                    + " grps VARCHAR(64), col VARCHAR(64), wt INTEGER)");
            s.execute("CREATE TABLE AttrMap(incol VARCHAR(64), attr VARCHAR(64))");
            s.execute("INSERT INTO AttrMap VALUES ('COL', 'color'), ('WT', 'weight')");
            s.execute("INSERT INTO Items VALUES ('Tee', 'Shirt', 'ShirtLayout', 'Bob''s tee', 'Summer', 'red;blue', 3)");
            s.execute("INSERT INTO Items VALUES ('Hat', null, null, 'A hat', null, null, 1)");
        }
        Path config = Files.createTempFile("ccloader", ".ini");
        Files.writeString(config, "outputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\noutputJdbcURL=" + out
                + "\noutputJdbcUsername=SA\noutputJdbcPassword=\ninputJdbcDriver=org.hsqldb.jdbc.JDBCDriver\n"
                + "inputJdbcURL=" + in + "\ninputJdbcUsername=SA\ninputJdbcPassword=\ngenerateDeleteFile=false\n"
                + "initId=1000\ntablePublication=Publication\nsiteName=Shop\ntablePAttributes=PAttr\n"
                + "tableProductTmpls=PTmpl\ntableGroups=PGroup\ntableProducts=Product\ntableAssetPublication=AssetPublication\n"
                + "outputMethod=jdbc\ninputAttributeMapTable=AttrMap\ninputAttributeMapTableKeyCol=incol\n"
                + "inputAttributeMapTableValCol=attr\ninputTable=Items\ncreatedby=loader\ninputTableNameColumn=itemname\n"
                + "inputTableTemplateColumn=tmpl\ninputTableRenderTemplateColumn=rtmpl\ninputTableDescriptionColumn=descr\n"
                + "inputTableGroupsColumn=grps\nmultivalueDelimiter=;\nstatus=PL\ncommitFrequency=0\n");

        CatalogCentreLoader.main(new String[] {config.toString()});

        try (Connection c = DriverManager.getConnection(out, "SA", ""); Statement s = c.createStatement()) {
            assertEquals("Hat:null::A hat Tee:200:ShirtLayout:Bob's tee ", rows(s, "SELECT name || ':' || COALESCE(CAST(flextemplateid"
                    + " AS VARCHAR(20)), 'null') || ':' || template || ':' || description FROM Product"
                    + " WHERE createddate IS NOT NULL AND status = 'PL' ORDER BY name"));
            assertEquals("Hat Tee ", rows(s, "SELECT p.name FROM Product p JOIN Product_Extension e ON e.ownerid = p.id"
                    + " JOIN AssetPublication a ON a.assetid = p.id AND a.pubid = 10 AND a.assettype = 'Product' ORDER BY p.name"));
            assertEquals("Hat:1 Tee:3 ", rows(s, "SELECT p.name || ':' || m.intvalue FROM Product p JOIN Product_Mungo m"
                    + " ON m.cs_ownerid = p.id AND m.cs_attrid = 101 ORDER BY p.name"));
            // own colors, and the one inherited from Summer
            assertEquals("blue: red: white:301 ", rows(s, "SELECT m.stringvalue || ':' || COALESCE(CAST(m.cs_assetgroupid"
                    + " AS VARCHAR(20)), '') FROM Product p JOIN Product_Mungo m ON m.cs_ownerid = p.id AND m.cs_attrid = 100"
                    + " WHERE p.name = 'Tee' ORDER BY m.stringvalue"));
            assertEquals("100: 100:301 101: ", rows(s, "SELECT a.attributeid || ':' || COALESCE(CAST(a.inherited AS VARCHAR(20)), '')"
                    + " FROM Product p JOIN Product_AMap a ON a.ownerid = p.id WHERE p.name = 'Tee' ORDER BY 1"));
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
