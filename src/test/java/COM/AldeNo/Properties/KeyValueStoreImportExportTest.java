/*
 * The import command writes a properties file into the configuration store of a running server
 * and, with flush, posts to the server's page nodeOperations, which reloads the store it serves.
 */
package COM.AldeNo.Properties;

import static org.junit.Assert.assertEquals;

import COM.AldeNo.Servlet.WebAppServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

public class KeyValueStoreImportExportTest {

    @Test
    public void importedPropertiesReachTheServerOnFlush() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String sites = server.open("/").getURL().toString();
            Path file = Files.createTempFile("import", ".properties");
            Files.writeString(file, "h18.greeting=first\n");
            KeyValueStoreImportExport.main(new String[] {"import", file.toString()});
            assertEquals("none", KeyValueStoreProvider.getStore().getValue("h18.greeting", "none").toString());

            KeyValueStoreImportExport.main(new String[] {"import", file.toString(), "flush", sites});
            assertEquals("first", KeyValueStoreProvider.getStore().getValue("h18.greeting", "none").toString());
        }
    }
}
