/*
 * Collects SystemSatelliteBean entries in the nested XML type SystemSatellitesBean, whose only
 * content is that repeated list. JAXB binds the field directly, and callers add entries through
 * getSystemSatellite.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for SystemSatellitesBean complex type.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * &lt;pre&gt;
 * &amp;lt;complexType name="SystemSatellitesBean"&amp;gt;
 *   &amp;lt;complexContent&amp;gt;
 *     &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&amp;gt;
 *       &amp;lt;sequence&amp;gt;
 *         &amp;lt;element ref="SystemSatelliteBean" maxOccurs="unbounded" minOccurs="0"/&amp;gt;
 *       &amp;lt;/sequence&amp;gt;
 *     &amp;lt;/restriction&amp;gt;
 *   &amp;lt;/complexContent&amp;gt;
 * &amp;lt;/complexType&amp;gt;
 * &lt;/pre&gt;
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemSatellitesBean", propOrder = { "systemSatellite" })
@XmlRootElement(name = "SystemSatellitesBean")
@Exported
public class SystemSatellitesBean {

	// With no @XmlElement on it, JAXB names each repeated element after the field,
	// systemSatellite, and binds each entry as SystemSatelliteBean content.
	protected java.util.List<SystemSatelliteBean> systemSatellite;

	/**
	 * Gets the value of the systemSatellite property.
	 * 
	 * 
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the systemSatellite property.
	 * 
	 * &lt;p&gt;
	 * For example, to add a new item, do as follows:
	 * 
	 * &lt;pre&gt;
	 * getSystemSatellite().add(newItem);
	 * &lt;/pre&gt;
	 * 
	 * 
	 * &lt;p&gt; Objects of the following type(s) are allowed in the list {@link SystemSatelliteBean }
	 * 
	 * 
	 */
	public java.util.List<SystemSatelliteBean> getSystemSatellite() {
		// Null until first access, or until unmarshalling finds entries. The getter swaps in a new
		// empty list and keeps it, so an empty bean returns an empty list rather than null.
		if (systemSatellite == null) {
			systemSatellite = new ArrayList<SystemSatelliteBean>();
		}
		return this.systemSatellite;
	}

}
