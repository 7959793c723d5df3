/*
 * Represents one named association for JAXB: an href, a name and the ids of the assets it links,
 * as a type named association with no root element. It serves as the element type of the lists in
 * Associations and AssociationsBean. The id list is created lazily and filled in place.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "association", propOrder = { "href", "name", "associatedAssets" })
@Exported
public class Association {

    // No required flag, so both href and name may be absent from a document and stay null.
    protected String href;
    protected String name;
    // Plain String ids, each written as a repeated associatedAsset element. AssociationBean uses
    // the same element name for full AssociatedAsset objects.
    @XmlElement(name = "associatedAsset")
    protected java.util.List<String> associatedAssets;

    /**
     * Gets the value of the href property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getHref() {
        return href;
    }

    /**
     * Sets the value of the href property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setHref(String value) {
        this.href = value;
    }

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
     *
     *                 AssetID that is part of the association.
     *                 
     * Gets the value of the associatedAssets property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the associatedAssets property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssociatedAssets().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public java.util.List<String> getAssociatedAssets() {
        // The first call stores an empty list; after that the same list is returned and shared
        // with JAXB.
        if (associatedAssets == null) {
            associatedAssets = new ArrayList<String>();
        }
        return this.associatedAssets;
    }


}
