/*
 * Makes a new file copy of the seed database and adds to it an input table, an attribute map and
 * an inherited value on the parent Manuals. It then writes an ini file that points both the
 * loader's input and output at that same copy, and runs the loader in this JVM. SQL checks the
 * rows written before the asset API reads one document back. SitesTestDatabase.use must come
 * before the session is made, and clear must follow it in a finally block, so the system
 * properties it sets do not reach other tests.
 */
package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;

import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The catalog loader makes a document (Doc_C) of the seed's flex family Doc, in a file copy of the
 * seed, of each row of an input table: the document's row, its extension and site rows, its own
 * attribute values, and either a link to its parent Manuals (with the value it inherits from it) or
 * a root entry. The asset API reads the document's own values, not the one inherited beside them.
 */
public class CatalogCentreLoaderTest {
    @Test
    public void loadsInputRowsAsDocuments() throws Exception {
        // copySeed gives a new temporary folder on each run, so the inserts and the loader's
        // writes below never change the seed files themselves.
        String url = SitesTestDatabase.copySeed();
        try (Connection c = DriverManager.getConnection(url, "SA", ""); Statement s = c.createStatement()) {
            // The ini names these columns (inputTableNameColumn=itemname and so on). The mime
            // column is reached only through AttrMap, whose key 'MIME' matches it because HSQLDB
            // reports unquoted column names in upper case.
            s.execute("CREATE TABLE Items(itemname VARCHAR(64), def VARCHAR(64), layout VARCHAR(64), descr VARCHAR(255),"
                    + " grps VARCHAR(64), mime VARCHAR(64))");
            s.execute("CREATE TABLE AttrMap(incol VARCHAR(64), attr VARCHAR(64))");
            s.execute("INSERT INTO AttrMap VALUES ('MIME', 'mimetype')");
            // Handbook has a definition, a layout, the group Manuals and two MIME values split by
            // the ';' delimiter. Readme has none of these, so it must come out as a root with no
            // definition. The doubled quote is the SQL escape for an apostrophe.
            s.execute("INSERT INTO Items VALUES ('Handbook', 'Record', 'Layout', 'Bob''s handbook', 'Manuals',"
                    + " 'application/pdf;text/plain'), ('Readme', null, null, 'Read me', null, 'text/plain')");
            // Manuals gives its documents the MIME type text/x-manual
            s.execute("INSERT INTO Doc_P_AMap SELECT 1, p.id, a.id, null FROM Doc_P p, Doc_A a"
                    + " WHERE p.name = 'Manuals' AND a.name = 'mimetype'");
            // The owner and attribute of this value are copied from the AMap row with id 1, which
            // ties text/x-manual to the mimetype attribute of Manuals.
            s.execute("INSERT INTO Doc_P_Mungo (id, cs_ownerid, cs_attrid, stringvalue) SELECT 2, ownerid, attributeid, 'text/x-manual'"
                    + " FROM Doc_P_AMap WHERE id = 1");
        }
        // The loader's input and output use the same url here, so it reads Items and AttrMap from
        // the database it writes to.
        Path config = Files.createTempFile("ccloader", ".ini");
        Files.writeString(config, LoaderTests.jdbc("output", url) + LoaderTests.jdbc("input", url)
                + "generateDeleteFile=false\ninitId=5000\ntablePublication=Publication\nsiteName=HelloSite\ntablePAttributes=Doc_A\n"
                + "tableProductTmpls=Doc_CD\ntableGroups=Doc_P\ntableProducts=Doc_C\ntableAssetPublication=AssetPublication\n"
                + "outputMethod=jdbc\ninputAttributeMapTable=AttrMap\ninputAttributeMapTableKeyCol=incol\n"
                + "inputAttributeMapTableValCol=attr\ninputTable=Items\ncreatedby=loader\ninputTableNameColumn=itemname\n"
                + "inputTableTemplateColumn=def\ninputTableRenderTemplateColumn=layout\ninputTableDescriptionColumn=descr\n"
                + "inputTableGroupsColumn=grps\nmultivalueDelimiter=;\nstatus=PL\ncommitFrequency=0\n");

        // main is called directly with the ini path as its only argument.
        CatalogCentreLoader.main(new String[] {config.toString()});

        long handbook;
        // With shutdown=true, closing this connection shuts the database down, so the asset API
        // later opens the files again and sees everything the loader committed.
        try (Connection c = DriverManager.getConnection(url + ";shutdown=true", "SA", ""); Statement s = c.createStatement()) {
            // The LEFT JOIN with COALESCE keeps Readme, which has no definition row, from being
            // dropped or turned null. rows() adds a space after each value, hence the trailing
            // space.
            assertEquals("Handbook:Record:Layout:Bob's handbook Readme:::Read me ", LoaderTests.rows(s, "SELECT c.name || ':'"
                    + " || COALESCE(d.name, '') || ':' || c.template || ':' || c.description FROM Doc_C c LEFT JOIN Doc_CD d"
                    + " ON d.id = c.flextemplateid JOIN Doc_C_Extension e ON e.ownerid = c.id JOIN AssetPublication a"
                    + " ON a.assetid = c.id AND a.assettype = 'Doc_C' JOIN Publication p ON p.id = a.pubid AND p.name = 'HelloSite'"
                    + " WHERE c.createdby = 'loader' AND c.status = 'PL' ORDER BY 1"));
            // own values, and the one inherited from Manuals
            assertEquals("Handbook:application/pdf: Handbook:text/plain: Handbook:text/x-manual:Manuals Readme:text/plain: ",
                    LoaderTests.rows(s, "SELECT c.name || ':' || m.stringvalue || ':' || COALESCE(p.name, '') FROM Doc_C c"
                    + " JOIN Doc_C_Mungo m ON m.cs_ownerid = c.id JOIN Doc_C_AMap a ON a.ownerid = c.id AND a.attributeid = m.cs_attrid"
                    + " AND COALESCE(a.inherited, 0) = COALESCE(m.cs_assetgroupid, 0) LEFT JOIN Doc_P p ON p.id = m.cs_assetgroupid"
                    + " ORDER BY 1"));
            // A primarycount of 1 marks Manuals as Handbook's primary parent; only Handbook has a
            // group row.
            assertEquals("Handbook:Manuals:1", LoaderTests.row(s, "SELECT c.name || ':' || p.name || ':' || g.primarycount FROM Doc_C c"
                    + " JOIN Doc_P_Group g ON g.childid = c.id JOIN Doc_P p ON p.id = g.parentid"));
            assertEquals("Readme", LoaderTests.row(s, "SELECT c.name FROM Doc_C c JOIN Doc_P_Root r ON r.rootid = c.id"
                    + " AND r.roottype = 'Doc_C'"));
            // The id is kept because the asset API reads by type and id after this connection is
            // closed.
            handbook = Long.parseLong(LoaderTests.row(s, "SELECT id FROM Doc_C WHERE name = 'Handbook'"));
        }
        SitesTestDatabase.use(url);
        try {
            // The session runs as the ContentServer user on the database that use pointed the
            // content server at.
            AssetDataManager assets = (AssetDataManager) SessionFactory.newSession("ContentServer", "AldeNo")
                    .getManager(AssetDataManager.class.getName());
            // The two values come in the order the delimiter split them, and the inherited
            // text/x-manual row is absent from the list.
            assertEquals(List.of("application/pdf", "text/plain"), assets.read(List.of(new AssetIdImpl("Doc_C", handbook)))
                    .iterator().next().getAttributeData("mimetype").getDataAsList());
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
