/*
 * Describes one A/B test as a JAXB type: an id and name, an optional description and state, and
 * optional start and end times. With field access, JAXB reads and writes the protected fields
 * directly in propOrder sequence, so field names are the XML element names. The type has no root
 * element and appears only nested, as the ABTest entries of ABTestsBean.
 */
package com.ralbevex.rest.beans;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for ABTest complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="ABTest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="state" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="teststartdate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="testenddate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ABTest", propOrder = {
    "id",
    "name",
    "description",
    "state",
    "teststartdate",
    "testenddate"
})
@Exported
public class ABTest {
	// Marked required for the XML element, but nothing here checks it; the setters accept null.
	@XmlElement(required = true)
	protected String id;
	@XmlElement(required = true)
	protected String name;
	// Optional elements: when null, they are omitted from the output.
	protected String description;
	protected String state;
	// Held as a Date but written as a string through Adapter1, which delegates parsing and
	// printing to SimpleDateFormatter.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "dateTime")
	protected Date teststartdate;
	// Same string conversion as teststartdate; no ordering between the two dates is checked
	// anywhere in this class.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "dateTime")
	protected Date testenddate;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		// Returns the stored string as is; a document without the element leaves it null.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the state property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getState() {
		return state;
	}

	/**
	 * Sets the value of the state property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setState(String value) {
		// Any text is accepted; the schema types state as a plain string.
		this.state = value;
	}

	/**
	 * Gets the value of the teststartdate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getTeststartdate() {
		// Returns the stored Date itself, not a copy, so changes to it alter this bean.
		return teststartdate;
	}

	/**
	 * Sets the value of the teststartdate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setTeststartdate(Date value) {
		// Stores the caller's Date by reference.
		this.teststartdate = value;
	}

	/**
	 * Gets the value of the testenddate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getTestenddate() {
		// Null when the element was absent or never set.
		return testenddate;
	}

	/**
	 * Sets the value of the testenddate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setTestenddate(Date value) {
		// Stored by reference, like teststartdate.
		this.testenddate = value;
	}

}
