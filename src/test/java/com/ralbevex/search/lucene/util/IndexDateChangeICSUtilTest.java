/*
 * The date change of the Lucene indexes on the seed (its search engine tables) from a command-line
 * ICS (-Dsites.home): the 14-digit dates of an index's documents get their milliseconds.
 */
package com.ralbevex.search.lucene.util;

import static org.junit.Assert.assertEquals;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.search.nio.SitesSimpleNioDirectory;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.junit.Test;

public class IndexDateChangeICSUtilTest {

    @Test
    public void addsMillisecondsToTheDatesOfAnIndex() throws Exception {
        // Copies the seed's HSQLDB files so the test changes a private copy; the file URL's "cs"
        // prefix names these two files.
        Path dir = Files.createTempDirectory("indexdates");
        for (String part : new String[] {"cs.script", "cs.properties"}) {
            Files.copy(new File("src/main/resources/db/" + part).toPath(), dir.resolve(part));
        }
        String url = "jdbc:hsqldb:file:" + dir.resolve("cs");
        Path lucene = Files.createDirectory(dir.resolve("lucene"));
        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            // The UPDATE has no WHERE clause, so it points every search engine's working folder at
            // the new lucene folder; it runs before the ICS starts so the engine looks there.
            c.createStatement().execute("UPDATE SEARCHENGINEMETADATACONFIG SET WORKINGFOLDER='" + lucene + "'");
        }
        Path config = Files.createDirectory(dir.resolve("config"));
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(), config.resolve("wcs_properties.json"));
        // The same config folder serves as sites.config and sites.home, and the data source points
        // at the copied database. These properties are cleared in finally so later tests in the
        // JVM do not inherit them.
        String[][] properties = {{"sites.config", config.toString()}, {"sites.home", config.toString()},
                {"csDataSource.dburl", url}, {"csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver"}, {"csDataSource.dbuid", "SA"}};
        for (String[] p : properties) {
            System.setProperty(p[0], p[1]);
        }
        try {
            // Reloads the key-value store so it reads the properties set just above.
            KeyValueStoreProvider.reloadStore();
            ICS ics = Factory.newCS();
            FTValList login = new FTValList();
            login.setValString("ftcmd", "login");
            login.setValString("username", "ContentServer");
            login.setValString("password", "AldeNo");
            // Logs in as ContentServer before the index configuration is saved; the result is not
            // asserted.
            ics.CatalogManager(login);
            // Registers HelloArticle as an asset-type index source on the lucene engine, so
            // process can find it by that name.
            new AssetIndexSourceConfigImpl(ics).saveConfigs(Collections.singletonList(new AssetTypeAssetIndexSourceMetadataImpl(
                    "HelloArticle", "id", "lucene", "DefaultSearchField", Collections.singletonList("name"), "name:TEXT",
                    new HashMap<String, String>(), new ArrayList<>())));
            String index = lucene.resolve("HelloArticle").toString();
            // The index folder is named after the asset type under the lucene folder. Closing the
            // writer commits the document so the utility sees it.
            try (IndexWriter w = new IndexWriter(new SitesSimpleNioDirectory(index), new IndexWriterConfig(new StandardAnalyzer()))) {
                Document d = new Document();
                d.add(new StringField("id", "1", Field.Store.YES));
                // A stored, unanalyzed 14-digit date, the form the utility rewrites.
                d.add(new StringField("updateddate", "20261216120000", Field.Store.YES));
                w.addDocument(d);
            }

            // process returns the names of the indexes it changed, here only HelloArticle.
            assertEquals(Collections.singletonList("HelloArticle"), new IndexDateChangeICSUtil(ics).process("HelloArticle"));
            try (DirectoryReader r = DirectoryReader.open(new SitesSimpleNioDirectory(index))) {
                // maxDoc also counts deleted documents, so maxDoc() - 1 is the highest document
                // number. The expected value is the original 14 digits followed by three zero
                // digits of milliseconds.
                assertEquals("20261216120000000", r.document(r.maxDoc() - 1).get("updateddate"));
            }
        } finally {
            for (String[] p : properties) {
                System.clearProperty(p[0]);
            }
        }
    }
}
