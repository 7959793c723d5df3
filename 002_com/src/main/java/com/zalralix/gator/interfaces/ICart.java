/*
 * A shopping cart: items per store with their parameters, legal values and errors, cart and
 * item discounts, totals, and the transaction ids of the stores it was checked out to.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Items are grouped by store id and addressed by the row id that addItem returns. Calls that take
 * a store id work on one store's part of the cart. Calls that take a row id work on a single item.
 */
public interface ICart
{
    String[] getStores();

    Map getParameters(String storeID);

    IList getAllItems(String storeID, String[] paramsToReport);

    Map getItemParameters(String rowID);

    /**
     * Legal values, errors, shipping, tax and transaction id are all set per store, and reading
     * calls such as getLegalValues, getErrors and getTransactionID return them by the same store
     * id.
     */
    void setLegalValues(String storeID, String fieldName, IList valueList) throws NoSuchFieldException;

    boolean needsChecking(String storeID);

    String getUserID();

    IList getItemDiscounts(String rowID);

    IList getCartDiscounts();

    /**
     * Clears both the errors and the legal values of the one store, so both must be set again
     * after the store is next checked.
     */
    void clearErrorsLegalValues(String storeID);

    void addErrors(String storeID, IList errors) throws NoSuchFieldException;

    void setShipping(String storeID, BigDecimal shippingAmount);

    void setTax(String storeID, BigDecimal taxAmount);

    void setTransactionID(String storeID, String transactionID);

    /**
     * All the totals are BigDecimal and per store. The preliminary and final totals are separate
     * calls, with item, discount, tax and shipping totals alongside them.
     */
    BigDecimal getPreliminaryTotal(String storeID);

    BigDecimal getFinalTotal(String storeID);

    BigDecimal getItemTotal(String storeID);

    BigDecimal getCartDiscountTotal(String storeID);

    BigDecimal getTaxTotal(String storeID);

    BigDecimal getShippingTotal(String storeID);

    void setParameters(String storeID, Map parameters);

    IList getLegalValues(String storeID, String fieldName);

    void setParameterValue(String storeID, String fieldName, String value);

    String getParameterValue(String storeID, String fieldName);

    IList getErrors(String storeID);

    void clearDiscounts();

    void addCartDiscount(String bucketID, String storeID, String description, BigDecimal amount);

    /**
     * Returns the row id of the new item. That row id is the key that getItem, resetQuantity,
     * deleteItem and the other row calls take. The price is passed in as totalPrice rather than
     * computed from the quantity.
     */
    String addItem(String assetType, String assetID, String storeID, long quantity, BigDecimal totalPrice, Map parameters, boolean attemptMerge, String insertBeforeRowID);

    void resetItemParameters(String rowID, Map parameters);

    String getItemParameterValue(String rowID, String fieldName);

    IList getItemLegalValues(String rowID, String fieldName);

    IList getItemErrors(String rowID);

    /**
     * The caller supplies the new totalPrice together with the new quantity, so the two can be
     * kept in step.
     */
    void resetQuantity(String rowID, long quantity, BigDecimal totalPrice);

    IList getItem(String rowID, String[] paramsToReport);

    void deleteItem(String rowID);

    /**
     * Both item-discount calls take the ICS and a list of assets. They can fail with
     * NoSuchFieldException or AssetException, and they differ only in taking a fixed amount or a
     * percentage per asset.
     */
    void applyItemDiscountFixed(ICS ics, IList assets, String bucketID, String description, BigDecimal individualAssetAdjustment, int maxApplicabilityCount) throws NoSuchFieldException, AssetException;

    BigDecimal getItemDiscountTotal(String storeID);

    void applyItemDiscountPercentage(ICS ics, IList assets, String bucketID, String description, BigDecimal individualAssetPercentage, int maxApplicabilityCount) throws NoSuchFieldException, AssetException;

    void merge(ICart otherCart);

    String getTransactionID(String storeID);

    /**
     * Rebuilds the cart from its string form. A string that cannot be read raises
     * RepresentationException.
     */
    void fromString(String cartString) throws RepresentationException;

    void clearEntireCart();

    void setUserID(String userID);
}
