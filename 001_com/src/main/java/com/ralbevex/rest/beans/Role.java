/*
 * One role in a page of roles: its link, name and description.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Same shape as Group: elements go out as href, name, description in propOrder order, and any new
 * field must join propOrder or JAXB refuses the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "role", propOrder = { "href", "name", "description" })
@Exported
public class Role {

	// Href and description are optional elements; when null they are omitted, so a client may see
	// a role with only a name.
	protected String href;
	@XmlElement(required = true)
	protected String name;
	protected String description;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
