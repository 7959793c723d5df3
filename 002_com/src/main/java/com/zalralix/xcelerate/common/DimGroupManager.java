/*
 * The dimension parents of the assets of one type, kept in the type's <type>_DimP table: one row
 * per asset (cs_ownerid), parent asset (cs_assetid, cs_assettype) and group (cs_group).
 */
package com.zalralix.xcelerate.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * Finds the dimension parents of one asset of the type it was made for. getDimGroupValues looks up
 * the rows whose owner is the asset, with the id passed as a statement parameter, and turns each
 * row into a relationship of its group and its parent asset (type and id). It returns them wrapped
 * in a DimGroupValues.
 */
public class DimGroupManager {

    private final ICS ics;
    private final String assetType;

    public DimGroupManager(ICS ics, String assetType) {
        this.ics = ics;
        this.assetType = assetType;
    }

    /** The dimension parents of the asset. */
    public DimGroupValues getDimGroupValues(long assetId) {
        // A type "Article" gives the table "Article_DimP".
        String table = assetType + "_DimP";
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + table + " WHERE cs_ownerid=?",
                Collections.singletonList(table));
        stmt.setElement(0, table, "cs_ownerid");
        StatementParam param = stmt.newParam();
        param.setLong(0, assetId);
        List<DimensionableAssetInstance.DimensionParentRelationship> parents = new ArrayList<DimensionableAssetInstance.DimensionParentRelationship>();
        IList rows = ics.SQL(stmt, param, true);
        // Rows are numbered from 1. The loop ends at the first row moveTo cannot reach, and a null
        // result gives no parents.
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                parents.add(new DimParentRelationshipImpl(rows.getValue("cs_group"), new AssetIdImpl(
                        rows.getValue("cs_assettype"), Long.parseLong(rows.getValue("cs_assetid")))));
            } catch (NoSuchFieldException e) {
                // A row lacking one of the columns is logged and left out, while the rows after it
                // are still read.
                ics.LogMsg("DimGroupManager: bad row in " + table);
            }
        }
        return new DimGroupValues(parents);
    }

    /** The dimension parents of one asset. */
    public static class DimGroupValues {

        private final Collection<DimensionableAssetInstance.DimensionParentRelationship> parents;

        DimGroupValues(Collection<DimensionableAssetInstance.DimensionParentRelationship> parents) {
            // The collection is kept as given, not copied, so a change to it shows through
            // getDimParents.
            this.parents = parents;
        }

        public Collection<DimensionableAssetInstance.DimensionParentRelationship> getDimParents() {
            return parents;
        }
    }
}
