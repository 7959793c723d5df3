/*
 * Asks an ICS element for runtime analytics on one A/B test and returns the object that element
 * leaves behind. The test, conversion and site values go in as string arguments, and the variant
 * names go in as a one-column list registered under a fixed name. The result comes back through
 * the "cacheInfo" object slot, and both the list and the slot are cleared afterwards so nothing is
 * left on the ICS for later code.
 */
package com.ralbevex.abtest.analytics;

import COM.AldeNo.ABTest.ABTestAnalyticsCache;
import COM.AldeNo.ABTest.ABTestAnalyticsInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.listobject.ListObject;

import java.util.List;

public class ABTestAnalyticsCacheImpl implements ABTestAnalyticsCache {
    public final static String VARIANT_LIST_NAME = "variants";
    public final static String VARIANT_COLUMN_NAME = "name";

    @Override
    public ABTestAnalyticsInfo getTestAnalyticsInfo(ICS ics, Long testId, String siteName, List<String> variantNames, Long conversionId) {
        ABTestAnalyticsInfo cacheInfo = null;

        try {
            FTValList ftValList = new FTValList();

            ftValList.setValString("testId", testId.toString());
            ftValList.setValString("conversionId", (conversionId != null) ? conversionId.toString() : "");
            ftValList.setValString("siteName", (siteName != null) ? siteName : "");
            ftValList.setValString("variants", VARIANT_LIST_NAME);
            IList variantList = null;
            // An empty name list registers a null list, so the element sees no variants; a null
            // list throws here, and the call returns null.
            if ( variantNames.size() != 0 ) {
                IListObject listObject = new ListObject();
                listObject.setColumns(VARIANT_COLUMN_NAME);
                for ( String variantName : variantNames ) {
                    listObject.addEmptyRow();
                    listObject.setColumnValue(VARIANT_COLUMN_NAME, variantName);
                }
                variantList = listObject.getList();
            }
            ics.RegisterList(VARIANT_LIST_NAME, variantList);
            // Cleared first so a value left by an earlier call cannot be mistaken for this call's
            // result.
            ics.SetObj("cacheInfo", null);
            // the element stores its result in the "cacheInfo" object
            if ( ics.CallElement("ralbevex/abtest/getABTestRuntimeAnalytics", ftValList) ) {
                Object obj = ics.GetObj("cacheInfo");
                cacheInfo = (ABTestAnalyticsInfo) obj;
            }
        } catch ( Exception e ) {
            // cacheInfo is still null at this point, so any failure, such as a null test id or a
            // result of another type, returns null.
            return cacheInfo;
        } finally {
            ics.SetObj("cacheInfo", null);
            ics.RegisterList(VARIANT_LIST_NAME, null);
        }

        return cacheInfo;
    }

}
