/*
 * Carries one search-index configuration as an object bound by JAXB to an indexConfigBean XML
 * element. Field access means JAXB reads and writes the protected fields directly, while
 * application code goes through the accessors. The propOrder list fixes the order in which child
 * elements are written. The four strings and the flag are plain get/set pairs. The four
 * collections have only lazy getters that hand out the live list, so callers fill them by adding
 * to what each getter returns. Nested items are IndexFieldDescriptor, IndexProperty and
 * IndexStatus objects.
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
 * Java class for indexConfigBean complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "uniqueIdField",
    "defaultSearchField",
    "searchEngine",
    "sortableFields",
    "indexAllFields",
    "fieldDescriptors",
    "properties",
    "statusObjects"
})
@XmlRootElement(name = "indexConfigBean")
@Exported
public class IndexConfigBean {

    // Marked required, so a schema generated from this class demands the element. Nothing here
    // checks it, so the field stays null until it is set or unmarshalled.
    @XmlElement(required = true)
    protected String name;
    // Same rule as name: the schema requires it, but the setter accepts any value, null included.
    @XmlElement(required = true)
    protected String uniqueIdField;
    @XmlElement(required = true)
    protected String defaultSearchField;
    @XmlElement(required = true)
    protected String searchEngine;
    // No element name is given, so each string is written as its own sortableFields element, one
    // per entry, with no enclosing wrapper. A null or empty list writes none.
    protected java.util.List<String> sortableFields;
    // As a primitive it can never be absent. An object that was never set, or XML without this
    // element, reads as false.
    protected boolean indexAllFields;
    // Each descriptor is written as a fieldDescriptors element whose content follows the
    // indexFieldDescriptor type.
    protected java.util.List<IndexFieldDescriptor> fieldDescriptors;
    // Stays null until getProperties is first called or JAXB fills it while unmarshalling.
    protected java.util.List<IndexProperty> properties;
    // Per-asset-type status entries, each an IndexStatus with an asset type, an optional subtype
    // and an ENABLED or PAUSED state.
    protected java.util.List<IndexStatus> statusObjects;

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
     * Gets the value of the uniqueIdField property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUniqueIdField() {
        return uniqueIdField;
    }

    /**
     * Sets the value of the uniqueIdField property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUniqueIdField(String value) {
        this.uniqueIdField = value;
    }

    /**
     * Gets the value of the defaultSearchField property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultSearchField() {
        return defaultSearchField;
    }

    /**
     * Sets the value of the defaultSearchField property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultSearchField(String value) {
        this.defaultSearchField = value;
    }

    /**
     * Gets the value of the searchEngine property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSearchEngine() {
        return searchEngine;
    }

    /**
     * Sets the value of the searchEngine property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSearchEngine(String value) {
        this.searchEngine = value;
    }

    /**
     * Gets the value of the sortableFields property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sortableFields property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSortableFields().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public java.util.List<String> getSortableFields() {
        // Creates the list on first access so callers never receive null. Later calls return the
        // same instance, so anything added through one call is seen by the next call and by
        // marshalling.
        if (sortableFields == null) {
            sortableFields = new ArrayList<String>();
        }
        return this.sortableFields;
    }

    /**
     * Gets the value of the indexAllFields property.
     * 
     */
    public boolean isIndexAllFields() {
        return indexAllFields;
    }

    /**
     * Sets the value of the indexAllFields property.
     * 
     */
    public void setIndexAllFields(boolean value) {
        this.indexAllFields = value;
    }

    /**
     * Gets the value of the fieldDescriptors property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fieldDescriptors property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFieldDescriptors().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link com.ralbevex.rest.beans.IndexFieldDescriptor }
     * 
     * 
     */
    public java.util.List<IndexFieldDescriptor> getFieldDescriptors() {
        // Same lazy creation as getSortableFields. Calling the getter alone turns null into an
        // empty list, and an empty list still writes no fieldDescriptors elements.
        if (fieldDescriptors == null) {
            fieldDescriptors = new ArrayList<IndexFieldDescriptor>();
        }
        return this.fieldDescriptors;
    }

    /**
     * Gets the value of the properties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the properties property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link com.ralbevex.rest.beans.IndexProperty }
     * 
     * 
     */
    public java.util.List<IndexProperty> getProperties() {
        // Lazily created like the other lists; entries added to the returned list become the
        // bean's properties.
        if (properties == null) {
            properties = new ArrayList<IndexProperty>();
        }
        return this.properties;
    }

    /**
     * Gets the value of the statusObjects property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the statusObjects property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStatusObjects().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link com.ralbevex.rest.beans.IndexStatus }
     * 
     * 
     */
    public java.util.List<IndexStatus> getStatusObjects() {
        // Lazily created; the returned list is the one JAXB writes, so statuses are attached by
        // adding them here.
        if (statusObjects == null) {
            statusObjects = new ArrayList<IndexStatus>();
        }
        return this.statusObjects;
    }

}
