/*
 * Hands out the asset type manager of an ICS; one is made per ICS and kept in its object pool,
 * so the managers it makes are shared for the rest of the request.
 */
package com.zalralix.assetframework.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.common.AssetTypeManager;

public class AssetTypeManagerFactory
{
    private static final String OBJECT_NAME = "com.zalralix.assetframework.AssetTypeManager";

    private AssetTypeManagerFactory()
    {
    }

    public static IAssetTypeManager getATM(ICS ics)
    {
        IAssetTypeManager atm = (IAssetTypeManager) ics.GetObj(OBJECT_NAME);
        if (atm == null)
        {
            atm = new AssetTypeManager(ics);
            ics.SetObj(OBJECT_NAME, atm);
        }
        return atm;
    }
}
