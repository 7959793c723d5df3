/*
 * Checks that the key-value store loads its settings from the JSON file in the folder named by
 * sites.config, resolves per-node values for the node named by sites.node, and writes additions
 * back to that file. The test writes the file and sets both properties before calling reloadStore,
 * because the store is expected to reflect those values only after that reload.
 */
package COM.AldeNo.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KeyValueStoreProviderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsAndWritesTheJsonConfiguration() throws Exception {
        Path config = folder.getRoot().toPath();
        Path json = config.resolve(KeyValueStoreProvider.JSON_FILE);
        Files.write(json, ("[{\"key\":\"cs.emailhost\",\"value\":\"mail.example.com\",\"defaultValue\":\"localhost\","
                + "\"category\":\"Core\",\"subcategory\":\"\",\"global\":true},"
                + "{\"key\":\"cluster.nodes\",\"value\":\"n1,n2\",\"category\":\"Core\",\"subcategory\":\"\",\"global\":true},"
                + "{\"key\":\"cs.timeout\",\"value\":\"300\",\"category\":\"Core\",\"subcategory\":\"\",\"global\":false,"
                + "\"localServerValues\":{\"n1\":\"600\"}}]").getBytes(StandardCharsets.UTF_8));
        // Both are JVM-wide system properties, so they hold for anything else that reads them in
        // the same JVM until they are changed.
        System.setProperty("sites.config", config.toString());
        System.setProperty("sites.node", "n1");
        KeyValueStoreProvider.reloadStore();

        KeyValueStore store = KeyValueStoreProvider.getStore();
        assertEquals("mail.example.com", store.getValue("cs.emailhost").toString());
        // cs.timeout is 300 for every node, but its localServerValues give 600 for n1, and since
        // sites.node is n1 the local value is the one returned.
        assertEquals("600", store.getValue("cs.timeout").toString());
        // The cluster.nodes value "n1,n2" comes back from getNodes as a two-element list in the
        // same order.
        assertEquals(Arrays.asList("n1", "n2"), store.getNodes());
        assertEquals("fallback", store.getValue("cs.missing", "fallback").toString());

        // The value is set through the writable store, read back through a fresh getStore call,
        // and then looked for in the file text, so it must be persisted and not only held in
        // memory.
        assertTrue(KeyValueStoreProvider.getWritableStore().setValue("cs.added", "v1"));
        assertEquals("v1", KeyValueStoreProvider.getStore().getValue("cs.added").toString());
        assertTrue(new String(Files.readAllBytes(json), StandardCharsets.UTF_8).contains("\"cs.added\""));
    }
}
