/*
 * Holds one asset's data as a JAXB-bound object that can be the root of a document, under an
 * element named assetBean. JAXB reads and writes the fields directly, in the order propOrder
 * gives, so the getters and setters serve only Java callers. Scalar properties are plain get/set
 * pairs. The five repeated properties have only a getter, which creates an empty list on first use
 * and returns the live list for callers to fill. Both dates pass through Adapter1 on their way to
 * and from the String text of their elements.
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

/**
 * propOrder must name every bound field exactly once, so renaming or adding a field without
 * updating it makes JAXB reject the class when the context is built. The empty type name makes the
 * schema type anonymous, local to the assetBean element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "name", "createdby", "createddate", "description", "publists", "status", "subtype", "updatedby", "updateddate", "attributes", "associations", "dimensions", "dimensionParents", "parents" })
@XmlRootElement(name = "assetBean")
@Exported
public class AssetBean {

    // Marked required in the generated schema only; the field stays null until it is set or
    // unmarshalled, and nothing in this class checks it.
    @XmlElement(required = true)
    protected String id;
    // Required in the schema like id, yet still null on a freshly constructed bean.
    @XmlElement(required = true)
    protected String name;
    // Optional element with no annotation, so it is named after the field; a null value writes no
    // createdby element.
    protected String createdby;
    // Marshalled as a String element through Adapter1, with dateTime as its schema type; the
    // adapter decides the text form. A null date writes no element.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Date createddate;
    protected String description;
    // Each entry is written as its own repeated publist element with no wrapper element around
    // them; an empty or null list writes none.
    @XmlElement(name = "publist")
    protected java.util.List<String> publists;
    protected String status;
    protected String subtype;
    protected String updatedby;
    // Same String-through-Adapter1 mapping as createddate, with its own independent value.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1.class)
    @XmlSchemaType(name = "dateTime")
    protected Date updateddate;
    // Each Attribute becomes a repeated attribute element, and list order is kept in the output.
    @XmlElement(name = "attribute")
    protected java.util.List<Attribute> attributes;
    // A single nested Associations object, not a list; null writes no associations element.
    protected Associations associations;
    // Repeated dimension elements. It shares the DimensionValue type with dimensionParents but
    // fills a separate list.
    @XmlElement(name = "dimension")
    protected java.util.List<DimensionValue> dimensions;
    @XmlElement(name = "dimensionParent")
    protected java.util.List<DimensionValue> dimensionParents;
    // Because of nillable, a null entry in the list is still written, as a parent element marked
    // xsi:nil, so the positions of the entries are kept. Such an entry reads back as null.
    @XmlElement(name = "parent", nillable = true)
    protected java.util.List<Parent> parents;

    /**
     *
     *                 The id of the asset.
     *                 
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
        // Stores the reference as given; null is accepted and simply drops the element when
        // marshalling.
        this.id = value;
    }

    /**
     *
     *                 The name of the asset.
     *                 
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
     * Gets the value of the createdby property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getCreatedby() {
        return createdby;
    }

    /**
     * Sets the value of the createdby property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setCreatedby(String value) {
        this.createdby = value;
    }

    /**
     * Gets the value of the createddate property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getCreateddate() {
        // Returns the stored Date itself, so a caller that mutates it changes this bean's value
        // too.
        return createddate;
    }

    /**
     * Sets the value of the createddate property.
     *
     * @param value
     *     allowed object is
     *     {@link Date }
     *
     */
    public void setCreateddate(Date value) {
        // Keeps the caller's Date instance rather than a copy, so later changes to that object
        // show up here.
        this.createddate = value;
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
     *
     *                 Publist ID or IDs that this asset is part of.
     *                 
     * Gets the value of the publists property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the publists property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getPublists().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     *
     */
    public java.util.List<String> getPublists() {
        // On the first call a null field is replaced by an empty ArrayList, which is stored, so
        // every later call and every caller sees the same list. There is no setter, so adding to
        // or clearing this list is the only way to change the property.
        if (publists == null) {
            publists = new ArrayList<String>();
        }
        return this.publists;
    }

    /**
     * Gets the value of the status property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the value of the status property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setStatus(String value) {
        this.status = value;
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
     * Gets the value of the updatedby property.
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getUpdatedby() {
        return updatedby;
    }

    /**
     * Sets the value of the updatedby property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setUpdatedby(String value) {
        this.updatedby = value;
    }

    /**
     * Gets the value of the updateddate property.
     *
     * @return possible object is
     *         {@link Date }
     *
     */
    public Date getUpdateddate() {
        // Returns the stored Date object, not a copy, so mutating it changes this bean.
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
        // As with setCreateddate, the caller's Date object is kept and not copied.
        this.updateddate = value;
    }

    /**
     *
     *                 Asset attributes. Complex data types like list and struct are supported.
     *                 
     * Gets the value of the attributes property.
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
     * {@link Attribute }
     *
     */
    public java.util.List<Attribute> getAttributes() {
        // Same lazy pattern as getPublists; after this call the field is never null again.
        if (attributes == null) {
            attributes = new ArrayList<Attribute>();
        }
        return this.attributes;
    }

    /**
     * Gets the value of the associations property.
     *
     * @return possible object is
     *         {@link Associations }
     *
     */
    public Associations getAssociations() {
        // Returns null when no associations were set. Unlike the list getters, it does not create
        // an empty object.
        return associations;
    }

    /**
     * Sets the value of the associations property.
     *
     * @param value
     *     allowed object is
     *     {@link Associations }
     *
     */
    public void setAssociations(Associations value) {
        this.associations = value;
    }

    /**
     *
     *                 DimensionValue IDs that this asset uses.
     *                 
     * Gets the value of the dimensions property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dimensions property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDimensions().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DimensionValue }
     *
     */
    public java.util.List<DimensionValue> getDimensions() {
        // Creates and stores an empty list on the first call, so the returned list is the one JAXB
        // will marshal.
        if (dimensions == null) {
            dimensions = new ArrayList<DimensionValue>();
        }
        return this.dimensions;
    }

    /**
     *
     *                 Parent dimensionValue ID of the dimensionValues that this asset references.
     *                 
     * Gets the value of the dimensionParents property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the dimensionParents property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDimensionParents().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DimensionValue }
     *
     */
    public java.util.List<DimensionValue> getDimensionParents() {
        // A separate lazily created list; a DimensionValue added here is not added to dimensions.
        if (dimensionParents == null) {
            dimensionParents = new ArrayList<DimensionValue>();
        }
        return this.dimensionParents;
    }

    /**
     *
     *                 Asset IDs of parents that this asset is used in.
     *                 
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
     * {@link Parent }
     *
     */
    public java.util.List<Parent> getParents() {
        // Lazily created like the other lists. Entries may be null because the element is
        // nillable, so code that walks this list must allow for them.
        if (parents == null) {
            parents = new ArrayList<Parent>();
        }
        return this.parents;
    }


}
