/*
 * Describes the engine that CSCommerceEngineFactory caches per context. Callers take an
 * ICommerceEngine handle from getHandle and give it back through releaseHandle, so the two calls
 * come in pairs. Store objects, the list of store ids and each store's currency code are fetched
 * directly by store id. Any failure in getting a handle or looking up a store surfaces as
 * AssetException.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IStore;

public interface ICSCommerceEngine
{
        // returns the factory method object
        public IEngineFactory getFactory();

        // obtains an initialized commerce engine handle
        public ICommerceEngine getHandle()
                throws AssetException;
                
        // releases a handle obtained from getHandle
        public void releaseHandle(ICommerceEngine handle);
        
        // GetCurrencyCode returns the currency code for
        //  the given store id 
        public String getCurrencyCode(String storeid)
                throws AssetException;
        
        // retrieve the store object identified by the argument storeid
        public IStore getStore(String storeid)
                throws AssetException;

        // return a list of all the current store IDs
        public IList getStoreList()
            throws AssetException;

}
