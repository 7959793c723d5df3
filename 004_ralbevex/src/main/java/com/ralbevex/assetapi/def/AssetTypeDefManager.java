/*
 * Operations for reading and changing asset type definitions. These include finding one definition
 * by type and subtype, listing type names and the subtypes of a type, creating and deleting
 * definitions, and adding associations. The newAttributeDef, newAssetTypeDef and newAssociationDef
 * factories hand out empty instances, which a caller fills through their setters before passing
 * the type definition to create. createAssetMakerAssetType, createFlexFamily and addAssociation
 * report an unmet condition, such as an existing name, by returning false. Other problems are
 * signalled through AssetAccessException. delete takes type names rather than definition objects.
 */
package com.ralbevex.assetapi.def;

import com.ralbevex.assetapi.common.AssetAccessException;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Asset Type Definition management in Asset Management System (Content Server).
 * 
 */
@Exported
public interface AssetTypeDefManager {

	/**
	 * 
	 * @param base
	 *            the unique name of the Asset type definition, or subtype
	 *            definition for the Asset, e.g. ArticleAsset or ArticleAsset-US
	 * 
	 * @return the definition or null if definition is not found
	 * @throws AssetAccessException
	 *             something went wrong
	 */
	public AssetTypeDef findByName(String base, String sub) throws AssetAccessException;

	/**
	 * 
	 * Gets the list of asset type names from the system
	 * 
	 * @return the Asset type names or empty list if no types are found;
	 *         implementation should throw an exception to indicate a problem
	 * @throws AssetAccessException
	 *             something went wrong
	 * 
	 */
	public List<String> getAssetTypes() throws AssetAccessException;

	/**
	 * Returns the subtype names known for the given asset type. Like the other lookups here, it
	 * signals failure by throwing AssetAccessException rather than returning null.
	 */
	public List<String> getSubTypes(String assettype) throws AssetAccessException;

	/**
	 * 
	 * @param def
	 *            an instance of an Asset type definition. The implementation
	 *            must be able to cast known fields within the <code>def</code>
	 *            instance.
	 * @throws AssetAccessException
	 *             something went wrong
	 */
	public void create(AssetTypeDef def) throws AssetAccessException;

	/**
	 * 
	 * @param names
	 *            a list of asset types to delete. The types must be available
	 *            in the system and associated with the definitions deleted
	 */
	public void delete(List<String> names) throws AssetAccessException;

	/**
	 * @return a new instance of AttributeDef
	 */
	public AttributeDef newAttributeDef();

	/**
	 * @return a new instance of AssetTypeDef
	 */
	public AssetTypeDef newAssetTypeDef();

	/**
	 * @return a new instance of AssetAssociationDef
	 */
	public AssetAssociationDef newAssociationDef();

	/**
	 * Create AssetMaker Asset Type.
	 * 
	 * @return true if it creates successfully; false otherwise (e.g.
	 *         asset_type_name already exists)
	 * @throws AssetAccessException
	 *             something went wrong
	 */
	public boolean createAssetMakerAssetType(String assetTypeName, String assetDescription, String assetTypePlural,
			boolean assertTypeChild, boolean assetPreviewable) throws AssetAccessException;

	/**
	 * Create Flex Asset Type.
	 * 
	 * @param info
	 *            information of Flex Asset Family to be created.
	 * @return true if it creates successfully; false otherwise (e.g.
	 *         asset_type_name already exists)
	 * @throws AssetAccessException
	 *             something went wrong
	 */
	public boolean createFlexFamily(FlexAssetFamilyInfo info) throws AssetAccessException;

	/**
	 * Add an association to a given asset type.
	 * 
	 * @param assetTypeName
	 *            to which asset type an association to add
	 * @param associationName
	 *            association name
	 * @param description
	 *            association description
	 * @param linkedAssetType
	 *            the asset type linked to
	 * @param subtype
	 *            subtype of linked asset
	 * @param isSingle
	 *            single/multiple association
	 * @return true if an association added successfully; false otherwise (e.g
	 *         AssetType is not AssetMaker)
	 * @throws AssetAccessException
	 *             something went wrong
	 */
	public boolean addAssociation(String assetTypeName, String associationName, String description,
			String linkedAssetType, String subtype, boolean isSingle, List<String> lac) throws AssetAccessException;
}
