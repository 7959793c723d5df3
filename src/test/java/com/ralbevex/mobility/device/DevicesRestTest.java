package com.ralbevex.mobility.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import COM.AldeNo.Common.CatalogManagerRowsTest;
import COM.AldeNo.Servlet.WebAppServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * /REST/devices/{name} on the seed database, whose device repository is the WURFL file
 * Shared/assets/DeviceRepository/wurfl.xml: a Device row is found with the capabilities of the
 * device its User-Agent matches (over its fall-back chain) and the mobile device group whose
 * User-Agent pattern it matches, each group once (the seed's Tablet, shared with all sites); an
 * unknown device is not found. A page asked for from a device is sent to its variant for the
 * device's group.
 */
public class DevicesRestTest {
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        CookieHandler.setDefault(new CookieManager());
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
        CookieHandler.setDefault(null);
    }

    private static void post(String form) throws Exception {
        HttpURLConnection c = server.open("/CatalogManager");
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        WebAppServer.body(c);
    }

    private static HttpURLConnection send(String method, String path, String json) throws Exception {
        HttpURLConnection c = server.open((path.startsWith("/") ? "/REST/sites" : "/REST/sites/HelloSite/types/") + path
                + "?username=ContentServer&password=AldeNo");
        c.setRequestMethod(method);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Accept", "application/json");
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    @Test
    public void deviceIsFoundByItsUserAgentWithItsGroup() throws Exception {
        post("ftcmd=login&username=ContentServer&password=AldeNo");
        assertEquals(201, send("POST", "DeviceGroup/assets", "{\"name\":\"Smartphone\",\"attribute\":["
                + "{\"name\":\"useragent\",\"data\":{\"stringValue\":\"iPhone|Android\"}},"
                + "{\"name\":\"active\",\"data\":{\"stringValue\":\"Y\"}},"
                + "{\"name\":\"devicegroupsuffix\",\"data\":{\"stringValue\":\"mobile\"}}]}").getResponseCode());
        post("ftcmd=addrow&tablename=Device&id=6001&name=iPhone15&status=PL"
                + "&useragent=Mozilla%2F5.0+%28iPhone%3B+CPU+iPhone+OS+17_0+like+Mac+OS+X%29");
        HttpURLConnection c = server.open("/REST/devices/iPhone15");
        c.setRequestProperty("Accept", "application/json");
        String body = WebAppServer.body(c);
        assertEquals(body, 200, c.getResponseCode());
        assertTrue(body, body.contains("{\"name\":\"brand_name\",\"value\":\"Apple\"}")
                && body.contains("{\"name\":\"is_wireless_device\",\"value\":\"true\"}")
                && body.split("\"name\":\"Smartphone\"").length == 2);
        post("ftcmd=addrow&tablename=Device&id=6002&name=MyPad&status=PL&useragent=Mozilla%2F5.0+%28iPad%3B+CPU+OS+17_0%29");
        c = server.open("/REST/devices/MyPad");
        c.setRequestProperty("Accept", "application/json");
        assertEquals(2, WebAppServer.body(c).split("\"name\":\"Tablet\"").length);
        assertEquals(404, server.open("/REST/devices/NoSuchDevice").getResponseCode());
    }

    /** A second device asset of a name that the site has is refused (409) by its save's duplicate check. */
    @Test
    public void deviceOfATakenNameIsRefused() throws Exception {
        for (String[] answer : new String[][] {{"201", "\"name\":\"Pixel's\""}, {"409", "Name taken by another"}}) {
            HttpURLConnection c = send("POST", "Device/assets", "{\"name\":\"Pixel's\",\"attribute\":"
                    + "[{\"name\":\"useragent\",\"data\":{\"stringValue\":\"Pixel\"}}]}");
            String body = WebAppServer.body(c);
            assertEquals(body, Integer.parseInt(answer[0]), c.getResponseCode());
            assertTrue(body, body.contains(answer[1]));
        }
    }

    /**
     * The seed's Tablet, shared with all sites, saves, also through HelloSite's path (not through an
     * unknown site's: 404); under the name of a group of no site it is refused, and so is a new group of
     * HelloSite under its name (409 naming it); a group without a criterion is a bad request (400).
     */
    @Test
    public void groupSharedWithAllSitesIsCheckedInEverySite() throws Exception {
        post("ftcmd=addrow&tablename=DeviceGroup&id=5002&name=Phones&status=PL&priority=3&active=Y&useragent=Android"
                + "&devicegroupsuffix=Phone&username=ContentServer&password=AldeNo");
        CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", "Test/Rename",
                "url", new String[] {"r.groovy", "def t = com.zalralix.xcelerate.asset.Asset.Load(ics, 'name', 'Tablet',"
                        + " 'DeviceGroup'); t.Set('name', ics.GetVar('to')); ics.StreamText('saved ' + t.Save(ics))"},
                "username", "ContentServer", "password", "AldeNo");
        CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Rename",
                "rootelement", "Test/Rename", "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
        for (String[] to : new String[][] {{"Tablet", "saved 0"}, {"Phones", "saved -12075"}}) {
            HttpURLConnection c = server.open("/ContentServer");
            c.setDoOutput(true);
            c.getOutputStream().write(("pagename=Test/Rename&username=ContentServer&password=AldeNo&to=" + to[0])
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals(to[1], WebAppServer.body(c).trim());
        }
        assertEquals(200, send("PUT", "DeviceGroup/assets/1797441180089", "{\"name\":\"Tablet\"}").getResponseCode());
        assertEquals(404, send("PUT", "/NoSite/types/DeviceGroup/assets/1797441180089", "{\"name\":\"Kiosk\"}").getResponseCode());
        assertEquals(400, send("POST", "DeviceGroup/assets", "{\"name\":\"Kiosk\"}").getResponseCode());
        HttpURLConnection c = send("POST", "DeviceGroup/assets", "{\"name\":\"Tablet\",\"attribute\":"
                + "[{\"name\":\"useragent\",\"data\":{\"stringValue\":\"Kindle\"}}]}");
        assertEquals(409, c.getResponseCode());
        assertTrue(WebAppServer.body(c).contains("\"Name taken by another asset: Tablet\""));
    }

    /** The request's User-Agent (CS.Header.User-Agent) of an iPad finds the seed's group Tablet. */
    @Test
    public void tabletIsSentToThePagesTabletVariant() throws Exception {
        for (String page : new String[] {"Test/Welcome", "Test/WelcomeTablet"}) {
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", page,
                    "url", new String[] {"w.groovy", "ics.StreamText('" + page + "')"}, "username", "ContentServer",
                    "password", "AldeNo");
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", page,
                    "rootelement", page, "csstatus", "live", "pagecriteria", "site", "username", "ContentServer",
                    "password", "AldeNo");
        }
        HttpURLConnection c = server.open("/ContentServer?pagename=Test/Welcome&site=HelloSite");
        c.setInstanceFollowRedirects(false);
        c.setRequestProperty("User-Agent", "Mozilla/5.0 (iPad; CPU OS 17_0 like Mac OS X)");
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").contains("pagename=Test%2FWelcomeTablet"));
    }
}
