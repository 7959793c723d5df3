package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * What the loader tests share: the HSQLDB connection settings of a loader's ini file, the catalog
 * tables the loaders write products into (the Shop site; the groups Clothes and Summer, Summer in
 * Clothes), reading rows back, and the checks of the products Tee and Hat loaded there.
 */
final class LoaderTests {
    private LoaderTests() {
    }

    /** The ini lines of the side ("input" or "output") for the HSQLDB database of the url. */
    static String jdbc(String side, String url) {
        return side + "JdbcDriver=org.hsqldb.jdbc.JDBCDriver\n" + side + "JdbcURL=" + url + "\n" + side
                + "JdbcUsername=SA\n" + side + "JdbcPassword=\n";
    }

    static void createCatalog(Statement s) throws Exception {
        s.execute("CREATE TABLE Publication(id BIGINT, name VARCHAR(64))");
        s.execute("INSERT INTO Publication VALUES (10, 'Shop')");
        s.execute("CREATE TABLE AssetPublication(id BIGINT, pubid BIGINT, assetid BIGINT, assettype VARCHAR(64))");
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
    }

    /**
     * Tee (in Summer, weight 3, colors red and blue) and Hat (in no group, weight 1) are products
     * of Shop with their extension rows and values.
     */
    static void assertProducts(Statement s) throws Exception {
        assertEquals("Hat Tee ", rows(s, "SELECT p.name FROM Product p JOIN Product_Extension e ON e.ownerid = p.id"
                + " JOIN AssetPublication a ON a.assetid = p.id AND a.pubid = 10 AND a.assettype = 'Product' ORDER BY p.name"));
        assertEquals("Hat:1 Tee:3 ", rows(s, "SELECT p.name || ':' || m.intvalue FROM Product p JOIN Product_Mungo m"
                + " ON m.cs_ownerid = p.id AND m.cs_attrid = 101 ORDER BY p.name"));
        // own colors, and the one inherited from Summer
        assertEquals("blue: red: white:301 ", rows(s, "SELECT m.stringvalue || ':' || COALESCE(CAST(m.cs_assetgroupid"
                + " AS VARCHAR(20)), '') FROM Product p JOIN Product_Mungo m ON m.cs_ownerid = p.id AND m.cs_attrid = 100"
                + " WHERE p.name = 'Tee' ORDER BY m.stringvalue"));
        // Tee is in Summer (its primary group) and so in Clothes; Hat has no group
        assertEquals("300:0 301:1 ", rows(s, "SELECT g.parentid || ':' || g.primarycount FROM Product p JOIN PGroup_Group g"
                + " ON g.childid = p.id AND g.childtype = 'Product' WHERE p.name = 'Tee' ORDER BY 1"));
        assertEquals("Hat ", rows(s, "SELECT p.name FROM Product p JOIN PGroup_Root r ON r.rootid = p.id AND r.roottype = 'Product'"));
    }

    static String row(Statement s, String sql) throws Exception {
        try (ResultSet rs = s.executeQuery(sql)) {
            rs.next();
            return rs.getString(1);
        }
    }

    /** The first column of the rows, each followed by a space. */
    static String rows(Statement s, String sql) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (ResultSet rs = s.executeQuery(sql)) {
            while (rs.next()) {
                sb.append(rs.getString(1)).append(' ');
            }
        }
        return sb.toString();
    }
}
