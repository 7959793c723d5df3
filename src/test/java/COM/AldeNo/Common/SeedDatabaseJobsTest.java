package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * Requests through web.xml on the seed database src/main/resources/db/cs (HSQLDB, read from the
 * class path) with the configuration of src/main/webapp/WEB-INF/config.
 */
public class SeedDatabaseJobsTest {
    private static final String[] PROPERTIES = {"sites.config", "csDataSource.dburl", "csDataSource.dbdriver",
            "csDataSource.dbuid", "csDataSource.dbpwd"};

    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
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
        server = new WebAppServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        if (server != null) {
            server.close();
        }
        for (String p : PROPERTIES) {
            System.clearProperty(p);
        }
    }

    /**
     * The content server logs in the default reader from SystemUsers, finds the page Hello in
     * SiteCatalog and renders its root element from ElementCatalog with the XML template engine.
     */
    @Test
    public void pageRendersItsElementFromTheCatalogs() throws Exception {
        HttpURLConnection c = server.open("/ContentServer?pagename=Hello");
        String page = WebAppServer.body(c);
        assertEquals(page, 200, c.getResponseCode());
        assertTrue(page, page.contains("Hello from the content server!"));
    }

    /**
     * The REST API lists the ACLs of SystemACL through the ICS of the request.
     */
    @Test
    public void restListsTheAclsOfTheDatabase() throws Exception {
        HttpURLConnection c = server.open("/REST/acls");
        c.setRequestProperty("Accept", "application/json");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("\"SiteGod\"") && body.contains("\"Browser\""));
    }

    /**
     * The blob server finds the AssetType row by its name and streams its descriptor from the
     * upload column kept in the database, typed by the MimeType row of its file name.
     */
    @Test
    public void blobServerStreamsTheUploadColumnOfARow() throws Exception {
        HttpURLConnection c = server.open(
                "/BlobServer?blobtable=AssetType&blobkey=assettype&blobwhere=HelloArticle&blobcol=urldescriptor");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("<ASSET NAME=\"HelloArticle\""));
        assertEquals("text/xml", c.getContentType());
    }

    /**
     * The REST API lists the sites of the Publication table.
     */
    @Test
    public void restListsTheSeedSite() throws Exception {
        HttpURLConnection c = server.open("/REST/sites");
        c.setRequestProperty("Accept", "application/json");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("\"name\":\"HelloSite\""));
    }

    /**
     * A page that SiteCatalog does not hold answers "not found".
     */
    @Test
    public void unknownPageIsNotFound() throws Exception {
        HttpURLConnection c = server.open("/ContentServer?pagename=NoSuchPage");
        assertEquals(404, c.getResponseCode());
    }

    /**
     * The REST controller resource finds the seed's WCS_Controller asset HelloController, compiles
     * its Groovy element from ElementCatalog and hands the request to the controller's GET method.
     */
    @Test
    public void restRunsTheGroovyControllerOfTheSeed() throws Exception {
        HttpURLConnection c = server.open("/REST/controller/HelloController");
        c.setRequestProperty("Accept", "text/plain");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertEquals("Hello from the controller!", body);
    }

    /**
     * The page HelloSite/Layout, written with the seed's Template asset Layout, names the
     * template's element as its root element and renders through it.
     */
    @Test
    public void pageRendersThroughItsTemplateElement() throws Exception {
        HttpURLConnection c = server.open("/ContentServer?pagename=HelloSite/Layout");
        String page = WebAppServer.body(c);
        assertEquals(page, 200, c.getResponseCode());
        assertTrue(page, page.contains("Hello from the Layout template!"));
    }

    /**
     * CatalogManager's login checks the password against SystemUsers: the seed's password logs
     * ContentServer in, a wrong one is refused with errno -2.
     */
    @Test
    public void loginChecksThePassword() throws Exception {
        assertTrue(login("AldeNo"), login("AldeNo").contains("<errno>0</errno>"));
        assertTrue(login("wrong"), login("wrong").contains("<errno>-2</errno>"));
    }

    private static String login(String password) throws Exception {
        HttpURLConnection c = server.open("/CatalogManager");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(("ftcmd=login&username=ContentServer&password=" + password).getBytes("UTF-8"));
        return WebAppServer.body(c);
    }
}
