package COM.AldeNo.Servlet;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

public class WebReferenceFilterTest {
    @Test
    public void vanityUrlOfTheSeedSiteRedirectsAndAnUnknownOneIsNotFound() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection c = server.open("/Sites/hello");
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            assertEquals("/cs/ContentServer?pagename=HelloSite/Layout", c.getHeaderField("Location"));
            assertEquals(404, server.open("/Sites/nothing").getResponseCode());
        }
    }
}
