/*
 * Single sign-on as mvn jetty:run -Dsso joins it: the web application with WEB-INF/sso-web.xml
 * over web.xml and the CAS stand-in at /cas, on the seed database. A page only SiteGod may read
 * sends the browser to the CAS login, which refuses a wrong password and comes back with a
 * ticket; the page then renders as that user, also without a ticket. The plug-in's login yields a
 * multi-ticket with which REST answers, at any depth as its user; without one REST is refused, and
 * the multi-ticket page hands out the assertion kept for it. A CAS logout ends the page's session
 * and the multi-ticket.
 */
package com.ralbevex.wem.sso.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

import com.ralbevex.csdt.server.ServerAccess;
import com.ralbevex.wem.sso.cas.cache.MultiTicketStorage;

import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CASSingleSignOnTest {

    private static final Server server = new Server();
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        server.addConnector(connector);
        // The connector is opened before start because ServerConnector's default port is 0, which
        // lets the system pick a free one; the port must be known before the config file is
        // written.
        connector.open();
        base = "http://localhost:" + connector.getLocalPort();
        Path config = Files.createTempDirectory("sites-config");
        // Replaces "8080" in the copied properties with the real port; with port 54321 the value
        // becomes "54321", so URLs the web application builds point back at this server.
        Files.writeString(config.resolve("wcs_properties.json"), Files.readString(Path.of(
                "src/main/webapp/WEB-INF/config/wcs_properties.json")).replace("\"8080\"", "\"" + connector.getLocalPort() + "\""));
        System.setProperty("sites.config", config.toString());
        System.setProperty("csDataSource.dburl", "jdbc:hsqldb:res:/db/cs");
        System.setProperty("csDataSource.dbdriver", "org.hsqldb.jdbc.JDBCDriver");
        System.setProperty("csDataSource.dbuid", "SA");
        // Reloads the key-value store after the system properties above are set.
        KeyValueStoreProvider.reloadStore();
        WebAppContext cs = new WebAppContext("src/main/webapp", "/cs");
        // Parent-loader priority makes the web application use the test classpath's classes. The
        // unavailable-exception flag makes server.start fail when the web application cannot
        // start.
        cs.setParentLoaderPriority(true);
        cs.setThrowUnavailableOnStartupException(true);
        // The override descriptor applies sso-web.xml over web.xml.
        cs.addOverrideDescriptor("src/main/webapp/WEB-INF/sso-web.xml");
        ServletContextHandler cas = new ServletContextHandler();
        cas.setContextPath("/cas");
        ServletHolder standIn = new ServletHolder(new cas.server.CasServer());
        // Login and logout paths inside the /cs application that the CAS servlet is configured
        // with.
        standIn.setInitParameter("login", "/cs/CatalogManager");
        standIn.setInitParameter("logout", "/cs/ContentServer");
        cas.addServlet(standIn, "/*");
        // HandlerList offers each request to the /cas context first, then to /cs.
        server.setHandler(new HandlerList(cas, cs));
        server.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    @Test
    public void casLoginReachesTheContentServer() throws Exception {
        // a page that DefaultReader may not read, added by ContentServer
        String session = cookie(post("/cs/CatalogManager", null, "ftcmd=login&username=ContentServer&password=AldeNo"));
        // The addrow runs with the ContentServer session cookie; acl SiteGod keeps the anonymous
        // request below from reading the page.
        post("/cs/CatalogManager", session, "ftcmd=addrow&tablename=SiteCatalog&pagename=Secret&rootelement=Hello&acl=SiteGod&csstatus=live");

        // The anonymous request is redirected; the session cookie set on that response becomes the
        // browser's cookie for the rest of the test.
        HttpURLConnection page = get("/cs/ContentServer?pagename=Secret", null);
        String browser = cookie(page);
        String login = page.getHeaderField("Location");
        // The service value after "service=" (8 characters) is still URL-encoded and is passed
        // into the form posts unchanged.
        String service = login.substring(login.indexOf("service=") + 8);
        assertEquals(base + "/cas/login?service=" + URLEncoder.encode(base + "/cs/ContentServer?pagename=Secret", "UTF-8"), login);
        // A wrong password gets 401 rather than a redirect with a ticket.
        assertEquals(401, post("/cas/login", null, "username=ContentServer&password=wrong&service=" + service).getResponseCode());

        HttpURLConnection back = post("/cas/login", null, "username=ContentServer&password=AldeNo&service=" + service);
        assertTrue(back.getHeaderField("Location").startsWith(base + "/cs/ContentServer?pagename=Secret&ticket=ST-"));
        // The base prefix is cut off because get adds it again.
        page = get(back.getHeaderField("Location").substring(base.length()), browser);
        assertEquals("Hello from the content server!", WebAppServer.body(page).trim());
        // The second request carries no ticket, so it succeeds only if the browser session kept
        // the user.
        assertEquals("Hello from the content server!", WebAppServer.body(get("/cs/ContentServer?pagename=Secret", browser)).trim());
    }

    @Test
    public void restTakesThePluginsMultiticket() throws Exception {
        // Logs in through ServerAccess and takes the ticket from the response entity.
        String ticket = ServerAccess.INSTANCE.ping(base + "/cs", "ContentServer", "AldeNo").entity().ticket();
        assertEquals(200, get("/cs/REST/users?multiticket=" + ticket, null).getResponseCode());
        HttpURLConnection refused = get("/cs/REST/sites/HelloSite", null);
        refused.setRequestProperty("Pragma", "auth-redirect=false");
        assertEquals(403, refused.getResponseCode());

        String body = WebAppServer.body(get("/cs/Satellite?pagename=ralbevex/wem/sso/validateMultiticket&multiticket=" + ticket, null));
        // Takes the text between "Assertion:" (10 characters) and "EndAssertion.", base64-decodes
        // it and Java-deserializes it into an AssertionHolder.
        byte[] holder = Base64.getDecoder().decode(body.substring(body.indexOf("Assertion:") + 10, body.indexOf("EndAssertion.")));
        try (ObjectInputStream in = new ObjectInputStream(new java.io.ByteArrayInputStream(holder))) {
            assertEquals("ContentServer", ((MultiTicketStorage.AssertionHolder) in.readObject()).getAssertion().getPrincipal().getName());
        }
    }

    @Test
    public void restBelowOneSegmentRunsAsTheTicketsUser() throws Exception {
        String ticket = ServerAccess.INSTANCE.ping(base + "/cs", "ContentServer", "AldeNo").entity().ticket();
        // get only opens the connection; setDoOutput and writing a body turn the default GET into
        // a POST, which creates the asset several path segments below /REST.
        HttpURLConnection created = get("/cs/REST/sites/HelloSite/types/CSElement/assets?multiticket=" + ticket, null);
        created.setRequestProperty("Content-Type", "application/json");
        created.setDoOutput(true);
        try (OutputStream out = created.getOutputStream()) {
            out.write(("{\"name\":\"Signed\",\"attribute\":[{\"name\":\"rootelement\",\"data\":{\"stringValue\":\"HelloSite/Signed\"}},"
                    + "{\"name\":\"url\",\"data\":{\"blobValue\":{\"filename\":\"Signed.xml\",\"filedata\":\"PEZUQ1MvPg==\"}}}]}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(201, created.getResponseCode());
    }

    @Test
    public void casLogoutEndsTheSessionAndTheMultiticket() throws Exception {
        // Logging in without a service sets the CAS ticket-granting cookie.
        String tgt = cookie(post("/cas/login", null, "username=ContentServer&password=AldeNo"));
        // With that cookie, /cas/login redirects straight back to the service with a ticket and no
        // password.
        String back = get("/cas/login?service=" + URLEncoder.encode(base + "/cs/ContentServer?pagename=Hello", "UTF-8"), tgt).getHeaderField("Location");
        HttpURLConnection page = get(back.substring(base.length()), null);
        String session = cookie(page);
        assertEquals(200, get("/cs/ContentServer?pagename=Hello", session).getResponseCode());
        // substring(7) drops the first seven characters of the cookie's name=value pair, taken
        // here as the name and "=". The CAS v1 tickets call answers with a ticket id, which gets
        // the "multi-" prefix.
        String multi = "multi-" + WebAppServer.body(post("/cas/v1/tickets/" + tgt.substring(7), null, "service=*"));
        assertEquals(200, get("/cs/REST/sites/HelloSite?multiticket=" + multi, null).getResponseCode());

        get("/cas/logout", tgt).getResponseCode();
        // After the CAS logout, both the page session and the multi-ticket are redirected (302)
        // again.
        assertEquals(302, get("/cs/ContentServer?pagename=Hello", session).getResponseCode());
        assertEquals(302, get("/cs/REST/sites/HelloSite?multiticket=" + multi, null).getResponseCode());
    }

    /**
     * Redirects are not followed, so tests can read Location and 302 codes. Nothing is sent until
     * the response is asked for.
     */
    private static HttpURLConnection get(String path, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        return c;
    }

    /**
     * Writes the form as UTF-8, then calls getResponseCode so the request is sent even when a
     * caller ignores the result.
     */
    private static HttpURLConnection post(String path, String cookie, String form) throws Exception {
        HttpURLConnection c = get(path, cookie);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    private static String cookie(HttpURLConnection c) throws Exception {
        c.getResponseCode();
        // Keeps only the name=value part before the first ";", the form a Cookie request header
        // takes.
        return c.getHeaderField("Set-Cookie").split(";")[0];
    }
}
