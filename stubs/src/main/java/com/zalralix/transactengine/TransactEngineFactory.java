/*
 * Stand-in for the outside commerce engine (the transact server the content server's commerce
 * layer connects to), which is not rebuilt here: the factory of its connection and its property
 * lists, found by com.zalralix.commerceengine.FactoryManager as a service provider. The property
 * lists are the schema-less in-memory PropertyList; the engine properties hold numStores stores,
 * each with the settings the stand-in reads (storeID, currencyCode, taxRate, shippingPerItem),
 * which the configuration's tx.store_<i>.* values replace.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.IAddress;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IError;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderItem;
import com.zalralix.commerceengine.IPaymentInfo;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.IShippingInfo;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.PropertyList;

import java.util.Vector;

public class TransactEngineFactory implements IEngineFactory
{
    static class Properties extends PropertyList implements IEngineProperties
    {
        public boolean isRequiredProperty(String name)
        {
            return false;
        }
    }

    static class Store extends PropertyList implements IStore {}
    static class Address extends PropertyList implements IAddress {}
    static class Error extends PropertyList implements IError {}
    static class Offer extends PropertyList implements IOffer {}
    static class Order extends PropertyList implements IOrder {}
    static class OrderItem extends PropertyList implements IOrderItem {}
    static class PaymentInfo extends PropertyList implements IPaymentInfo {}
    static class ShippingInfo extends PropertyList implements IShippingInfo {}
    static class User extends PropertyList implements IUser {}
    static class PurchaseSummary extends PropertyList implements IPurchaseSummary {}
    static class PurchaseSummaryQuery extends PropertyList implements IPurchaseSummaryQuery {}
    static class Range extends PropertyList implements IRange {}

    /** statusCode 0 until an error is set; the errors are a vector of IError. */
    static class Status extends PropertyList implements IStatus
    {
        Status()
        {
            set("statusCode", 0);
            setVector("errors", new Vector());
        }

        public void initFromPropertyList(IStatus other)
        {
            initFromPropertyList(other, true);
        }

        public void setErrorStatus(String errorCode, String field, String description)
        {
            set("statusCode", Integer.parseInt(errorCode));
            Error e = new Error();
            e.set("errorCode", errorCode);
            e.set("attributeName", field);
            e.set("message", description);
            getVector("errors").addElement(e);
        }
    }

    public ICommerceEngine newCommerceEngine()
    {
        return new TransactEngine();
    }

    public IEngineProperties newEngineProperties(int numStores)
    {
        Properties p = new Properties();
        Vector stores = new Vector();
        for (int i = 0; i < numStores; i++)
        {
            Store s = new Store();
            s.set("storeID", String.valueOf(i));
            s.set("currencyCode", "USD");
            s.set("taxRate", "0");
            s.set("shippingPerItem", "0");
            stores.addElement(s);
        }
        p.setVector("storeList", stores);
        return p;
    }

    public IAddress newAddress() { return new Address(); }
    public IError newError() { return new Error(); }
    public IOffer newOffer() { return new Offer(); }
    public IOrder newOrder() { return new Order(); }
    public IOrderItem newOrderItem() { return new OrderItem(); }
    public IPaymentInfo newPaymentInfo() { return new PaymentInfo(); }
    public IShippingInfo newShippingInfo() { return new ShippingInfo(); }
    public IPropertyList newTaxInfo() { return new PropertyList(); }
    public IStatus newStatus() { return new Status(); }
    public IUser newUser() { return new User(); }
    public IPurchaseSummary newPurchaseSummary() { return new PurchaseSummary(); }
    public IPurchaseSummaryQuery newPurchaseSummaryQuery() { return new PurchaseSummaryQuery(); }
    public IRange newRange() { return new Range(); }
}
