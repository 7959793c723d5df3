package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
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
            LoaderTests.createCatalog(s);
            s.execute("CREATE TABLE PAttr(id BIGINT, name VARCHAR(64))");
            s.execute("CREATE TABLE PAttr_extension(ownerid BIGINT, type VARCHAR(16))");
            s.execute("CREATE TABLE PTmpl(id BIGINT, name VARCHAR(64))");
            for (String t : new String[] {"PGroup", "Product"}) {
                s.execute("CREATE TABLE " + t + "_Mungo(id BIGINT, cs_ownerid BIGINT, cs_assetgroupid BIGINT,"
                        + " cs_attrid BIGINT, stringvalue VARCHAR(64), intvalue INT)");
                s.execute("CREATE TABLE " + t + "_AMap(id BIGINT, ownerid BIGINT, attributeid BIGINT, inherited BIGINT)");
            }
            s.execute("INSERT INTO PAttr VALUES (100, 'color'), (101, 'weight')");
            s.execute("INSERT INTO PAttr_extension VALUES (100, 'string'), (101, 'int')");
            s.execute("INSERT INTO PTmpl VALUES (200, 'Shirt')");
            // Summer gives its products the color white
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
        Files.writeString(config, LoaderTests.jdbc("output", out) + LoaderTests.jdbc("input", in)
                + "generateDeleteFile=false\n"
                + "initId=1000\ntablePublication=Publication\nsiteName=Shop\ntablePAttributes=PAttr\n"
                + "tableProductTmpls=PTmpl\ntableGroups=PGroup\ntableProducts=Product\ntableAssetPublication=AssetPublication\n"
                + "outputMethod=jdbc\ninputAttributeMapTable=AttrMap\ninputAttributeMapTableKeyCol=incol\n"
                + "inputAttributeMapTableValCol=attr\ninputTable=Items\ncreatedby=loader\ninputTableNameColumn=itemname\n"
                + "inputTableTemplateColumn=tmpl\ninputTableRenderTemplateColumn=rtmpl\ninputTableDescriptionColumn=descr\n"
                + "inputTableGroupsColumn=grps\nmultivalueDelimiter=;\nstatus=PL\ncommitFrequency=0\n");

        CatalogCentreLoader.main(new String[] {config.toString()});

        try (Connection c = DriverManager.getConnection(out, "SA", ""); Statement s = c.createStatement()) {
            assertEquals("Hat:null::A hat Tee:200:ShirtLayout:Bob's tee ", LoaderTests.rows(s, "SELECT name || ':' || COALESCE(CAST(flextemplateid"
                    + " AS VARCHAR(20)), 'null') || ':' || template || ':' || description FROM Product"
                    + " WHERE createddate IS NOT NULL AND status = 'PL' ORDER BY name"));
            assertEquals("100: 100:301 101: ", LoaderTests.rows(s, "SELECT a.attributeid || ':' || COALESCE(CAST(a.inherited AS VARCHAR(20)), '')"
                    + " FROM Product p JOIN Product_AMap a ON a.ownerid = p.id WHERE p.name = 'Tee' ORDER BY 1"));
            LoaderTests.assertProducts(s);
        }
    }
}
