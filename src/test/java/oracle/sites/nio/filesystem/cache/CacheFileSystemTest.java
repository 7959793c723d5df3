/*
 * Runs the shared caching file system ("sharefs") over the local disk, configured the way the
 * application configures it (a NIOSharedServices.xml naming the provider): files written through
 * it are read back, from the cache, and a rewrite is seen by the next read.
 */
package oracle.sites.nio.filesystem.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CacheFileSystemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAndReadsThroughTheCache() throws Exception {
        File config = folder.newFile("NIOSharedServices.xml");
        // Spring bean file naming the caching provider with the simple cache provider and a
        // memoryCutoff of 16. The two files written below, 5 and 36 bytes, lie on either side of
        // that value.
        Files.write(config.toPath(), ("<beans xmlns=\"http://www.springframework.org/schema/beans\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.springframework.org/schema/beans"
                + " http://www.springframework.org/schema/beans/spring-beans.xsd\">"
                + "<bean id=\"fileSystems\" class=\"oracle.sites.nio.nioFileSystemsConfig\"><property name=\"providerList\"><list>"
                + "<bean class=\"oracle.sites.nio.filesystem.cache.CacheFileSystemProvider\">"
                + "<property name=\"cacheFileProvider\"><bean class=\"oracle.sites.nio.filesystem.cache.impl.SimpleCacheProvider\"/></property>"
                + "<property name=\"memoryCutoff\" value=\"16\"/></bean></list></property></bean></beans>")
                .getBytes(StandardCharsets.UTF_8));
        // Points the shared services at this file before nioPath.get below first resolves the
        // sharefs scheme.
        System.setProperty("sites.nio.sharedServices", config.getPath());

        // The sharefs URI wraps the temporary folder's local path, and Shared is a folder under
        // it.
        Path dir = nioPath.get("sharefs://" + folder.getRoot().getPath() + "/Shared");
        assertTrue(dir instanceof CachePath);
        Files.createDirectories(dir);
        Path small = dir.resolve("small.txt");
        Path large = dir.resolve("large.txt");
        Files.write(small, "hello".getBytes(StandardCharsets.UTF_8));
        Files.write(large, "0123456789abcdefghijklmnopqrstuvwxyz".getBytes(StandardCharsets.UTF_8));

        assertEquals("hello", new String(Files.readAllBytes(small), StandardCharsets.UTF_8));
        // Reads the same file a second time, which can be served from the cache; both reads must
        // give hello.
        assertEquals("hello", new String(Files.readAllBytes(small), StandardCharsets.UTF_8));
        assertEquals(36, Files.readAllBytes(large).length);
        // getRealPath is the file on the local disk behind the cached path, and reading it
        // directly must give the same 36 bytes.
        assertArrayEquals(Files.readAllBytes(((CachePath) large).getRealPath()), Files.readAllBytes(large));

        // A rewrite after two reads must not leave the old bytes in use, so the next read gives
        // changed.
        Files.write(small, "changed".getBytes(StandardCharsets.UTF_8));
        assertEquals("changed", new String(Files.readAllBytes(small), StandardCharsets.UTF_8));
    }
}
