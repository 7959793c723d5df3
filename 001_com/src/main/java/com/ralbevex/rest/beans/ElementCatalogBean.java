/*
 * Holds an element's name, description, URL specification and two detail strings as the root
 * element elementCatalogBean. With no XmlAccessorType, JAXB's default access binds the public
 * getter and setter pairs rather than the protected fields. Each property's XML name therefore
 * comes from its accessor name.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.javatools.annotations.Exported;

@Exported
@XmlRootElement(name = "elementCatalogBean")
public class ElementCatalogBean {
	
    /**
     * JAXB reaches these protected fields only through the accessors below.
     */
    protected String elementname;
    protected String description;
    protected String urlSpec;
    protected String resDetails1;
    protected String resDetails2;

	public String getElementname() {
		return elementname;
	}
	public void setElementname(String elementname) {
		this.elementname = elementname;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUrlSpec() {
		return urlSpec;
	}
	public void setUrlSpec(String urlSpec) {
		this.urlSpec = urlSpec;
	}
	public String getResDetails1() {
		return resDetails1;
	}
	public void setResDetails1(String resDetails1) {
		this.resDetails1 = resDetails1;
	}
	public String getResDetails2() {
		return resDetails2;
	}
	public void setResDetails2(String resDetails2) {
		this.resDetails2 = resDetails2;
	}

   

}
