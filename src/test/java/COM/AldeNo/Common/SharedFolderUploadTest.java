/*
 * A table whose upload folder is a dbasefs path keeps a row's uploaded file in the database file
 * system: CatalogManager stores it there, BlobServer serves it back, and deleting the row with its
 * files removes it.
 */
package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;

import org.junit.Test;

/**
 * Uses its own server on the seed database, and the two NIO properties are cleared in finally,
 * even on failure.
 */
public class SharedFolderUploadTest {

    @Test
    public void uploadIsKeptInTheDatabaseFileSystem() throws Exception {
        // Set before the server is built, so that the dbasefs paths used below can be resolved
        // with this shared-services file and database type.
        System.setProperty("sites.nio.sharedServices", "src/main/webapp/WEB-INF/config/NIOSharedServices.xml");
        System.setProperty("sites.nio.databaseType", "ORACLE");
        // json -> json leaves the configuration unchanged, just as UnaryOperator.identity does in
        // the other tests.
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            // The uploadDir value uses the dbasefs scheme, so the uploaded column's file goes to
            // the database file system and not to a local folder.
            String answer = CatalogManagerRowsTest.post(server, "ftcmd", "createtable", "tablename", "Docs",
                    "uploadDir", "dbasefs:///Shared/docs", "aclList", "xceleditor,SiteGod,Browser", "colname0", "id",
                    "colvalue0", "BIGINT", "colname1", "urltext", "colvalue1", "VARCHAR(255)", "primarykey", "id",
                    "username", "ContentServer", "password", "AldeNo");
            assertTrue(answer, answer.contains("Created new catalog"));
            answer = CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "Docs", "id", "7",
                    "urltext", new String[] {"note.txt", "kept in the database"}, "username", "ContentServer",
                    "password", "AldeNo");
            assertTrue(answer, answer.contains("<errno>0</errno>"));
            // The stored file keeps its uploaded name note.txt under the table's upload folder, so
            // this path locates it directly.
            Path file = nioPath.get("dbasefs:///Shared/docs/note.txt");
            assertTrue(Files.exists(file));
            HttpURLConnection c = server.open("/BlobServer?blobtable=Docs&blobkey=id&blobwhere=7&blobcol=urltext");
            assertEquals("kept in the database", WebAppServer.body(c));
            // The assertion below relies on the "Delete uploaded file(s)" field being yes, which
            // asks for the row's files to be removed with it.
            CatalogManagerRowsTest.post(server, "ftcmd", "deleterow", "tablename", "Docs", "id", "7",
                    "Delete uploaded file(s)", "yes", "username", "ContentServer", "password", "AldeNo");
            assertFalse(Files.exists(file));
        } finally {
            System.clearProperty("sites.nio.sharedServices");
            System.clearProperty("sites.nio.databaseType");
        }
    }
}
