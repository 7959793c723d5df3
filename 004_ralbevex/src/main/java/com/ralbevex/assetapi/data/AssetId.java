package com.ralbevex.assetapi.data;

import oracle.javatools.annotations.Exported;

/**
 * Asset Id.
 * 
 * 
 */
@Exported
public interface AssetId {
	/**
	 * Returns the Object id
	 * 
	 * @return
	 */
	long getId();

	/**
	 * Get the asset type this asset id corresponds to.
	 * 
	 * @return
	 */
	String getType();

}
