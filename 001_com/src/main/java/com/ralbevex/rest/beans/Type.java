/*
 * One asset type in the types listing: its link, name and the names of its subtypes.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "type", propOrder = { "href", "name", "subtypes" })
@Exported
public class Type {

	protected String href;
	@XmlElement(required = true)
	protected String name;
	protected java.util.List<String> subtypes;

	public String getHref() {
		return href;
	}

	public void setHref(String value) {
		this.href = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Returns the live list, created empty on first access; add items to it directly.
	 */
	public java.util.List<String> getSubtypes() {
		if (subtypes == null) {
			subtypes = new ArrayList<String>();
		}
		return this.subtypes;
	}

}
