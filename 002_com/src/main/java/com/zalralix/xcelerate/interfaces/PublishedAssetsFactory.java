/*
 * Keeps the published assets being collected by the current publish in the request's object pool: make returns the collection there, creating it
 * when there is none, and clear takes it out of the pool so that the next make starts anew.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.PublishedAssets;

/**
 * Makes the request's IPublishedAssets.
 */
public class PublishedAssetsFactory {

    /** Name of the collection in the request's object pool. */
    private static final String OBJNAME = "PublishedAssetsFactory.PublishedAssets";

    private PublishedAssetsFactory() {
    }

    public static IPublishedAssets make(ICS ics) {
        IPublishedAssets rval = (IPublishedAssets) ics.GetObj(OBJNAME);
        if (rval == null) {
            rval = new PublishedAssets();
            ics.SetObj(OBJNAME, rval);
        }
        return rval;
    }

    public static void clear(ICS ics) {
        ics.SetObj(OBJNAME, null);
    }
}
