/*
 * Defines a shopping-cart order bound to an ICS context, a locale and a commerce user id. Items,
 * parameters, legal values and errors are all kept per store id, and items are further addressed
 * by item id. Each store's part can be checked and committed against the commerce engine, which
 * yields per-store transaction ids. The order is Serializable and can also be flattened with
 * toString and rebuilt with fromString, so it can travel between requests. Money totals are
 * computed for a named currency and returned as BigDecimal.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Cloneable declares no methods, so clone is not reachable through this type; copies are taken
 * with duplicate instead.
 */
public interface ICSOrder extends Cloneable, Serializable
{
        // constant Strings for field names
        public static final String ROWID = "rowid";
        /**
         * ITEMID is the key the item-level accessors take, and QUANTITY and IOFFER share their
         * names with addItem's quantity and ioffer arguments.
         */
        public static final String ITEMID = "itemid";
        public static final String STOREID = "storeid";
        public static final String QUANTITY = "quantity";
        public static final String IOFFER = "ioffer";

        // slurp data from the context that this bean is running in
        public void setICS(ICS ics)
                throws AssetException;

        /**
         * Returns the context handed to setICS.
         */
        public ICS getICS();
        
        /**
         * The locale is set and read on its own, separately from setICS.
         */
        public void setLocale(Locale loc);

        public Locale getLocale();

        // sets the user identifier
        public void setCommerceUserIdentifier(String userid);

        // returns the user identifier
        public String getCommerceUserIdentifier();

        // clones itself
        public ICSOrder duplicate();

        // converts an ICSOrder to an opaque string to be stored in a CGI
        // argument.
        public String toString();

        // revive a CSOrder object from a String
        public void fromString(String string)
                throws Exception;

        // layers the given order's parameters and items onto this order
        public void merge(ICSOrder newOrder)
                throws AssetException;

        // returns the order's total value
        public BigDecimal getPreliminaryTotal(String currency);

        // returns the monetary sum of all of the items in the order globally
        public BigDecimal getItemTotal(String currency);

        // shipping, tax and final totals of the order
        public BigDecimal getShippingTotal(String currency);
        /**
         * Like shipping, tax and the final total each take a currency code and return a
         * BigDecimal, which keeps decimal amounts exact instead of binary floating point.
         */
        public BigDecimal getTaxTotal(String currency);
        public BigDecimal getFinalTotal(String currency);

        // sets the parameters with the passed-in IList parameters
        public void setParameters(String store, IList parameters)
                throws AssetException, NoSuchFieldException;

        // given a store id a strings name & value sets the order parameter
        public void setParameterValue(String storeid, String name, String value)
                throws AssetException;

        // gets back an Ilist of the store id's associated with the order
        public IList getStores();

        // get value field names
        // returns an array of the parameter names whose values can be
        // enumerated.
        public String [] getLegalValueFields();

        /**
         * Gives the allowed choices for one store parameter, one of those named by
         * getLegalValueFields; setLegalValues below replaces that list.
         */
        public IList getLegalValues(String store, String paramName)
                throws AssetException;

        // sets the legal value choices for the parameter name
        public void setLegalValues(String store, String paramName, IList values);

        // Get the parameters applicable to the given store id
        public IList getParameters(String store);

        // retrieve a particular parameter value within a parameter list
        public String getParameterValue(String store, String name);

        // get the errors associated with the given store id
        public IList getErrors(String storeid);

        // Clear out the errors associated with this store
        public void clearErrors(String storeid);

        // add IList as errors to the given store lists.
        public void addErrors(String storeid, IList errors);

        // return the number of items in this cart
        public int getItemCount();

        // add an item to the order with the given quantity and optional
        // parameters list.
        public String addItem(String store, String system, long quantity, IList params, boolean replace, String ioffer)
                throws NoSuchFieldException, AssetException;
        
        /**
         * Like addItem, this takes a store, a system and a replace flag and returns a String, but
         * it has a campaign argument in place of quantity, params and ioffer.
         */
        public String addOffer(String store, String system, boolean replace,
                String campaign)
                throws AssetException;

        /**
         * Takes the same arguments and throws the same exception as addOffer.
         */
        public String addCoupon(String store, String system, boolean replace, 
                String campaign)
                throws AssetException;
                
        // these return ILists of VALUE_ROW type ILists.
        public IList getAllItems(String store, IList which)
                throws NoSuchFieldException;

        /**
         * Unlike getAllItems, this takes no filter list and returns every item object for the
         * store.
         */
        public IList getAllItemObjects(String store)
                throws NoSuchFieldException;
        // -- item level accessors

        // return the parameters for the store/item.
        public IList getItemParameters(String itemid);

        /**
         * Per-item counterpart of getAllItemObjects, looked up by item id alone with no store
         * argument.
         */
        public IList getItemObject(String itemid);

        // lookup the set of legal values for a given parameter.
        public IList getItemLegalChoices(String itemid, String param);

        // sets the legal values.
        public void setItemLegalChoices(String itemid, String param, IList list);


        // return a particular parameter
        public String getItemParameterValue(String itemid, String name);

        // return a list of errors from the item
        public IList getItemErrors(String store);

        // clear the item errors
        public void clearItemErrors(String store);

        // set the list of items as errors in the given item
        public void addItemErrors(String store, IList errors)
                throws NoSuchFieldException, AssetException;

        // resets the item's parameters
        public void resetItemParameters(String itemid, IList paramlist)
                throws NoSuchFieldException, AssetException;

        // resets one item's parameter
        public void resetItemParameter(String itemid, String paramName,
                String paramValue)
                throws AssetException;

        // resets one item's quantity
        public void resetQuantity(String itemid, long quantity)
                throws AssetException;

        // delete the item based on the given itemid
        public void deleteItem(String itemid)
                throws AssetException;

        // checks this order for the given store with the Commerce Engine
        public boolean checkOrder(String store)
                throws AssetException;

        // commits the order for the given store to the Commerce Engine
        public boolean commitOrder(String store)
                throws AssetException;

        /**
         * Returns the transaction id for one store; getTransactionIDs returns all of them as a
         * single IList.
         */
        public String getTransactionID(String store);

        public IList getTransactionIDs();
        
        // clears the order out completely
        public void clear();

        // returns a money value of the order
        public BigDecimal getOrderMoneyValue(String store, String which);

        /**
         * Rounds an amount to the named currency's precision; the receipt and statement interfaces
         * declare the same method.
         */
        public BigDecimal roundForCurrency(String currency, BigDecimal amt);
}
