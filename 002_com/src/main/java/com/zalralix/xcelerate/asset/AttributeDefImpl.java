/*
 * The definition of one attribute of an asset type: name, description, data type, whether a
 * value is required, whether it is a metadata attribute, and its further properties. copy gives
 * an independent definition, with the properties deep-copied.
 */
package com.zalralix.xcelerate.asset;

import java.io.Serializable;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

/**
 * Implementation of AttributeDef.
 */
public class AttributeDefImpl implements AttributeDef, Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private AttributeTypeEnum type;
    private boolean mandatory;
    private boolean metadata;
    /**
     * Neither constructor sets this, so it starts null, and metadata starts false.
     */
    private AttributeDefProperties properties;

    public AttributeDefImpl(String name, AttributeTypeEnum type) {
        // Gives a definition with a null description that is not mandatory.
        this(name, null, type, false);
    }

    public AttributeDefImpl(String name, String description, AttributeTypeEnum type, boolean mandatory) {
        this.name = name;
        this.description = description;
        this.type = type;
        this.mandatory = mandatory;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public AttributeTypeEnum getType() {
        return type;
    }

    public AttributeDefProperties getProperties() {
        // Returns the held object itself, so changes made through it show in this definition and
        // in no copy made earlier.
        return properties;
    }

    public boolean isMetaDataAttribute() {
        return metadata;
    }

    public boolean isDataMandatory() {
        return mandatory;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String sDesc) {
        description = sDesc;
    }

    public void setType(AttributeTypeEnum atm) {
        type = atm;
    }

    public void setProperties(AttributeDefProperties prop) {
        properties = prop;
    }

    public void setIsMandatory(boolean isMan) {
        mandatory = isMan;
    }

    public void setIsMetadataAttribute(boolean isMetaData) {
        metadata = isMetaData;
    }

    public AttributeDef copy() {
        // Name, description and type are shared with the new definition. Properties get their own
        // copy from properties.copy(), so later changes to one definition's properties do not
        // reach the other, and null stays null.
        AttributeDefImpl ret = new AttributeDefImpl(name, description, type, mandatory);
        ret.metadata = metadata;
        ret.properties = properties == null ? null : properties.copy();
        return ret;
    }

    @Override
    public String toString() {
        // For name "title" this gives "title:" followed by the type's toString; a null name or
        // type prints as "null".
        return name + ":" + type;
    }
}
