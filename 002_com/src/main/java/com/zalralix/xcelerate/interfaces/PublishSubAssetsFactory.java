/*
 * Keeps the sub-assets being collected for a published asset in the request's object pool: make returns the collection there, creating it
 * when there is none, and clear takes it out of the pool so that the next make starts anew.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.PublishSubAssets;

/**
 * Makes the request's IPublishSubAssets.
 */
public class PublishSubAssetsFactory {

    /** Name of the collection in the request's object pool. */
    private static final String OBJNAME = "PublishSubAssetsFactory.PublishSubAssets";

    private PublishSubAssetsFactory() {
    }

    public static IPublishSubAssets make(ICS ics) {
        IPublishSubAssets rval = (IPublishSubAssets) ics.GetObj(OBJNAME);
        if (rval == null) {
            rval = new PublishSubAssets();
            ics.SetObj(OBJNAME, rval);
        }
        return rval;
    }

    public static void clear(ICS ics) {
        ics.SetObj(OBJNAME, null);
    }
}
