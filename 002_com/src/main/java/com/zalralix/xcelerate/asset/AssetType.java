/*
 * A row of the AssetType table: one asset type, with the class that implements it ("logic"), its
 * descriptions, whether its assets can be children of other assets, and its descriptor file.
 * Load finds a type by name (or by any column), List lists types by column values, and Save
 * writes the row back.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.util.TableObject;

/**
 * An asset type.
 */
public class AssetType extends TableObject {

    private static final long serialVersionUID = 1L;

    /** The table of asset types. */
    public static final String STORAGE_NAME = "AssetType";

    public static final String ASSETTYPE = "assettype";
    public static final String LOGIC = "logic";
    public static final String PLURAL = "plural";
    public static final String URLDESCRIPTOR = "urldescriptor";
    public static final String CANBECHILD = "canbechild";
    public static final String CANBECHILDTRUE = "T";
    public static final String USEDIMENSION = "usedimension";
    public static final String SEARCHMODE = "searchmode";

    public AssetType() {
        super(STORAGE_NAME);
    }

    /** A new asset type, not saved yet. */
    public static AssetType Create(ICS ics) {
        return new AssetType();
    }

    /** The asset type of the given name, or null. */
    public static AssetType Load(ICS ics, String assetType) {
        return Load(ics, ASSETTYPE, assetType);
    }

    /** The asset type whose column holds the value, or null; errno tells why. */
    public static AssetType Load(ICS ics, String field, String value) {
        if (value == null)
            return null;
        AssetType type = new AssetType();
        int status = type.read(ics, field, value);
        ics.SetErrno(status);
        return status == 0 ? type : null;
    }

    /** The asset types whose columns hold the values of where, sorted by order. */
    public static IList List(ICS ics, FTValList where, String order) {
        return list(ics, STORAGE_NAME, where, order);
    }

    /** The name of the table that holds the assets of this type. */
    public String getStorageName() {
        return Get(ASSETTYPE);
    }

    /** The class that implements this asset type, or null when it cannot be loaded. */
    public Class getAssetClass() {
        String logic = Get(LOGIC);
        if (logic == null)
            return null;
        try {
            return Class.forName(logic);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** True when the type's class implements ISitePlan, so its assets can have site plan nodes. */
    public boolean CanHaveSitePlanNode() {
        Class c = getAssetClass();
        return c != null && com.zalralix.xcelerate.interfaces.ISitePlan.class.isAssignableFrom(c);
    }
}
