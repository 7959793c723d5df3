/*
 * Wraps a collection of index configuration summaries for the indexConfigsBean root element. Each
 * summary is a nested IndexConfig carrying a name, an href and its own status list, with none of
 * the field or property detail that IndexConfigBean holds. Both lists are created lazily by their
 * getters and shared by reference. Callers therefore build the document by adding to the returned
 * lists before marshalling.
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
 * Java class for indexConfigsBean complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "indexConfigs"
})
@XmlRootElement(name = "indexConfigsBean")
@Exported
public class IndexConfigsBean {

    // Renamed so each entry appears as a repeated indexConfig element directly under the root,
    // with no wrapper. For example, two entries give two sibling indexConfig elements.
    @XmlElement(name = "indexConfig")
    protected java.util.List<IndexConfig> indexConfigs;

    /**
     * Gets the value of the indexConfigs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the indexConfigs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getIndexConfigs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link IndexConfig }
     * 
     * 
     */
    public java.util.List<IndexConfig> getIndexConfigs() {
        // Creates the list on first call so the getter never returns null. The instance returned
        // is the same one JAXB marshals, so additions to it appear in the output.
        if (indexConfigs == null) {
            indexConfigs = new ArrayList<IndexConfig>();
        }
        return this.indexConfigs;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "name",
        "href",
        "statusObjects"
    })
    @Exported
    public static class IndexConfig {

        // name and href are both required in the schema, but nothing in this class checks them.
        @XmlElement(required = true)
        protected String name;
        @XmlElement(required = true)
        protected String href;
        // Each status is written as its own statusObjects element inside the enclosing indexConfig
        // element.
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
         * Gets the value of the href property.
         * 
         * @return
         *     possible object is
         *     {@link String }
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
         * {@link IndexStatus }
         * 
         * 
         */
        public java.util.List<IndexStatus> getStatusObjects() {
            // Lazily creates this entry's own status list. Each IndexConfig holds a separate list,
            // so adding to one never affects another.
            if (statusObjects == null) {
                statusObjects = new ArrayList<IndexStatus>();
            }
            return this.statusObjects;
        }

    }

}
