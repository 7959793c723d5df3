/*
 * Contract for one asset as read from the store: its AssetId, type definition, attribute values by
 * name, associations and parent links. Changes made through the AttributeData objects obtained
 * here take effect only once the asset is passed to AssetDataManager.update. setAssetId exists
 * only to fix the id before AssetDataManager.insert. Parent lookups declare AssetAccessException,
 * while attribute and association getters declare nothing, so only the parent calls need a
 * handler.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Object which holds the Asset data for the requested asset.
 * <p>An asset data as represented by a blob or text file will have its data as BlobObject underneath the TEXT or BLOB AttributeData </p>
 * <p>Datatypes will conform to the corresponding AttributeTypeEnum</p>
 * <p>The Asset traversal is done through AssetREaders {@link AssetReader} to obtain an AssetData. </p>
 * <p>Based on the accessible assets in the given context custom asset readers can be added using an Asset Reader Plugin.
 * (See Asset Reader Plugin for further details)</p>
 * <p>The Asset data objects can be updated through the Asset Data manager {@link AssetDataManager} and updated.</p>
 * <p>An attribute data will have attributes data as in list of objects (Strings, InputStreams and so on) as represented by the AttributeTypeEnum associated with the
 * attribute data</p>
 */
@Exported
public interface AssetData {
    /**
     * Returns the AssetId {@link AssetId} of the current {@code AssetData}
     *
     * @return
     */
    AssetId getAssetId();

    /**
     * Retreives all the attribute names which are associated to the current {@code AssetData}
     *
     * @return
     */
    List<String> getAttributeNames();

    /**
     * Retrieves the {@code AssetTypeDef} for the current {@code AssetData}
     *
     * @return AssetTypeDef
     * @see AssetTypeDef
     */
    AssetTypeDef getAssetTypeDef();

    /**
     * Gets the attribute data for requested attribute name.
     * <p>
     * Any updates to the {@code AttributeData} will need to be updated to the {@code AssetDataManager} to have effect.
     * </p>
     *
     * @param attributeName name of the attribute
     * @see AssetDataManager#update(java.util.List)
     */
    AttributeData getAttributeData(String attributeName);


    /**
     * Gets the attribute data for requested attribute name. If the attribute data doesnt exist for this attribute, it will create a new empty
     * {@code AttributeData} for the same
     * <p>
     * Any updates to the {@code AttributeData} will need to be updated to the {@code AssetDataManager} to have effect.
     * </p>
     *
     * @param attributeName
     * @param createIfMissing
     * @see AssetDataManager#update(java.util.List)
     */
    AttributeData getAttributeData(String attributeName, boolean createIfMissing);

    /**
     * Retrieves a list of {@code AttributeData} associated with the current {@code AssetData}
     *
     * @return list of {@code AttributeData}
     */
    List<AttributeData> getAttributeData();

    /**
     * Gets a list of associated asset ids for this {@code AssetData}
     *
     * @param associationName
     * @return
     */
    List<AssetId> getAssociatedAssets(String associationName);

    /**
     * Gets the parent ids of the current {@code AssetData} instance
     *
     * @return
     * @throws AssetAccessException
     */
    List<AssetId> getParents() throws AssetAccessException;

    /**
     * Returns the immediate parent of the current {@code AssetData} instance
     *
     * @return
     * @throws AssetAccessException
     */
    List<AssetId> getImmediateParents() throws AssetAccessException;

    /**
     * Narrows getImmediateParents to parents of the given asset type; like the unfiltered form it
     * declares AssetAccessException.
     */
    List<AssetId> getImmediateParents(String assetType) throws AssetAccessException;

    /**
     * Returns the parent asset id associated with the asset if the asset is of type dimension or node asset type
     *
     * @return AssetId
     */
    AssetId getTreeNodeParentAssetId();

    /**
     * This API is to set the asset id of an asset before performing an insert using {@link AssetDataManager#insert(java.util.List)}
     * Any other use of this is prohibited.
     * @param assetId
     */
    void setAssetId(AssetId assetId);
}
