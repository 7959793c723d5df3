package com.ralbevex.csdt;

import static org.junit.Assert.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.junit.Test;

/**
 * The bundle's class path (006_csdt/META-INF/MANIFEST.MF) names the jars the build embeds in its
 * lib/ folder for the packages an Eclipse host lacks (logging, HTTP client, dates), in the versions
 * the build uses; the bundles it requires hold the Eclipse classes it uses.
 */
public class BundleClassPathTest {

    @Test
    public void embeddedLibrariesAreTheBuildsOwn() throws Exception {
        List<String> classPath = Arrays.asList(manifest().getMainAttributes().getValue("Bundle-ClassPath").split(",\\s*"));
        for (String used : new String[] {"org.apache.commons.logging.Log", "org.apache.http.client.HttpClient",
                "org.apache.http.HttpEntity", "org.apache.http.entity.mime.MultipartEntityBuilder", "org.joda.time.DateTime"}) {
            String jar = "lib/" + Paths.get(Class.forName(used).getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getFileName();
            assertTrue(used + " in " + jar, classPath.contains(jar));
        }
    }

    /**
     * The bundles the bundle requires (Require-Bundle) hold the Eclipse classes it uses, such as the
     * editor input the new-asset wizards open their files with.
     */
    @Test
    public void requiredBundlesHoldTheEclipseClassesUsed() throws Exception {
        List<String> required = Arrays.asList(manifest().getMainAttributes().getValue("Require-Bundle").split(",\\s*"));
        for (String used : new String[] {"org.eclipse.ui.part.FileEditorInput", "org.eclipse.ui.part.ViewPart",
                "org.eclipse.core.resources.IFile", "org.eclipse.jface.wizard.Wizard"}) {
            try (JarFile jar = new JarFile(Paths.get(Class.forName(used).getProtectionDomain().getCodeSource().getLocation().toURI()).toFile())) {
                String bundle = jar.getManifest().getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0];
                assertTrue(used + " in " + bundle, required.contains(bundle));
            }
        }
    }

    private static Manifest manifest() throws Exception {
        try (InputStream in = new FileInputStream("006_csdt/META-INF/MANIFEST.MF")) {
            return new Manifest(in);
        }
    }
}
