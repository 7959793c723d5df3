/*
 * DimensionManager over the Dimension asset type: each dimension is loaded as a Dimension asset
 * instance (by id, or by its unique name), so the dimensions it hands out are assets as well and
 * their subtype (the dimension group, e.g. Locale) can be read. An id or name that matches no
 * asset gives null, and loadDimensions leaves such ids out.
 */
package com.ralbevex.mda;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Loads Dimension assets for one ICS.
 */
public class DimensionManagerImpl implements DimensionManager {

	private final ICS _ics;

	public DimensionManagerImpl(ICS ics) {
		_ics = ics;
	}

	public List<Dimension> loadDimensions(Collection<AssetId> ids) {
		List<Dimension> ret = new ArrayList<Dimension>();
		for (AssetId id : ids) {
			Dimension dim = loadDimension(id.getId());
			if (null != dim) {
				ret.add(dim);
			}
		}
		return ret;
	}

	public Dimension loadDimension(String name) {
		Object dim = DimensionAssetInstance.Load(_ics, "name", name, DimensionAssetInstance.DIMENSION_ASSET_TYPE_NAME);
		return dim instanceof Dimension ? (Dimension) dim : null;
	}

	public Dimension loadDimension(long id) {
		Object dim = DimensionAssetInstance.Load(_ics, Long.valueOf(id), null, false,
				DimensionAssetInstance.DIMENSION_ASSET_TYPE_NAME);
		return dim instanceof Dimension ? (Dimension) dim : null;
	}
}
