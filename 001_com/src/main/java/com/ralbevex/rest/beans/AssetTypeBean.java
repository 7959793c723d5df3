/*
 * Describes an asset type for JAXB: its name, description, subtype, two flags and three lists of
 * definitions, written under an assetTypeBean root element in propOrder sequence. JAXB binds the
 * fields directly, so the getters and setters matter only to Java code. The two flags are
 * primitive booleans, so they are always written and default to false. The lists are created
 * lazily by their getters and filled in place.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Every name in propOrder must match a field. Unlike AssetBean, the list fields carry no
 * XmlElement name, so their elements are named after the fields themselves.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description", "subtype", "canBeChild", "proxyAsset", "attributes", "parents", "associations" })
@XmlRootElement(name = "assetTypeBean")
@Exported
public class AssetTypeBean {

    // Required in the schema; stays null until set.
    @XmlElement(required = true)
    protected String name;
    protected String description;
    protected String subtype;
    // Primitive, so it is false until set and is always marshalled; a document that leaves the
    // element out unmarshals to false.
    protected boolean canBeChild;
    // Same primitive default as canBeChild: false when unset or absent.
    protected boolean proxyAsset;
    // Each AttributeDefBean is written as a repeated attributes element, using the plural field
    // name, since no element name is given.
    protected java.util.List<AttributeDefBean> attributes;
    // Holds AttributeDefBean entries, the same type as attributes, in a separate list written as
    // repeated parents elements.
    protected java.util.List<AttributeDefBean> parents;
    // Each AssociationDefBean is written as a repeated associations element.
    protected java.util.List<AssociationDefBean> associations;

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
     * Gets the value of the subtype property.
     *
     * @return possible object is
     *         {@link String }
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
     * Gets the value of the canBeChild property.
     *
     */
    public boolean isCanBeChild() {
        return canBeChild;
    }

    /**
     * Sets the value of the canBeChild property.
     *
     */
    public void setCanBeChild(boolean value) {
        // Any value is accepted, and because the field is primitive it cannot be cleared back to
        // an absent state.
        this.canBeChild = value;
    }

    /**
     * Gets the value of the proxyAsset property.
     *
     */
    public boolean isProxyAsset() {
        return proxyAsset;
    }

    /**
     * Sets the value of the proxyAsset property.
     *
     */
    public void setProxyAsset(boolean value) {
        this.proxyAsset = value;
    }

    /**
     *
     *                 Gets the value of the attributes property.
     *                 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the attributes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAttributes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeDefBean }
     *
     */
    public java.util.List<AttributeDefBean> getAttributes() {
        // The first call stores a new empty list in the field, so later calls and JAXB share that
        // one instance.
        if (attributes == null) {
            attributes = new ArrayList<AttributeDefBean>();
        }
        return this.attributes;
    }

    /**
     * Gets the value of the parents property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the parents property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getParents().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AttributeDefBean }
     *
     */
    public java.util.List<AttributeDefBean> getParents() {
        // Lazy like getAttributes but a separate list, so adding here does not affect attributes.
        if (parents == null) {
            parents = new ArrayList<AttributeDefBean>();
        }
        return this.parents;
    }

    /**
     * Gets the value of the associations property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the associations property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssociations().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssociationDefBean }
     *
     */
    public java.util.List<AssociationDefBean> getAssociations() {
        // Created on the first call and then reused. There is no setter, so changes are made on
        // the returned list.
        if (associations == null) {
            associations = new ArrayList<AssociationDefBean>();
        }
        return this.associations;
    }

}
