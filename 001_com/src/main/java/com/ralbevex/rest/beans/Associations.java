/*
 * Groups an href with a list of Association entries, as a named type with no root element;
 * AssetBean holds one of these. The list is written as repeated association elements, created
 * lazily by its getter and filled in place.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "associations", propOrder = { "href", "associations" })
@Exported
public class Associations {

    // Optional; stays null when unset, and then no href element is written.
    protected String href;
    // No wrapper element: each Association is written directly as a repeated association element
    // after href.
    @XmlElement(name = "association")
    protected java.util.List<Association> associations;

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
     * {@link Association }
     *
     */
    public java.util.List<Association> getAssociations() {
        // Stores a new empty list on the first call, so callers always get the same non-null list.
        if (associations == null) {
            associations = new ArrayList<Association>();
        }
        return this.associations;
    }


}
