/*
 * Hands out new, empty asset sets of the class mwb.assetsetclass names (by default the gator asset
 * set), made for the ICS.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

public class AssetSetFactory
{
    private static final String DEFAULT_CLASS = "com.zalralix.gator.assetset.AssetSet";

    private AssetSetFactory()
    {
    }

    public static IAssetSet makeAssetSet(ICS ics) throws AssetException
    {
        String name = GatorClassFactory.className(ics, "mwb.assetsetclass", DEFAULT_CLASS);
        return (IAssetSet) GatorClassFactory.make(name, new Class[] {ICS.class}, new Object[] {ics});
    }
}
