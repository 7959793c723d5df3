/*
 * Describes a page of sites as a root sitesBean element with a total, a start index, a count and
 * the Site entries. JAXB binds the fields directly and keeps that order, so the three numbers are
 * always written before the first site element. It has the same layout as RolesBean, with Site in
 * place of Role. None of the numbers are derived from the list here; callers set each one.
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
 *         &amp;lt;element name="site" type="site" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "total", "startindex", "count", "sites" })
@XmlRootElement(name = "sitesBean")
@Exported
public class SitesBean {

	// BigInteger matches xs:integer, which has no fixed bound, so values larger than a long still
	// convert without loss.
	@XmlElement(required = true)
	protected BigInteger total;
	// Required in the derived schema, but holds null until setStartindex is called or
	// unmarshalling fills it.
	@XmlElement(required = true)
	protected BigInteger startindex;
	// Set independently of the sites list, so it can differ from the list's size unless the caller
	// keeps the two equal.
	@XmlElement(required = true)
	protected BigInteger count;
	// Renamed so that each Site is written as a repeated site element, with no wrapper element.
	@XmlElement(name = "site")
	protected java.util.List<Site> sites;

	/**
	 * Gets the value of the total property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTotal() {
		return total;
	}

	/**
	 * Sets the value of the total property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setTotal(BigInteger value) {
		this.total = value;
	}

	/**
	 * Gets the value of the startindex property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getStartindex() {
		return startindex;
	}

	/**
	 * Sets the value of the startindex property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setStartindex(BigInteger value) {
		this.startindex = value;
	}

	/**
	 * Gets the value of the count property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getCount() {
		return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setCount(BigInteger value) {
		this.count = value;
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
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link Site }
	 * 
	 * 
	 */
	public java.util.List<Site> getSites() {
		// Created lazily and kept, so the getter never returns null and every call hands back the
		// same list.
		if (sites == null) {
			sites = new ArrayList<Site>();
		}
		return this.sites;
	}

}
