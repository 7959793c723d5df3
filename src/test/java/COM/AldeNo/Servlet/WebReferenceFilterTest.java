package COM.AldeNo.Servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Common.CatalogManagerRowsTest;

public class WebReferenceFilterTest {
    /**
     * Vanity URLs of the seed site under its web root: the seed's web reference of the template
     * renders the template's page through /Satellite; one to a blob and a redirect, added as a user
     * adds them, serve the blob and redirect; the same blob from the blob cache by BlobServer answers
     * with its own headers; an unknown one is not found.
     */
    @Test
    public void vanityUrlsOfTheSeedSiteServeAssetBlobAndRedirectAndAnUnknownOneIsNotFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            assertEquals("Hello from the Layout template!", WebAppServer.body(server.open("/Sites/layout")).trim());
            String[][] rows = {{"1797430000001", "hello", "302", "", "", "/cs/ContentServer?pagename=HelloSite/Layout"},
                    {"1797430000002", "article.xml", "200", "urldescriptor", "AssetType:1797420835159", ""}};
            for (String[] row : rows) {
                String answer = CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "WebReferences",
                        "id", row[0], "webroot", "hellosite", "webreferenceurl", row[1], "assetid", "1797423019747",
                        "assettype", "Template", "httpstatus", row[2], "field", row[3], "fieldvalue", row[4],
                        "redirecturl", row[5], "params", "filename=HelloArticle.xml", "isdefault", "T",
                        "modifieddate", "2026-12-16 15:30:00", "createddate", "2026-12-16 15:30:00",
                        "username", "ContentServer", "password", "AldeNo");
                assertTrue(answer, answer.contains("<errno>0</errno>"));
            }
            HttpURLConnection c = server.open("/Sites/hello");
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            assertEquals("/cs/ContentServer?pagename=HelloSite/Layout", c.getHeaderField("Location"));
            c = server.open("/Sites/article.xml");
            assertTrue(WebAppServer.body(c).contains("<ASSET NAME=\"HelloArticle\""));
            assertEquals("application/xml;charset=utf-8", c.getContentType());
            c = server.open("/BlobServer?blobtable=AssetType&blobkey=id&blobwhere=1797420835159&blobcol=urldescriptor");
            assertEquals("text/xml", c.getContentType());
            assertTrue(c.getHeaderField("Content-Disposition").startsWith("attachment; filename=HelloArticle.xml"));
            assertEquals(404, server.open("/Sites/nothing").getResponseCode());
        }
    }
}
