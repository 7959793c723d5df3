/*
 * Describes a read view of completed orders for one user. Once bound with setICS, setLocale and
 * setCommerceUserIdentifier, getReceipt or getReceipts loads orders by id. The other methods then
 * read those orders back as orders holding invoices, and invoices holding items, always addressed
 * in the order orderid, then invoicenum, then itemnum. Errors are kept per order id. Amounts come
 * back as BigDecimal per invoice or per item, and roundForCurrency adjusts them to a currency's
 * precision.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

public interface ICSReceipt extends Cloneable, Serializable
{
        // object constants
        public final static String ORDERID = "orderid";
        /**
         * INVOICENUM and ITEMNUM are the second and third addressing keys after ORDERID; STOREID,
         * QUANTITY and IOFFER have the same strings as the matching ICSOrder constants.
         */
        public final static String INVOICENUM = "invoicenum";
        public final static String ITEMNUM = "itemnum";
        public final static String STOREID = "storeid";
        public final static String QUANTITY = "quantity";
        public final static String IOFFER = "ioffer";

        // slurp data from the context that this bean is running in
        public void setICS(ICS ics)
                throws Exception;

        public void setLocale(Locale loc);
        
        public void setCommerceUserIdentifier(String userid);
        
        // clones itself
        public ICSReceipt duplicate();

        /**
         * Empties the receipt so another set of orders can be loaded into the same bean.
         */
        public void clear();
        
        /**
         * Loads one order and reports success as a boolean; getErrors takes the same order id for
         * that order's errors.
         */
        public boolean getReceipt(String orderid)
                throws AssetException;

        /**
         * Batch form of getReceipt, taking the order ids as an IList.
         */
        public boolean getReceipts(IList orderids)
                throws AssetException, NoSuchFieldException;

        public IList getErrors(String orderid);

        /**
         * Receipts are counted overall, invoices per order, and items per invoice within an order.
         */
        public int getReceiptCount();

        public int getInvoiceCount(String orderid);

        public int getInvoiceItemCount(String orderid, String invoicenum);

        /**
         * Every total is scoped to a single invoice, and there is no order-level total here, so a
         * caller wanting a whole order's amount has to add its invoices together.
         */
        public BigDecimal getItemTotal(String orderid, String invoicenum);
        public BigDecimal getShippingTotal(String orderid, String invoicenum);
        public BigDecimal getTaxTotal(String orderid, String invoicenum);
        public BigDecimal getFinalTotal(String orderid, String invoicenum);

        /**
         * Parameters at the invoice level; getItemParameters below gives them for a single item.
         */
        public IList getParameters(String orderid, String invoicenum);

        public String getParameterValue(String orderid, String invoicenum,
                String param);

        // get a list of all ILists for each item in the invoice
        // specify a list of fields in (parameter name, IList) pairs to
        // use as a filter.
        public IList getAllItems(String orderid, String invoicenum, IList which)
                throws NoSuchFieldException;

        // get a list of the item objects within a given invoice
        public IList getAllItemObjects(String orderid, String invoicenum)
                throws NoSuchFieldException;

        /**
         * Item-level lookups need all three keys: order id, invoice number and item number.
         */
        public IList getItemParameters(String orderid, String invoicenum,
                String itemnum);

        public IList getItemObject(String orderid, String invoicenum,
                String itemnum);

        public String getItemParameterValue(String orderid, String invoicenum,
                String itemnum, String param);

        // money value is a transaction currency value
        public BigDecimal getMoneyValue(String orderid, String invoicenum,
                String itemnum, String param);

        // round the returned value to the local 'correct' amount
        public BigDecimal roundForCurrency(String currency, BigDecimal value);
}
