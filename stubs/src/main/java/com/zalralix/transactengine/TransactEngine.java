/*
 * Stand-in for the outside commerce engine (the transact server), which is not rebuilt here: a
 * connection that knows the stores of its engine properties and offers the order service, which
 * works an order out from its items. Checking an order sums each item's offer Price times its
 * Quantity (subTotal), adds the store's shippingPerItem per unit (shippingInfo.shippingCost) and
 * its taxRate on the subtotal (tax.taxAmount) into totalSalesAmount; an item without a price or
 * quantity fails the check with its error. Entering a checked order gives it an orderID; no
 * payment is taken, so the order stays paymentStatus "unpaid". Orders are kept in memory only.
 */
package com.zalralix.transactengine;

import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IOffer;
import com.zalralix.commerceengine.IOrder;
import com.zalralix.commerceengine.IOrderService;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;

import java.math.BigDecimal;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

public class TransactEngine implements ICommerceEngine, IOrderService
{
    /** Error code of an item that cannot be priced. */
    static final String BAD_ITEM = "10010";

    private static final AtomicLong orders = new AtomicLong();

    private IEngineProperties properties;

    public void connect(IEngineProperties properties) throws CommerceEngineException
    {
        this.properties = properties;
    }

    public IEngineProperties getEngineProperties()
    {
        return properties;
    }

    public Object getService(String name) throws CommerceEngineException
    {
        if ("order_service".equals(name))
            return this;
        throw new CommerceEngineException("No service " + name, 10001);
    }

    public IStore newStore(String storeID) throws CommerceEngineException
    {
        Vector stores = properties == null ? null : properties.getVector("storeList");
        for (int i = 0; stores != null && i < stores.size(); i++)
        {
            IStore store = (IStore) stores.elementAt(i);
            if (store.get("storeID").equals(storeID))
                return (IStore) store.clone();
        }
        throw new CommerceEngineException("No store " + storeID, 10002);
    }

    public IStatus checkOrder(IOrder order) throws CommerceEngineException
    {
        IStatus status = new TransactEngineFactory.Status();
        IPropertyList store = order.getPropertyList("store");
        BigDecimal subTotal = BigDecimal.ZERO;
        BigDecimal units = BigDecimal.ZERO;
        Vector items = order.getVector("items");
        for (int i = 0; items != null && i < items.size(); i++)
        {
            IOffer offer = (IOffer) ((IPropertyList) items.elementAt(i)).getPropertyList("offer");
            try
            {
                BigDecimal quantity = new BigDecimal(offer.get("Quantity"));
                subTotal = subTotal.add(new BigDecimal(offer.get("Price")).multiply(quantity));
                units = units.add(quantity);
            }
            catch (RuntimeException e)
            {
                status.setErrorStatus(BAD_ITEM, "items." + i + ".offer.Price",
                        "Item " + offer.get("UniqueID") + " has no price or quantity");
            }
        }
        BigDecimal shipping = units.multiply(number(store, "shippingPerItem"));
        BigDecimal tax = subTotal.multiply(number(store, "taxRate"));
        order.set("subTotal", subTotal.toPlainString());
        order.set("shippingInfo.shippingCost", shipping.toPlainString());
        order.set("tax.taxAmount", tax.toPlainString());
        order.set("totalSalesAmount", subTotal.add(shipping).add(tax).toPlainString());
        return status;
    }

    public IStatus enterOrder(IOrder order) throws CommerceEngineException
    {
        IStatus status = checkOrder(order);
        if (status.getInt("statusCode") == 0)
        {
            order.set("orderID", "TX" + orders.incrementAndGet());
            order.set("paymentStatus", "unpaid");
        }
        return status;
    }

    public IOffer deserializeOffer(String digitalOffer, IStore store) throws CommerceEngineException
    {
        throw new CommerceEngineException("Signed offers are not read by this engine", 10003);
    }

    private static BigDecimal number(IPropertyList store, String name)
    {
        String value = store == null ? null : store.get(name);
        return value == null || value.length() == 0 ? BigDecimal.ZERO : new BigDecimal(value);
    }
}
