/*
 * A dimensionable asset's parent in one dimension group, such as the master of a translation in
 * the group of its locale family. Two relationships are equal when their group and parent are.
 */
package com.zalralix.xcelerate.common;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetInstance;

/**
 * The parent of a dimensionable asset in a group.
 */
public class DimParentRelationshipImpl implements DimensionableAssetInstance.DimensionParentRelationship {

    private final String group;
    private final AssetId parent;

    public DimParentRelationshipImpl(String group, AssetId parent) {
        this.group = group;
        this.parent = parent;
    }

    public String getGroup() {
        return group;
    }

    public AssetId getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DimensionableAssetInstance.DimensionParentRelationship))
            return false;
        DimensionableAssetInstance.DimensionParentRelationship r = (DimensionableAssetInstance.DimensionParentRelationship) o;
        return (group == null ? r.getGroup() == null : group.equals(r.getGroup()))
            && (parent == null ? r.getParent() == null : parent.equals(r.getParent()));
    }

    @Override
    public int hashCode() {
        return (group == null ? 0 : group.hashCode()) * 31 + (parent == null ? 0 : parent.hashCode());
    }

    @Override
    public String toString() {
        return group + ":" + parent;
    }
}
