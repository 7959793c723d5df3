/*
 * Groups the enabled asset types of a site under an href. It is bound both as the root element
 * enabledTypesBean and as the named type of the same name, so it can also be nested, as
 * BaseSiteBean does. The types list is created lazily, has no setter, and writes each item as a
 * repeated type element.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * An enabled asset types container object. A EnabledTypes object contains the
 * list of asset types enabled for a site.
 * 
 * <P>
 * An EnabledTypesBean contains a list of type objects. Each type object has an
 * href and the name of the asset type for identification purposes.
 * 
 * <p>
 * Java class for enabledTypesBean complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="enabledTypesBean">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="href" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="type" type="{}enabledType" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "enabledTypesBean", propOrder = { "href", "types" })
@XmlRootElement(name = "enabledTypesBean")
public class EnabledTypesBean {

	// Optional link string for the whole collection; null leaves the href element out.
	protected String href;
	// The Java field is types, but each list item is written as a type element; propOrder still
	// refers to the field name types.
	@XmlElement(name = "type")
	protected List<EnabledType> types;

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
		this.href = value;
	}

	/**
	 * Gets the value of the types property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the types property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getTypes().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link EnabledType }
	 * 
	 * 
	 */
	public List<EnabledType> getTypes() {
		// The first call stores a new empty list, so every caller gets the same non-null list.
		// Duplicate EnabledType entries are kept and written twice.
		if (types == null) {
			types = new ArrayList<EnabledType>();
		}
		return this.types;
	}

}
