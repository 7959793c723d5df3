package com.zalralix.gatorbulk.objects;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * The bulk loader command inserts the rows of an input table as documents (Doc_C) of the seed's
 * flex family Doc into a file copy of the seed: each with its definition, render template,
 * attribute value and extension and site rows, in the seed's parent Manuals (inheriting its value)
 * or as a root, and the id map and approval targets that the bulk approval tool reads; an update
 * pass then changes a value.
 */
public class BulkLoaderTest {
    /**
     * Runs the loader's actions (insert: Guide in Manuals, which has a MIME type, and Notes without a
     * parent; update: Notes' new MIME type) on a new copy of the seed: its url.
     */
    static String load(String actions) throws Exception {
        String url = SitesTestDatabase.copySeed();
        String options = ";shutdown=true;hsqldb.write_delay=false";
        try (Connection c = DriverManager.getConnection(url + options, "SA", ""); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Docs(docid VARCHAR(64), name VARCHAR(64), def VARCHAR(64), descr VARCHAR(255),"
                    + " parents VARCHAR(64), mime VARCHAR(64))");
            s.execute("CREATE TABLE DocAttrs(incol VARCHAR(64), attr VARCHAR(64))");
            s.execute("INSERT INTO DocAttrs VALUES ('MIME', 'mimetype')");
            s.execute("INSERT INTO Docs VALUES ('d1', 'Guide', 'Record', 'The guide', 'Manuals', null),"
                    + " ('d2', 'Notes', 'Record', 'Release notes', null, 'text/plain')");
            s.execute("CREATE TABLE DocUpdates(docid VARCHAR(64), name VARCHAR(64), descr VARCHAR(255), mime VARCHAR(64))");
            s.execute("INSERT INTO DocUpdates VALUES ('d2', 'Notes', 'Release notes', 'text/markdown')");
            s.execute("INSERT INTO Doc_P_AMap SELECT 1, p.id, a.id, null FROM Doc_P p, Doc_A a"
                    + " WHERE p.name = 'Manuals' AND a.name = 'mimetype'");
            s.execute("INSERT INTO Doc_P_Mungo (id, cs_ownerid, cs_attrid, cs_ordinal, stringvalue) SELECT 2, ownerid, attributeid, 1,"
                    + " 'text/x-manual' FROM Doc_P_AMap WHERE id = 1");
        }
        Path config = Files.createTempFile("bulkloader", ".ini");
        Files.writeString(config, LoaderTests.jdbc("output", url + options) + LoaderTests.jdbc("input", url + options)
                + "dataExtractionImplClass=com.zalralix.gatorbulk.objects.DataExtractImpl\n"
                + "idSyncFile=" + config + ".sync\nidPoolSize=100\ninitId=5000\nmaxThreads=1\n"
                + "dataSliceSize=10\ncommitFrequency=10\nthreadStartupTime=100\n"
                + "inputTable=Docs\ninputTableUniqueIdColumn=docid\ninputTableNameColumn=name\n"
                + "inputTableTemplateColumn=def\ninputTableDescriptionColumn=descr\ninputTableGroupsColumn=parents\n"
                + "inputAttributeMapTable=DocAttrs\ninputAttributeMapTableKeyCol=incol\ninputAttributeMapTableValCol=attr\n"
                + "tableProducts=Doc_C\nrenderTemplate=Layout\ncreatedby=ContentServer\nmultivalueDelimiter=;\nstatus=PL\n"
                + "targetName=SecondInstance\nsiteName=HelloSite\ninputTableForUpdates=DocUpdates\n"
                + "inputTableForUpdatesUniqueIdColumn=docid\nupdatedby=ContentServer\n");

        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").toString(), "-cp",
                System.getProperty("java.class.path"), BulkLoader.class.getName(), "config=" + config, "action=" + actions,
                "validate=no").inheritIO().start();
        assertEquals(0, p.waitFor());
        // closes the database, so that its files hold the loaded rows
        DriverManager.getConnection(url + options, "SA", "").close();
        return url;
    }

    @Test
    public void insertsInputRowsAsDocumentsAndUpdatesThem() throws Exception {
        try (Connection c = DriverManager.getConnection(load("insert,update") + ";shutdown=true", "SA", "");
                Statement s = c.createStatement()) {
            assertEquals("Guide:Record:Layout:text/x-manual Notes:Record:Layout:text/markdown ", LoaderTests.rows(s,
                    "SELECT c.name || ':' || d.name || ':' || c.template || ':' || m.stringvalue FROM Doc_C c"
                    + " JOIN Doc_CD d ON d.id = c.flextemplateid JOIN Doc_C_Mungo m ON m.cs_ownerid = c.id"
                    + " JOIN Doc_C_AMap a ON a.ownerid = c.id AND a.attributeid = m.cs_attrid JOIN Doc_C_Extension e"
                    + " ON e.ownerid = c.id JOIN AssetPublication p ON p.assetid = c.id AND p.assettype = 'Doc_C' ORDER BY 1"));
            assertEquals("Guide:Manuals", LoaderTests.row(s, "SELECT c.name || ':' || p.name FROM Doc_C c"
                    + " JOIN Doc_P_Group g ON g.childid = c.id AND g.primarycount = 1 JOIN Doc_P p ON p.id = g.parentid"));
            assertEquals("Notes", LoaderTests.row(s, "SELECT c.name FROM Doc_C c JOIN Doc_P_Root r ON r.rootid = c.id"));
            assertEquals("d1:Guide:T:SecondInstance d2:Notes:T:SecondInstance ", LoaderTests.rows(s, "SELECT m.input_id || ':'"
                    + " || c.name || ':' || m.needs_approval || ':' || t.approval_target FROM bulkloader_ids m"
                    + " JOIN Doc_C c ON CAST(c.id AS VARCHAR(20)) = m.asset_id JOIN bulk_appr_targets t ON t.asset_id = m.asset_id"
                    + " ORDER BY 1"));
        }
    }
}
