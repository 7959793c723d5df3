/*
 * Describes one attribute definition of an asset type for JAXB: name, description, an
 * AttributeTypeEnum, two boolean flags, a data length, a ValueCountEnum multiplicity and an
 * AttributePropertiesBean. It is a named type without a root element, used in the attributes and
 * parents lists of AssetTypeBean. Every property is a plain get/set pair and JAXB binds the fields
 * directly. The primitive fields default to false or 0 and are always written.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * propOrder must match the field names. Element names follow the fields, so the flags are written
 * as isMetaData and isDataMandatory.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "attributeDefBean", propOrder = { "name", "description", "type", "isMetaData", "isDataMandatory", "dataLength", "isMultiple", "properties" })
@Exported
public class AttributeDefBean {

    // Required in the schema; null until set.
    @XmlElement(required = true)
    protected String name;
    protected String description;
    // Required enum value; null leaves the element out.
    @XmlElement(required = true)
    protected AttributeTypeEnum type;
    // Primitive, so false when unset or absent from the input.
    protected boolean isMetaData;
    // Same primitive default: false unless set or read as true.
    protected boolean isDataMandatory;
    // The int defaults to 0, which is written like any other value, so an unset length and an
    // explicit 0 look the same in the output. No range check is made, so negative values are
    // stored as given.
    protected int dataLength;
    // Despite its boolean-style name this is a ValueCountEnum, unlike the boolean isMultiple of
    // AssociationDefBean; its accessors are getIsMultiple and setIsMultiple.
    @XmlElement(required = true)
    protected ValueCountEnum isMultiple;
    // An optional nested bean; null when unset, and getProperties does not create one.
    protected AttributePropertiesBean properties;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the type property.
     *
     * @return possible object is
     *         {@link AttributeTypeEnum }
     *
     */
    public AttributeTypeEnum getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value
     *     allowed object is
     *     {@link AttributeTypeEnum }
     *
     */
    public void setType(AttributeTypeEnum value) {
        this.type = value;
    }

    /**
     * Gets the value of the isMetaData property.
     *
     */
    public boolean isIsMetaData() {
        return isMetaData;
    }

    /**
     * Sets the value of the isMetaData property.
     *
     */
    public void setIsMetaData(boolean value) {
        this.isMetaData = value;
    }

    /**
     * Gets the value of the isDataMandatory property.
     *
     */
    public boolean isIsDataMandatory() {
        return isDataMandatory;
    }

    /**
     * Sets the value of the isDataMandatory property.
     *
     */
    public void setIsDataMandatory(boolean value) {
        this.isDataMandatory = value;
    }

    /**
     * Gets the value of the dataLength property.
     *
     */
    public int getDataLength() {
        return dataLength;
    }

    /**
     * Sets the value of the dataLength property.
     *
     */
    public void setDataLength(int value) {
        // Stores the value unchanged, with no bounds check.
        this.dataLength = value;
    }

    /**
     * Gets the value of the isMultiple property.
     *
     * @return possible object is
     *         {@link ValueCountEnum }
     *
     */
    public ValueCountEnum getIsMultiple() {
        return isMultiple;
    }

    /**
     * Sets the value of the isMultiple property.
     *
     * @param value
     *     allowed object is
     *     {@link ValueCountEnum }
     *
     */
    public void setIsMultiple(ValueCountEnum value) {
        this.isMultiple = value;
    }

    /**
     * Gets the value of the properties property.
     *
     * @return possible object is
     *         {@link AttributePropertiesBean }
     *
     */
    public AttributePropertiesBean getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     *
     * @param value
     *     allowed object is
     *     {@link AttributePropertiesBean }
     *
     */
    public void setProperties(AttributePropertiesBean value) {
        this.properties = value;
    }

}
