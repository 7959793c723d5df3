/*
 * Carries a parent definition name and the assets filed under it. It is bound field by field to
 * the XML type parent and has no root element, so it appears only nested inside other beans.
 * Callers set the name through the setter and fill assets by adding to the list that getAssets
 * returns, since no setter replaces that list.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for parent complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType name="parent"&amp;gt;
 *   &amp;lt;complexContent&amp;gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&amp;gt;
 *       &amp;lt;sequence&amp;gt;
 *         &amp;lt;element name="parentDefName" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="asset" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "parent", propOrder = { "parentDefName", "assets" })
@Exported
public class Parent {

	// Required in the derived schema and written first, because propOrder puts it ahead of the
	// assets; nothing in this class checks it for null.
	@XmlElement(required = true)
	protected String parentDefName;
	// Each string becomes its own repeated asset element with no wrapper element around them, so
	// an empty or null list writes nothing at all.
	@XmlElement(name = "asset")
	protected java.util.List<String> assets;

	/**
	 * Gets the value of the parentDefName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentDefName() {
		return parentDefName;
	}

	/**
	 * Sets the value of the parentDefName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParentDefName(String value) {
		this.parentDefName = value;
	}

	/**
	 * Gets the value of the assets property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the assets property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getAssets().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public java.util.List<String> getAssets() {
		// Null until the first call, or until unmarshalling finds an asset element. Creating the
		// list here means callers never get null, and later calls return this same list.
		if (assets == null) {
			assets = new ArrayList<String>();
		}
		return this.assets;
	}

}
