package com.ralbevex.assetapi.def;

import oracle.javatools.annotations.Exported;

/**
 * Attribute definition that refers to a single piece of data stored in CS.
 * 
 */
@Exported
public interface AttributeDef {
	String getName();

	String getDescription();

	AttributeTypeEnum getType();

	AttributeDefProperties getProperties();

	boolean isMetaDataAttribute();

	boolean isDataMandatory();

	void setName(String name);

	void setDescription(String sDesc);

	void setType(AttributeTypeEnum atm);

	void setProperties(AttributeDefProperties prop);

	void setIsMandatory(boolean isMan);

	void setIsMetadataAttribute(boolean isMetaData);

	AttributeDef copy();
}
