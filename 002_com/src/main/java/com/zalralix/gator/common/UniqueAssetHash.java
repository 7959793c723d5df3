/*
 * A set of assets, each named by its asset type and id; entering the same asset twice keeps one
 * entry.
 */
package com.zalralix.gator.common;

import java.util.HashSet;
import java.util.Set;

public class UniqueAssetHash
{
    private final Set<String> assets = new HashSet<String>();

    public UniqueAssetHash()
    {
    }

    public void enterSingle(String assetType, String assetID)
    {
        assets.add(key(assetType, assetID));
    }

    public boolean isMember(String assetType, String assetID)
    {
        return assets.contains(key(assetType, assetID));
    }

    private static String key(String assetType, String assetID)
    {
        return assetType + ":" + assetID;
    }
}
