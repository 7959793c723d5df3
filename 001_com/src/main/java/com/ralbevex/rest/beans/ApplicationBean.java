/*
 * Describes a single application as a root XML document named applicationBean. It has the fields
 * of the nested application type plus audit fields (creator, updater, created and updated times),
 * a layout URL, and lists of View and SiteRoles entries. Field access binds the protected fields
 * directly in propOrder sequence, so field names are the element names, and null single values or
 * empty lists produce no elements. The two lists are created lazily by their getters and have no
 * setters, so callers fill them in place.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class anonymous complex type.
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
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="shortdescription" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="createdby" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="updatedby" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="createddate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="updateddate" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/>
 *         &lt;element name="tooltip" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlhover" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlclick" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="iconurlactive" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="layouttype" type="{http://schema.example/Satellite}layoutTypeEnum" minOccurs="0"/>
 *         &lt;element name="layouturl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="views" type="{http://schema.example/Satellite}View" maxOccurs="unbounded" minOccurs="0"/>
 *         &lt;element name="sites" type="{http://schema.example/Satellite}SiteRoles" maxOccurs="unbounded" minOccurs="0"/>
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
@XmlType(name = "", propOrder = {
    "id",
    "name",
    "description",
    "shortdescription",
    "createdby",
    "updatedby",
    "createddate",
    "updateddate",
    "tooltip",
    "iconurl",
    "iconurlhover",
    "iconurlclick",
    "iconurlactive",
    "layouttype",
    "layouturl",
    "views",
    "sites",
    "parentid",
    "systemapplication"
})
@XmlRootElement(name = "applicationBean")
@Exported
public class ApplicationBean {
	// Primitive, so always written; 0 when never set.
	protected long id;
	// Marked required for the XML element, though setName still accepts null.
	@XmlElement(required = true)
	protected String name;
	protected String description;
	protected String shortdescription;
	// Plain strings stored as given; nothing here fills them in.
	protected String createdby;
	protected String updatedby;
	// Held as a Date and exchanged as a string through Adapter1, and so through
	// SimpleDateFormatter, in both directions.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "dateTime")
	protected Date createddate;
	// Same conversion as createddate; the class does not keep it later than createddate.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "dateTime")
	protected Date updateddate;
	// Display strings; these optional elements are left out when null.
	protected String tooltip;
	protected String iconurl;
	protected String iconurlhover;
	protected String iconurlclick;
	protected String iconurlactive;
	// Typed as LayoutTypeEnum rather than a plain string, so its XML text is limited to that
	// type's values.
	protected LayoutTypeEnum layouttype;
	// Independent of layouttype; both are stored as given.
	protected String layouturl;
	// Bound by field access with no element annotation, so each View is written as a views
	// element; null or empty writes none.
	protected java.util.List<View> views;
	// Each SiteRoles entry is written as a sites element, in list order.
	protected java.util.List<SiteRoles> sites;
	// Boxed so a missing parent can be null and its element left out.
	protected Long parentid;
	// Primitive, so always written and false by default.
	protected boolean systemapplication;

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public long getId() {
		// Returns 0 when no id was set or read.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(long value) {
		// Any long is accepted, including 0 and negative values.
		this.id = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		// May still be null, since nothing enforces the required marking.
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
		// Accepts null without complaint.
		this.name = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		// Optional; null omits the element.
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
		// Optional and independent of description; no length limit is applied here.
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
	 * Gets the value of the createdby property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCreatedby() {
		// Null when the element was absent.
		return createdby;
	}

	/**
	 * Sets the value of the createdby property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCreatedby(String value) {
		this.createdby = value;
	}

	/**
	 * Gets the value of the updatedby property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getUpdatedby() {
		return updatedby;
	}

	/**
	 * Sets the value of the updatedby property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setUpdatedby(String value) {
		this.updatedby = value;
	}

	/**
	 * Gets the value of the createddate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getCreateddate() {
		// Returns the stored Date itself; changing it changes this bean.
		return createddate;
	}

	/**
	 * Sets the value of the createddate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setCreateddate(Date value) {
		// Stores the caller's Date by reference, not a copy.
		this.createddate = value;
	}

	/**
	 * Gets the value of the updateddate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getUpdateddate() {
		return updateddate;
	}

	/**
	 * Sets the value of the updateddate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setUpdateddate(Date value) {
		// Stored by reference, like createddate.
		this.updateddate = value;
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
		// Returned as stored; this class neither resolves nor validates the URL.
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
	 * @return possible object is {@link LayoutTypeEnum }
	 * 
	 */
	public LayoutTypeEnum getLayouttype() {
		// Null when the element was absent or never set.
		return layouttype;
	}

	/**
	 * Sets the value of the layouttype property.
	 * 
	 * @param value
	 *            allowed object is {@link LayoutTypeEnum }
	 * 
	 */
	public void setLayouttype(LayoutTypeEnum value) {
		// Null removes the layouttype element from the output.
		this.layouttype = value;
	}

	/**
	 * Gets the value of the layouturl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLayouturl() {
		return layouturl;
	}

	/**
	 * Sets the value of the layouturl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLayouturl(String value) {
		// Any string is kept; it is not checked against layouttype.
		this.layouturl = value;
	}

	/**
	 * Gets the rest of the content model.
	 * 
	 */
	public java.util.List<View> getViews() {
		// Created on first access, so the result is never null and edits to it are what gets
		// marshalled.
		if (this.views == null) {
			this.views = new ArrayList<View>();
		}
		return this.views;
	}

	/**
	 * Gets the rest of the content model.
	 * 
	 */
	public java.util.List<SiteRoles> getSites() {
		// Same lazy creation as getViews; add SiteRoles entries to the returned list directly.
		if (this.sites == null) {
			this.sites = new ArrayList<SiteRoles>();
		}
		return this.sites;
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
		// Passing null leaves the parentid element out.
		this.parentid = value;
	}

	/**
	 * Gets the value of the systemapplication property.
	 * 
	 */
	public boolean isSystemapplication() {
		// False unless set or read from the document.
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
