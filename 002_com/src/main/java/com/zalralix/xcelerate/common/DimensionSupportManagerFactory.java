/*
 * Hands out the managers of dimensions and dimensionable assets for one ICS. One factory is made
 * per ICS and kept in its object pool; the managers it makes work through that ICS.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionManagerImpl;
import com.ralbevex.mda.DimensionableAssetManager;
import com.ralbevex.mda.DimensionableAssetManagerImpl;

public class DimensionSupportManagerFactory {

    private static final String OBJECT_NAME = "com.zalralix.xcelerate.common.DimensionSupportManagerFactory";

    private final ICS ics;

    private DimensionSupportManagerFactory(ICS ics) {
        this.ics = ics;
    }

    public static DimensionSupportManagerFactory getInstance(ICS ics) {
        DimensionSupportManagerFactory dsmf = (DimensionSupportManagerFactory) ics.GetObj(OBJECT_NAME);
        if (dsmf == null) {
            dsmf = new DimensionSupportManagerFactory(ics);
            ics.SetObj(OBJECT_NAME, dsmf);
        }
        return dsmf;
    }

    public DimensionManager getDimensionManager() {
        return new DimensionManagerImpl(ics);
    }

    public DimensionableAssetManager getDimensionableAssetManager() {
        return new DimensionableAssetManagerImpl(ics);
    }

    /** The dimension parents of the assets of the type. */
    public DimGroupManager getDimGroupManager(String assetType) {
        return new DimGroupManager(ics, assetType);
    }

    /** The dimensions of the assets of the type. */
    public AssetDimensionManager getAssetDimensionManager(String assetType) {
        return new AssetDimensionManager(ics, assetType);
    }

    /** The dimensions that the dimension sets of the type enable. */
    public DimSetEnabledDimensionManager getDimSetEnabledDimensionManager(String dimSetType) {
        return new DimSetEnabledDimensionManager(ics, dimSetType);
    }
}
