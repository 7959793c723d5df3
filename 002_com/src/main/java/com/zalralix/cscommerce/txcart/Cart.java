/*
 * Keeps a shopping cart as two parallel records: a Vector of CartItem rows held here and an
 * ICSOrder that holds the matching order rows, both filled by addItem and linked by the row ID the
 * order returns. Item discounts (per item, keyed by bucket) and cart-wide discounts (store ID to
 * bucket to Discount) live only on the cart side until checkOrder writes each item's discounted
 * Price into the order and rebuilds one coupon row per store. The modified flag records changes
 * since the last checkOrder, and commitOrder runs a check first when it is set. setICS must come
 * before most calls, because it binds the order and the asset type manager and, the first time in
 * the class, loads the static discount settings that checkOrder reads. The cart can be stored and
 * restored through serialize/deserialize or toString/fromString.
 */
package com.zalralix.cscommerce.txcart;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.cscommerce.common.Util;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.CSOrderFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.cscommerce.interfaces.ICSOrder;
import com.zalralix.gator.common.UniqueAssetHash;
import com.zalralix.gator.interfaces.IGroupableAssetManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A class that represents the base-level CS Commerce Shopping cart.  Maintains
 * an ICS-Commerce order object internally, and keeps track of information on the
 * items. Provides an ICSCommerceEngine-like interface to the contents of the
 * cart. This class is not intended to be extended or subclassed.<p>
 *
 * The serialize(), deserialize(), fromString() and toString() methods can be
 * used for storage/retrieval of the cart.<p>
 */
public class Cart
{
    // =========================================================================
    // PRIVATE CONSTANTS
    // =========================================================================
    static final char FIELDSEP = '-';
    /**
     * Joins asset type and asset ID into the order item ID in addItem, so type "Product" with ID
     * "42" gives "Product-42".
     */
    static final String FIELDSEPSTR = String.valueOf(FIELDSEP);
    static final String CENGSEPSTR = String.valueOf('.');
    static final String BLANKSTR = "";

    /**
     * Column names: BUCKETID, STOREID, DESCRIPTION and VALUE head the list built by
     * getCartDiscounts, and ASSETTYPE and ASSETID are the columns read from asset lists passed in
     * for filtering.
     */
    static final String NAME        = "name";
    static final String VALUE       = "value";
    static final String ROWID       = "rowid";
    static final String ASSETID     = "assetid";
    static final String ASSETTYPE   = "assettype";
    static final String STOREID     = "storeid";
    static final String QUANTITY    = "quantity";
    static final String TOTALPRICE  = "price";
    static final String BUCKETID    = "bucket";
    static final String DESCRIPTION = "description";

    /**
     * Starting value for every sum here. BigDecimal.add keeps the larger scale, so 0.00 plus 5
     * gives 5.00. compareTo ignores scale, so tests such as the negative-price check in addItem
     * work whatever scale a caller passes.
     */
    static final BigDecimal BIGZERO = new BigDecimal("0.00");

    /**
     * Selects how applyItemDiscount turns its adjustment into an amount: FIXED takes it as a
     * currency amount, PERCENT multiplies it by the item's row total.
     */
    private static final int DISCOUNT_TYPE_FIXED   = 1;
    private static final int DISCOUNT_TYPE_PERCENT = 2;

    /**
     * Semicolon-separated property files passed to ics.LoadProperty in SetDiscountData.
     */
    private static final String propFiles = "gator.ini;aldeno.ini";

    /**
     * These settings are static, so the first cart to call setICS loads them for every Cart in the
     * class. This flag is set only at the end of a SetDiscountData run that finished without an
     * exception.
     */
    private static boolean DISCOUNTDATASET = false;
    /**
     * When true, checkOrder also writes the full price and the discount descriptions into each
     * order item, under the parameter names held in CFFULLPRICE and CFDISCDESC. Those names stay
     * null until SetDiscountData has run.
     */
    private static boolean ADDCFBOOLEAN = true;
    private static String CFFULLPRICE = null;
    private static String CFDISCDESC = null;

    /**
     * Parameter names used when the properties do not name the CF fields, or when the coupon
     * template turns out incomplete.
     */
    private static final String CFFULLPRICEDEFAULT = "CF__FullPrice";
    private static final String CFDISCDESCDEFAULT = "CF__DiscDesc";

    /**
     * Property keys read by SetDiscountData: whether to add the CF fields, and the two CF field
     * names.
     */
    private static final String PROPADDCF = "discitem.addDiscountCF";
    private static final String PROPCFFULLPRICE = "discitem.CF__FullPrice";
    private static final String PROPCFDISCDESC = "discitem.CF__DiscDesc";

    /**
     * Offer that AddICSOrderCouponItems clones on each checkOrder to build the coupon rows. It is
     * filled from the "disc." properties or from the built-in defaults.
     */
    private static IOffer COUPON_TEMPLATE = null;

    /**
     * PROPCOUPONFIELDS holds a whitespace-separated list of offer field names. The value of each
     * name is read from the key PROPCOUPONPREFIX plus that name, so a list "Type OfferURL" reads
     * disc.Type and disc.OfferURL.
     */
    private static final String PROPCOUPONFIELDS = "disc.couponFields";
    private static final String PROPCOUPONPREFIX = "disc.";


    // =========================================================================
    // DATA
    // =========================================================================

    transient ICS ics = null;
    /**
     * Both this and ics are transient and are excluded from serialize, so they must be set again
     * through setICS after a cart is restored. atm is used by CheckMembership to find parent
     * assets.
     */
    transient IAssetTypeManager atm = null;

    /**
     * The ICS Commerce transaction
     */
    ICSOrder icsOrder = CSOrderFactory.newOrder();

    /**
     * Tracks any changes made to the contents of the cart.
     */
    boolean modified = false;

    /**
     * A collection of the items.
     */
    Vector items = new Vector();

    /**
     * A collection of global discounts (items without a proper asset). One per
     * bucket per store.
     */
    Hashtable discounts = new Hashtable();

    /**
     * A collection of the rowIDs for coupon items in the underlying ICSOrder.
     * The collection is maintained manually during checkOrder operations.
     *
     * key is the rowIDs, value is the store ID
     */
    Hashtable couponIDs = new Hashtable();


    // =========================================================================
    // PUBLIC METHODS
    // =========================================================================

    /**
     * Sets the ICS context for the cart and its order, and loads the discount
     * settings on first use.
     *
     * @param ics the ICS context
     *
     * @throws AssetException in the event of a failure of some kind.
     */
    public void setICS(ICS ics) throws AssetException
    {
        // The asset type manager is fetched before any field changes, so if this call throws, the
        // cart keeps its previous context.
        atm = AssetTypeManagerFactory.getATM(ics);
        this.ics = ics;
        icsOrder.setICS(ics);
        // Discount settings are static and loaded once per class. SetDiscountData checks the same
        // flag again itself.
        if (!DISCOUNTDATASET)
        {
            SetDiscountData(ics);
        }
    }

    /**
     * Basic persistence method. Stores state needed to cache the cart between
     * calls to the underlying JSP engine.
     *
     * @param  oout  the ObjectOutputStream to send the object.
     *
     * @throws IOException  in the event of a failure of some kind.
     */
    public void serialize(ObjectOutputStream oout) throws IOException
    {
        // The write order here must match the read order in deserialize: order, modified flag
        // (boxed, since writeObject takes objects), items, cart discounts, coupon row IDs. ics and
        // atm are not written.
        oout.writeObject(icsOrder);
        oout.writeObject(new Boolean(modified));
        oout.writeObject(items);
        oout.writeObject(discounts);
        oout.writeObject(couponIDs);
    }

    /**
     * Basic persistence method. Restore state for the object from persistent
     * storage.
     *
     * @param  iis the ObjectInputStream to recieve the object.
     *
     * @throws IOException in the event of a failure of some kind.
     */
    public void deserialize(ObjectInputStream iis) throws IOException
    {
        try
        {
            // Reads in the same order serialize wrote. The restored order is bound to this cart's
            // current ics, so setICS should be called on this cart before deserializing. Fields
            // are assigned as they are read, so a failure partway through leaves a mix of old and
            // restored state.
            icsOrder = (ICSOrder)iis.readObject();
            try
            {
                icsOrder.setICS(this.ics);
            }
            catch (AssetException ae)
            {
                // shouldn't happen...
                ae.printStackTrace();
                // AssetException and, below, ClassNotFoundException are rethrown as IOException
                // with only the message kept, so callers see the single exception type the
                // signature declares.
                throw new IOException(ae.getMessage());
            }
            modified = ((Boolean)(iis.readObject())).booleanValue();
            items = (Vector)(iis.readObject());
            discounts = (Hashtable)(iis.readObject());
            couponIDs = (Hashtable)(iis.readObject());
        }
        catch (ClassNotFoundException cnfe)
        {
            // shouldn't happen...
            cnfe.printStackTrace();
            throw new IOException(cnfe.getMessage());
        }
    }

    /**
     * Basic persistence method. Package up the totality of the state of the
     * object into a handable string.
     *
     * @return a string representation of the object contents.
     */
    @Override
    public String toString()
    {
        // fromString rebuilds a cart from this string through Util.fromString.
        return Util.toString(this);
    }

    /**
     * Basic persistence method. Restore object state from a String representation.
     *
     * @param cartString a String representation of the object.
     *
     * @throws  Exception in the event of a failure.
     */
    public void fromString(String cartString) throws Exception
    {
        // A throwaway cart is rebuilt from the string and its stored state is copied into this
        // one. This object keeps its own ics and atm, and the copied order is bound to this.ics.
        // If parsing throws, no field of this cart has changed yet.
        Cart newOne = (Cart)Util.fromString(cartString);
        this.icsOrder = newOne.icsOrder;
        this.icsOrder.setICS(this.ics);
        this.modified = newOne.modified;
        this.items = newOne.items;
        this.discounts = newOne.discounts;
        this.couponIDs = newOne.couponIDs;

        newOne = null;
    }

    /**
     * Compares a Cart with another object. Some methods like checkOrder
     * and commitOrder may change the internal state, thus breaking
     * equality with the argument Cart.
     *
     * The basis for comparison is:
     *  - modified
     *  - icsOrder
     *  - items
     *  - discounts
     *  - couponIDs
     *
     * @param other the object to test
     *
     * @return true if other is a Cart and has the same state as this Cart
     */
    @Override
    public boolean equals(Object other)
    {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof Cart))
        {
            return false;
        }

        Cart that = (Cart) other;

        if (this.modified != that.modified)
        {
            return false;
        }

        // Each field is compared null-safely, and two null fields count as equal. ics and atm take
        // no part in equality.
        if ((this.icsOrder == null && that.icsOrder != null) ||
            (this.icsOrder != null && !this.icsOrder.equals(that.icsOrder)))
        {
            return false;
        }

        if ((this.items == null && that.items != null) ||
            (this.items != null && !this.items.equals(that.items)))
        {
            return false;
        }

        if ((this.discounts == null && that.discounts != null) ||
            (this.discounts != null  && !this.discounts.equals(that.discounts)))
        {
            return false;
        }

        if ((this.couponIDs == null && that.couponIDs != null) ||
            (this.couponIDs != null && !this.couponIDs.equals(that.couponIDs)))
        {
            return false;
        }

        return true;
    }

    /**
     * Basic setup  method. Sets the locale of the cart. This may be used in
     * transformations of the currency values.
     *
     * @param locale the locale representing the localization of the cart
     */
    public void setLocale(Locale locale)
    {
        icsOrder.setLocale(locale);
    }

    /**
     * Basic accessor. Obtain the current locale of the cart. See setLocale.
     *
     * @return the locale set for the cart
     */
    public Locale getLocale()
    {
        return icsOrder.getLocale();
    }

    /**
     * Basic setup method. Sets the UserIdentifier with the cart.  This may be
     * used in obtaining a payment capability token from a payment gateway.
     *
     * @param uid the User Identifier to associate with the cart
     */
    public void setCommerceUserIdentifier(String uid)
    {
        icsOrder.setCommerceUserIdentifier(uid);
    }

    /**
     * Basic accessor. Obtain the current UserIdentifer associated with the cart.
     *
     * @return the User Identifier associated with the cart
     */
    public String getCommerceUserIdentifier()
    {
        return icsOrder.getCommerceUserIdentifier();
    }

    /**
     * Duplicates the current Cart.
     *
     * @return an object representing the duplicate
     */
    @Override
    public Object clone()
    {
        try
        {
            // The copy shares this cart's ICS context. setICS runs first so the copy gets its
            // asset type manager and order binding. initialize then replaces the fresh order with
            // a duplicate of this cart's order.
            Cart dup = new Cart();
            dup.setICS(this.ics);
            dup.initialize(this);
            return dup;
        }
        catch (Exception ae)
        {
            ae.printStackTrace();
            // Any checked failure is rethrown unchecked, since this clone declares no exceptions.
            throw new RuntimeException(ae.getMessage());
        }
    }

    // =========================================================================
    // PACKAGE METHODS
    // =========================================================================

    /**
     * Basic dup artifact. Copies the data from the input parameter into
     * the current object.
     *
     * @param cart the other (source) object
     */
    void initialize(Cart cart)
    {
        // The order is copied through ICSOrder.duplicate, but Vector.clone and Hashtable.clone are
        // shallow. The CartItem, Discount and per-store Hashtable objects are therefore shared
        // with the source, and in-place changes such as resetQuantity or applyItemDiscount on one
        // cart are seen by the other.
        this.icsOrder = cart.icsOrder.duplicate();
        this.modified = cart.modified;
        this.items = (Vector)(cart.items.clone());
        this.discounts = (Hashtable)(cart.discounts.clone());
        this.couponIDs = (Hashtable)(cart.couponIDs.clone());
    }

    // =========================================================================
    // UTIL METHODS
    // =========================================================================

    /**
     * Computes and gets the total price of the order. It is equal to the total
     * of the items minus any discounts (item or cart).
     *
     * @param storeID   the ID of a store for which the final price is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the price.
     */
    public BigDecimal getPreliminaryTotal(String storeID)
    {
        // ORDER PRICE
        // sum item prices, subtract discounts
        BigDecimal amt = getItemTotal(storeID);
        // Each part is already rounded for the store's currency and the result is rounded again.
        // For items 20.00 and 5.00, an item discount of 2.50 and a cart discount of 3.00, the
        // result is 25.00 - 2.50 - 3.00 = 19.50. No lower bound is applied at this step.
        amt = amt.subtract(getItemDiscountTotal(storeID));
        amt = amt.subtract(getCartDiscountTotal(storeID));
        return icsOrder.roundForCurrency(storeID, amt);
    }


        /**
     * Computes and gets the post-checkOrder price of the order. This includes
     * all taxes, shipping, and ORDER LEVEL discounts (computed in ICSCS).
     *
     * @param storeID   the ID of a store for which the final price is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the price.
     */
    public BigDecimal getFinalTotal(String storeID)
    {
      // Comes from the order alone, so cart-side discounts show up here only after checkOrder has
      // pushed them into the order.
      return icsOrder.getFinalTotal(storeID);
    }


    /**
     * Computes and gets the list price of the order. It is the sum of the
     * prices of items in the cart.
     *
     * @param storeID   the ID of a store for which the total price is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal value representing the total list price.
     */
    public BigDecimal getItemTotal(String storeID)
    {
        BigDecimal itemTotal = BIGZERO;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            // A null storeID takes every item, including those with a null store. A non-null one
            // takes only items whose store equals it exactly. Items in stores "A" 10.00, "B" 4.00
            // and null 1.00 give 15.00 for null and 10.00 for "A".
            if (storeID == null ||
               (item.storeID != null && item.storeID.equals(storeID)))
            {
                // totalPrice is already the price of the whole row, so quantity is not multiplied
                // in.
                itemTotal = itemTotal.add(item.totalPrice);
            }
        }
       return icsOrder.roundForCurrency(storeID, itemTotal);
    }

    /**
     * Computes and gets the total ITEM LEVEL discounts applied to items in
     * the cart.
     *
     * @param storeID   the ID of a store for which the total is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the discount amounts.
     */
    public BigDecimal getItemDiscountTotal(String storeID)
    {
        BigDecimal discountTotal = BIGZERO;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            // Items outside the requested store, or with no discount table, add nothing. Otherwise
            // the discounts in all of the item's buckets are summed.
            if ((storeID != null &&
                (item.storeID == null || !item.storeID.equals(storeID))) ||
               (item.discounts == null))
            {
                continue; // cont. to next iteration
            }
            discountTotal = AggregateDiscount(item.discounts.elements(), discountTotal);
        }
        return icsOrder.roundForCurrency(storeID, discountTotal);
    }

    /**
     * Computes and gets the total GLOBAL LEVEL discounts applied to the cart.
     *
     * @param storeID   the ID of a store for which the total is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the discount amounts.
     */
    public BigDecimal getCartDiscountTotal(String storeID)
    {
        if (discounts == null)
        {
            return icsOrder.roundForCurrency(storeID, BIGZERO);
        }

        BigDecimal discountTotal = BIGZERO;

        // A bit ugly... this method needs to worry about the storeID or not
        // in finding the discount amounts.
        if (storeID != null)
        {
            // discounts maps store ID to a table of bucket ID to Discount, so one store needs only
            // one lookup, while a null store sums every inner table.
            Hashtable ht = (Hashtable)(discounts.get(storeID));
            if (ht != null)
            {
                discountTotal = AggregateDiscount(ht.elements(), discountTotal);
            }
        }
        else
        {
            Enumeration eOut = discounts.elements();
            while (eOut.hasMoreElements())
            {
                Hashtable ht = (Hashtable)(eOut.nextElement());
                discountTotal = AggregateDiscount(ht.elements(), discountTotal);
            }
        }

        return icsOrder.roundForCurrency(storeID, discountTotal);
    }

    /**
     * Obtain the taxes levied on the order. See the ICSOrder.getTaxTotal
     * method in the CSCommerceEngine interface.
     *
     * @param storeID   the ID of a store for which the total is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the taxes charged on the order
     */
    public BigDecimal getTaxTotal(String storeID)
    {
        return icsOrder.getTaxTotal(storeID);
    }

    /**
     * Obtain the shipping charges levied on the order. See the
     * ICSOrder.getShippingTotal method in the CSCommerceEngine interface.
     *
     * @param storeID   the ID of a store for which the total is desired;
     *                  if null, computes the total across all stores.
     *
     * @return  a bigdecimal representing the shipping charges for the order
     */
    public BigDecimal getShippingTotal(String storeID)
    {
        return icsOrder.getShippingTotal(storeID);
    }

    /**
     * Sets information about the cart. See the ICSOrder.setParameters method
     * in the CSCommerceEngine interface.
     *
     * @param storeID   the ID of a store to set the parameters for
     * @param parameters the parameter list to resolve
     *
     * @throws NoSuchFieldException in the event of an unknown field.
     * @throws AssetException if the parameters cannot be set.
     */
    public void setParameters(String storeID, IList parameters)
        throws AssetException, NoSuchFieldException
    {
        // Calls from here down to clearErrors and addErrors only pass through to the order and do
        // not touch items, discounts or the modified flag.
        icsOrder.setParameters(storeID, parameters);
    }

    /**
     * See the ICSOrder.setParameterValue method in the CSCommerceEngine interface.
     *
     * @param storeID   the ID of a store for which the total is desired
     * @param fieldName one of the allowed parameter keys
     * @param value     the new value for the parameter
     *
     * @throws  AssetException  if the value cannot be set
     */
    public void setParameterValue(String storeID, String fieldName, String value)
        throws AssetException
    {
        icsOrder.setParameterValue(storeID, fieldName, value);
    }

    /**
     * Obtains a list of the stores in the order. See the ICSOrder.getStores
     * method in the CSCommerceEngine interface.
     *
     * @return  a list of stores
     */
    public IList getStores()
    {
        return icsOrder.getStores();
    }

    /**
     * Obtains the list of parameter keys for which legal value list can be
     * obtained or set.
     *
     * @return a String array of possible keys
     */
    public String[] getLegalValueFields()
    {
        return icsOrder.getLegalValueFields();
    }

    /**
     * Obtain information on the possible value(s) for a given parameter key for
     * a given store in the order. See the ICSOrder.getLegalValues method in the
     * CSCommerceEngine interface.
     *
     * @param storeID   the desired store
     * @param fieldName the field name to get possible values for
     *
     * @return  a list of legal values for the given parameter for the given
     *          store.
     *
     * @throws  AssetException if the values cannot be obtained
     */
    public IList getLegalValues(String storeID, String fieldName)
        throws AssetException
    {
        return icsOrder.getLegalValues(storeID, fieldName);
    }

    /**
     * Set information on the possible value(s) for a given parameter key for
     * a given store in the order. See the ICSOrder.setLegalValues method in the
     * CSCommerceEngine interface.
     *
     * @param storeID   the desired store
     * @param fieldName the field name to set possible values for
     * @param valueList the revised list of legal values
     */
    public void setLegalValues(String storeID, String fieldName, IList valueList)
    {
        icsOrder.setLegalValues(storeID, fieldName, valueList);
    }

    /**
     * Obtain the parameter information in the cart for a given store in the
     * order. See the ICSOrder.getParameters method in the CSCommerceEngine
     * interface.
     *
     * @param storeID   the desired store
     *
     * @return  a list of parameters for the given desired store.
     */
    public IList getParameters(String storeID)
    {
        return icsOrder.getParameters(storeID);
    }

     /**
     * Obtain a single parameter value from the parameters in the cart for a given
     * store in the order. See the ICSOrder.getParameterValue
     * method in the CSCommerceEngine interface.
     *
     * @param storeID   the desired store
     * @param fieldName the name of the desired field
     *
     * @return  a single parameter value.
     */
     public String getParameterValue(String storeID, String fieldName)
     {
        return icsOrder.getParameterValue(storeID, fieldName);
     }


    /**
     * Obtain consolidated cart contents errors. See the ICSOrder.getErrors
     * method in the CSCommerceEngine interface.
     *
     * @param storeID   the desired store
     *
     * @return the errors for the store
     */
    public IList getErrors(String storeID)
    {
        return icsOrder.getErrors(storeID);
    }

    /**
     * Deletes any (public) errors from the ICSOrder object within the cart.
     *
     * @param storeID   the desired store
     */
    public void clearErrors(String storeID)
    {
        icsOrder.clearErrors(storeID);
    }

    /**
     * Adds a set of externally sourced errors to the parameters list. See
     * the ICSOrder.addErrors method in the CSCommerceEngine interface.
     *
     * @param storeID   the desired store
     * @param errors    a list of errors
     */
    public void addErrors(String storeID, IList errors)
    {
        icsOrder.addErrors(storeID, errors);
    }

    /**
     * Clears all discounts from the cart (and items). The cart will be marked
     * modified and the undiscounted item price will be restored in the order.
     */
    public void clearDiscounts()
    {
        // Cart-wide discounts are dropped, and every coupon row that checkOrder placed in the
        // order is deleted (null means all stores), so the order no longer shows them.
        if (discounts != null && !discounts.isEmpty())
        {
            discounts.clear();
            DeleteICSOrderCouponItems(null);
            modified = true;
        }

        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            if (item.discounts != null && !item.discounts.isEmpty())
            {
                try
                {
                    // checkOrder may have set the order's Price to the discounted amount, so the
                    // row's full total is written back. A failure for one row is ignored so the
                    // remaining items are still cleared.
                    icsOrder.resetItemParameter(item.rowID, "Price", item.totalPrice.toString());
                }
                catch (AssetException ae)
                {
                    // ignore this error
                }

                // null, not an empty table, marks "no discounts", and the totals and checkOrder
                // treat it that way. modified is set only when something was actually removed.
                item.discounts = null;
                modified = true;
            }
        }
    }

    /**
     * Adds a cart-wide discount. Only one discount is kept per bucket. For a
     * non-null bucket, a larger discount supersedes a smaller previous one.
     * For a NULL bucket, subsequent discounts ADD to the previous.
     *
     * @param bucketID    the bucket ID to apply to, or null to apply globally
     * @param storeID     the store ID on which to discountSet the discount
     * @param description the human-readable description for the discount
     * @param amount      the discount amount
     */
    public void addCartDiscount(String bucketID, String storeID, String description, BigDecimal amount)
    {
        // A cart discount must belong to a store, so a null storeID is dropped silently.
        if (storeID == null)
        {
            return;
        }

        if (discounts == null)
        {
            discounts = new Hashtable();
        }

        Hashtable storeDiscounts = (Hashtable)(discounts.get(storeID));
        if (storeDiscounts == null)
        {
            storeDiscounts = new Hashtable();
            discounts.put(storeID, storeDiscounts);
        }

        // A null bucket is stored under the empty string, because Hashtable keys cannot be null.
        // This is also the bucket that accumulates below.
        if (bucketID == null)
        {
            bucketID = BLANKSTR;
        }

        Discount di = (Discount)(storeDiscounts.get(bucketID));
        if (di == null)  // new discount
        {
            storeDiscounts.put(bucketID, new Discount(bucketID, storeID, description, amount));
            modified = true;
        }
        else if (BLANKSTR.equals(bucketID))  // blank bucket accumulates
        {
            di.description = description;
            di.discountAmount = di.discountAmount.add(amount);
            modified = true;
        }
        else // non-blank behaves like getting bigger
        {
            // Named bucket: only a larger amount replaces the stored one. Bucket "X" at 5.00 stays
            // 5.00 after an offer of 3.00 and becomes 7.00 after an offer of 7.00. modified
            // changes only when the amount does.
            if (amount.compareTo(di.discountAmount) > 0)
            {
                di.description = description;
                di.discountAmount = amount;
                modified = true;
            }
        }
    }

    /**
     * Gets a list of the discountSet discount on the cart.
     *
     * @return a list of the discountSet global discounts.
     */
    public IList getCartDiscounts()
    {
        if (discounts == null)
        {
            return new DiscountList(0, BUCKETID, STOREID, DESCRIPTION, VALUE);
        }

        // discounts holds one table of Discount objects per store
        int count = 0;
        // First pass counts the Discount entries across all stores to size the list. The second
        // pass fills it, so the row order follows Hashtable enumeration, not the order discounts
        // were added.
        Enumeration eOut = discounts.elements();
        while (eOut.hasMoreElements())
        {
            count += ((Hashtable)(eOut.nextElement())).size();
        }

        DiscountList outList = new DiscountList(count, BUCKETID, STOREID, DESCRIPTION, VALUE);

        int i = 0;
        eOut = discounts.elements();
        while (eOut.hasMoreElements())
        {
            Enumeration e = ((Hashtable)(eOut.nextElement())).elements();
            while (e.hasMoreElements())
            {
                Discount disc = (Discount)(e.nextElement());
                outList.setRow(i, disc.bucketID, disc.storeID, disc.description, String.valueOf(disc.discountAmount));
                i++;
            }
        }

        return outList;
    }

    /**
     * Query if a cart-wide discount has been applied previously in the current
     * pass.
     *
     * @param bucketID  the discount bucket to query, or null to check all buckets
     * @param storeID   for the desired store, or null for total savings across all stores
     *
     * @return the total aggregate discount amount in the desired bucket(s)
     */
    public BigDecimal queryCartDiscount(String bucketID, String storeID)
    {
        // With no bucket, the rounded total over all buckets is returned, for one store or for all
        // of them.
        if (bucketID == null)
        {
            return getCartDiscountTotal(storeID);
        }

        // A named bucket is looked up only within a given store. The stored amount is returned as
        // held. With a null store, or when nothing is found, a rounded zero is returned.
        if (storeID != null)
        {
            Hashtable storeDisc = (Hashtable)(discounts.get(storeID));
            if (storeDisc != null)
            {
                Discount disc = (Discount)(storeDisc.get(bucketID));
                if (disc != null)
                {
                    return disc.discountAmount;
                }
            }
        }

        return icsOrder.roundForCurrency(storeID, BIGZERO);
    }

    /**
     * Add discounts to selected format using a fixed amount discount.
     *
     * @param assets   a resource list of assets (keys can be restricted
     *                 subsequently)
     * @param bucketID the discount bucket
     * @param description a human readable string describing the discount
     * @param individualAssetAdjustment the amount to discount
     * @param maxApplicabilityCount   An integer containing the maximum number of
     *                   times the offer should apply to a particular order. A
     *                   value of zero or less indicates no maximum.
     *
     * @throws  NoSuchFieldException  if feels one of the legal fields in the
     *                                asset list for application hashing is
     *                                not present. AssetException is thrown if
     *                                other assorted errors occur.
     */
    public void applyItemDiscountFixed(IList assets, String bucketID, String description,
                                       BigDecimal individualAssetAdjustment,
                                       int maxApplicabilityCount)
        throws NoSuchFieldException, AssetException
    {
        // Fixed variant: the adjustment is an amount per matching item, capped at that item's row
        // total in applyItemDiscount.
        applyItemDiscount(DISCOUNT_TYPE_FIXED, assets, bucketID, description,
                          individualAssetAdjustment, maxApplicabilityCount);
    }

    /**
     * Add discounts to selected format using a percentage amount discount.
     *
     * @param assets   a resource list of assets (keys can be restricted
     *                 subsequently)
     * @param bucketID the discount bucket
     * @param description a human readable string describing the discount
     * @param individualAssetPercentage the percent to discount, as a decimal
     *                                   value
     * @param maxApplicabilityCount   An integer containing the maximum number of
     *                   times the offer should apply to a particular order. A
     *                   value of zero or less indicates no maximum.
     *
     * @throws  NoSuchFieldException  if feels one of the legal fields in the
     *                                asset list for application hashing is
     *                                not present. AssetException is thrown if
     *                                other assorted errors occur.
     */
    public void applyItemDiscountPercentage(IList assets, String bucketID, String description,
                                            BigDecimal individualAssetPercentage,
                                            int maxApplicabilityCount)
        throws NoSuchFieldException, AssetException
    {
        // Percentage variant: the adjustment is a fraction of each row total, so 0.10 on a 20.00
        // row gives a discount of 2.00 before currency rounding.
        applyItemDiscount(DISCOUNT_TYPE_PERCENT, assets, bucketID, description,
                          individualAssetPercentage, maxApplicabilityCount);
    }

    /**
     * Obtain discounts for a given item.
     *
     * @param rowID the row ID of the item
     *
     * @return  an IList showing the discount buckets, etc. for the item.
     */
    public IList getItemDiscounts(String rowID)
    {
        // Searches items for the first row with this ID. Each discount bucket becomes one output
        // row carrying the item's asset ID and type. An unknown row ID gives an empty list.
        if (items == null)
        {
            return new ItemDiscountList(0);
        }

        Enumeration ei = items.elements();
        while (ei.hasMoreElements())
        {
            CartItem item = (CartItem)(ei.nextElement());
            if (item.rowID.equals(rowID))
            {
                if (item.discounts == null)
                {
                    return new ItemDiscountList(0);
                }

                ItemDiscountList outList = new ItemDiscountList(item.discounts.size());
                int i = 0;
                Enumeration e = item.discounts.elements();
                while (e.hasMoreElements())
                {
                    Discount di = (Discount)(e.nextElement());
                    outList.setRow(i++, item.assetID, item.assetType,
                                   di.bucketID, di.description,
                                   di.discountAmount.toString());
                }
                return outList;
            }
        }

        return new ItemDiscountList(0);
    }

    /**
     * Queries the item discounts applied to the items with certain asset/asset
     * types in the cart.
     *
     * @param assets      a resource list of assets (keys can be restricted subsequently)
     * @param storeID     the store ID to query, or null for all stores
     * @param bucketID    bucket for the discount, or null for all buckets
     *
     * @return a bigdecimal containing the total discount of applicable items.
     *
     * @throws  NoSuchFieldException  if feels one of the legal fields in the
     *                                asset list for application hashing is
     *                                not present. AssetException is thrown if
     *                                other assorted errors occur.
     */
    public BigDecimal queryItemDiscount(IList assets, String storeID, String bucketID)
        throws NoSuchFieldException, AssetException
    {
        // An input list with no data is rejected before any work, with an errno set on the ICS
        // context.
        if (assets.hasData() == false)
        {
            ics.SetErrno(-13106);
            throw new AssetException("Input list is empty.");
        }
        UniqueAssetHash uniqueHash = BuildHashTable(assets);
        BigDecimal amount = BIGZERO;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            // Membership also counts an item whose immediate parent asset is in the list, and this
            // lookup can throw for an unknown asset type.
            if (!CheckMembership(uniqueHash, item.assetType, item.assetID))
            {
                continue; // not a member
            }
            // A non-null store must equal the item's store exactly, so items with a null store are
            // skipped here.
            if (storeID != null && !storeID.equals(item.storeID))
            {
                continue;  // for different store
            }
            if (item.discounts == null)
            {
                continue; // no discounts
            }

            // No bucket given sums every bucket on the item. Otherwise only that one bucket is
            // added, if present.
            if (bucketID == null)
            {
                amount = AggregateDiscount(item.discounts.elements(), amount);
            }
            else
            {
                if (item.discounts.containsKey(bucketID) == true)
                {
                    Discount di = (Discount)item.discounts.get(bucketID);
                    amount = amount.add(di.discountAmount);
                }
            }
        }
        return icsOrder.roundForCurrency(storeID, amount);
    }

    /**
     * Adds an item to the cart. If the parameters already contain a price, this
     * price will be overridden (reset). The quantity must be an integer value
     * (i.e. no fractional parts); the type is double to allow for non-exact
     * representations of integers.
     *
     * @param assetType the asset type of the item to add
     * @param assetID   the asset ID of the item to add
     * @param storeID   the store ID of the item to add, or null for default
     * @param quantity  the number of items to add
     * @param totalPrice the total computed price of the items added for the row.
     * @param parameters a list of parameters for this item
     * @param attemptMerge   whether to attempt to merge the item into an
     *          existing row
     * @param insertBeforeRowID the rowID before which to insert the item in the
     *          item list, or null to insert at the end.
     *
     * @return  the rowID automatically assigned (or adjusted) for the item
     *
     * @throws  NoSuchFieldException  if any of the default parameter names in
     *                                properties is not provided in input.
     * @throws  AssetException if the quantity is not a non-negative integer or
     *                         the item cannot be added.
     */
    public String addItem(String assetType, String assetID, String storeID,
                          double quantity, BigDecimal totalPrice,
                          IList parameters, boolean attemptMerge,
                          String insertBeforeRowID)
        throws NoSuchFieldException, AssetException
    {
        // The cast truncates toward zero, so any fractional part or negative count is caught. 3.0
        // passes as 3, 2.5 becomes 2 and fails on the leftover 0.5, -1.0 fails on the sign. NaN
        // casts to 0 and NaN - 0 is not 0, so it fails too.
        long qtyLong = (long)quantity;
        if (quantity - qtyLong != 0 || qtyLong < 0)
        {
            ics.SetErrno(-13156);
            throw new AssetException("non-integral quantity");
        }
        // Resolves to the long overload below.
        return addItem(assetType, assetID, storeID, qtyLong, totalPrice,
                       parameters, attemptMerge, insertBeforeRowID);
    }

    /**
     * Adds an item to the cart. If the parameters already contain a price, this
     * price will be overridden (reset).
     *
     * @param assetType the asset type of the item to add
     * @param assetID   the asset ID of the item to add
     * @param storeID   the store ID of the item to add, or null for default.
     * @param quantity  the number of items to add
     * @param totalPrice the total price of the items added for the row.
     * @param parameters a list of parameters for this item
     * @param attemptMerge   whether to attempt to merge the item into an
     *          existing row
     * @param insertBeforeRowID the rowID before which to insert the item in the
     *          item list, or null to insert at the end. The order of all items
     *          in the ICSOrder cannot be guaranteed.
     *
     * @return  the rowID automatically assigned (or adjusted) for the item
     *
     * @throws  NoSuchFieldException  if any of the default parameter names in
     *                                properties is not provided in input.
     * @throws  AssetException if the price is negative or the item cannot be
     *                         added.
     */
    public String addItem(String assetType, String assetID, String storeID,
                          long quantity, BigDecimal totalPrice,
                          IList parameters, boolean attemptMerge,
                          String insertBeforeRowID)
        throws NoSuchFieldException, AssetException
    {
        // Order item ID combines type and ID, e.g. "Product-42".
        String itemID = assetType + FIELDSEPSTR + assetID;

        // Reject negative prices
        if (BIGZERO.compareTo(totalPrice) > 0)
        {
            ics.SetErrno(-13153);
            throw new AssetException("negative price!?");
        }

        int indexBefore = -1;

        // Now Add the thing to the CS Commerce cart.
        icsOrder.getItemCount();
        // The order row is created first, and the row ID it returns is what links the local
        // CartItem to it in every later call.
        String rowID = icsOrder.addItem(itemID, storeID, quantity, parameters,
                                        attemptMerge, insertBeforeRowID);
        // The supplied row total overrides any Price passed in the parameters.
        icsOrder.resetItemParameter(rowID, "Price", totalPrice.toString());

        // And also keep track of this in our internal vector of cart contents.
        CartItem newItem = new CartItem(rowID, assetType, assetID, storeID, quantity, totalPrice);

        int nItems = items.size();
        for (int i = 0; i < nItems; i++)
        {
            CartItem item = (CartItem)items.elementAt(i);
            // When merging is requested, the first existing item whose MergeItem accepts the new
            // one absorbs it and no new local row is added. The scan stops there, and the row ID
            // from the order is still returned.
            if (attemptMerge && item.MergeItem(newItem))
            {
                modified = true;
                return rowID;
            }
             // need to track element before which we intend to insert
            if (item.rowID.equals(insertBeforeRowID))
            {
                // Records the position of the row to insert before. The new item lands before that
                // row, or at the end when the ID is null or not found.
                indexBefore = i;
            }
        }

        if (insertBeforeRowID != null && indexBefore != -1)
        {
            items.insertElementAt(newItem, indexBefore);
        }
        else
        {
            items.addElement(newItem); // ADD LAST
        }
        modified = true;
        return rowID;
    }

    /**
     * Gets all of the items in the cart.  This is likely to be used to create a
     * list of items to display in a basket, etc.
     *
     * @param storeID    if null, retrieves all the items in the cart.  If non-null,
     *              retrieves items with this storeID
     * @param paramsToReport a list of parameters to report in the list
     *
     * @return a list of ItemList items in the cart.
     *
     * @throws NoSuchFieldException in the event that certain internal access
     *         of the parameter list violates ics-commerce APIs. Unlikely to occur.
     */
    public IList getAllItems(String storeID, IList paramsToReport)
        throws NoSuchFieldException
    {
        if (items == null)
        {
            return new ItemList(0, paramsToReport);
        }

        // Sized for every item, then trimmed below to the rows actually filled. Items outside the
        // store, or whose order row has no data, are left out.
        ItemList outList = new ItemList(items.size(), paramsToReport);

        int idx = 0;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            if (storeID == null ||
               (item.storeID != null && item.storeID.equals(storeID)))
            {
                IList ilist = icsOrder.getItemObject(item.rowID);
                if (ilist != null && ilist.hasData())
                {
                    // The offer object comes from the order's item data, not from the CartItem.
                    IOffer ioffer = (IOffer)(ilist.getObject("ioffer"));
                    outList.setRow(idx, item.rowID,
                                   item.assetID, item.assetType,
                                   item.storeID, String.valueOf(item.quantity),
                                   item.totalPrice.toString(), ioffer);
                    idx++;
                }
                // else no data!?
            }
        }

        // cleanup
        if (idx < items.size())
        {
            outList.setRowCount(idx);
        }

        return outList;
    }

    /**
     * Gets the item in the cart.  This is likely to be used to retrieve the
     * item to display on the product detail page, e.g.
     *
     * @param rowID the ID to fetch
     * @param paramsToReport a list of parameters to report in the list
     *
     * @return a list containing at most one item; may even contain zero.
     *
     * @throws NoSuchFieldException in the event that certain internal access
     *         of the parameter list violates ics-commerce APIs. Unlikely to occur.
     */
    public IList getItem(String rowID, IList paramsToReport)
        throws NoSuchFieldException
    {
        if (items == null)
        {
            return new ItemList(0, paramsToReport);
        }

        // Single-row list. The first item with this row ID and order data fills row 0. Otherwise
        // the row count is set to 0 and an empty list comes back.
        ItemList outList = new ItemList(1, paramsToReport);

        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            if (rowID.equals(item.rowID))
            {
                IList ilist = icsOrder.getItemObject(item.rowID);
                if (ilist != null && ilist.hasData())
                {
                    IOffer ioffer = (IOffer)(ilist.getObject("ioffer"));
                    outList.setRow(0, item.rowID,
                                   item.assetID, item.assetType,
                                   item.storeID, String.valueOf(item.quantity),
                                   item.totalPrice.toString(), ioffer);
                    return outList;
                }
                // else no data!?
            }
        }

        outList.setRowCount(0);
        return outList;
    }

    /**
     * Accessor for a list of all parameters associated with the rowID. See
     * the ICSOrder.getItemParameters method in the CSCommerceEngine interface.
     *
     * @param rowID the ID to fetch parameters for
     *
     * @return the parameter list for the requested item
     */
     public IList getItemParameters(String rowID)
     {
        // The item accessors and mutators from here to resetItemParameter pass straight through to
        // the order. In particular, a Price set here is not copied into the local CartItem.
        return icsOrder.getItemParameters(rowID);
     }


    /**
     * Accessor for a list of legal values for an item parameter. See the
     * ICSOrder.getItemLegalChoices method in the CSCommerceEngine interface.
     *
     * @param rowID the ID to fetch parameters for
     * @param fieldName the field to fetch possible values for
     *
     * @return the possible values for the requested item
     */
     public IList getItemLegalValues(String rowID, String fieldName)
     {
        return icsOrder.getItemLegalChoices(rowID, fieldName);
     }

    /**
     * Mutator for a list of legal values for an item parameter. See the
     * ICSOrder.setItemLegalChoices method in the CSCommerceEngine interface.
     *
     * @param rowID the ID to set parameters for
     * @param fieldName the field to set possible values for
     * @param valueList legal values of the parameter
     */
     public void setItemLegalValues(String rowID, String fieldName,
                                    IList valueList)
     {
        icsOrder.setItemLegalChoices(rowID, fieldName, valueList);
     }


     /**
      * Gets a value of a parameter associated with the rowID. See the
      * ICSOrder.getItemParameterValue method in the CSCommerceEngine interface.
      *
      * @param rowID the ID to fetch parameters for
      * @param fieldName the field to fetch the value for
      *
      * @return the value of the requested parameter
      */
     public String getItemParameterValue(String rowID, String fieldName)
     {
        return icsOrder.getItemParameterValue(rowID, fieldName);
     }

    /**
     * Accessor for the list of item parameters with accumulated errors. See the
     * ICSOrder.getItemErrors method in the CSCommerceEngine interface.
     *
     * @param rowID the ID to fetch parameters for
     *
     * @return the parameter list with errors for the requested item
     */
     public IList getItemErrors(String rowID)
     {
        return icsOrder.getItemErrors(rowID);
     }

    /**
     * Deletes any (public) errors from the ICSOrder object within the cart.
     *
     * @param rowID the ID to clear parameters for
     */
    public void clearItemErrors(String rowID)
    {
        icsOrder.clearItemErrors(rowID);
    }

    /**
     * Adds errors from an external source to this item parameter list. See the
     * ICSOrder.addItemErrors method in the CSCommerceEngine interface.
     *
     * @param rowID  the ID to add parameters for
     * @param errors the IList containing key/value pairs of errors.
     *
     * @throws  NoSuchFieldException  if an expected field is missing.
     * @throws  AssetException if the errors cannot be added.
     */
    public void addItemErrors(String rowID, IList errors)
        throws AssetException, NoSuchFieldException
    {
        icsOrder.addItemErrors(rowID, errors);
    }

    /**
     * Resets the CS Commerce internal parameters. See the
     * ICSOrder.resetItemParameters method in the CSCommerceEngine interface.
     *
     * @param rowID    the row ID to reset parameters for
     * @param values   the new parameter set
     *
     * @throws  NoSuchFieldException  if an expected field is missing.
     * @throws  AssetException if the parameters cannot be reset.
     */
     public void resetItemParameters(String rowID, IList values)
          throws NoSuchFieldException, AssetException
     {
          icsOrder.resetItemParameters(rowID, values);
     }

     /**
      * Resets a particular internal parameter. See the
      * ICSOrder.resetItemParameter method in the CSCommerceEngine interface.
      *
      * @param rowID    the row ID to reset parameters for
      * @param fieldName   the field to set
      * @param value      the value to set
      *
      * @throws  AssetException if the parameter cannot be reset.
      */
      public void resetItemParameter(String rowID, String fieldName, String value)
           throws AssetException
      {
           icsOrder.resetItemParameter(rowID, fieldName, value);
      }


     /**
     * Resets the quantity of an item. This method may be used to change the
     * quantity of an item to another whole value. The quantity must be an
     * integer value (i.e. no fractional parts); the type is double to allow for
     * non-exact representations of integers.
     *
     * @param rowID       the row ID to reset
     * @param quantity    the number to set as the quantity for the item
     * @param totalPrice  the new price (total over all items in the row) of the
     *                    items
     */
    public void resetQuantity(String rowID, double quantity, BigDecimal totalPrice) throws AssetException
    {
        // Same integrality test as the double addItem: 4.0 passes, 4.5 and -2.0 are refused with
        // an errno.
        long qtyLong = (long)quantity;
        if (quantity - qtyLong != 0 || qtyLong < 0)
        {
            ics.SetErrno(-13156);
            throw new AssetException("non-integral quantity");
        }
        resetQuantity(rowID, qtyLong, totalPrice);
    }

    /**
     * Resets the quantity of an item. This method may be used to change the
     * quantity of an item to another whole value. The total price of the row is
     * supplied to reset the internal value.
     *
     * @param rowID       the row ID to reset
     * @param quantity    the number to set as the quantity for the item
     * @param totalPrice  the new price (total over all items in the row) of the
     *                    items
     */
    public void resetQuantity(String rowID, long quantity, BigDecimal totalPrice)
        throws AssetException
    {
        // The order is updated before the local item, so if either order call throws, the local
        // row keeps its old quantity and price. Stored discount amounts are left as they were.
        icsOrder.resetQuantity(rowID, quantity);
        icsOrder.resetItemParameter(rowID, "Price", totalPrice.toString());

        int nItems = items.size();
        for (int i = 0; i < nItems; i++)
        {
            CartItem item = (CartItem)items.elementAt(i);
            // Only the first local row with this ID is updated. If none matches, only the order
            // has changed.
            if (item.rowID.equals(rowID))
            {
                item.quantity = quantity;
                item.totalPrice = totalPrice;
                break;
            }
        }
    }

    /**
     * Deletes an item from the cart, via the explicit rowID.
     *
     * @param rowID the row ID to delete
     *
     * @throws  AssetException if the supplied rowID cannot be deleted from the order.
     */
    public void deleteItem(String rowID) throws AssetException
    {
        // The local row is removed before the order deletion, so a failure in the order leaves the
        // row gone locally. A row ID with no local item is still passed to the order.
        int nItems = items.size();
        for (int i = 0; i < nItems; i++)
        {
            CartItem item = (CartItem)items.elementAt(i);
            if (item.rowID.equals(rowID))
            {
                items.removeElementAt(i);
                icsOrder.deleteItem(rowID);
                return;
            }
        }
        icsOrder.deleteItem(rowID);
    }

    /**
     * Obtains the item count for all items matching the given assets (or
     * their parents). A null value for the IList asset parameter indicates all
     * items in the cart.
     *
     * @param assets      a resource list of assets (keys can be restricted subsequently)
     * @param storeID     the store ID identifying the store to query, or null for all
     *
     * @return the total quantity of matching items
     *
     * @throws  NoSuchFieldException  if feels one of the legal fields in the
     *                                asset list for application hashing is
     *                                not present. AssetException is thrown if
     *                                other assorted errors occur.
     */
    public int queryItemCount(IList assets, String storeID)
        throws NoSuchFieldException, AssetException
    {
        if (items == null || items.isEmpty())
        {
            return 0;
        }

        // A null asset list yields a null hash, which CheckMembership treats as matching every
        // item, so every item in the store is counted.
        UniqueAssetHash uniqueHash = BuildHashTable(assets);

        int howMany = 0;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            if (CheckMembership(uniqueHash, item.assetType, item.assetID))
            {
                if (storeID == null || storeID.equals(item.storeID))
                {
                  // Quantities of matching rows are summed, so rows of 2 and 3 give 5.
                  howMany = (int)(howMany + item.quantity);
                }
            }
        }
        return howMany;
    }

    /**
     * Basically wraps queryItemCount, except that the total number of items is
     * reported.
     */
    public double queryItemQuantities(IList assets, String storeID)
        throws NoSuchFieldException, AssetException
    {
        // Always a whole number, since it is just the count from queryItemCount.
        return (double)queryItemCount(assets, storeID);
    }

    /**
     * Query the value of the items in the cart which match a given asset
     * and/or asset type and returns the total value of the items.
     *
     * @param assets      a resource list of assets (keys can be restricted subsequently)
     * @param storeID     the store ID identifying the store to query
     *
     * @throws  NoSuchFieldException  if feels one of the legal fields in the
     *                                asset list for application hashing is
     *                                not present. AssetException is thrown if
     *                                other assorted errors occur.
     */
    public BigDecimal queryItemValue(IList assets, String storeID)
        throws NoSuchFieldException, AssetException
    {
        // An empty cart returns zero directly, without currency rounding.
        if (items == null || items.isEmpty())
        {
          return BIGZERO;
        }

        UniqueAssetHash uniqueHash = BuildHashTable(assets);

        BigDecimal howMuch = BIGZERO;
        Enumeration e = items.elements();
        while (e.hasMoreElements())
        {
            CartItem item = (CartItem)e.nextElement();
            // As in queryItemCount, a null list matches every item. Row totals 12.00 and 3.50 give
            // 15.50, rounded for the store.
            if (CheckMembership(uniqueHash, item.assetType, item.assetID))
            {
                if (storeID == null || storeID.equals(item.storeID))
                {
                    howMuch = howMuch.add(item.totalPrice);
                }
            }
        }
        return icsOrder.roundForCurrency(storeID, howMuch);
    }

    /**
     * Checks the cart in ICS-Commerce and obtains the related errors. Item
     * discounts are pushed into the order, the coupon items within the
     * ICS-Commerce order are refreshed, and the cart is considered unmodified
     * afterwards.
     *
     * @param storeID  the ID of a store for which the order should be checked out;
     *                 if null will operate over the whole order.
     *
     * @return the result of the order check
     */
    public boolean checkOrder(String storeID) throws AssetException
    {
        // re-apply discounts to ICS-Commerce
        Enumeration ei = items.elements();
        // One buffer is reused for each item's discount descriptions and reset at the top of each
        // pass.
        StringBuffer sbuf = new StringBuffer();

        while (ei.hasMoreElements())
        {
            CartItem item = (CartItem)ei.nextElement();

            if (storeID != null && !storeID.equals(item.storeID))
            {
                continue;
            }

            sbuf.setLength(0);
            BigDecimal disc = BIGZERO;
            if (item.discounts != null)
            {
                Enumeration e = item.discounts.elements();
                while (e.hasMoreElements())
                {
                    Discount d = (Discount)(e.nextElement());
                    disc = disc.add(d.discountAmount);
                    sbuf.append(d.description).append(" ");
                }
            }

            // Row total minus the sum of its buckets, rounded for the item's store. A 20.00 row
            // with discounts 5.00 and 3.00 gives 12.00, with descriptions joined by spaces and a
            // trailing space.
            BigDecimal adjPrice = icsOrder.roundForCurrency(item.storeID, item.totalPrice.subtract(disc));
            // Discounts larger than the row never push the order's Price below zero.
            if (adjPrice.compareTo(BIGZERO) < 0)
            {
                adjPrice = BIGZERO;
            }

            /*
             * Set "Price" to be the price minus any item discounts. Unless the
             * 'discitem.addDiscountCF' property turns it off, also add CF Fields
             * here (to the ICS-Commerce instance) with the full price, regardless
             * of any item discount, and the discount descriptions.
             */
            icsOrder.resetItemParameter(item.rowID, "Price", adjPrice.toString());
            // CFFULLPRICE and CFDISCDESC are set only once SetDiscountData has run, which happens
            // through setICS.
            if (ADDCFBOOLEAN)
            {
                icsOrder.resetItemParameter(item.rowID, CFFULLPRICE, item.totalPrice.toString());
                icsOrder.resetItemParameter(item.rowID, CFDISCDESC,  sbuf.toString());
            }
        }

        // Coupon rows from earlier checks are deleted before new ones are built from the current
        // cart discounts, so repeated checks do not stack coupons.
        DeleteICSOrderCouponItems(storeID);
        AddICSOrderCouponItems(storeID);

        // modified is cleared before the order's own check runs, so a failed check still leaves it
        // false, and a following commitOrder will not check again unless the cart changes.
        modified = false;
        return icsOrder.checkOrder(storeID);
    }

    /**
     * Checks the cart out. If the cart was modified since the last checkOrder,
     * checkOrder is run first and the commit is abandoned if it fails.
     *
     * @param  storeID  the ID of a store for which the order should be checked out;
     *                  if null will operate over the whole order.
     *
     * @return true if the commitOrder operation succeeded.
     *
     * @throws AssetException
     */
    public boolean commitOrder(String storeID)
        throws AssetException
    {
        // An unmodified cart commits what the last checkOrder pushed, without checking again.
        if (modified)
        {
            // do the implicit checkOrder
            if (!checkOrder(storeID))
            {
                return false;
            }
        }
        return icsOrder.commitOrder(storeID);
    }

    /**
     * Obtains the CS Commerce transaction ID for a store. See the
     * ICSOrder.getTransactionID method in the CSCommerceEngine interface.
     *
     * @param storeID    the store ID
     *
     * @return  the transaction ID
     */
    public String getTransactionID(String storeID)
    {
        return icsOrder.getTransactionID(storeID);
    }

    /**
     * Obtains a list of CS Commerce transaction IDs for the order, if any.  See the
     * ICSOrder.getTransactionIDs method in the CSCommerceEngine interface.
     *
     * @return a list of transaction IDs
     */
    public IList getTransactionIDs()
    {
        return icsOrder.getTransactionIDs();
    }

    /**
     * Clears the items and discounts in the cart and clears the underlying
     * order. See the ICSOrder.clear method in the CSCommerceEngine interface.
     */
    public void clearEntireCart()
    {
        // New containers replace the old ones instead of clearing them, so a cart that shares the
        // old Vector or Hashtable through a shallow copy keeps its contents.
        this.items = new Vector();
        this.discounts = new Hashtable();

        icsOrder.clear();
    }


    // =========================================================================
    // ///////////// PRIVATE METHODS ///////////////////////////////////////////
    // =========================================================================

    /**
     * Merges another cart into our private one. The parameter is left untouched.
     */
    private void mergeCart(Cart otherCart)
        throws AssetException
    {
        // This cart's discounts are dropped first. Each of the other cart's items is then added
        // with merging, using that item's parameters read from the other cart's order.
        clearDiscounts();
        Enumeration e = otherCart.items.elements();

        String junk = null;

        while (e.hasMoreElements())
        {
            CartItem otherItem = (CartItem)e.nextElement();
            try
            {
                junk = addItem(otherItem.assetType, otherItem.assetID, otherItem.storeID,
                               otherItem.quantity,  otherItem.totalPrice,
                               otherCart.getItemParameters(otherItem.rowID), true, null);
            }
            catch (NoSuchFieldException ex)
            {
                // A missing field becomes an AssetException with an errno, and items added before
                // the failure stay in the cart.
                ics.SetErrno(-13050);
                throw new AssetException(ex.getMessage());
            }
        }
    }

    /**
     * Aggregates a set of discounts.
     */
    private BigDecimal AggregateDiscount(Enumeration e, BigDecimal current)
    {
        // Adds to the total passed in, so callers can chain several tables. A start of 1.00 with
        // amounts 2.50 and 0.50 returns 4.00.
        while (e.hasMoreElements())
        {
            Discount disc = (Discount)(e.nextElement());
            current = current.add(disc.discountAmount);
        }
        return current;
    }

    /**
     * Sets an item's discount directly.
     */
    public void setItemDiscount(String rowID, String bucketID, String description, BigDecimal amount)
    {
        // The bucket entry is replaced outright, whatever its size, unlike applyItemDiscount, and
        // its store ID stays null. Only the first row with this ID is changed.
        int i = 0;
        while (i < items.size())
        {
            CartItem x = (CartItem)items.elementAt(i++);
            if (x.rowID.equals(rowID))
            {
                x.discounts.put(bucketID, new Discount(bucketID, null, description, amount));
                return;
            }
        }
    }

    /**
     * Adds an item discount using a particular discount coefficient. Allow
     * supplied (and named) use of fixed and percentage discounts so that this
     * can be hidden by applyItemDiscountFixed and applyItemDiscountPercentage.
     *
     * If null assets is supplied, then apply universally.
     */
    private void applyItemDiscount(int discountType, IList assets, String bucketID, String description,
                                   BigDecimal adjustment, int maxApplicabilityCount)
        throws NoSuchFieldException, AssetException
    {
        // Applying to an empty cart is an error, reported with an errno.
        if (items == null || items.isEmpty())
        {
            ics.SetErrno(-13050);
            throw new AssetException("No items in cart");
        }

        // A null asset list leaves the hash null, so every item qualifies.
        UniqueAssetHash uniqueHash = null;
        if (assets != null)
        {
            uniqueHash = BuildHashTable(assets);
        }

        int applCount = 0;
        Enumeration e = items.elements();
        // A cap of zero or less means no limit. Otherwise the loop stops once applCount reaches
        // the cap. Only items whose discount was added or raised count, so with a cap of 2, items
        // A (new), B (already larger) and C (new) give A and C, and then the loop stops.
        while (e.hasMoreElements() &&
               ((maxApplicabilityCount <= 0) || (applCount < maxApplicabilityCount)))
        {
            CartItem item = (CartItem)e.nextElement();
            if (uniqueHash != null && !CheckMembership(uniqueHash, item.assetType, item.assetID))
            {
                continue; // not a member
            }

            if (item.discounts == null)
            {
                item.discounts = new Hashtable();
            }

            BigDecimal discAmount = BIGZERO;
            switch (discountType)
            {
            case DISCOUNT_TYPE_FIXED:
                discAmount = adjustment;
                break;
            case DISCOUNT_TYPE_PERCENT:
                // Percentage of the row total, rounded for the item's store: 25.00 times 0.20
                // gives 5.0000 before rounding.
                discAmount = icsOrder.roundForCurrency(item.storeID, item.totalPrice.multiply(adjustment));
                break;
            }

            // if discount bigger than price, back down amount to reduce to price!
            if (discAmount.compareTo(item.totalPrice) > 0)
            {
                // A discount never exceeds the row total, so a fixed 30.00 on a 25.00 row is
                // stored as 25.00.
                discAmount = item.totalPrice;
            }

            // Within one bucket, a new amount replaces the old only when it is larger. Smaller or
            // equal offers leave the entry and the count unchanged.
            Discount di = (Discount)(item.discounts.get(bucketID));
            if (di == null)
            {
                item.discounts.put(bucketID, new Discount(bucketID, null, description, discAmount));
                applCount++;
            }
            else if (discAmount.compareTo(di.discountAmount) > 0) // supersede a smaller one
            {
                di.description = description;
                di.discountAmount = discAmount;
                applCount++;
            }
        }

        // Mark the cart modified so the discounts get pushed to the ICSOrder
        // at the next checkOrder.
        if (applCount > 0)
        {
          // Discounts are pushed into the order only by checkOrder, so setting modified makes
          // commitOrder run that check first.
          modified = true;
        }
    }

    /**
     * Cleans up outdated coupon IDs in the ICSOrderObject.
     */
    private void DeleteICSOrderCouponItems(String storeIn)
    {
        // couponIDs maps each coupon row ID in the order to its store. A non-null store limits
        // deletion to that store's coupon rows.
        Enumeration e = couponIDs.keys();
        while (e.hasMoreElements())
        {
            String rowID = (String)(e.nextElement());

            if (storeIn != null && !storeIn.equals((String)couponIDs.get(rowID)))
            {
                continue;
            }

            // attempt to delete the thing...
            try
            {
                // The row ID is dropped from couponIDs only after the order deletes it. A failed
                // delete keeps it, so the next call tries again.
                icsOrder.deleteItem(rowID);
                couponIDs.remove(rowID);
            }
            catch (AssetException ae)
            {
                // ignore this error
            }
        }
    }

    /**
     * Internal method placed at checkOrder time to inject coupon items for the
     * cart-wide discounts into the ICS Commerce transaction.
     */
    private void AddICSOrderCouponItems(String storeIn) throws AssetException
    {
        StringBuffer sbuf1 = new StringBuffer();
        StringBuffer sbuf2 = new StringBuffer();

        // The template is cloned once per call and reused for every store. The four varying fields
        // are overwritten for each store before conversion.
        IOffer coupon = (IOffer)(COUPON_TEMPLATE.clone());

        Enumeration ei = discounts.keys();
        while (ei.hasMoreElements()) // enumerate the stores
        {
            String storeID = (String)(ei.nextElement());

            if (storeIn != null && !storeIn.equals(storeID))
            {
                continue;
            }

            Hashtable storeDiscounts = (Hashtable)(discounts.get(storeID));
            if (storeDiscounts == null)
            {
                continue;
            }

            // One coupon per store combines all of that store's buckets into a single amount, name
            // and unique ID.
            sbuf1.setLength(0);
            sbuf2.setLength(0);

            BigDecimal disc = BIGZERO;
            Enumeration e = storeDiscounts.elements();
            while (e.hasMoreElements())
            {
                Discount d = (Discount)(e.nextElement());
                disc = disc.add(d.discountAmount);
                sbuf1.append(d.description).append(" ");
                // Bucket IDs are concatenated with no separator, and the blank bucket adds
                // nothing. Buckets "A" and "" give the unique ID "A", with enumeration order
                // deciding the sequence.
                sbuf2.append(d.bucketID);
            }

            BigDecimal coupAmt = icsOrder.roundForCurrency(storeID, disc);

            // zero coupon values not sent to ICS-Commerce--this handles that case
            if (coupAmt.compareTo(BIGZERO) <= 0)
            {
                continue;
            }

            // Set some variable fields in this from the template: StoreID,
            // Name, UniqueID, DiscountA
            coupon.set("StoreID", storeID);
            coupon.set("Name", sbuf1.toString());
            coupon.set("UniqueID", sbuf2.toString());
            coupon.set("DiscountA", coupAmt.toString());

            IList params = Util.IOfferToIList(coupon);

            try
            {
                // Item ID is "DISCOUNT_" plus the store, e.g. "DISCOUNT_s1". Quantity is 0 and
                // merging is allowed. The returned row ID is recorded so the next check or
                // clearDiscounts can delete it.
                String rowID = icsOrder.addItem("DISCOUNT_" + storeID, // per-store itemID
                                                storeID, 0L, params, true, null);
                couponIDs.put(rowID, storeID);
            }
            catch (NoSuchFieldException ex)
            {
                ics.SetErrno(-13050);
                throw new AssetException(ex.getMessage());
            }
        }
    }

    // ///////////////////////////////// UNIQUE ASSET LOGIC ///////////////////

    /**
     * Generates a hash of the assets in the list.
     */
    private UniqueAssetHash BuildHashTable(IList assetList) throws NoSuchFieldException
    {
        // null means no filtering, and CheckMembership then accepts every item.
        if (assetList == null)
        {
            return null;
        }

        // read in the asset list names and values, place in hash by asset type for fast filtering
        UniqueAssetHash uah = new UniqueAssetHash();
        // Rows are read from index 1 upward until moveToRow reports no such row. Each row enters
        // its asset type and ID into the hash.
        for (int i = 0; assetList.moveToRow(3, i + 1); i++)
        {
            String assetType = assetList.getValue(ASSETTYPE);
            String assetID   = assetList.getValue(ASSETID);
            uah.enterSingle(assetType, assetID);
        }
        return uah;
    }

    /**
     * Explicitly checks membership for a particular asset. This extends the hash
     * function to also check for existence in the parent hierarchy.
     */
    private boolean CheckMembership(UniqueAssetHash uah, String assetType, String assetID)
        throws AssetException
    {
        // A null hash accepts everything, as for a null asset list.
        if (uah == null)
        {
            return true; // NON-NULL MEANS FILTERING REQUESTED
        }

        if (uah.isMember(assetType, assetID))
        {
            return true; // direct membership!
        }

        // An asset type the manager does not know is an error, even when no filtering on parents
        // would be needed.
        IAssetManager am = atm.locateAssetManager(assetType);
        if (am == null)
        {
            ics.SetErrno(-13053);
            throw new AssetException("No such asset type: " + assetType);
        }

        // Non-groupable types can match only directly.
        if (!(am instanceof IGroupableAssetManager))
        {
            return false; // cannot be a member
        }

        // parent has an IGroupableAssetManager
        IGroupableAssetManager gam = (IGroupableAssetManager)am;
        // The asset's parents are looked up under the manager's parent type. Only these parents
        // are checked against the hash, and the method does not go on to their parents.
        String parentAssetType = gam.getParentType();

        // accessorize
        AssetList al = new AssetList(1);
        al.setRow(0, assetID); // only 1 member

        // examine parents for matches in our hash
        try
        {
            IList parents = gam.getParentIdentifiers(al);
            for (int i = 0; parents.moveToRow(3, i + 1); i++)
            {
                String parentAssetID = parents.getValue(ASSETID);
                if (uah.isMember(parentAssetType, parentAssetID)) // found parent match
                {
                    return true;
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            // A missing field in the parent list becomes an AssetException with an errno.
            ics.SetErrno(-13053);
            throw new AssetException("Illegal field name");
        }

        // nope, not a member
        return false;
    }

    // ///////////////////////////////// PROPERTY LOGIC ////////////////////////

    /**
     * Sets the discount data, from ini files. Discount data determines the
     * fields that are used to communicate item discount information back to
     * the ICS Commerce order. Objects computed here remain static across all
     * Cart invocations.
     *
     * Also sets the following discount-related CF fields if these properties exist.
     *  - discitem.addDiscountCF:
     *     + "0", "off", "no" or "false": do not add
     *     + otherwise: add discounts etc. as CF fields to the ICS-commerce order
     *
     * The names of the CF fields are taken from:
     *  - discitem.CF__FullPrice
     *  - discitem.CF__DiscDesc
     *
     *  May also add fields matched by the list of fields from propCouponFields
     *  to the coupon template.
     */
    private void SetDiscountData(ICS ics) throws AssetException
    {
        // Guards repeat work, since the flag is also checked by setICS.
        if (DISCOUNTDATASET)
        {
            return;
        }

        boolean setDefaults = true;

        // If the property files cannot be loaded, the built-in defaults are used.
        if (ics.LoadProperty(propFiles))
        {
            try
            {
                setDefaults = false;
                String tmp;

                tmp = ics.GetProperty(PROPADDCF);
                // Only the exact lowercase words "0", "off", "no" and "false" turn the CF fields
                // off. "Off" or "NO" leave them on.
                ADDCFBOOLEAN = true;  // on unless explicitly turned off
                if (tmp != null &&
                    ("0".equals(tmp) || "off".equals(tmp) ||
                     "no".equals(tmp) || "false".equals(tmp)))
                {
                    ADDCFBOOLEAN = false;
                }

                CFFULLPRICE = ics.GetProperty(PROPCFFULLPRICE);
                if (CFFULLPRICE == null)
                {
                    CFFULLPRICE = CFFULLPRICEDEFAULT;
                }

                CFDISCDESC = ics.GetProperty(PROPCFDISCDESC);
                if (CFDISCDESC == null)
                {
                    CFDISCDESC = CFDISCDESCDEFAULT;
                }

                // Up to here we have only touched ini properties; from bellow we
                // start exercising ics API, and are sensitive to errors.

                ICSCommerceEngine csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);

                COUPON_TEMPLATE = csce.getFactory().newOffer();
                csce = null;

                String fieldList = ics.GetProperty(PROPCOUPONFIELDS);
                if (fieldList != null)
                {
                    // The field list is split on whitespace, and each name reads its value from
                    // "disc." plus that name.
                    StringTokenizer tokenizer = new StringTokenizer(fieldList);
                    while (tokenizer.hasMoreTokens())
                    {
                        String name = tokenizer.nextToken();
                        String val = ics.GetProperty(PROPCOUPONPREFIX+ name);
                        COUPON_TEMPLATE.set(name, val);
                    }
                }

                // make sure we have enough fields to be "Unique Discount Coupon"
                if (!COUPON_TEMPLATE.isSet("Type") ||
                    !COUPON_TEMPLATE.isSet("DiscountTypeA") ||
                    !COUPON_TEMPLATE.isSet("OfferURL") ||
                    !COUPON_TEMPLATE.isSet("NotAppliedMessage") ||
                    !COUPON_TEMPLATE.isSet("ItemDescriptionModifier"))
                {
                    setDefaults = true;  // if template not well formed, use defaults.
                }
            }
            finally
            {
                // Runs even if the engine calls throw, restoring the previous properties. The
                // exception then propagates with the flag still false, so the next setICS tries
                // again.
                ics.RestoreProperty(true);
            }
        }

        // Defaults: CF fields on under their default names, and a coupon template with the five
        // required fields filled in.
        if (setDefaults)
        {
            ADDCFBOOLEAN = true;
            CFFULLPRICE = CFFULLPRICEDEFAULT;
            CFDISCDESC = CFDISCDESCDEFAULT;
            ICSCommerceEngine csce = CSCommerceEngineFactory.getCSCommerceEngine(ics);

            COUPON_TEMPLATE = csce.getFactory().newOffer();
            csce = null;

            // set the default coupon template
            COUPON_TEMPLATE.set("Type", "coupon");
            COUPON_TEMPLATE.set("DiscountTypeA", "totalcurrency");

            COUPON_TEMPLATE.set("OfferURL", "pagename=index");
            COUPON_TEMPLATE.set("NotAppliedMessage", ",");
            COUPON_TEMPLATE.set("ItemDescriptionModifier", ",");

        }

        // Set only after one of the two paths above has built the coupon template.
        DISCOUNTDATASET = true;
    }

}
