/*
 * Binds a named association and its associated assets as the root associationBean element. Unlike
 * Association, whose associatedAsset entries are plain id strings, each entry here is a nested
 * AssociatedAsset object carrying an id, name, href, description and update date. Both classes use
 * field access, so JAXB reads and writes the fields in propOrder order. The list is created lazily
 * by its getter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "associatedAssets" })
@XmlRootElement(name = "associationBean")
@Exported
public class AssociationBean {

    // Required in the schema; stays null until set.
    @XmlElement(required = true)
    protected String name;
    // AssociatedAsset resolves to the nested static class below, and each entry is written as a
    // repeated associatedAsset element.
    @XmlElement(name = "associatedAsset")
    protected java.util.List<AssociatedAsset> associatedAssets;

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
     *                 Associated assets from one name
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
     * {@link AssociationBean.AssociatedAsset }
     *
     */
    public java.util.List<AssociatedAsset> getAssociatedAssets() {
        // Lazy creation: a null field becomes a stored empty list on the first call, so every
        // caller gets the same live list.
        if (associatedAssets == null) {
            associatedAssets = new ArrayList<AssociatedAsset>();
        }
        return this.associatedAssets;
    }


    // A static nested class, so instances are built without an enclosing AssociationBean. The
    // empty type name makes its schema type anonymous, local to the associatedAsset element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { "id", "name", "href", "description", "updateddate" })
    @Exported
    public static class AssociatedAsset {

        // id and name are required in the schema, while href and description are optional; none of
        // them is checked in this class.
        @XmlElement(required = true)
        protected String id;
        @XmlElement(required = true)
        protected String name;
        protected String href;
        protected String description;
        // Converted to and from its String element by Adapter1, with dateTime as the schema type;
        // a null date writes no element.
        @XmlElement(type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date updateddate;

        /**
         * Gets the value of the id property.
         *
         * @return possible object is
         *         {@link String }
         *
         */
        public String getId() {
            return id;
        }

        /**
         * Sets the value of the id property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setId(String value) {
            // Stores the id as given, with no format check.
            this.id = value;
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
         * Gets the value of the updateddate property.
         *
         * @return possible object is
         *         {@link Date }
         *
         */
        public Date getUpdateddate() {
            // Returns the stored Date itself, so changes to it alter this entry.
            return updateddate;
        }

        /**
         * Sets the value of the updateddate property.
         *
         * @param value
         *     allowed object is
         *     {@link Date }
         *
         */
        public void setUpdateddate(Date value) {
            // Keeps the caller's Date instance rather than a copy.
            this.updateddate = value;
        }

    }

}
