/*
 * Returns the single CommerceDataManager cached on the ICS context, creating and storing it on
 * first use.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.commercedatamanager.CommerceDataManager;

public class CommerceDataManagerFactory {

    private static final String CDM_NAME = "_COMMERCEDATAMANAGER_";

    private CommerceDataManagerFactory() {
    }

    public static ICommerceDataManager getCDM(ICS ics) throws AssetException {

        Object x = ics.GetObj(CDM_NAME);
        // If the key is empty, or holds an object of another type, a new manager is created and
        // replaces it.
        if (null == x || !(x instanceof ICommerceDataManager)) {
            CommerceDataManager cdm = new CommerceDataManager(ics);
            ics.SetObj(CDM_NAME, cdm);
            x = cdm;
        }
        return (ICommerceDataManager) x;
    }
}
