/*
 * Describes one field of a search index: its name, a value type from IndexFieldTypeEnum, two flags
 * and an integer boost. All members are plain field-backed get/set pairs with no validation. JAXB
 * binds the fields directly, in the listed order, under the named indexFieldDescriptor type, so
 * this type can be nested wherever that type is referenced.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for indexFieldDescriptor complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexFieldDescriptor", propOrder = {
    "name",
    "type",
    "tokenized",
    "stored",
    "boost"
})
@Exported
public class IndexFieldDescriptor {

    @XmlElement(required = true)
    protected String name;
    // Holds one of the IndexFieldTypeEnum constants and is written as the constant's name, for
    // example NUMERIC. The schema requires it, but the setter accepts null.
    @XmlElement(required = true)
    protected IndexFieldTypeEnum type;
    // Both flags are primitives: they default to false and are always present in the output, even
    // when never set.
    protected boolean tokenized;
    protected boolean stored;
    // Defaults to 0 when unset. No range is enforced, so negative or very large values pass
    // through unchanged.
    protected int boost;

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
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
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link IndexFieldTypeEnum }
     *     
     */
    public IndexFieldTypeEnum getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndexFieldTypeEnum }
     *     
     */
    public void setType(IndexFieldTypeEnum value) {
        this.type = value;
    }

    /**
     * Gets the value of the tokenized property.
     * 
     */
    public boolean isTokenized() {
        return tokenized;
    }

    /**
     * Sets the value of the tokenized property.
     * 
     */
    public void setTokenized(boolean value) {
        this.tokenized = value;
    }

    /**
     * Gets the value of the stored property.
     * 
     */
    public boolean isStored() {
        return stored;
    }

    /**
     * Sets the value of the stored property.
     * 
     */
    public void setStored(boolean value) {
        this.stored = value;
    }

    /**
     * Gets the value of the boost property.
     * 
     */
    public int getBoost() {
        return boost;
    }

    /**
     * Sets the value of the boost property.
     * 
     */
    public void setBoost(int value) {
        this.boost = value;
    }

}
