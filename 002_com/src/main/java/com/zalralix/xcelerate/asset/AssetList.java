/*
 * The assets some assets depend on, as collected for publishing: a list of DependentAsset that
 * holds each asset (type and id) once, keeping the kind of dependency it was first added with.
 */
package com.zalralix.xcelerate.asset;

import java.util.ArrayList;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

/**
 * A list of dependent assets.
 */
public class AssetList extends ArrayList<DependentAsset> {

    private static final long serialVersionUID = 1L;

    public AssetList(ICS ics) {
        super();
    }

    /** Adds the asset unless the list holds it already; returns whether it was added. */
    @Override
    public boolean add(DependentAsset asset) {
        if (asset == null || contains(asset))
            return false;
        return super.add(asset);
    }

    /** Adds a dependency on the asset of the given type and id. */
    public boolean add(ICS ics, String type, long id, String depType) {
        return add(new DependentAsset(type, Long.valueOf(id), depType));
    }

    /**
     * Adds a dependency on the asset of every row of the list: a row names its asset by oid and
     * otype (as tree node lists do) or by id, in which case it is of the given asset type.
     */
    public void add(ICS ics, IList rows, String depType, AssetType assetType) {
        if (rows == null || !rows.hasData())
            return;
        for (int i = 1; rows.moveToRow(IList.gotorow, i); i++) {
            String id = value(rows, "oid");
            String type = value(rows, "otype");
            if (id == null)
                id = value(rows, "id");
            if (id != null)
                add(ics, type == null ? assetType.getStorageName() : type, Long.parseLong(id), depType);
        }
    }

    private static String value(IList rows, String column) {
        try {
            return rows.getValue(column);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
