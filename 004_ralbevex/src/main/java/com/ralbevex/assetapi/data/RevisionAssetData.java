/*
 * Declares a single operation on revision data, setting an asset's immediate parent, and that
 * operation may fail with AssetAccessException.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

public interface RevisionAssetData {

	/**
	 * Sets the immediate parent of this asset.
	 *
	 * @param value
	 *            the AssetId of the parent asset.
	 * @throws AssetAccessException
	 */
	public void setImmediateParent(AssetId value) throws AssetAccessException;
}
