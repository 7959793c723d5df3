/*
 * Checks and enters orders, and rebuilds offers from their serialized form.
 */
package com.zalralix.commerceengine;

public interface IOrderService
{
    IStatus checkOrder(IOrder order) throws CommerceEngineException;

    IStatus enterOrder(IOrder order) throws CommerceEngineException;

    IOffer deserializeOffer(String digitalOffer, IStore store) throws CommerceEngineException;
}
