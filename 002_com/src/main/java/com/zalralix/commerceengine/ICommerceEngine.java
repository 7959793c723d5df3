/*
 * A connection to a commerce engine: it is connected with engine properties and hands out its
 * services by name ("order_service", "user_service", "mac_service", "purchase_service") and its
 * stores by id.
 */
package com.zalralix.commerceengine;

public interface ICommerceEngine
{
    void connect(IEngineProperties properties) throws CommerceEngineException;

    IEngineProperties getEngineProperties();

    Object getService(String name) throws CommerceEngineException;

    IStore newStore(String storeID) throws CommerceEngineException;
}
