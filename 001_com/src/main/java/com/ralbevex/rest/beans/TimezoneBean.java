/*
 * Describes one time zone as a root timezoneBean element with an id, a display name and a
 * daylight-time flag, in that order. JAXB binds the fields directly, so the getters and setters
 * serve only Java callers.
 */
package com.ralbevex.rest.beans;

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
 *         &amp;lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="displayName" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="userDaylightTime" type="{http://www.w3.org/2001/XMLSchema}boolean"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "id", "displayName", "userDaylightTime" })
@XmlRootElement(name = "timezoneBean")
@Exported
public class TimezoneBean {

	// Required in the derived schema; setId accepts any string, including null, without checking
	// it.
	@XmlElement(required = true)
	protected String id;
	// Also required for the schema, and also unchecked here.
	@XmlElement(required = true)
	protected String displayName;
	// A primitive boolean, so it reads false when never set or when the element is missing, and it
	// is always written, as either true or false.
	protected boolean userDaylightTime;

	/**
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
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
	 * Gets the value of the displayName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the value of the displayName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDisplayName(String value) {
		this.displayName = value;
	}

	/**
	 * Gets the value of the userDaylightTime property.
	 * 
	 */
	public boolean isUserDaylightTime() {
		// Uses the is prefix that the JavaBeans convention gives to primitive boolean properties.
		return userDaylightTime;
	}

	/**
	 * Sets the value of the userDaylightTime property.
	 * 
	 */
	public void setUserDaylightTime(boolean value) {
		this.userDaylightTime = value;
	}

}
