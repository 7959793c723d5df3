/*
 * Holds four properties of an attribute for XML binding through JAXB: an asset reference, two
 * boolean flags and a filter id. Because access is FIELD, JAXB reads and writes the private fields
 * directly, in the order fixed by propOrder. The getters and setters serve only Java callers. The
 * bean performs no checks and calls nothing else, and toString gives a one-line dump of all four
 * values.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Attribute Properties object. This object is returned in the AttributeBean and
 * in the list of attribute beans in the AttributeListBean
 * 
 * <p>
 * Java class for propertiesBean complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 *
 *
 *  &lt;complexType name="propertiesBean">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="assetRef" type="{}referenceTypeBean"/>
 *          &lt;element name="derivedFlexAttribute" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *          &lt;element name="editable" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *          &lt;element name="filterId" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 *
 *
 * </pre>
 * 
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "propertiesBean", propOrder = {
    "assetRef", "derivedFlexAttribute", "editable", "filterId"})
public class AttributePropertiesBean {

    // Null until it is set or unmarshalled. A null reference is left out when marshalled and is
    // printed as the text null by toString.
    private ReferenceTypeBean assetRef;
    // Primitive, so it defaults to false and is always written. An absent element on input leaves
    // it false, which cannot be told apart from an explicit false.
    private boolean derivedFlexAttribute;
    private boolean editable;
    private String filterId;
    /**
     * Gets the value of the assetRef property.
     * 
     * @return possible object is {@link ReferenceTypeBean }
     * 
     */
    public ReferenceTypeBean getAssetRef() {
        return assetRef;
    }

    /**
     * Sets the value of the assetRef property.
     * 
     * @param value allowed object is {@link ReferenceTypeBean }
     * 
     */
    public void setAssetRef(ReferenceTypeBean value) {
        this.assetRef = value;
    }

    public boolean isDerivedFlexAttribute() {
        return derivedFlexAttribute;
    }

    public void setDerivedFlexAttribute(boolean derivedFlexAttribute) {
        this.derivedFlexAttribute = derivedFlexAttribute;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getFilterId() {
        return filterId;
    }

    public void setFilterId(String filterId) {
        this.filterId = filterId;
    }

	@Override
	public String toString() {
		// String concatenation calls each value's toString, so assetRef appears in whatever form
		// ReferenceTypeBean prints and a null value appears as the text null.
		return "AttributePropertiesBean [assetRef=" + assetRef
				+ ", derivedFlexAttribute=" + derivedFlexAttribute
				+ ", editable=" + editable + ", filterId=" + filterId + "]";
	}


}
