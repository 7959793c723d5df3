/*
 * Contract for bulk reading, inserting, updating and deleting assets, and for creating new
 * AssetData and AttributeData instances to feed those calls. Reads take either a Query or a list
 * of AssetIds, and each has a readForUpdate twin that yields MutableAssetData. The returned
 * Iterables hold a database cursor, so one must be drained or closed before starting a new read,
 * and values taken from a closed one are invalid. A typical write path builds data with
 * newAssetData and newAttributeData, or edits data already read, then hands the list to insert or
 * update; delete takes AssetIds only.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.query.Query;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * An AssetDataManager for updating/inserting an {@code List<AssetData>} with and read an {@code Iterator<AssetData>}
 * given the query is an AssetQuery
 * <p/>
 * <p>Methods from AssetAPI manager which returns an Iterator, opens up a cursor while reading the iterator. Following are few high level points </p>
 * <p>Iterator* open database cursors and will hold resources till the cursor is closed either on exception or by an
 * explicit close. So to ensure explicit close of the cursor, one can invoke Iterator#closeCurrentcursorIfOpen.</p>
 * <p>When the Iterator is closed, all the previous reference to its values are invalidated and you would need to run
 * the query again to fetch the new set of result.
 * For example.
 * iterator of AssetResultRow,
 * row1  =  iterator.nextResultRow()
 * iterator.closeCurrentcursorIfOpen(){or simply close the iterator if you do not intend to use it anymore}.
 * iterator = AssetDataManager.read(query)
 * row2  =  iterator.nextResultRow()
 * is valid.
 * While
 * iterator of AssetResultRow,
 * while(iterator!=null)
 * row  =  iterator.nextResultRow()
 * {
 * iterator.closeCurrentcursorIfOpen(){or simply close the iterator if you do not intend to use it anymore}.
 * iterator = AssetDataManager.read(query)
 * AssetData asset =  assetrow.getAssetData();
 * }
 * Is not valid, because the iterator is already closed.
 * This rule is applicable for iterators returned from an AssetQuery*
 * </p>
 */
@Exported
public interface AssetDataManager {

    /**
     * Reads the Asset data from datastore for the query . This is a bulk method which is used to read large data sets
     * and is used in scenarios of migration of data as well. The BLOB data for the asset is available only for reading
     * text assets the rest of the BLOBs are not read by default. If the data.todisk attribute is set to false then the
     * Asset Data will come in as an InputStream otherwise the data from the blob object will be available in a temp
     * directory in the server.
     * @param query query of which the asset data to return
     * @return iterator to iterate the assetdata one at a time
     * @throws AssetAccessException
     */
    Iterable<AssetData> read(Query query) throws AssetAccessException;


    /**
     * Reads the Asset data from datastore for the query . This is a bulk method which is used to read large data sets
     * and is used in scenarios of migration of data as well. The BLOB data for the asset is available only for reading
     * text assets the rest of the BLOBs are not read by default. If the data.todisk attribute is set to false then the
     * Asset Data will come in as an InputStream otherwise the data from the blob object will be available in a temp
     * directory in the server.
     * @param query query of which the asset data to return
     * @return iterator to iterate the assetdata one at a time
     * @throws AssetAccessException
     */
    Iterable<MutableAssetData> readForUpdate(Query query) throws AssetAccessException;


    /**
     * Reads the Asset for each of the AssetIds {@link AssetId} and returns them as an Iterator of AssetData
     *
     * @param assetIds of the assets to be selected
     * @return Iterable of resultant assets corresponding to the passed assetIds
     * @throws AssetAccessException
     * @throws AssetNotExistException
     */
    Iterable<AssetData> read(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException;

    /**
     * Reads the Asset for each of the AssetIds {@link AssetId} and returns them as an Iterator of AssetData
     *
     * @param assetIds of the assets to be selected
     * @return Iterable of resultant assets corresponding to the passed assetIds
     * @throws AssetAccessException
     * @throws AssetNotExistException
     */
    Iterable<MutableAssetData> readForUpdate(List<AssetId> assetIds) throws AssetAccessException, AssetNotExistException;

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
     * Inserts the asset data.
     * @param assetData The instance of the AssetData that should be inserted. The assetData needs to be pre-populated
     *            with its AssetDef which can be derived from the AssetAPI.getAssetTypeDef.
     *            {@link com.ralbevex.assetapi.def.AssetTypeDef}
     * @throws AssetAccessException
     * @see com.ralbevex.assetapi.def.AssetTypeDef
     * @see com.ralbevex.assetapi.def.AttributeDef
     * @see com.ralbevex.assetapi.def.AttributeTypeEnum
     */
    void insert(List<AssetData> assetData) throws AssetAccessException;

    /**
     * This method updates the assetData passed in. Any update to the AssetData needs to be updated to the AssetDataManager.  The assetData needs to be
     * pre-populated with its AssetDef which can be derived from the AssetAPI.getAssetTypeDef. {@link
     * com.ralbevex.assetapi.def.AssetTypeDef}
     * @param assetData
     * @throws AssetAccessException
     * @see com.ralbevex.assetapi.def.AssetTypeDef
     * @see com.ralbevex.assetapi.def.AttributeDef
     * @see com.ralbevex.assetapi.def.AttributeTypeEnum
     */
    void update(List<AssetData> assetData) throws AssetAccessException;

    /**
     * This method updates the assetData passed in. Any update to the AssetData needs to be updated to the AssetDataManager.  The assetData needs to be
     * pre-populated with its AssetDef which can be derived from the AssetAPI.getAssetTypeDef. {@link
     * com.ralbevex.assetapi.def.AssetTypeDef}
     * @param assetData
     * @param isSaleable
     * @throws AssetAccessException
     * @see com.ralbevex.assetapi.def.AssetTypeDef
     * @see com.ralbevex.assetapi.def.AttributeDef
     * @see com.ralbevex.assetapi.def.AttributeTypeEnum
     */
    void update(List<AssetData> assetData, boolean isSaleable) throws AssetAccessException;


    /**
     * This method deletes the asset from the db.  Deleting an asset will allow you to undo through an 'undo check-out'.
     * @param assetIds list of AssetIds to be deleted from the data store
     * @throws AssetAccessException
     */
    void delete(List<AssetId> assetIds) throws AssetAccessException;


    /**
     *
     * @param name
     * @param attributeData
     * @param type
     * @return
     */
    AttributeData newAttribiteData(String name, String attributeData, String type);

    /**
     * Creates a {@link AttributeData} for the corresponding type and value.
     *
     * @param name                name of the {@link AttributeData}
     * @param attributeDataValue  value of the {@link AttributeData}
     * @param attributeDataType   type of the {@link AttributeData}
     * @returns an instance of {@link AttributeData}
     */
    AttributeData newAttributeData(String name, String attributeDataValue, String attributeDataType);

    /**
     *
     * @param attributeDef
     * @return
     */
    AttributeData newAttributeData(AttributeDef attributeDef);

    /** Creates a new {@link AssetData} of the passed assetType and the given attribute-names
     *
     * @param assetType
     * @param assetData
     * @return
     */
    AssetData newAssetData(String assetType, AssetData assetData);

    /**
     * Unlike the other newAssetData overload, this one takes a subtype and an asset name, returns
     * MutableAssetData and declares AssetAccessException, so it can fail where the other overload
     * cannot.
     */
    MutableAssetData newAssetData(String subtype, String assetName) throws AssetAccessException;
}
