/*
 * Describes an asset type through paired getters and setters. This covers the base name and
 * subtype kept apart, the description, the plural label and whether the type can be a child. It
 * also covers its attribute definitions, its parent definitions, its associations and an
 * AssetTypeDefProperties flag holder.
 */
package com.ralbevex.assetapi.def;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Asset Type definition.
 * 
 */
@Exported
public interface AssetTypeDef {
	/** get name without subtype **/
	String getName();

	String getDescription();

	/** get subtype only **/
	String getSubtype();

	String getPlural();

	boolean getCanBeChild();

	List<AttributeDef> getAttributeDefs();

	/**
	 * Looks up a single attribute definition by name. The boolean is passed through as inheritDef.
	 */
	AttributeDef getAttributeDef(String defName, boolean inheritDef);

	AssetTypeDefProperties getProperties();

	List<AssetAssociationDef> getAssociations();

	List<AttributeDef> getParentDefs();

	void setName(String name);

	void setDescription(String sDesc);

	void setSubtype(String name);

	void setPlural(String sPlural);

	/**
	 * Setter paired with getCanBeChild.
	 */
	void setCaBeChild(boolean beChild);

	void setAttributeDefs(List<AttributeDef> defs);

	void setProperties(AssetTypeDefProperties aProp);

	void setParentDefs(List<AttributeDef> defs);

	void setAssociations(List<AssetAssociationDef> associations);

}
