/*
 * Makes the engine connection and the empty property lists of one commerce engine.
 */
package com.zalralix.commerceengine;

public interface IEngineFactory
{
    ICommerceEngine newCommerceEngine();

    IEngineProperties newEngineProperties(int numStores);

    IAddress newAddress();

    IError newError();

    IOffer newOffer();

    IOrder newOrder();

    IOrderItem newOrderItem();

    IPaymentInfo newPaymentInfo();

    IShippingInfo newShippingInfo();

    IPropertyList newTaxInfo();

    IStatus newStatus();

    IUser newUser();

    IPurchaseSummary newPurchaseSummary();

    IPurchaseSummaryQuery newPurchaseSummaryQuery();

    IRange newRange();
}
