/*
 * The developer tools' local data store round trip: an element exported into a file-system data
 * store (FSDataStore.put, as an export from the server writes it) is listed back from a fresh store
 * by ListDSService and parsed by DataStoreUtil into the entries the element tree shows.
 */
package com.ralbevex.csdt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbevex.csdt.service.impl.ListDSService;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.packager.FSDataStore;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataStoreListingTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportedElementIsListedBack() throws Exception {
        String base = folder.getRoot().getAbsolutePath();
        // The key "CSElement-Hello" is stored with two storables: the main XML, which carries the
        // name and description read back below, and the JSP, whose storable type is a path rather
        // than a suffix.
        FSDataStore.getInstance(null, base, "ds1").put("CSElement-Hello", Arrays.asList(
                storable("Hello.main.xml", "<CSElement>\n<name>Hello</name>\n<description>Says hello</description>\n</CSElement>\n"),
                storable("/ELEMENTS/Hello.jsp", "<p>hello</p>\n")));

        // A second store instance for the same base folder and name reads only what the first
        // wrote to disk. The listing passes between the service and the parser as a plain string,
        // so the test covers the text format both sides share.
        String listing = new ListDSService().listKeys(FSDataStore.getInstance(null, base, "ds1"), null, null);
        List<DataStoreEntry> entries = DataStoreUtil.parseDSEntries(listing);

        assertEquals(1, entries.size());
        DataStoreEntry entry = entries.get(0);
        assertEquals("CSElement", entry.getType());
        assertEquals("Hello", entry.getId());
        // Only the prefix of the name is fixed; anything may follow "Hello".
        assertTrue(entry.getName().startsWith("Hello"));
        assertEquals("Says hello", entry.getDescription());
        assertEquals("/ELEMENTS/Hello.jsp", entry.getElement());
        // The sites come from the "sites" property that the helper puts on each storable.
        assertArrayEquals(new String[] {"FirstSite"}, entry.getSites());
        // The metadata entry points to a file on disk. That file keeps the ".main.xml" suffix of
        // its storable type and holds the exported XML unchanged.
        Path metadata = entry.getMetaData().toFile().toPath();
        assertTrue(metadata.getFileName().toString().endsWith(".main.xml"));
        assertTrue(Files.readString(metadata).contains("<name>Hello</name>"));
        // A storable type that is a path is written under base/envision/ds1/src/_metadata without
        // its leading slash. For example, "/ELEMENTS/Hello.jsp" lands at
        // .../_metadata/ELEMENTS/Hello.jsp with its bytes as given.
        assertEquals("<p>hello</p>\n", Files.readString(Path.of(base, "envision", "ds1", "src", "_metadata", "ELEMENTS", "Hello.jsp")));
    }

    /**
     * Both storables are of type CSElement and UTF-8 format. The try block closes the content
     * stream before the storable goes to put.
     */
    private static StorableImpl storable(String storableType, String content) throws Exception {
        StorableImpl storable = new StorableImpl();
        storable.setType("CSElement");
        storable.setFormat("UTF-8");
        storable.getProperties().put("_storable_type", storableType);
        storable.getProperties().put("sites", "FirstSite");
        try (OutputStream out = storable.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return storable;
    }
}
