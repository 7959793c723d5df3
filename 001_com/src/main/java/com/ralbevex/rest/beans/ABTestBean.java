/*
 * One A/B test of a site, as a root element wrapping the ABTest it describes.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "abTest" })
@XmlRootElement(name = "ABTestBean")
@Exported
public class ABTestBean {

	@XmlElement(required = true)
	protected ABTest abTest;

	public ABTest getAbTest() {
		return abTest;
	}

	public void setAbTest(ABTest value) {
		this.abTest = value;
	}

}
