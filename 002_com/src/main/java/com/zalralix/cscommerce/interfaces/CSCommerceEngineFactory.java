/*
 * Hands out one ICSCommerceEngine per ICS context. getCSCommerceEngine first looks for an engine
 * cached in the context's object store under a fixed key. If none is there, it loads the property
 * files, builds a CSCommerceEngine while those properties are in effect, restores the previous
 * properties and caches the new engine, so later calls in the same context get the same object
 * back.
 */
package com.zalralix.cscommerce.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.cscommerce.cscommerceengine.CSCommerceEngine;

public class CSCommerceEngineFactory
{
        private static final String commerceObjectName = "_COMMERCEENGINE_";
        private static final String txinifile = "transact.ini";
        /**
         * Both names are passed to LoadProperty as one semicolon-separated string.
         */
        private static final String propfiles = "transact.ini;aldeno.ini";

        // Applications call this class to get an ICSCommerceEngine.
        static public ICSCommerceEngine getCSCommerceEngine(ICS ics)
                throws AssetException
        {
                ICSCommerceEngine rval = null;
                Object x = ics.GetObj(commerceObjectName);
                // A missing entry and an entry of some other type are handled the same way: a
                // fresh engine is built and overwrites that key.
                if (x == null || !(x instanceof ICSCommerceEngine)) {
                        // LoadProperty does not throw; it returns false on failure.
                        if (!ics.LoadProperty(propfiles)) {
                                throw new AssetException("Can't load property files: "+propfiles);
                        }
                        try {
                                // If the constructor throws, the finally block still restores the
                                // properties and SetObj is never reached, so nothing is cached and
                                // the next call tries again.
                                rval = new CSCommerceEngine(ics);
                        } finally { // the loaded properties must always be restored
                                ics.RestoreProperty(true);
                        }

                        // cache the commerce engine in the ICS object store
                        ics.SetObj(commerceObjectName,rval);
                }
                else {
                        rval = (ICSCommerceEngine)x;
                }

                return rval;
        }
}
