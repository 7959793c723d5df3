package com.ralbevex.csdt;

import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The bundle's class path (006_csdt/META-INF/MANIFEST.MF) names the jars the build embeds in its
 * lib/ folder for the packages an Eclipse host lacks (logging, HTTP client, dates), in the versions
 * the build uses.
 */
public class BundleClassPathTest {

    @Test
    public void embeddedLibrariesAreTheBuildsOwn() throws Exception {
        Manifest manifest;
        try (InputStream in = new FileInputStream("006_csdt/META-INF/MANIFEST.MF")) {
            manifest = new Manifest(in);
        }
        List<String> classPath = Arrays.asList(manifest.getMainAttributes().getValue("Bundle-ClassPath").split(",\\s*"));
        for (String used : new String[] {"org.apache.commons.logging.Log", "org.apache.http.client.HttpClient",
                "org.apache.http.HttpEntity", "org.apache.http.entity.mime.MultipartEntityBuilder", "org.joda.time.DateTime"}) {
            String jar = "lib/" + Paths.get(Class.forName(used).getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getFileName();
            assertTrue(used + " in " + jar, classPath.contains(jar));
        }
    }
}
