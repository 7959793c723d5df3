/*
 * Carries a user's account data as a root userBean element. The data covers name and id, optional
 * password fields, profile strings, a last-login time, and lists of sites, ACL names, groups and
 * other attributes. JAXB binds the fields directly and writes them in the fixed propOrder
 * sequence, so a document must list elements in that order to match the schema. Scalar fields are
 * set through setters, while the four lists have no setters and are filled by adding to the lists
 * their getters create on first use. Adapter1 converts the last-login time between Date and its
 * string form.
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
 *         &amp;lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="password" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="oldpassword" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}string"/&amp;gt;
 *         &amp;lt;element name="sites" type="userSite" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="email" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="timezone" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="locale" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="imagesrc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="thumbimagesrc" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="lastloggedin" type="{http://www.w3.org/2001/XMLSchema}dateTime" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="acls" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="groups" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *         &amp;lt;element name="otherAttributes" type="userAttributeBean" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "password", "oldpassword", "id",
		"sites", "email", "timezone", "locale", "imagesrc", "thumbimagesrc",
		"lastloggedin", "acls", "groups", "otherAttributes" })
@XmlRootElement(name = "userBean")
@Exported
public class UserBean {

	// Required in the derived schema and written first; setName stores null without complaint.
	@XmlElement(required = true)
	protected String name;
	// Optional, so it is absent from the XML when null; this class stores and returns it as plain
	// text with no transformation.
	protected String password;
	// Optional and independent of password; nothing here compares the two or requires one when the
	// other is set.
	protected String oldpassword;
	// Required for the schema like name, and written fourth, after the two password fields.
	@XmlElement(required = true)
	protected String id;
	// Each UserSite is written as a repeated sites element named after the field.
	protected java.util.List<UserSite> sites;
	// Optional; an unset email stays null and is omitted from the XML.
	protected String email;
	// A plain string, not a TimeZone object; no lookup or check is done here.
	protected String timezone;
	// Kept as text rather than a Locale; no parsing happens in this class.
	protected String locale;
	// The image fields hold strings only; this class neither loads nor checks what they point to.
	protected String imagesrc;
	protected String thumbimagesrc;
	// type = String.class declares the XML-side value as a string, and Adapter1 converts it to and
	// from the Date held here; the schema type is xs:dateTime.
	@XmlElement(type = String.class)
	@XmlJavaTypeAdapter(Adapter1.class)
	@XmlSchemaType(name = "dateTime")
	protected Date lastloggedin;
	// Acls, groups and otherAttributes are each written as repeated elements named after their
	// fields, after lastloggedin.
	protected java.util.List<String> acls;
	protected java.util.List<String> groups;
	// Each UserAttributeBean is written as a repeated otherAttributes element, the last content of
	// the bean.
	protected java.util.List<UserAttributeBean> otherAttributes;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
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
	 * Gets the value of the password property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets the value of the password property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPassword(String value) {
		// Stores the given text unchanged; null removes the password element from later output.
		this.password = value;
	}

	/**
	 * Gets the value of the oldpassword property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getOldpassword() {
		return oldpassword;
	}

	/**
	 * Sets the value of the oldpassword property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setOldpassword(String value) {
		this.oldpassword = value;
	}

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
	 * Gets the value of the sites property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the sites property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getSites().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link UserSite }
	 * 
	 * 
	 */
	public java.util.List<UserSite> getSites() {
		// Created empty on first access when unmarshalling found no sites elements, so the getter
		// never returns null.
		if (sites == null) {
			sites = new ArrayList<UserSite>();
		}
		return this.sites;
	}

	/**
	 * Gets the value of the email property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Sets the value of the email property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEmail(String value) {
		this.email = value;
	}

	/**
	 * Gets the value of the timezone property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTimezone() {
		return timezone;
	}

	/**
	 * Sets the value of the timezone property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTimezone(String value) {
		this.timezone = value;
	}

	/**
	 * Gets the value of the locale property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Sets the value of the locale property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLocale(String value) {
		this.locale = value;
	}

	/**
	 * Gets the value of the imagesrc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getImagesrc() {
		return imagesrc;
	}

	/**
	 * Sets the value of the imagesrc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setImagesrc(String value) {
		this.imagesrc = value;
	}

	/**
	 * Gets the value of the thumbimagesrc property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getThumbimagesrc() {
		return thumbimagesrc;
	}

	/**
	 * Sets the value of the thumbimagesrc property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setThumbimagesrc(String value) {
		this.thumbimagesrc = value;
	}

	/**
	 * Gets the value of the lastloggedin property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getLastloggedin() {
		// Returns the same Date object that is stored, so changing it through the returned
		// reference changes this bean too.
		return lastloggedin;
	}

	/**
	 * Sets the value of the lastloggedin property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setLastloggedin(Date value) {
		// Stores the caller's Date itself, so later changes to that Date show up here; null leaves
		// the element out of the XML.
		this.lastloggedin = value;
	}

	/**
	 * Gets the value of the acls property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the acls property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getAcls().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
	public java.util.List<String> getAcls() {
		// Same lazy pattern as getSites: the first call on a null field creates and stores an
		// empty list, and later calls return it.
		if (acls == null) {
			acls = new ArrayList<String>();
		}
		return this.acls;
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
		// Created empty on demand and kept; groups added here are written as repeated groups
		// elements on the next marshal.
		if (groups == null) {
			groups = new ArrayList<String>();
		}
		return this.groups;
	}

	/**
	 * Gets the value of the otherAttributes property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the otherAttributes property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getOtherAttributes().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link UserAttributeBean }
	 * 
	 * 
	 */
	public java.util.List<UserAttributeBean> getOtherAttributes() {
		// Created lazily like the other lists, so a bean built with the no-argument constructor
		// returns an empty list here rather than null.
		if (otherAttributes == null) {
			otherAttributes = new ArrayList<UserAttributeBean>();
		}
		return this.otherAttributes;
	}

}
