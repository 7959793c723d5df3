/*
 * One site in a page of sites: its link, id, name and description.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Elements go out in propOrder order: href, id, name, description. FIELD access binds the fields,
 * so renaming one renames its element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "site", propOrder = { "href", "id", "name", "description" })
@Exported
public class Site {

	protected String href;
	// Id is a primitive long, so it is always marshalled and reads as 0 when the element is
	// absent; a missing id cannot be told apart from an id of 0.
	protected long id;
	@XmlElement(required = true)
	protected String name;
	protected String description;

	public String getHref() {
		return href;
	}

	public void setHref(String value) {
		this.href = value;
	}

	public long getId() {
		return id;
	}

	public void setId(long value) {
		this.id = value;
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
