/*
 * Defines the storage contract for a custom cart backend: save a SitesCartBean under a visitor
 * key, and return it by the same key.
 */
package com.zalralix.visitor.cart;

public interface CartStorageService {

    /**
     * Save the cart to repository
     * @param visitor the visitor owning the cart
     * @param cart the cart to save
     */
    public void saveCart(String visitor, SitesCartBean cart);


    /**
     * Retrieve the cart from the storage
     * @param visitor the visitor owning the cart
     * @return the stored cart
     */
    public SitesCartBean getCart(String visitor);

}
