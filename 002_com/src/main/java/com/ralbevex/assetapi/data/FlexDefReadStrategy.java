/*
 * Reads the assets of one flex definition type: every attribute of the type definition is read from the
 * asset's own columns by the basic strategy. A query must name the type this strategy was made
 * for.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.query.Query;

/**
 * Read strategy for flex definition assets.
 */
final class FlexDefReadStrategy extends BasicAssetDataReadStrategy {

	private final String _assettype;

	FlexDefReadStrategy(ICS ics, String assettype) {
		super(ics);
		_assettype = assettype;
	}

	@Override
	protected Query _checkQuery(Query query) throws AssetAccessException {
		Query ret = super._checkQuery(query);
		if (!_assettype.equals(ret.getAssetType())) {
			throw new AssetAccessException("This strategy reads " + _assettype + ", not " + ret.getAssetType());
		}
		return ret;
	}
}
