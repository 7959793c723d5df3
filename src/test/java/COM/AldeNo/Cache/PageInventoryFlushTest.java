/*
 * Copies the seed database script and properties into a temporary directory, and writes a
 * configuration copy with three caching entries put in front, then points the system properties at
 * both and reloads the key-value store before the server starts. The first request caches page
 * Hello. CacheManager then selects the cached pages by ITEM, and the test reads that page from the
 * system page cache, flushes the selection and checks that the page stays invalid until a second
 * request evaluates it again. The system properties are cleared in the finally block, so later
 * tests in the same JVM don't inherit them.
 */
package COM.AldeNo.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * A page cached in SystemPageCache with its inventory (cs.IItemList) is flushed by one of its
 * items and evaluated again on the next request. The page Hello of the seed database records the
 * A/B test asset of its ab variable as its dependency. Runs on a file copy of the seed database
 * src/main/resources/db/cs, since the page cache writes to it.
 */
public class PageInventoryFlushTest {
    /**
     * Item id that setPagesByID selects by, and that the cached page's item list must hold as its
     * first entry.
     */
    private static final String ITEM = "asset-7:WCS_ABTest";
    /**
     * Paired by index with the values array built below, so both arrays must keep the same order
     * and length.
     */
    private static final String[] PROPERTIES = {"sites.config", "csDataSource.dburl", "csDataSource.dbdriver",
            "csDataSource.dbuid", "csDataSource.dbpwd", "cs.useEhcache"};

    @Test
    public void flushingAnItemOfACachedPageMakesItEvaluateAgain() throws Exception {
        Path db = Files.createTempDirectory("sites-db");
        for (String part : new String[] {"cs.script", "cs.properties"}) {
            Files.copy(new File("src/main/resources/db/" + part).toPath(), db.resolve(part));
        }
        Path config = Files.createTempDirectory("sites-config");
        String json = new String(Files.readAllBytes(Path.of("src/main/webapp/WEB-INF/config/wcs_properties.json")),
                StandardCharsets.UTF_8);
        // The regex escapes '[' because it is a metacharacter. replaceFirst puts the entries right
        // after the first bracket of the JSON, and since each entry ends in ", " the original
        // first element still follows.
        Files.write(config.resolve("wcs_properties.json"), json.replaceFirst("\\[", "[ "
                + entry("cs.IItemList", "COM.AldeNo.Interfaces.ItemList") + entry("cs.alwaysusedisk", "true")
                + entry("cs.requiresessioncookies", "true")).getBytes(StandardCharsets.UTF_8));
        // The HSQLDB file URL ends in the copied "cs" prefix, so it opens cs.script and
        // cs.properties from the temporary copy.
        String[] values = {config.toString(), "jdbc:hsqldb:file:" + db.resolve("cs"), "org.hsqldb.jdbc.JDBCDriver",
                "SA", "", "false"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            System.setProperty(PROPERTIES[i], values[i]);
        }
        // Must run after the properties are set, so that the store reads the rewritten
        // configuration and the copied database.
        KeyValueStoreProvider.reloadStore();
        try (WebAppServer server = new WebAppServer()) {
            get(server);
            ICS ics = Factory.newCS();
            CacheManager cm = new CacheManager(ics);
            // Exactly one page is expected to depend on ITEM, and its key is reused for every
            // later lookup.
            cm.setPagesByID(ics, new String[] {ITEM});
            Collection<String> pages = cm.getSelectedPages();
            assertEquals(1, pages.size());
            String key = pages.iterator().next();
            CachedPage cached = page(ics, key);
            assertTrue(cached.isValid());
            assertEquals(ITEM, ((COM.AldeNo.Interfaces.IItem) cached.itemList().getList().next()).getID());

            // A non-negative error id is taken as a successful flush.
            assertTrue(cm.flushCSEngine(ics, CacheHelper._both).getErrorID() >= 0);
            assertFalse(page(ics, key).isValid());

            get(server);
            assertTrue(page(ics, key).isValid());
        } finally {
            for (String p : PROPERTIES) {
                System.clearProperty(p);
            }
        }
    }

    private static void get(WebAppServer server) throws Exception {
        HttpURLConnection c = server.open("/ContentServer?pagename=Hello&ab=7-1");
        String page = WebAppServer.body(c);
        assertEquals(page, 200, c.getResponseCode());
        assertTrue(page, page.contains("Hello from the content server!"));
    }

    /**
     * getPage is called between grab and destroy, and destroy sits in finally so the system page
     * is released even when the lookup throws.
     */
    private static CachedPage page(ICS ics, String key) {
        ISysPage spage = AbstractSysPage.getSysPage(((CS) ics).getManager());
        spage.grab();
        try {
            return spage.getPage(key);
        } finally {
            spage.destroy();
        }
    }

    /**
     * Builds one JSON object that ends in ", ", ready to be inserted at the start of the
     * configuration array.
     */
    private static String entry(String key, String value) {
        return "{ \"key\" : \"" + key + "\", \"value\" : \"" + value + "\", \"category\" : \"Caching\", \"global\" : true }, ";
    }
}
