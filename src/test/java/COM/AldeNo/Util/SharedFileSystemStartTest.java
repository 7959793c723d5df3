/*
 * The web application's start sets up the shared file system of the shipped NIOSharedServices.xml
 * on the server's database (the seed's WCS_SHAREDFILESYSTEM): a file is kept in dbasefs, listed,
 * read back and deleted, and a directory that still holds it is not deleted.
 */
package COM.AldeNo.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import COM.AldeNo.Servlet.WebAppServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import oracle.sites.nio.nioPath;

import org.junit.Test;

public class SharedFileSystemStartTest {

    @Test
    public void keepsSharedFilesInTheDatabase() throws Exception {
        System.setProperty("sites.nio.sharedServices", "src/main/webapp/WEB-INF/config/NIOSharedServices.xml");
        System.setProperty("sites.nio.databaseType", "ORACLE");
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            Path dir = nioPath.get("dbasefs:///Shared/docs");
            Files.createDirectories(dir);
            Path file = dir.resolve("note.txt");
            Files.write(file, "kept in the database".getBytes(StandardCharsets.UTF_8));
            try (Stream<Path> entries = Files.list(dir)) {
                assertEquals("note.txt", entries.map(p -> p.getFileName().toString()).collect(Collectors.joining(",")));
            }
            assertEquals("kept in the database", new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            try {
                Files.delete(dir);
                fail("a directory holding a file is deleted");
            } catch (DirectoryNotEmptyException expected) {
            }
            Files.delete(file);
            Files.delete(dir);
            assertFalse(Files.exists(dir));
        } finally {
            System.clearProperty("sites.nio.sharedServices");
            System.clearProperty("sites.nio.databaseType");
        }
    }
}
