/*
 * Ties an action, a set of group names and a target object together as the nested XML type
 * securityConfig, with all three elements optional. JAXB fills the fields directly in the order
 * action, groups, object. Callers change groups only through the list returned by getGroups.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for securityConfig complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType name="securityConfig"&amp;gt;
 *   &amp;lt;complexContent&amp;gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&amp;gt;
 *       &amp;lt;sequence&amp;gt;
 *         &amp;lt;element name="action" type="actionEnum" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="groups" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="object" type="csObject" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "securityConfig", propOrder = { "action", "groups", "object" })
@Exported
public class SecurityConfig {

	// Null when the action element is absent or was never set; when present, it is serialized
	// through the ActionEnum binding.
	protected ActionEnum action;
	// No @XmlElement renames it, so each string is written as its own repeated groups element,
	// matching the schema's element name.
	protected java.util.List<String> groups;
	// Null when absent; otherwise the CsObject content is written nested inside an object element.
	protected CsObject object;

	/**
	 * Gets the value of the action property.
	 * 
	 * @return possible object is {@link ActionEnum }
	 * 
	 */
	public ActionEnum getAction() {
		return action;
	}

	/**
	 * Sets the value of the action property.
	 * 
	 * @param value
	 *            allowed object is {@link ActionEnum }
	 * 
	 */
	public void setAction(ActionEnum value) {
		this.action = value;
	}

	/**
	 * Gets the value of the groups property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the groups property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getGroups().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public java.util.List<String> getGroups() {
		// Created lazily so callers can add groups without a null check; once created, every later
		// call returns this same list, and the bean shares it with the caller.
		if (groups == null) {
			groups = new ArrayList<String>();
		}
		return this.groups;
	}

	/**
	 * Gets the value of the object property.
	 * 
	 * @return possible object is {@link CsObject }
	 * 
	 */
	public CsObject getObject() {
		return object;
	}

	/**
	 * Sets the value of the object property.
	 * 
	 * @param value
	 *            allowed object is {@link CsObject }
	 * 
	 */
	public void setObject(CsObject value) {
		this.object = value;
	}

}
