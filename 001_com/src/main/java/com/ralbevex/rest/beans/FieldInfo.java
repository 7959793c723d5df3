/*
 * Describes one indexed field as a name, an optional string value and a type from
 * IndexFieldTypeEnum, bound by JAXB under the fieldInfo type in that order. Fields are bound
 * directly; fieldname and type are marked required, and data is optional.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for fieldInfo complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="fieldInfo">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="fieldname" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="data" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="type" type="{}indexFieldTypeEnum"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "fieldInfo", propOrder = { "fieldname", "data", "type" })
public class FieldInfo {

	// Required in the generated schema, but nothing here rejects a null name.
	@XmlElement(required = true)
	protected String fieldname;
	// The value is held as a string for every field type; this bean does not convert it or check
	// it against type.
	protected String data;
	// Held as an IndexFieldTypeEnum constant, so only its defined values can be set from Java.
	@XmlElement(required = true)
	protected IndexFieldTypeEnum type;

	/**
	 * Gets the value of the fieldname property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getFieldname() {
		return fieldname;
	}

	/**
	 * Sets the value of the fieldname property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFieldname(String value) {
		this.fieldname = value;
	}

	/**
	 * Gets the value of the data property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getData() {
		return data;
	}

	/**
	 * Sets the value of the data property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setData(String value) {
		// Accepts null, which leaves the data element out of the output.
		this.data = value;
	}

	/**
	 * Gets the value of the type property.
	 * 
	 * @return
	 *        possible object is {@link IndexFieldTypeEnum }
	 * 
	 */
	public IndexFieldTypeEnum getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link IndexFieldTypeEnum }
	 * 
	 */
	public void setType(IndexFieldTypeEnum value) {
		// Null is allowed here even though the element is required in the schema.
		this.type = value;
	}

}
