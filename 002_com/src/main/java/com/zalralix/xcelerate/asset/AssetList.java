/*
 * The assets some assets depend on, as collected for publishing: a list of DependentAsset that
 * holds each asset (type and id) once, keeping the kind of dependency it was first added with.
 */
package com.zalralix.xcelerate.asset;

import java.util.ArrayList;

import COM.AldeNo.Interfaces.ICS;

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
}
