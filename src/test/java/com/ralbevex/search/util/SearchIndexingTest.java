package com.ralbevex.search.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Common.CatalogManagerRowsTest;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * An asset saved over REST is indexed and found: its type's index enabled by the index
 * administration, the seed's asset listener queues the asset, the page of the event
 * SearchIndexEvent processes the queues, and the REST search on the Lucene engine finds it; a
 * search of a type without an index is refused. The SEARCH tag of an element, run before the index
 * is enabled, fails and leaves no folder behind, and afterwards finds the asset.
 */
public class SearchIndexingTest {
    private static final String AS = "username=ContentServer&password=AldeNo";

    @Test
    public void savedAssetIsIndexedAndFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            ICS ics = Factory.newCS();
            FTValList login = new FTValList();
            login.setValString("ftcmd", "login");
            login.setValString("username", "ContentServer");
            login.setValString("password", "AldeNo");
            assertTrue(ics.CatalogManager(login));
            String find = "<FTCS><SEARCH INDEX=\"CSElement\" WHAT=\"orange\" LIST=\"hits\"/>"
                    + "<p REPLACEALL=\"Variables.errno,hits.id\">Variables.errno hits.id</p></FTCS>";
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", "Test/Find",
                    "username", "ContentServer", "password", "AldeNo", "url", new String[] {"Find.xml", find});
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Find",
                    "rootelement", "Test/Find", "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
            String before = WebAppServer.body(server.open("/ContentServer?pagename=Test/Find"));
            assertTrue(before, before.contains("<p>-800 ") && !new File("Shared/assets/FTSearch/CSElement").exists());
            new AssetIndexSourceConfigHandler(ics).manageAssetTypeIndex("CSElement", AssetIndexSourceConfigHandler.ENABLE);
            HttpURLConnection c = server.open("/REST/sites/HelloSite/types/CSElement/assets?" + AS);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"name\":\"Clownfish\",\"description\":\"orange swimmer\",\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Clownfish\"}},"
                        + "{\"name\":\"elementname\",\"data\":{\"stringValue\":\"HelloSite/Clownfish\"}},"
                        + "{\"name\":\"url\",\"data\":{\"blobValue\":{\"filename\":\"Clownfish.xml\",\"filedata\":\"PEZUQ1MvPg==\"}}}]}")
                        .getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(201, c.getResponseCode());
            // the indexing waits for the start's install window, which the test does not wait out
            ContentServer.installRunning.set(false);
            assertEquals(200, server.open("/ContentServer?pagename=ralbevex/search/ProcessQueues").getResponseCode());
            String body = "";
            for (int i = 0; i < 150 && !body.contains("orange swimmer"); i++, Thread.sleep(200)) {
                HttpURLConnection search = server.open("/REST/sites/HelloSite/types/CSElement/search?searchengine=lucene"
                        + "&field:name:equals=Clownfish&fields=description&" + AS);
                search.setRequestProperty("Accept", "application/json");
                body = WebAppServer.body(search);
            }
            assertTrue(body, body.contains("\"total\":1") && body.contains("orange swimmer"));
            String after = WebAppServer.body(server.open("/ContentServer?pagename=Test/Find"));
            assertTrue(after, after.matches("(?s).*<p>0 \\d+</p>.*"));
            HttpURLConnection unknown = server.open("/REST/types/Template/search?searchengine=lucene&" + AS);
            unknown.setRequestProperty("Accept", "application/json");
            assertEquals(404, unknown.getResponseCode());
        } finally {
            FileUtils.deleteDirectory(new File("Shared/lucene"));
            FileUtils.deleteDirectory(new File("IndexSourceMetaDataConfig"));
            FileUtils.deleteDirectory(new File("Shared/assets/FTSearch/CSElement"));
        }
    }
}
