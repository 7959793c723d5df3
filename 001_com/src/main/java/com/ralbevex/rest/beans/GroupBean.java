/*
 * A single user group, as returned by the group resource: its name and description.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * The empty type name makes the type anonymous inside the groupBean root element, so this class
 * can be a whole request or response body, unlike Group, which only appears nested.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description" })
@XmlRootElement(name = "groupBean")
@Exported
public class GroupBean {

	// Required only affects a generated schema; a body without name still unmarshals, leaving name
	// null.
	@XmlElement(required = true)
	protected String name;
	protected String description;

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
