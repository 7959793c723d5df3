/*
 * Describes a device group for XML exchange: an id, a name, a description, an active marker, a
 * suffix, a priority, a user-agent string, default capabilities, and minimum and maximum screen
 * height and width. JAXB binds the twelve fields directly in the order given by propOrder. Numeric
 * values use BigInteger to match the unbounded schema integer type, so no value overflows on
 * input, and every number may also be null. Each accessor only stores or returns its field;
 * nothing relates the fields to one another.
 */
package com.ralbevex.rest.beans;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * A device group.
 * <p>
 * Java class for deviceGroupBean complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="active" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="suffix" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="priority" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="userAgentString" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="defaultCapabilities" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="minScreenHeight" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="maxScreenHeight" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="minScreenWidth" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="maxScreenWidth" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deviceGroupBean", propOrder = {
    "id",
    "name",
    "description",
    "active",
    "suffix",
    "priority",
    "userAgentString",
    "defaultCapabilities",
    "minScreenHeight",
    "maxScreenHeight",
    "minScreenWidth",
    "maxScreenWidth"
})
public class DeviceGroupBean {

    // The id is a string here, unlike the long ids of other beans, so leading zeros or non-digit
    // characters are kept exactly as given.
    protected String id;
    protected String name;
    protected String description;
    // active is a free string, not a boolean. Values such as "true", "yes" or "1" are all stored
    // as given, and nothing here interprets them.
    protected String active;
    // Stored verbatim; the bean adds no separator or case change to it.
    protected String suffix;
    // BigInteger has no fixed range, so very large XML integers are read without overflow.
    // Converting with intValue later keeps only the low 32 bits.
    protected BigInteger priority;
    // A plain string held separately from DeviceBean's useragent; this bean does not match it
    // against any request header.
    protected String userAgentString;
    // Stored as one string; it is not split or parsed into capability objects here.
    protected String defaultCapabilities;
    // May be null when no bound was sent, so a caller comparing screen sizes has to handle null
    // before calling compareTo.
    protected BigInteger minScreenHeight;
    // Nothing checks that a maximum is not below its minimum; for example, a min of 800 and a max
    // of 600 are both stored as given.
    protected BigInteger maxScreenHeight;
    protected BigInteger minScreenWidth;
    protected BigInteger maxScreenWidth;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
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
        // Replaces the id as given; no format or uniqueness check happens here.
        this.id = value;
    }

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
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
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
     * Gets the value of the active property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getActive() {
        return active;
    }

    /**
     * Sets the value of the active property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setActive(String value) {
        // Any string is accepted, including null, which drops the active element from the output.
        this.active = value;
    }

    /**
     * Gets the value of the suffix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * Sets the value of the suffix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSuffix(String value) {
        this.suffix = value;
    }

    /**
     * Gets the value of the priority property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getPriority() {
        // Returns the BigInteger itself; BigInteger is immutable, so sharing it cannot change this
        // bean.
        return priority;
    }

    /**
     * Sets the value of the priority property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setPriority(BigInteger value) {
        // Accepts null, which omits the priority element on output.
        this.priority = value;
    }

    /**
     * Gets the value of the userAgentString property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserAgentString() {
        return userAgentString;
    }

    /**
     * Sets the value of the userAgentString property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserAgentString(String value) {
        // Stores the text unchanged; it is not compiled or validated as a pattern.
        this.userAgentString = value;
    }

    /**
     * Gets the value of the defaultCapabilities property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultCapabilities() {
        return defaultCapabilities;
    }

    /**
     * Sets the value of the defaultCapabilities property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultCapabilities(String value) {
        // Keeps the full string as one value, whatever separators it contains.
        this.defaultCapabilities = value;
    }

    /**
     * Gets the value of the minScreenHeight property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMinScreenHeight() {
        // Returns null, not zero, when no minimum height was set or unmarshalled.
        return minScreenHeight;
    }

    /**
     * Sets the value of the minScreenHeight property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMinScreenHeight(BigInteger value) {
        // Accepts any BigInteger, including zero or negative values.
        this.minScreenHeight = value;
    }

    /**
     * Gets the value of the maxScreenHeight property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaxScreenHeight() {
        return maxScreenHeight;
    }

    /**
     * Sets the value of the maxScreenHeight property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaxScreenHeight(BigInteger value) {
        // Overwrites the previous bound with no comparison against minScreenHeight.
        this.maxScreenHeight = value;
    }

    /**
     * Gets the value of the minScreenWidth property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMinScreenWidth() {
        return minScreenWidth;
    }

    /**
     * Sets the value of the minScreenWidth property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMinScreenWidth(BigInteger value) {
        // Stores the value without range checks; negative widths are accepted.
        this.minScreenWidth = value;
    }

    /**
     * Gets the value of the maxScreenWidth property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getMaxScreenWidth() {
        // Behaves like the other three screen bounds for null and range.
        return maxScreenWidth;
    }

    /**
     * Sets the value of the maxScreenWidth property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setMaxScreenWidth(BigInteger value) {
        this.maxScreenWidth = value;
    }

}
