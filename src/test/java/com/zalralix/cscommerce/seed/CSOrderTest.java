package com.zalralix.cscommerce.seed;

import static org.junit.Assert.assertTrue;

import COM.AldeNo.Servlet.WebAppServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seed's page Shop/Cart fills a cart with the CSORDER tags and has the commerce engine check
 * and commit its order: the totals come from the items' prices and quantities and the store's tax
 * and shipping settings; an item without a price fails the check, so nothing is committed.
 */
public class CSOrderTest {
    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }

    @Test
    public void cartGivesAnOrderAndItsTransaction() throws Exception {
        String page = WebAppServer.body(server.open("/ContentServer?pagename=Shop/Cart&price=12.50&qty=2"));
        assertTrue(page, page.matches("(?s).*<p>items 2 checked true subtotal 29.25 shipping 4.50 tax 2.34 total 36.09"
                + " committed true transaction TX\\d+ payment unpaid errno 0</p>.*"));
        page = WebAppServer.body(server.open("/ContentServer?pagename=Shop/Cart&price=none&qty=2"));
        assertTrue(page, page.contains("checked false subtotal 4.25") && page.contains("committed false transaction Variables.tx"));
    }
}
