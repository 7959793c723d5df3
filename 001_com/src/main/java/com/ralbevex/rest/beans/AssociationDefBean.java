/*
 * Defines an association for an asset type: its name, description, the child asset type, allowed
 * subtypes, a DependencyTypeEnum and a multiplicity flag. JAXB binds it by field, both as a named
 * type used in the associations list of AssetTypeBean and as a root associationDefBean element.
 * Subtypes are kept in a lazily created list, and the flag is a primitive that is always
 * marshalled.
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
 * The named type and the root element share the name associationDefBean. propOrder fixes the
 * element order and must follow the field names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "associationDefBean", propOrder = { "name", "description", "childAssetType", "subtypes", "dependencyType", "isMultiple" })
@XmlRootElement(name = "associationDefBean")
@Exported
public class AssociationDefBean {

    // Required in the schema; null until set.
    @XmlElement(required = true)
    protected String name;
    protected String description;
    // Required in the schema. Nothing here checks that the named type exists.
    @XmlElement(required = true)
    protected String childAssetType;
    // Without an XmlElement name, each entry is written as a repeated subtypes element; an empty
    // list writes none.
    protected java.util.List<String> subtypes;
    // An enum value, marshalled through the enum's own mapping; null leaves this required element
    // out.
    @XmlElement(required = true)
    protected DependencyTypeEnum dependencyType;
    // Primitive boolean, so it defaults to false, is always written, and reads back as false when
    // absent. The element is named isMultiple after the field, while the accessors are
    // isIsMultiple and setIsMultiple.
    protected boolean isMultiple;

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
     * Gets the value of the childAssetType property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getChildAssetType() {
        return childAssetType;
    }

    /**
     * Sets the value of the childAssetType property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setChildAssetType(String value) {
        this.childAssetType = value;
    }

    /**
     *
     *                 Gets the value of the subtypes property.
     *                 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the subtypes property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSubtypes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public java.util.List<String> getSubtypes() {
        // Creates and stores an empty list on first use; later calls return that same list.
        if (subtypes == null) {
            subtypes = new ArrayList<String>();
        }
        return this.subtypes;
    }

    /**
     * Gets the value of the dependencyType property.
     *
     * @return possible object is
     *         {@link DependencyTypeEnum }
     *
     */
    public DependencyTypeEnum getDependencyType() {
        return dependencyType;
    }

    /**
     * Sets the value of the dependencyType property.
     *
     * @param value
     *     allowed object is
     *     {@link DependencyTypeEnum }
     *
     */
    public void setDependencyType(DependencyTypeEnum value) {
        // Accepts null, which leaves the required element out of the output.
        this.dependencyType = value;
    }

    /**
     * Gets the value of the isMultiple property.
     *
     */
    public boolean isIsMultiple() {
        return isMultiple;
    }

    /**
     * Sets the value of the isMultiple property.
     *
     */
    public void setIsMultiple(boolean value) {
        this.isMultiple = value;
    }

}
