/*
 * Keeps visitor carts in memory as JSON strings keyed by visitor, in a static concurrent map that
 * every instance shares and that is lost when the JVM stops. saveCart replaces any earlier cart
 * for the visitor, and getCart never returns null.
 */
package com.zalralix.visitor.cart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CartStorageServiceImpl implements CartStorageService {

    private static final Log log = LogFactory.getLog("oracle.wcsites.visitor.cart");

    /**
     * ConcurrentHashMap rejects null keys and values, so a null visitor or null JSON makes the put
     * fail, and that failure is only logged.
     */
    private static Map<String, String> cartDb = new ConcurrentHashMap<String, String>();

    public CartStorageServiceImpl() {

    }

    @Override
    public void saveCart(String visitor, SitesCartBean cart) {
        try {
            log.debug(" Storing the items for cart with visitor " + visitor);
            String cartJson = cart.toJSON();
            cartDb.put(visitor, cartJson);
        }catch(Exception ex) {
            log.error(" Error saving the visitor cart ", ex);
        }
    }

    @Override
    public SitesCartBean getCart(String visitor) {
        String cartstr = cartDb.get(visitor);
        // With no stored entry the caller gets a new, empty bean rather than null.
        SitesCartBean cartbean = new SitesCartBean();
        if (cartstr != null) {
            cartbean.fromJSON(cartstr);
        }

        log.debug(" Found  visitor " + cartbean);
        return cartbean;
    }

}
