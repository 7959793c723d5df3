/*
 * Describes one association declared on an asset type through paired getters and setters. It
 * covers the association's name and description, the child asset type and subtypes it points to,
 * the list of legal child asset types, its dependency type and whether it holds multiple values.
 */
package com.ralbevex.assetapi.def;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Asset Association definition defined in an Asset Type Definition
 * 
 */
@Exported
public interface AssetAssociationDef {

	/** Unnamed Association has a - by default */
	public static final String UnnamedAssociationName = "-";

	String getName();

	void setName(String sAsn);

	String getDescription();

	void setDescription(String sAsnd);

	List<String> getLegalChildAssetTypes();

	void setLegalChildAssetTypes(List<String> sCla);

	String getChildAssetType();

	void setChildAssetType(String sCa);

	List<String> getSubTypes();

	void setSubTypes(List<String> stm);

	/**
	 * The dependency type is one of DependencyTypeEnum's four constants: EXACT, EXISTS, NONE or
	 * GREATER.
	 */
	DependencyTypeEnum getDependencyType();

	void setDependencyType(DependencyTypeEnum dep);

	void setMultiple(boolean m);

	boolean isMultiple();
}
