/*
 * Describes one application as a nested JAXB type with no root element, holding its identity,
 * display texts, icon URLs, layout type, an optional parent id and a system flag. Field access
 * binds the protected fields directly in propOrder sequence, so renaming a field renames its XML
 * element. Wrapper types such as ApplicationsBean carry lists of these.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for application complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="application">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="href" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="shortdescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="tooltip" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlhover" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlclick" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlactive" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="layouttype" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parentid" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="systemapplication" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "application", propOrder = {
    "href",
    "id",
    "name",
    "description",
    "shortdescription",
    "tooltip",
    "iconurl",
    "iconurlhover",
    "iconurlclick",
    "iconurlactive",
    "layouttype",
    "parentid",
    "systemapplication"
})
@Exported
public class Application {
	// Optional element; null leaves it out of the XML.
	protected String href;
	// Primitive, so it is always written and reads as 0 when neither the document nor a caller
	// sets it.
	protected long id;
	// Marked required for the XML element; nothing in this class checks it.
	@XmlElement(required = true)
	protected String name;
	protected String description;
	protected String shortdescription;
	protected String tooltip;
	// The four icon URLs are independent strings; nothing ties them together or checks their form.
	protected String iconurl;
	protected String iconurlhover;
	protected String iconurlclick;
	protected String iconurlactive;
	// A plain string here, so any text is accepted as the layout type.
	protected String layouttype;
	// Boxed so that an absent parent can be null and its element omitted; a primitive would always
	// be written.
	protected Long parentid;
	// Primitive, so it is always written and defaults to false.
	protected boolean systemapplication;

	/**
	 * Gets the value of the href property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getHref() {
		// Null when the href element was absent or never set.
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
		// Stored as given; no check that it is a URL.
		this.href = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public long getId() {
		// Returns 0 for an application whose id was never set, which cannot be told apart from a
		// real id of 0.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// May be null despite the required marking, since setName accepts null.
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
		// Accepts null; no check against the required marking happens here.
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		// Optional; null omits the description element.
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the shortdescription property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getShortdescription() {
		return shortdescription;
	}

	/**
	 * Sets the value of the shortdescription property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setShortdescription(String value) {
		this.shortdescription = value;
	}

	/**
	 * Gets the value of the tooltip property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Sets the value of the tooltip property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTooltip(String value) {
		this.tooltip = value;
	}

	/**
	 * Gets the value of the iconurl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIconurl() {
		// Returned as stored; this class does not resolve or validate the URL.
		return iconurl;
	}

	/**
	 * Sets the value of the iconurl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIconurl(String value) {
		this.iconurl = value;
	}

	/**
	 * Gets the value of the iconurlhover property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIconurlhover() {
		return iconurlhover;
	}

	/**
	 * Sets the value of the iconurlhover property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIconurlhover(String value) {
		this.iconurlhover = value;
	}

	/**
	 * Gets the value of the iconurlclick property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIconurlclick() {
		return iconurlclick;
	}

	/**
	 * Sets the value of the iconurlclick property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIconurlclick(String value) {
		this.iconurlclick = value;
	}

	/**
	 * Gets the value of the iconurlactive property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIconurlactive() {
		return iconurlactive;
	}

	/**
	 * Sets the value of the iconurlactive property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIconurlactive(String value) {
		this.iconurlactive = value;
	}

	/**
	 * Gets the value of the layouttype property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLayouttype() {
		// Returns the text exactly as received; no normalisation is applied.
		return layouttype;
	}

	/**
	 * Sets the value of the layouttype property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLayouttype(String value) {
		this.layouttype = value;
	}

	/**
	 * Gets the value of the parentid property.
	 * 
	 * @return possible object is {@link Long }
	 * 
	 */
	public Long getParentid() {
		// Null when there is no parent; unboxing it straight into a long would throw
		// NullPointerException.
		return parentid;
	}

	/**
	 * Sets the value of the parentid property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setParentid(Long value) {
		// Passing null removes the parentid element from the output.
		this.parentid = value;
	}

	/**
	 * Gets the value of the systemapplication property.
	 * 
	 */
	public boolean isSystemapplication() {
		// Returns false unless a value was set or read from the document.
		return systemapplication;
	}

	/**
	 * Sets the value of the systemapplication property.
	 * 
	 */
	public void setSystemapplication(boolean value) {
		// Stored as given; nothing here restricts changing it.
		this.systemapplication = value;
	}

}
