/*
 * Holds four optional strings that identify an object by name, site name, subtype and type, for
 * JAXB binding under the csObject type. Field access binds the protected fields directly in
 * propOrder sequence. None of them is marked required, so any may be null and is then omitted from
 * the output. The accessors only read and write the fields.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * This object is a generic asset site object.
 *
 *
 * <p>Java class for csObject complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 *
 *
 *  &lt;complexType name="csObject">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="sitename" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="subtype" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *          &lt;element name="type" type="{http://www.w3.org/2001/XMLSchema}string"/>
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
@XmlType(name = "csObject", propOrder = {
    "name",
    "sitename",
    "subtype",
    "type"
})
public class CsObject {

    // None of the four fields is validated; values, including empty strings, are stored and
    // written exactly as given.
    protected String name;
    protected String sitename;
    // Independent of type: nothing here checks that a subtype belongs to the given type.
    protected String subtype;
    protected String type;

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
        // Replaces the name with no trimming or case change.
        this.name = value;
    }

    /**
     * Gets the value of the sitename property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSitename() {
        // Returns the site name as stored; no lookup of the site is done.
        return sitename;
    }

    /**
     * Sets the value of the sitename property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSitename(String value) {
        this.sitename = value;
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
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        // Returns the type as a free string, not an enum, so any value unmarshalled from XML is
        // accepted.
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        // Overwrites any earlier value; a null removes the type element from later output.
        this.type = value;
    }

}
