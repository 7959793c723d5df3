/*
 * Plain holder of boolean flags for an asset type definition, each with a getter and setter. The
 * flags say whether the type is an AssetMaker, core or flex type, whether subtypes can be added,
 * whether names must be unique and whether previews are possible. AssetTypeDef.getProperties
 * returns this holder.
 */
package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Asset type definition properties.
 * 
 */
@Exported
public final class AssetTypeDefProperties {
	/**
	 * Primitive booleans default to false. A fresh instance therefore reports a type that is
	 * neither AssetMaker, core nor flex, allows no subtypes and no preview, and has no
	 * name-uniqueness rule.
	 */
	private boolean isAssetmakerAsset;
	private boolean isCoreAsset;
	private boolean canAddSubtypes;
	private boolean isFlexAsset;
	private boolean isNameMustUnique;
	private String assetMakerFilename;
	private String assetMakerFileData;
	private String rootDir;
	private boolean canPreview;

	public boolean isCanPreview() {
		return canPreview;
	}

	public void setCanPreview(boolean can) {
		this.canPreview = can;
	}

	public boolean getIsCoreAsset() {
		return isCoreAsset;
	}

	public void setIsCoreAsset(boolean bIsCoreAsset) {
		isCoreAsset = bIsCoreAsset;
	}

	public boolean getCanAddSubtypes() {
		return canAddSubtypes;
	}

	public void setCanAddSubtypes(boolean bCanAddSubtypes) {
		canAddSubtypes = bCanAddSubtypes;
	}

	public boolean getIsAssetmakerAsset() {
		return isAssetmakerAsset;
	}

	public void setIsAssetmakerAsset(boolean bIsAssetmakerAsset) {
		isAssetmakerAsset = bIsAssetmakerAsset;
	}

	public boolean getIsFlexAsset() {
		return isFlexAsset;
	}

	public void setIsFlexAsset(boolean bIsFlexAsset) {
		isFlexAsset = bIsFlexAsset;
	}

	public boolean getIsNameMustUnique() {
		return isNameMustUnique;
	}

	public void setIsNameMustUnique(boolean bIsNameMustUnique) {
		isNameMustUnique = bIsNameMustUnique;
	}
}
