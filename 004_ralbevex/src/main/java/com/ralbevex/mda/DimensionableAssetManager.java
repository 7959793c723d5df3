package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Manages Dimensionable assets and their dimension relationships.
 * 
 * @see DimensionManager
 */
@Exported
public interface DimensionableAssetManager {

	/**
	 * Gets the relatives of the asset depending on what context the asset is in
	 * 
	 * @param id
	 * @param filter
	 * @return list of relative asset ids
	 */
	public Collection<AssetId> getRelatives(AssetId id,
			DimensionFilterInstance filter);

	/**
	 * Gets the relatives of the asset depending on what context the asset is in
	 * 
	 * @param id
	 * @param filter
	 * @param group
	 * @return list of relative asset ids
	 */
	public Collection<AssetId> getRelatives(AssetId id,
			DimensionFilterInstance filter, String group);

	/**
	 * Get the relative depending on the context of the asset in a dimension
	 * 
	 * @param id
	 * @param group
	 * @return relative asset id
	 */
	public AssetId getRelative(AssetId id, String group);

	/**
	 * Get all the dimensions from the passed in asset
	 * 
	 * @param id
	 * @return list of dimensions
	 */
	public Collection<Dimension> getDimensionsForAsset(AssetId id);

	/**
	 * Resets the parent of the asset to another in the Dimension parent context
	 * 
	 * @param assetId
	 * @param oldRelative
	 * @param newRelative
	 */
	public void resetParent(AssetId assetId,
			DimensionableAssetInstance.DimensionParentRelationship oldRelative,
			DimensionableAssetInstance.DimensionParentRelationship newRelative);

	/**
	 * Gets all the parents of the asset in the various parent contexts
	 * 
	 * @param assetId
	 * @return list of parents of asset in different parent contexts
	 */
	public Collection<DimensionableAssetInstance.DimensionParentRelationship> getParents(
			AssetId assetId);

	/**
	 * Gets the parent of the asset in a specific context
	 * 
	 * @param assetId
	 * @param groupName
	 * @return the parent relationship
	 */
	public DimensionableAssetInstance.DimensionParentRelationship getParent(
			AssetId assetId, String groupName);

	/**
	 * Load all the related assets based on their Dimensionable properties
	 * 
	 * @param ids
	 * @return list of dimensionable assets
	 */
	public List<DimensionableAssetInstance> loadDimensionableAssets(
			Collection<AssetId> ids);

	/**
	 * Load an asset along with its related dimension information
	 * 
	 * @param id
	 * @return asset instance
	 */
	public DimensionableAssetInstance loadDimensionableAsset(AssetId id);
}
