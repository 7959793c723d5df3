/*
 * Records the index state of one asset type, optionally narrowed to a subtype, as a JAXB type
 * nested inside the index configuration beans. Fields are bound directly in the listed order, and
 * the accessors are plain get/set pairs with no checks.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for indexStatus complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "indexStatus", propOrder = {
    "assettype",
    "subtype",
    "indexStatus"
})
@Exported
public class IndexStatus {

    // Required in the schema, but unchecked by the setter, so it may still be null.
    @XmlElement(required = true)
    protected String assettype;
    // The only element here without the required flag; when it is null, it is left out of the
    // output.
    protected String subtype;
    // Required in the schema. It holds ENABLED or PAUSED and is written by constant name.
    @XmlElement(required = true)
    protected IndexStatusEnum indexStatus;

    /**
     * Gets the value of the assettype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAssettype() {
        return assettype;
    }

    /**
     * Sets the value of the assettype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAssettype(String value) {
        this.assettype = value;
    }

    /**
     * Gets the value of the subtype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubtype() {
        return subtype;
    }

    /**
     * Sets the value of the subtype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubtype(String value) {
        this.subtype = value;
    }

    /**
     * Gets the value of the indexStatus property.
     * 
     * @return
     *     possible object is
     *     {@link IndexStatusEnum }
     *     
     */
    public IndexStatusEnum getIndexStatus() {
        return indexStatus;
    }

    /**
     * Sets the value of the indexStatus property.
     * 
     * @param value
     *     allowed object is
     *     {@link IndexStatusEnum }
     *     
     */
    public void setIndexStatus(IndexStatusEnum value) {
        this.indexStatus = value;
    }

}
