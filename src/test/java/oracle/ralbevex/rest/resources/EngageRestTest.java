package oracle.ralbevex.rest.resources;

import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The engage segments of a visitor through the injected engage service: the seed holds no
 * segments, so a visitor belongs to none.
 */
public class EngageRestTest {
    @Test
    public void visitorOfTheSeedBelongsToNoSegment() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            HttpURLConnection c = server.open("/REST/resources/v1/engage/segments?visitorid=visitor1&visitor.age=30");
            c.setRequestProperty("Accept", "application/json");
            assertEquals("200 []", c.getResponseCode() + " " + WebAppServer.body(c));
        }
    }
}
