/*
 * Names one enabled asset type together with an href, bound by JAXB under the enabledType type
 * with href written before name. Fields are bound directly; only name is marked required.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * An enabled asset type object.
 * 
 * <p>
 * Java class for enabledType complex type.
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
 *         &lt;element name="href" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enabledType", propOrder = { "href", "name" })
public class EnabledType {

	// Optional link string; null leaves the href element out of the output.
	protected String href;
	// Required in the generated schema, but the setter still accepts null without complaint.
	@XmlElement(required = true)
	protected String name;

	/**
	 * Gets the value of the href property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getHref() {
		return href;
	}

	/**
	 * Sets the value of the href property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setHref(String value) {
		// Keeps the string as given, without resolving or validating it.
		this.href = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *        possible object is {@link String }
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
		// Stores the type name as given; nothing checks it against the asset types that exist.
		this.name = value;
	}

}
