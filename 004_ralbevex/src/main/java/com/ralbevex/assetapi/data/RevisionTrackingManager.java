package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Provides methods for managing revision tracking data of assets.
 */
@Exported
public interface RevisionTrackingManager {

	/**
	 * Checks out assets by ID.
	 *
	 * @param assetIds list of asset IDs
	 * @throws AssetAccessException
	 */
	public void checkOut(List<AssetId> assetIds) throws AssetAccessException;

	/**
	 * Checks in assets by ID.
	 *
	 * @param assetIds list of asset IDs
	 * @throws AssetAccessException
	 */
	public void checkIn(List<AssetId> assetIds) throws AssetAccessException;

	/**
	 * Checks in assets with the same comment.
	 *
	 * @param assetIds list of asset IDs
	 * @param comment comment for versions revision
	 * @throws AssetAccessException
	 */
	public void checkIn(List<AssetId> assetIds, String comment) throws
			AssetAccessException;

	/**
	 * Reads multiple versions of the specified asset from repository.
	 *
	 * @param assetId asset ID
	 * @return list of asset data defined for each version of asset specified
	 * @throws AssetAccessException
	 */
	public List<AssetData> getAll(AssetId assetId) throws AssetAccessException;

	/**
	 * Reads the version numbers of the specified asset from repository.
	 *
	 * @param assetId asset ID
	 * @return list of versions (integers) representing the desired asset
	 * @throws AssetAccessException
	 */
	public List<Integer> getVersions(AssetId assetId) throws AssetAccessException;

	/**
	 * Reads the selected version of the specified asset from repository.
	 *
	 * @param assetId asset ID
	 * @param version version to read
	 * @return asset data of the selected asset version
	 * @throws AssetAccessException
	 */
	public AssetData get(AssetId assetId, int version) throws AssetAccessException;
}
