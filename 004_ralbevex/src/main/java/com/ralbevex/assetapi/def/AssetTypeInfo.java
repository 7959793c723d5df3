package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Asset type info.
 * 
 */
@Exported
public interface AssetTypeInfo {
	/** Name of the asset type **/
	String getAssetTypeName();

	String getDescription();

	String getPlural();

	boolean isAssetTypeIndexingEnabled();
}
