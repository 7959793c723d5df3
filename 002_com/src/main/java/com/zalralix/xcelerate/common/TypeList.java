/*
 * A list of asset type names. setAll makes it stand for every type, which getAllAssetTypes gives
 * as null; adding a type to such a list makes it a plain list again.
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.List;

import com.zalralix.xcelerate.interfaces.ITypeList;

/**
 * Implementation of ITypeList.
 */
public class TypeList implements ITypeList {

    private List<String> types = new ArrayList<String>();

    /** Makes the list stand for all asset types. */
    public void setAll() {
        types = null;
    }

    public void addAssetType(String assetType) {
        if (types == null)
            types = new ArrayList<String>();
        if (!types.contains(assetType))
            types.add(assetType);
    }

    public String[] getAllAssetTypes() {
        return types == null ? null : types.toArray(new String[types.size()]);
    }
}
