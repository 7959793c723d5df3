/*
 * Describes a view with an id, a name, an optional description, a parent node, a view type and
 * three optional content strings, for XML binding as the view complex type. JAXB maps the fields
 * directly in propOrder order. name, parentnode and viewtype are marked required, while id, as a
 * primitive long, is always written. The viewtype value is a ViewTypeEnum whose XML form is its
 * renderer string. No root element is declared, so a View is marshalled only inside another type.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for view complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType name="view">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="id" type="{http://www.w3.org/2001/XMLSchema}unsignedLong"/>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="parentnode" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="viewtype" type="{}viewTypeEnum"/>
 *         &lt;element name="sourceurl" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="javascriptcontent" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="includecontent" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "view", propOrder = { "id", "name", "description", "parentnode", "viewtype", "sourceurl",
		"javascriptcontent", "includecontent" })

@Exported
public class View {

	// A primitive long defaults to 0, so a View whose id was never set marshals as id 0. An XML
	// document without an id also reads back as 0, so there is no way to tell an unset id from
	// zero.
	protected long id;
	// Required in the schema derived from this class, yet setName stores null without complaint.
	@XmlElement(required = true)
	protected String name;
	protected String description;
	// Kept as a plain string; nothing here checks that it names another View.
	@XmlElement(required = true)
	protected String parentnode;
	// Marshalled through ViewTypeEnum's element values, so FW_WEM_FRAMEWORK_IFRAME_RENDERER is
	// written as fw.wem.framework.IframeRenderer. An XML value outside the three listed strings
	// does not map to any constant.
	@XmlElement(required = true)
	protected ViewTypeEnum viewtype;
	// The three optional strings here are independent; nothing requires the one that matches
	// viewtype to be set.
	protected String sourceurl;
	protected String javascriptcontent;
	protected String includecontent;

	/**
	 * Gets the value of the id property.
	 * 
	 */
	public long getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 */
	public void setId(long value) {
		// Any long value is stored, including negative ones, and nothing here checks the range.
		this.id = value;
	}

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
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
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
	 * Gets the value of the parentnode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParentnode() {
		return parentnode;
	}

	/**
	 * Sets the value of the parentnode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParentnode(String value) {
		this.parentnode = value;
	}

	/**
	 * Gets the value of the viewtype property.
	 * 
	 * @return possible object is {@link ViewTypeEnum }
	 * 
	 */
	public ViewTypeEnum getViewtype() {
		return viewtype;
	}

	/**
	 * Sets the value of the viewtype property.
	 * 
	 * @param value
	 *            allowed object is {@link ViewTypeEnum }
	 * 
	 */
	public void setViewtype(ViewTypeEnum value) {
		// Accepts null, in which case no viewtype element is written.
		this.viewtype = value;
	}

	/**
	 * Gets the value of the sourceurl property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getSourceurl() {
		return sourceurl;
	}

	/**
	 * Sets the value of the sourceurl property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setSourceurl(String value) {
		this.sourceurl = value;
	}

	/**
	 * Gets the value of the javascriptcontent property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getJavascriptcontent() {
		return javascriptcontent;
	}

	/**
	 * Sets the value of the javascriptcontent property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setJavascriptcontent(String value) {
		this.javascriptcontent = value;
	}

	/**
	 * Gets the value of the includecontent property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIncludecontent() {
		return includecontent;
	}

	/**
	 * Sets the value of the includecontent property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIncludecontent(String value) {
		this.includecontent = value;
	}

}
