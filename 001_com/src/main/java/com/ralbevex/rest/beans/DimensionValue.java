/*
 * Holds one value of a dimension for JAXB binding under the dimensionValue type: its group, its
 * name, the asset type it belongs to and its numeric id. Fields are bound directly in the order
 * group, name, assettype, id. Only assettype is marked required, and id is a primitive long that
 * is always written.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * A DimensionValue is a category within a Dimension. For example, in the Color
 * dimension groups, Red, Green, and White are all categories - DimensionValues.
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
 *         &lt;element name="group" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="assettype" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dimensionValue", propOrder = { "group", "name", "assettype", "id" })
public class DimensionValue {

	// Optional group label; null leaves the group element out of the output.
	protected String group;
	protected String name;
	// Required in the generated schema, yet the setter accepts null and nothing here checks it
	// before marshalling.
	@XmlElement(required = true)
	protected String assettype;
	// Defaults to 0, so an unset id and an id of 0 look the same on output and after reading input
	// with no id element.
	protected long id;

	/**
	 * Gets the value of the group property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Sets the value of the group property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGroup(String value) {
		this.group = value;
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
		this.name = value;
	}

	/**
	 * Gets the value of the assettype property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getAssettype() {
		return assettype;
	}

	/**
	 * Sets the value of the assettype property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setAssettype(String value) {
		// Stores the asset type string exactly as given, with no check against known types.
		this.assettype = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return
	 *        possible object is {@link Long }
	 * 
	 */
	public long getId() {
		// Returns the primitive directly, never null.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(long value) {
		this.id = value;
	}

}
