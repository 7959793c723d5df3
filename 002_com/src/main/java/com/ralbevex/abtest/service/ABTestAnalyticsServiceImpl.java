/*
 * Keeps one analytics cache for the whole class, created when the class loads, so every call to
 * getActiveABTestAnalyticsCache returns the same object.
 */
package com.ralbevex.abtest.service;

import COM.AldeNo.ABTest.ABTestAnalyticsCache;
import COM.AldeNo.ABTest.ABTestAnalyticsService;

import com.ralbevex.abtest.analytics.ABTestAnalyticsCacheImpl;

/**Class that implements the ABTestAnalyticsService.
 * 
 */
public class ABTestAnalyticsServiceImpl implements ABTestAnalyticsService {

	/** The implicit analytics cache. */
	protected static ABTestAnalyticsCache _abAnalyticsCache = null;
    static {
        // Runs once per class loader; because the field is protected and static, subclasses share
        // this same cache reference.
        _abAnalyticsCache = new ABTestAnalyticsCacheImpl();
    }
   
    /**
     * Returns the implicit ABTestAnalyticsCache.
     * @return The implicit ABTestAnalyticsCache instance.
     */
    @Override
    public ABTestAnalyticsCache getActiveABTestAnalyticsCache() {
    	return _abAnalyticsCache;
    }

}
