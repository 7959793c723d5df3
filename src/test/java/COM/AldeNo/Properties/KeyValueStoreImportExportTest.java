/*
 * The import command writes a properties file into the configuration store of a running server
 * and, with flush, posts to the server's page nodeOperations, which reloads the store it serves;
 * the export command writes the store's properties with their keys in order.
 */
package COM.AldeNo.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;

public class KeyValueStoreImportExportTest {

    @Test
    public void importedPropertiesReachTheServerOnFlushAndExportInOrder() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String sites = server.open("/").getURL().toString();
            Path file = Files.createTempFile("import", ".properties");
            Files.writeString(file, "h18.greeting=first\n");
            KeyValueStoreImportExport.main(new String[] {"import", file.toString()});
            assertEquals("none", KeyValueStoreProvider.getStore().getValue("h18.greeting", "none").toString());

            KeyValueStoreImportExport.main(new String[] {"import", file.toString(), "flush", sites});
            assertEquals("first", KeyValueStoreProvider.getStore().getValue("h18.greeting", "none").toString());

            KeyValueStoreImportExport.main(new String[] {"export", file.toString()});
            List<String> keys = Files.readAllLines(file).stream().filter(line -> !line.startsWith("#"))
                    .map(line -> line.substring(0, line.indexOf('='))).collect(Collectors.toList());
            assertTrue(keys.contains("h18.greeting") && keys.size() > 10);
            assertEquals(new ArrayList<>(new TreeSet<>(keys)), keys);
        }
    }
}
