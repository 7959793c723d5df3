/*
 * The approval dependencies between assets. A dependency type is kept as an int by the loading
 * tags (-1 none, 0 exists, 1 greater, 2 exact) and as a one-letter code in dependency lists
 * ("N", "E", "G", "V"); depTypeToString turns the first into the second. The approved
 * dependencies are kept in the ApprovedAssetDeps table, one row per approved asset (ownertype,
 * ownerid) and asset it depends on (assettype, assetid).
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;

/**
 * Approval dependencies of assets.
 */
public class ApprovedAssetDependencies extends BaseTable {

    public static final String TABLENAME = "ApprovedAssetDeps";

    public static final int DEP_NONE = -1;
    public static final int DEP_EXISTS = 0;
    public static final int DEP_GREATER = 1;
    public static final int DEP_EXACT = 2;

    public ApprovedAssetDependencies(ICS ics) {
        super(ics, TABLENAME);
    }

    /**
     * Deletes the dependency rows of the given assets of one type, both those the assets own and
     * those that point at them.
     */
    public void noteDeleteAssets(String assetType, Long[] ids) throws AssetException {
        if (ids == null || ids.length == 0)
            return;
        for (Long id : ids)
            runSQL("DELETE FROM " + getTableName() + " WHERE (ownertype=? AND ownerid=?) OR (assettype=? AND assetid=?)",
                    new String[] { "ownertype", "ownerid", "assettype", "assetid" },
                    new Object[] { assetType, id, assetType, id }, false);
        flushTable();
    }

    /**
     * The code of a dependency type: "E" for exists, "G" for greater, "V" for exact (the
     * version) and "N" for none or any other value.
     */
    public static String depTypeToString(int depType) {
        switch (depType) {
        case DEP_EXISTS:
            return "E";
        case DEP_GREATER:
            return "G";
        case DEP_EXACT:
            return "V";
        default:
            return "N";
        }
    }
}
