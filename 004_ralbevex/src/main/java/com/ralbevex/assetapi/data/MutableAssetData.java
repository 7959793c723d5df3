package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * An asset object that can be altered by setters.
 */
@Exported
public interface MutableAssetData extends AssetData {

	/**
	 * Set all the attribute data of the asset.
	 *
	 * @param fields list of field data
	 */
	void setAttributeData(List<AttributeData> fields);

	/**
	 * Add a field into the set of defined field data values.
	 * @param field field to add
	 */
	void addAttributeData(AttributeData field);

	/**
	 * Remove a field from the set of defined field data values.
	 * @param name Name of field to remove
	 */
	void removeAttributeData(String name);

	/**
	 * Sets the parent relationships of an asset.
	 *
	 * @param assetIds the assetIds of the parents.
	 *
	 * @throws AssetAccessException
	 */
	void setParents(List<AssetId> assetIds)
			throws AssetAccessException;

	/**
	 * Add association relationships.
	 *
	 * @param collection the collection of associated assets
	 * @param assetIds the assetIds of the associated assets
	 */
	void addAssociation(String collection, List<AssetId> assetIds);

	/**
	 * Set the collection of associated assets.
	 *
	 * @param collection the collection of associated assets
	 * @param assetIds the assetIds of the associated assets
	 */
	void setAssociation(String collection, List<AssetId> assetIds);

    /**
     * Sets the parent asset id for the treenode asset.
     *
     * @param treeNodeParentId id of the parent asset in a treenode relation.
     */
	void setTreeNodeParentAssetId(AssetId treeNodeParentId);
}
