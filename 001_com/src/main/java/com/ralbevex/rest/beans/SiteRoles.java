/*
 * Lists the role names a user holds on one site, as the nested XML type siteRoles, with the site
 * name first and the roles after it. JAXB binds the fields directly; callers set the site and add
 * roles to the list that getRoles returns.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for siteRoles complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType name="siteRoles"&amp;gt;
 *   &amp;lt;complexContent&amp;gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&amp;gt;
 *       &amp;lt;sequence&amp;gt;
 *         &amp;lt;element name="site" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="roles" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "siteRoles", propOrder = { "site", "roles" })
@Exported
public class SiteRoles {

	// Required in the derived schema, though setSite accepts null without complaint.
	@XmlElement(required = true)
	protected String site;
	// Each name is written as its own repeated roles element, so an empty or null list writes
	// none.
	protected java.util.List<String> roles;

	/**
	 * Gets the value of the site property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSite() {
		return site;
	}

	/**
	 * Sets the value of the site property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSite(String value) {
		this.site = value;
	}

	/**
	 * Gets the value of the roles property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the roles property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getRoles().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public java.util.List<String> getRoles() {
		// Built on first access so the getter never returns null. Roles added to it show up in the
		// next marshal, and duplicates are kept as given.
		if (roles == null) {
			roles = new ArrayList<String>();
		}
		return this.roles;
	}

}
