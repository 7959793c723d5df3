/*
 * Wraps a list of ABTest entries as the root XML document named ABTestsBean, each entry written as
 * an ABTest element in list order.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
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
 *         &lt;element name="ABTest" type="{http://schema.example/Satellite}ABTest" maxOccurs="unbounded" minOccurs="0"/>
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
    "abTests"
})
@XmlRootElement(name = "ABTestsBean")
@Exported
public class ABTestsBean {
	// Without this name, each entry would be written under the field name abTests.
	@XmlElement(name = "ABTest")
	protected java.util.List<ABTest> abTests;

	/**
	 * Gets the rest of the content model.
	 * 
	 */
	public java.util.List<ABTest> getABTests() {
		// Creates the list on first access, so callers get an empty live list rather than null and
		// add entries to it directly; there is no setter.
		if (this.abTests == null) {
			this.abTests = new ArrayList<ABTest>();
		}
		return this.abTests;
	}

}
