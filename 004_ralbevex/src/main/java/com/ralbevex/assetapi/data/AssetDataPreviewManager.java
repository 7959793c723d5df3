package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;

import java.util.List;

/**
 *
 * An AssetDataManager for getting Preview Data of an asset
 * 
 */
public interface AssetDataPreviewManager {

	/**
	 * Reads the Asset for the AssetId {@link AssetId} and returns a Preview of AssetData
	 * 
	 * @param assetId of the asset to be selected
	 * @return resultant asset corresponding to the passed assetIds
	 * @throws AssetAccessException
	 * @throws AssetNotExistException
	 */
	AssetData read(AssetId assetId) throws AssetAccessException, AssetNotExistException;
	
	/**
	 * Reads the Asset for specified RevisionAssetId 
	 * 
	 * @param revisionId revisionId of the asset to be selected
	 * @return resultant assetData corresponding to the passed revisionId
	 * @throws AssetAccessException if anything is wrong in constructing the AssetData for the revisionId
	 * @throws AssetNotExistException if asset not exists
	 */
	AssetData getRevision(RevisionAssetId revisionId) throws AssetAccessException, AssetNotExistException;

	/**
	 * Reads the Asset for each of the AssetIds {@link AssetId} and returns them
	 * as an Iterator of AssetData
	 * 
	 * @param assetIds
	 *            of the assets to be selected
	 * @return Iterable of resultant assets corresponding to the passed assetIds
	 * @throws AssetAccessException
	 * @throws AssetNotExistException
	 */
	Iterable<AssetData> read(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException;


	/**
	 * Read all the attributes in the given list of attribute names Each of the attribute names will be checked against their
	 * corresponding AssetType . If the attribute name specified is invalid for that asset-type it will not be returned.
	 * 
	 * @param assetId
	 * @param attributes
	 * @return
	 * @throws AssetAccessException
	 * @throws AssetNotExistException
	 */
	AssetData readAttributes(AssetId assetId, List<String> attributes) throws AssetAccessException, AssetNotExistException;


	/**
	 * Filter assets by looking at date published for the site
	 * of the assetIds and getting out
	 * pure assets, i.e., asset variants of assets 
	 * which are not part of the site will be filtered out
	 * @param assetIds to be filtered
	 * @return filtered list of assetIds
	 * @throws AssetAccessException
	 */
	List<AssetId> filterAssetsByDate(List<AssetId> assetIds) throws AssetAccessException;

	/**
	 * This method unwrap any asset variants from the input list
	 * The algorithm used is:
	 * - set aside all asset variants of this site and place them in a
	 *	   hash map keyed by their id.
	 * - work out those assets for which there are asset variants
	 * - take the input array of assets and replace any which have asset
	 * 	variants with the id of the variant
	 * @param assetIds to be filtered
	 * @return unwrapped list AssetIdentifiers
	 * @throws AssetAccessException if anything is wrong in processing the list of asset ids
	 */
	List<RevisionAssetId> filterAssetsRevision(List<AssetId> assetIds) throws AssetAccessException;
}
