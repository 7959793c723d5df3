/*
 * The dimensions of the assets of one type, kept in the type's <type>_Dim table: one row per
 * asset (cs_ownerid) and dimension asset (cs_assetid).
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.asset.AssetIdImpl;

public class AssetDimensionManager {

    private final ICS ics;
    private final String assetType;

    public AssetDimensionManager(ICS ics, String assetType) {
        this.ics = ics;
        this.assetType = assetType;
    }

    /** The assets of the type that have the dimension. */
    public AssetId[] getAssetsReferringToDimension(AssetId dimension) {
        String table = assetType + "_Dim";
        PreparedStmt stmt = new PreparedStmt("SELECT cs_ownerid FROM " + table + " WHERE cs_assetid=?",
                Collections.singletonList(table));
        stmt.setElement(0, table, "cs_assetid");
        StatementParam param = stmt.newParam();
        param.setLong(0, dimension.getId());
        List<AssetId> ret = new ArrayList<AssetId>();
        IList rows = ics.SQL(stmt, param, true);
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                ret.add(new AssetIdImpl(assetType, Long.parseLong(rows.getValue("cs_ownerid"))));
            } catch (NoSuchFieldException e) {
                ics.LogMsg("AssetDimensionManager: no cs_ownerid in " + table);
            }
        }
        return ret.toArray(new AssetId[ret.size()]);
    }
}
