/*
 * DimensionableAssetManager over the assets themselves and their dimension-parent table. An asset
 * is loaded through the asset type's own logic and read or changed through its
 * DimensionableAssetInstance side (dimensions, dimension parents). Relatives are the variants
 * that share a dimension parent with the asset: the parent itself and every asset of the same
 * type that names that parent, found in the type's parent table <type>_DimP (cs_ownerid: the
 * asset, cs_assetid / cs_assettype: its parent, cs_group: the dimension group); an asset with no
 * parent is itself the parent of its variants. The asset is not one of its own relatives, but
 * with a dimension filter it is handed to the filter together with them.
 */
package com.ralbevex.mda;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads and changes the dimension information of dimensionable assets for one ICS.
 */
public class DimensionableAssetManagerImpl implements DimensionableAssetManager {

	private static final String PARENT_TABLE_SUFFIX = "_DimP";
	private static final String OWNER = "cs_ownerid";
	private static final String PARENT_ID = "cs_assetid";
	private static final String PARENT_TYPE = "cs_assettype";
	private static final String GROUP = "cs_group";

	private final ICS _ics;

	public DimensionableAssetManagerImpl(ICS ics) {
		_ics = ics;
	}

	public Collection<AssetId> getRelatives(AssetId id, DimensionFilterInstance filter) {
		return getRelatives(id, filter, null);
	}

	public Collection<AssetId> getRelatives(AssetId id, DimensionFilterInstance filter, String group) {
		Set<AssetId> relatives = new LinkedHashSet<AssetId>();
		List<AssetId> parents = new ArrayList<AssetId>();
		for (DimensionableAssetInstance.DimensionParentRelationship parent : getParents(id)) {
			if (null == group || group.equals(parent.getGroup())) {
				parents.add(parent.getParent());
			}
		}
		if (parents.isEmpty()) {
			parents.add(id);
		}
		for (AssetId parent : parents) {
			relatives.add(parent);
			relatives.addAll(_children(id.getType(), parent, group));
		}
		relatives.remove(id);
		List<AssetId> ret = new ArrayList<AssetId>(relatives);
		if (null == filter) {
			return ret;
		}
		// the asset itself competes with its relatives for the filter's preference
		ret.add(0, id);
		return filter.filterAssets(ret);
	}

	/**
	 * Returns the asset, or the first of its relatives, that has a dimension named name; null if
	 * none has.
	 */
	public AssetId getRelative(AssetId id, String name) {
		List<AssetId> candidates = new ArrayList<AssetId>();
		candidates.add(id);
		candidates.addAll(getRelatives(id, null));
		for (DimensionableAssetInstance asset : loadDimensionableAssets(candidates)) {
			for (Dimension dim : asset.getDimensions()) {
				if (null != name && name.equals(dim.getName())) {
					return asset.getId();
				}
			}
		}
		return null;
	}

	public Collection<Dimension> getDimensionsForAsset(AssetId id) {
		DimensionableAssetInstance asset = loadDimensionableAsset(id);
		return null == asset ? Collections.<Dimension> emptyList() : asset.getDimensions();
	}

	/**
	 * Replaces oldRelative with newRelative among the asset's dimension parents and saves the
	 * asset; a null oldRelative only adds, a null newRelative only removes.
	 */
	public void resetParent(AssetId assetId, DimensionableAssetInstance.DimensionParentRelationship oldRelative,
			DimensionableAssetInstance.DimensionParentRelationship newRelative) {
		Object loaded = Asset.Load(_ics, Long.valueOf(assetId.getId()), null, true, assetId.getType());
		if (!(loaded instanceof DimensionableAssetInstance)) {
			throw new IllegalArgumentException("Asset " + assetId + " is not a dimensionable asset");
		}
		DimensionableAssetInstance asset = (DimensionableAssetInstance) loaded;
		List<DimensionableAssetInstance.DimensionParentRelationship> parents = new ArrayList<DimensionableAssetInstance.DimensionParentRelationship>(
				asset.getDimensionableAssetParents());
		if (null != oldRelative) {
			parents.remove(oldRelative);
		}
		if (null != newRelative && !parents.contains(newRelative)) {
			parents.add(newRelative);
		}
		asset.setDimensionableAssetParents(parents);
		int errno = ((IAsset) loaded).Save(_ics);
		if (errno < 0) {
			throw new IllegalStateException("Saving the dimension parents of asset " + assetId + " failed with errno "
					+ errno);
		}
	}

	public Collection<DimensionableAssetInstance.DimensionParentRelationship> getParents(AssetId assetId) {
		DimensionableAssetInstance asset = loadDimensionableAsset(assetId);
		Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = null == asset ? null : asset
				.getDimensionableAssetParents();
		return null == parents ? Collections.<DimensionableAssetInstance.DimensionParentRelationship> emptyList()
				: parents;
	}

	public DimensionableAssetInstance.DimensionParentRelationship getParent(AssetId assetId, String groupName) {
		for (DimensionableAssetInstance.DimensionParentRelationship parent : getParents(assetId)) {
			if (groupName.equals(parent.getGroup())) {
				return parent;
			}
		}
		return null;
	}

	public List<DimensionableAssetInstance> loadDimensionableAssets(Collection<AssetId> ids) {
		List<DimensionableAssetInstance> ret = new ArrayList<DimensionableAssetInstance>();
		for (AssetId id : ids) {
			DimensionableAssetInstance asset = loadDimensionableAsset(id);
			if (null != asset) {
				ret.add(asset);
			}
		}
		return ret;
	}

	public DimensionableAssetInstance loadDimensionableAsset(AssetId id) {
		Object asset = Asset.Load(_ics, Long.valueOf(id.getId()), null, false, id.getType());
		return asset instanceof DimensionableAssetInstance ? (DimensionableAssetInstance) asset : null;
	}

	/**
	 * The assets of type that name parent as their dimension parent (in group, or in any group for
	 * a null group).
	 */
	private List<AssetId> _children(String type, AssetId parent, String group) {
		String table = type + PARENT_TABLE_SUFFIX;
		PreparedStmt stmt = new PreparedStmt("SELECT " + OWNER + " FROM " + table + " WHERE " + PARENT_ID + "=? AND "
				+ PARENT_TYPE + "=?" + (null == group ? "" : " AND " + GROUP + "=?"), Collections.singletonList(table));
		stmt.setElement(0, table, PARENT_ID);
		stmt.setElement(1, table, PARENT_TYPE);
		if (null != group) {
			stmt.setElement(2, table, GROUP);
		}
		StatementParam param = stmt.newParam();
		param.setLong(0, parent.getId());
		param.setString(1, parent.getType());
		if (null != group) {
			param.setString(2, group);
		}
		List<AssetId> ret = new ArrayList<AssetId>();
		IList rows = _ics.SQL(stmt, param, true);
		if (null != rows && rows.hasData()) {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				try {
					ret.add(new AssetIdImpl(type, Long.parseLong(rows.getValue(OWNER))));
				} catch (NoSuchFieldException e) {
					// a row without the owner column names no asset
				}
			}
		}
		return ret;
	}
}
