/*
 * Extends BaseSiteBean with a list of ApplicationRoles for XML binding under the root element
 * wemSiteBean. The propOrder names only the new applications field. Properties inherited from
 * BaseSiteBean are bound by that class and, under JAXB's rules for derived types, come before
 * applications in the XML.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;extension base="{}baseSiteBean">
 *       &lt;sequence>
 *         &lt;element ref="{}applications" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "applications" })
@XmlRootElement(name = "wemSiteBean")
@Exported
public class WemSiteBean extends BaseSiteBean {

	// Each entry is one applications element; the field is null until getApplications is called or
	// an entry is unmarshalled.
	protected java.util.List<ApplicationRoles> applications;

	/**
	 * Gets the value of the applications property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the applications property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getApplications().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ApplicationRoles }
	 * 
	 * 
	 */
	public java.util.List<ApplicationRoles> getApplications() {
		// Creating the list here means getApplications never returns null, even for a bean read
		// from XML with no applications elements.
		if (applications == null) {
			applications = new ArrayList<ApplicationRoles>();
		}
		return this.applications;
	}

}
