package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Assume;
import org.junit.Test;

import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * A page request through web.xml: the content server logs in the default reader from SystemUsers,
 * finds the page Hello in SiteCatalog and renders its root element from ElementCatalog with the
 * XML template engine, on the seed database src/main/resources/db/cs (HSQLDB, read from the class
 * path) and the configuration of src/main/webapp/WEB-INF/config.
 */
public class ContentServerPageTest {
    @Test
    public void pageRendersItsElementFromTheCatalogs() throws Exception {
        // every page request asks the Services.xml beans for the A/B test manager
        Assume.assumeTrue(getClass().getClassLoader().getResource("com/ralbevex/abtest/service/ABTestManagerServiceImpl.class") != null);
        // the start listener writes to the configuration, so it runs on a copy
        Path config = Files.createTempDirectory("sites-config");
        Files.copy(new File("src/main/webapp/WEB-INF/config/wcs_properties.json").toPath(),
                config.resolve("wcs_properties.json"), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("sites.config", config.toString());
        System.setProperty("csDataSource.dburl", "jdbc:hsqldb:res:/db/cs");
        System.setProperty("csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver");
        System.setProperty("csDataSource.dbuid", "SA");
        System.setProperty("csDataSource.dbpwd", "");
        KeyValueStoreProvider.reloadStore();
        try (WebAppServer server = new WebAppServer()) {
            HttpURLConnection c = server.open("/ContentServer?pagename=Hello");
            String page = WebAppServer.body(c);
            assertEquals(page, 200, c.getResponseCode());
            assertTrue(page, page.contains("Hello from the content server!"));
        } finally {
            for (String p : new String[] {"sites.config", "csDataSource.dburl", "csDataSource.dbdriver", "csDataSource.dbuid", "csDataSource.dbpwd"}) {
                System.clearProperty(p);
            }
        }
    }
}
