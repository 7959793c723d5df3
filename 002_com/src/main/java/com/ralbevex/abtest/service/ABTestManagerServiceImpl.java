/*
 * Chooses the A/B test manager on each call from the "abtest.analytics.provider" setting: "GA"
 * gives the GA manager, while "EID" or a null value gives the base manager.
 */
package com.ralbevex.abtest.service;

import COM.AldeNo.ABTest.ABTestManager;
import COM.AldeNo.ABTest.ABTestManagerService;
import COM.AldeNo.Properties.KeyValueStoreProvider;

public class ABTestManagerServiceImpl implements ABTestManagerService{
    private ABTestManager _abTestManager = new ABTestManagerImpl();
    private String abBackEnd="GA";
    
    public ABTestManager getActiveABTestManager() {
     
    	// If the store is not ready, the last value read is reused, starting from "GA"; an
    	// unrecognised value keeps the previously chosen manager.
    	if(KeyValueStoreProvider.isStoreReady()) {
    		Object provider = KeyValueStoreProvider.getStore().getValue("abtest.analytics.provider");
    		abBackEnd = provider == null ? null : provider.toString();
    	}

        if (abBackEnd == null)
        	_abTestManager = new ABTestManagerImpl();
        else if(abBackEnd.equals("EID"))
        	_abTestManager = new ABTestManagerImpl();
        else if(abBackEnd.equals("GA"))
        	_abTestManager = new GAABTestManagerImpl();

        return _abTestManager;
    }
 
}
