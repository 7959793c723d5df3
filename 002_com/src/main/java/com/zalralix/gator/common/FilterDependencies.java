/*
 * Collects the assets a filter depends on into an AssetList, each as an "exists" dependency.
 */
package com.zalralix.gator.common;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

public class FilterDependencies implements IFilterDependencies
{
    private final ICS ics;
    private final AssetList assets;

    public FilterDependencies(ICS ics, AssetList assets)
    {
        this.ics = ics;
        this.assets = assets;
    }

    /**
     * Parses assetID as a long before adding, so a null or non-numeric id throws
     * NumberFormatException and nothing is added.
     */
    public void addExistsToDeps(String assetType, String assetID)
    {
        // The dependency goes into the list passed to the constructor, marked as an exists
        // dependency through ApprovedAssetDependencies' string form of DEP_EXISTS.
        assets.add(ics, assetType, Long.parseLong(assetID),
                ApprovedAssetDependencies.depTypeToString(ApprovedAssetDependencies.DEP_EXISTS));
    }
}
