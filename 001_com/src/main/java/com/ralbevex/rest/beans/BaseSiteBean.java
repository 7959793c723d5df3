/*
 * Carries a site's name, id, description, publishing and preview strings, plus containers for its
 * enabled asset types and its users, as a JAXB-bound XML element. Field access means the protected
 * fields themselves are bound in the propOrder sequence, so subclasses inherit both the data and
 * the element order. The XmlSeeAlso list makes JAXB load WemSiteBean and SiteBean whenever a
 * context is built for this class, so an instance of either can be written where a baseSiteBean is
 * expected. Every accessor is a plain get or set with no checks or copies.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * An asset site object. A BaseSiteBean represents a site for an asset system,
 * including the asset types the site uses and the users who have access to the
 * site. The BaseSiteBean object is used as a base class for both the SiteBean
 * object and the WemSiteBean.
 * <P>
 * You specify one or more sites when you create a new user with the CAS system.
 * If you specify no sites, the user has no access to any site resources in the
 * asset engine, and can only create content at the CAS level. If you specify
 * one or more sites, the user is assigned access to those asset sites only. For
 * example, if you specify only the channel site, the user can see only the
 * channel and CAS level content.
 * 
 * BaseSite contains the required name, id, and description elements for an
 * object used by the SiteBean and WemSiteBean to describe site data.
 * BaseSiteBean.java is also used as a base class for other beans that contain
 * site data.
 * <P>
 * 
 * <p>
 * Java class for baseSiteBean complex type.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * 
 * 
 *  &lt;complexType name="baseSiteBean"&gt;
 *    &lt;complexContent&gt;
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *        &lt;sequence&gt;
 *          &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}long"/&gt;
 *          &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="pubroot" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="CSpreview" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="previewAsset" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="enabledAssetTypes" type="{}enabledTypesBean"/&gt;
 *          &lt;element name="siteUsers" type="{}siteUsersBean"/&gt;
 *        &lt;/sequence&gt;
 *      &lt;/restriction&gt;
 *    &lt;/complexContent&gt;
 *  &lt;/complexType&gt;
 * 
 * 
 * </pre>
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "baseSiteBean", propOrder = { "name", "id", "description", "pubroot", "cSpreview", "previewAsset", "enabledAssetTypes", "siteUsers" })
@XmlSeeAlso(value = { WemSiteBean.class, SiteBean.class })
public class BaseSiteBean {

	// required = true marks name as a mandatory element in a schema generated from this class; the
	// setter itself still accepts null.
	@XmlElement(required = true)
	protected String name;
	// Primitive long, so it is never null. It starts at 0, is always marshalled, and stays 0 when
	// the id element is missing on input.
	protected long id;
	@XmlElement(required = true)
	protected String description;
	// Optional string. Like the other fields without required, it may be null and is then left out
	// of the output.
	protected String pubroot;
	// The element is named CSpreview in XML, while the field and its propOrder entry use
	// cSpreview. Renaming either side alone breaks the mapping or the ordering.
	@XmlElement(name = "CSpreview")
	protected String cSpreview;
	protected String previewAsset;
	// Nested container of enabled asset types; null means the element is omitted when marshalled.
	protected EnabledTypesBean enabledAssetTypes;
	// Nested container of the site's users, handled the same way as enabledAssetTypes.
	protected SiteUsersBean siteUsers;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getName() {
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
		this.name = value;
	}

	/**
	 * Gets the value of the id property.
	 * 
	 * @return
	 *        possible object is {@link Long }
	 * 
	 */
	public long getId() {
		// Returns the primitive value directly, so callers get 0 rather than null when no id was
		// set.
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link Long }
	 * 
	 */
	public void setId(long value) {
		this.id = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getDescription() {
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
	 * Gets the value of the pubroot property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getPubroot() {
		return pubroot;
	}

	/**
	 * Sets the value of the pubroot property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPubroot(String value) {
		this.pubroot = value;
	}

	/**
	 * Gets the value of the cSpreview property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getCSpreview() {
		// Accessor names follow the field cSpreview, not the XML element name CSpreview. With
		// field access, JAXB does not use these methods for binding.
		return cSpreview;
	}

	/**
	 * Sets the value of the cSpreview property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCSpreview(String value) {
		this.cSpreview = value;
	}

	/**
	 * Gets the value of the previewAsset property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getPreviewAsset() {
		return previewAsset;
	}

	/**
	 * Sets the value of the previewAsset property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPreviewAsset(String value) {
		this.previewAsset = value;
	}

	/**
	 * Gets the value of the enabledAssetTypes property.
	 * 
	 * @return
	 *        possible object is {@link EnabledTypesBean }
	 * 
	 */
	public EnabledTypesBean getEnabledAssetTypes() {
		return enabledAssetTypes;
	}

	/**
	 * Sets the value of the enabledAssetTypes property.
	 * 
	 * @param value
	 *            allowed object is {@link EnabledTypesBean }
	 * 
	 */
	public void setEnabledAssetTypes(EnabledTypesBean value) {
		// Stores the caller's container object itself, so later changes made through the caller's
		// reference show up in this site.
		this.enabledAssetTypes = value;
	}

	/**
	 * Gets the value of the siteUsers property.
	 * 
	 * @return
	 *        possible object is {@link SiteUsersBean }
	 * 
	 */
	public SiteUsersBean getSiteUsers() {
		return siteUsers;
	}

	/**
	 * Sets the value of the siteUsers property.
	 * 
	 * @param value
	 *            allowed object is {@link SiteUsersBean }
	 * 
	 */
	public void setSiteUsers(SiteUsersBean value) {
		// Shares the object the same way as setEnabledAssetTypes: the SiteUsersBean is held by
		// reference, not copied.
		this.siteUsers = value;
	}

}
