/*
 * Writes the assets of one flex parent definition type: the basic strategy sets every attribute of the type
 * definition on the asset and saves it. Only data of the type this strategy was made for is
 * accepted.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

/**
 * Write strategy for flex parent definition assets.
 */
final class FlexPDWriteStrategy extends BasicAssetDataWriteStrategy {

	private final String _assettype;

	FlexPDWriteStrategy(ICS ics, String assettype) {
		super(ics);
		_assettype = assettype;
	}

	@Override
	public void write(List<AssetData> data, AssetActionType type, boolean keepCheckedOut)
			throws AssetAccessException {
		for (AssetData each : data) {
			if (!_assettype.equals(each.getAssetId().getType())) {
				throw new AssetAccessException("This strategy writes " + _assettype + ", not "
						+ each.getAssetId().getType());
			}
		}
		super.write(data, type, keepCheckedOut);
	}
}
