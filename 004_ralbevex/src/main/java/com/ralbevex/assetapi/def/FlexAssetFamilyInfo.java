/*
 * Describes a flexible asset family as six AssetTypeInfo values, one for each member role:
 * attribute, parent definition, definition, parent, asset and filter. Callers can read the
 * definition of every type in the family through a single object.
 */
package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Only getters are declared, so the family info is read-only through this interface.
 */
@Exported
public interface FlexAssetFamilyInfo {

	/**
	 * Get info for a flexible attribute type.
	 * 
	 * @return the flexible attribute type info
	 */
	public AssetTypeInfo getFlexAttributeInfo();

	/**
	 * Get info for a flexible parent def type.
	 * 
	 * @return the flexible parent def type info
	 */
	public AssetTypeInfo getFlexParentDefInfo();

	/**
	 * Get info for a flexible def type.
	 * 
	 * @return the flexible def type info
	 */
	public AssetTypeInfo getFlexDefInfo();

	/**
	 * Get info for a flexible parent type.
	 * 
	 * @return the flexible parent type info
	 */
	public AssetTypeInfo getFlexParentInfo();

	/**
	 * Get info for a flexible asset type.
	 * 
	 * @return the flexible asset type info
	 */
	public AssetTypeInfo getFlexAssetInfo();

	/**
	 * Get info for a flexible filter type.
	 * 
	 * @return the flexible filter type info
	 */
	public AssetTypeInfo getFlexFilterInfo();

}
