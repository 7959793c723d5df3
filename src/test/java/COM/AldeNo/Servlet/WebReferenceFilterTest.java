package COM.AldeNo.Servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Common.CatalogManagerRowsTest;

public class WebReferenceFilterTest {
    /** A web reference of the seed site's template, added as a user adds one, serves its vanity URL. */
    @Test
    public void vanityUrlOfTheSeedSiteRedirectsAndAnUnknownOneIsNotFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            String answer = CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "WebReferences",
                    "id", "1797430000001", "webreferenceurl", "/cs/Sites/hello", "assetid", "1797423019747",
                    "assettype", "Template", "httpstatus", "302", "redirecturl",
                    "/cs/ContentServer?pagename=HelloSite/Layout", "isdefault", "T", "modifieddate",
                    "2026-12-16 15:30:00", "createddate", "2026-12-16 15:30:00", "username", "ContentServer",
                    "password", "AldeNo");
            assertTrue(answer, answer.contains("<errno>0</errno>"));
            HttpURLConnection c = server.open("/Sites/hello");
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            assertEquals("/cs/ContentServer?pagename=HelloSite/Layout", c.getHeaderField("Location"));
            assertEquals(404, server.open("/Sites/nothing").getResponseCode());
        }
    }
}
