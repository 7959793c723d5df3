/*
 * Wraps any number of SecurityConfig entries in a root securityConfigBean element, so they can be
 * sent or received as one document. The only way to change the entries is through the list
 * returned by getSecurityConfigs.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for anonymous complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType&amp;gt;
 *   &amp;lt;complexContent&amp;gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&amp;gt;
 *       &amp;lt;sequence&amp;gt;
 *         &amp;lt;element name="securityConfigs" type="securityConfig" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "securityConfigs" })
@XmlRootElement(name = "securityConfigBean")
@Exported
public class SecurityConfigBean {

	// Each entry is written as a repeated securityConfigs element named after this field, and the
	// order of the list is the order in the XML.
	protected java.util.List<SecurityConfig> securityConfigs;

	/**
	 * Gets the value of the securityConfigs property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the securityConfigs property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getSecurityConfigs().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link SecurityConfig }
	 * 
	 * 
	 */
	public java.util.List<SecurityConfig> getSecurityConfigs() {
		// Null when no entries were unmarshalled or added; the getter replaces it with an empty
		// list, so an empty bean yields an empty, non-null list.
		if (securityConfigs == null) {
			securityConfigs = new ArrayList<SecurityConfig>();
		}
		return this.securityConfigs;
	}

}
