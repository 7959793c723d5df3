/*
 * Bridges the platform's ICart and a pluggable CartStorageService. One lazily created manager
 * resolves the service once through CartServiceFactory and remembers whether one exists. saveCart
 * flattens an ICart's rows, totals and parameters into a SitesCartBean and passes it to the
 * service, and getCart reverses this by building a fresh cart from the stored bean. Both
 * directions log failures instead of throwing, so callers see most errors only in the log.
 */
package com.zalralix.visitor.cart;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.catalog.cart.Cart;
import com.zalralix.gator.interfaces.CartFactory;
import com.zalralix.gator.interfaces.ICart;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CartServiceManager {

    /**
     * Shared by all callers; stays null when no custom service class is configured.
     */
    private static CartStorageService crtSrv;

    /**
     * Tri-state: null until a lookup completes, then true or false. A lookup that throws leaves it
     * null, so a later reset tries again.
     */
    private static Boolean customCartService = null;

    private static final Log log = LogFactory.getLog("oracle.wcsites.visitor.cart");

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built manager.
     */
    private static volatile CartServiceManager instance = null;

    private CartServiceManager(ICS ics) {
        init(ics);
    }

    private void init(ICS ics) {
        try {
            // Once the flag is set, later calls, including reset, do not reload the service.
            if (customCartService == null) {
                crtSrv = CartServiceFactory.make(ics);
                setCustomService(crtSrv != null);
            }
        } catch (AssetException e) {
            log.error(" Error loading the cart service implementation ", e);
        }
    }

    /**
     * Has an effect only while no earlier lookup has completed.
     */
    public void reset(ICS ics) {
        init(ics);
    }

    /**
     * Only the first call uses the ICS, to create the instance; later calls ignore it.
     */
    public static CartServiceManager getInstance(ICS ics) {
        if (instance == null) {
            synchronized (CartServiceManager.class) {
                if (instance == null) {
                    instance = new CartServiceManager(ics);
                }
            }
        }
        return instance;
    }

    private void setCustomService(boolean isEnabled) {
        customCartService = isEnabled;
    }

    public boolean isCustomCartAvailable() {
        // not yet determined when loading the service failed
        return customCartService != null && customCartService;
    }

    public void saveCart(ICS ics, String visitor, ICart cart) {
        if (cart != null) {
            IList allItems = cart.getAllItems(null, new String[0]);
            try {
                SitesCartBean crt = new SitesCartBean();
                crt.setUserId(cart.getUserID());
                // Rows are 1-based, and the loop stops at the first row that moveToRow cannot
                // reach, so an empty cart yields a bean with no items.
                for (int i = 0; allItems.moveToRow(3, i + 1); i++) {
                    String rowID = allItems.getValue("rowid");

                    String assetType = allItems.getValue("assettype");

                    String assetID = allItems.getValue("assetid");

                    String storeID = allItems.getValue("storeid");

                    // A quantity or price that does not parse throws here; the catch below logs
                    // it, and nothing is saved for this visitor.
                    double quantity = new Double(allItems.getValue("quantity")).doubleValue();

                    BigDecimal price = new BigDecimal(allItems.getValue("price"));

                    Map parameters = cart.getItemParameters(rowID);

                    CartItem citem = getCartItem(rowID, storeID, assetType, assetID, quantity, price, parameters);
                    crt.getItems().add(citem);
                }
                // Tax and shipping totals are read with a null argument and copied as returned.
                crt.setTax(cart.getTaxTotal(null));
                crt.setShippingCharges(cart.getShippingTotal(null));

                Map cartParams = cart.getParameters(null);
                crt.setParameters(cartParams);

                crtSrv.saveCart(visitor, crt);
            }
            catch(Exception e) {
                log.error("Error saving the cart to custom repository ", e);
            }
        }

    }

    /**
     * Copies one cart row into a CartItem. The parameters map is kept by reference, so the item
     * shares it with the map the cart returned.
     */
    private CartItem getCartItem(String rowID, String storeID, String assetType, String assetID, double quantity, BigDecimal totalPrice, Map parameters) {

        CartItem citem = new CartItem(rowID, assetType, assetID);

        citem.setAmount(totalPrice);

        citem.setQuantity(quantity);

        citem.setParameters(parameters);

        if (parameters != null) {
            for (Object key : parameters.keySet()) {
                if (log.isDebugEnabled()) {
                    log.debug(" rowID: " + rowID + " Key : " + key.toString() + " Value : " + parameters.get(key));
                }

            }
        }

        return citem;

    }

    public ICart getCart(ICS ics, String visitor) {
        // Called outside the try block, so any exception from the service reaches the caller.
        SitesCartBean crt = crtSrv.getCart(visitor);
        Cart cart = null;
        try {
            // A new cart is always made; when no bean is stored it is returned empty.
            cart = (Cart)CartFactory.makeCart(ics);
            if (crt != null) {
                cart.setUserID(crt.getUserId());
                String stores[] = cart.getStores();
                String storeId = null;
                if (stores != null && stores.length > 0) {
                    // All restored items, and the shipping, tax and transaction id, go to the
                    // first store that the new cart reports. With no store, items are added with a
                    // null store and the three store-level values are skipped.
                    storeId = stores[0];
                }
                for (CartItem item : crt.getItems()) {
                    cart.addItem(item.getAssetType(), item.getAssetID(), storeId, item.getQuantity(), item.getAmount(), item.getParameters(), false, null);
                    DoubleStringList assets = new DoubleStringList(1, "assettype", "assetid");
                    assets.setRow(0, item.getAssetType(), item.getAssetID());
                }

                if (storeId != null && crt.getShippingCharges() != null) {
                    cart.setShipping(storeId, crt.getShippingCharges());

                }

                if (storeId != null && crt.getTax() != null) {
                    cart.setTax(storeId, crt.getTax());

                }

                if (storeId != null && crt.getTransactionId() != null) {
                    cart.setTransactionID(storeId, crt.getTransactionId());
                }

                cart.setParameters(null, crt.getParameters());
            }
        }catch(Exception e) {
            log.error("Error retriving the cart to custom cart ", e);
        }
        // May be partly filled if adding an item failed midway, or null if makeCart itself failed.
        return cart;
    }


}
