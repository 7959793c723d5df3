/*
 * Wraps a list of Application entries as the root XML document applicationsBean, each written as
 * an applications element in list order.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element name="applications" type="{http://schema.example/Satellite}application" maxOccurs="unbounded" minOccurs="0"/>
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
    "applications"
})
@XmlRootElement(name = "applicationsBean")
@Exported
public class ApplicationsBean {
	// No element annotation, so the field name becomes the element name for every entry.
	protected java.util.List<Application> applications;

	/**
	 * Gets the rest of the content model.
	 * 
	 */
	public java.util.List<Application> getApplications() {
		// Lazy creation gives callers an empty live list instead of null; add entries to it
		// directly, as there is no setter.
		if (this.applications == null) {
			this.applications = new ArrayList<Application>();
		}
		return this.applications;
	}

}
