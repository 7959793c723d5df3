/*
 * Describes a query over a user's past orders. After binding to a context, locale and user, the
 * caller narrows the query through the setQuery methods and then runs it with getSummary or
 * getOrders. Results are read back by order id, and items by order id plus item number. Totals
 * come back as BigDecimal, and errors are kept per order. clear empties the bean so it can be
 * reused.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

/**
 * Cloneable declares no methods, so copies are made through duplicate rather than clone.
 */
public interface ICSStatement extends Cloneable, Serializable
{
        // these are recognized summary fields
        public final static String ORDERID = "orderid";
        /**
         * Besides the identifying keys, FIRSTDATE through TOTALPRICE name date-range, count and
         * price fields of a summary row.
         */
        public final static String ORDERNUM = "ordernum";
        public final static String STOREID = "storeid";
        public final static String ITEMNUM = "itemnum";
        public final static String QUANTITY = "quantity";
        public final static String IOFFER = "ioffer";
        public final static String CURRENCY = "currency";
        public final static String FIRSTDATE = "firstdate";
        public final static String LASTDATE = "lastdate";
        public final static String ITEMCOUNT = "itemcount";
        public final static String ORDERCOUNT = "ordercount";
        public final static String TOTALPRICE = "totalprice";

        // slurp data from the context that this bean is running in
        public void setICS(ICS ics)
                throws Exception;

        public void setLocale(Locale loc);

        public void setCommerceUserIdentifier(String userid);

        // clones itself
        public ICSStatement duplicate();

        /**
         * Empties the statement so it can be reused.
         */
        public void clear();
        /**
         * Each query setter takes an IList and is declared to throw both AssetException and
         * NoSuchFieldException.
         */
        public void setQueryParameters(IList queries)
                throws AssetException, NoSuchFieldException;

        /**
         * Limits the query to the listed order ids.
         */
        public void setQueryOrderIDs(IList orderids)
                throws AssetException, NoSuchFieldException;

        /**
         * Limits the query to the listed item SKUs.
         */
        public void setQueryItemSKUs(IList skus)
                throws AssetException, NoSuchFieldException;

        /**
         * Limits the query to the listed item classes.
         */
        public void setQueryItemClasses(IList item_classes)
                throws AssetException, NoSuchFieldException;

        // the query needs to be set before getSummary is called
        // getSummary returns a list of ilists containing the order ID and summary information
        public IList getSummary(boolean longform)
                throws AssetException;

		// lists the orders matching the query
		public IList getOrders()
				throws AssetException;

        // returns the errors for an individual order
        public IList getErrors(String orderid);

        // returns the number of orders
        public int getOrderCount();

        // returns the item count for the given order
        public int getItemCount(String orderid);

        // order totals
        public BigDecimal getItemTotal(String orderid);
        /**
         * Totals are keyed by order id alone, whereas ICSReceipt also needs an invoice number.
         */
        public BigDecimal getShippingTotal(String orderid);
        public BigDecimal getTaxTotal(String orderid);
        public BigDecimal getFinalTotal(String orderid);

        // this returns parameters from each Order.
        public IList getParameters(String orderid);

        // returns each parameter from order.
        public String getParameterValue(String orderid, String param);

        // returns a list of the items in the order, filtered by the given list
        public IList getAllItems(String orderid, IList which)
                throws NoSuchFieldException;

        /**
         * Unlike getAllItems, this takes no filter and declares no checked exception.
         */
        public IList getAllItemObjects(String orderid);

        // these methods to retrieve parameters work with the ilist returned from the getAllItems question
        public IList getItemParameters(String orderid, String itemnum);

        // these methods to retrieve parameters work with the ilist returned from the getAllItems question
        public IList getItemObject(String orderid, String itemnum);

        // these methods to retrieve parameters work with the ilist returned from the getAllItems question
        public String getItemParameterValue(String orderid, String itemnum, String param);

        // these methods to retrieve parameters work with the ilist returned from the getAllItems question
        // money value is a transaction currency value
        public BigDecimal getMoneyValue(String orderid, String itemnum, String param);

        // round the returned value to the local 'correct' amount
        public BigDecimal roundForCurrency(String currency, BigDecimal value);
}
