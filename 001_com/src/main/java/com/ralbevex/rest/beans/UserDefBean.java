/*
 * Wraps a list of UserAttributeDefBean entries as the root element userDefBean for XML binding.
 * Because of FIELD access, JAXB reads and writes the attributeDefs field directly, and each entry
 * becomes a repeated attributeDefs element. Callers fill or read the list through
 * getAttributeDefs, which creates it the first time it is needed.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for anonymous complex type.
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
 *         &lt;element name="attributeDefs" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "attributeDefs" })
@XmlRootElement(name = "userDefBean")
@Exported
public class UserDefBean {

	// Stays null until getAttributeDefs is called or JAXB unmarshals at least one attributeDefs
	// element; a null list and an empty list both marshal to no child elements.
	protected java.util.List<UserAttributeDefBean> attributeDefs;

	/**
	 * Gets the value of the attributeDefs property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the attributeDefs property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAttributeDefs().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link UserAttributeDefBean }
	 * 
	 * 
	 */
	public java.util.List<UserAttributeDefBean> getAttributeDefs() {
		// Creating the list on first access lets callers add to it without a null check, so the
		// returned list is never null.
		if (attributeDefs == null) {
			attributeDefs = new ArrayList<UserAttributeDefBean>();
		}
		return this.attributeDefs;
	}

}
