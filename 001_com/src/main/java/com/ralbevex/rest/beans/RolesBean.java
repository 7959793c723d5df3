/*
 * Describes one page of role results as a root rolesBean element: a total, a start index, a count,
 * then the roles themselves. JAXB binds the fields directly in that order, so the three numbers
 * always come before the repeated role elements. Callers set the numbers with setters and add Role
 * objects to the list from getRoles. Nothing here keeps count equal to the list size or checks the
 * numbers against each other.
 */
package com.ralbevex.rest.beans;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &amp;lt;element name="total" type="{http://www.w3.org/2001/XMLSchema}integer"/&amp;gt;
 *         &amp;lt;element name="startindex" type="{http://www.w3.org/2001/XMLSchema}integer"/&amp;gt;
 *         &amp;lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}integer"/&amp;gt;
 *         &amp;lt;element name="role" type="role" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "total", "startindex", "count", "roles" })
@XmlRootElement(name = "rolesBean")
@Exported
public class RolesBean {

	// BigInteger mirrors the unbounded xs:integer type, so a total beyond the range of long still
	// round-trips; the field is null until it is set or read from XML.
	@XmlElement(required = true)
	protected BigInteger total;
	// Required in the derived schema like total and count, but the setter accepts null without a
	// check.
	@XmlElement(required = true)
	protected BigInteger startindex;
	@XmlElement(required = true)
	protected BigInteger count;
	// Written as repeated role elements with no wrapper element; an empty list produces no role
	// elements.
	@XmlElement(name = "role")
	protected java.util.List<Role> roles;

	/**
	 * Gets the value of the total property.
	 * 
	 * @return || possible object is {@link BigInteger } || ||
	 */
	public BigInteger getTotal() {
		return total;
	}

	/**
	 * Sets the value of the total property.
	 * 
	 * @param value
	 *            || allowed object is {@link BigInteger } || ||
	 */
	public void setTotal(BigInteger value) {
		this.total = value;
	}

	/**
	 * Gets the value of the startindex property.
	 * 
	 * @return || possible object is {@link BigInteger } || ||
	 */
	public BigInteger getStartindex() {
		return startindex;
	}

	/**
	 * Sets the value of the startindex property.
	 * 
	 * @param value
	 *            || allowed object is {@link BigInteger } || ||
	 */
	public void setStartindex(BigInteger value) {
		this.startindex = value;
	}

	/**
	 * Gets the value of the count property.
	 * 
	 * @return || possible object is {@link BigInteger } || ||
	 */
	public BigInteger getCount() {
		return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 * @param value
	 *            || allowed object is {@link BigInteger } || ||
	 */
	public void setCount(BigInteger value) {
		this.count = value;
	}

	/**
	 * Gets the value of the roles property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the roles property.
	 * 
	 * &lt;p&gt; For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt; getRoles().add(newItem); &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt;
	 * Objects of the following type(s) are allowed in the list {@link Role }
	 */
	public java.util.List<Role> getRoles() {
		// Created on first access when unmarshalling found no role elements or nothing was added
		// yet, so the getter never returns null.
		if (roles == null) {
			roles = new ArrayList<Role>();
		}
		return this.roles;
	}

}
