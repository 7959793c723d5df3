/*
 * A single user group with its members, as returned and accepted by the group resource.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "name", "description", "users" })
@XmlRootElement(name = "groupBean")
@Exported
public class GroupBean {

	@XmlElement(required = true)
	protected String name;
	protected String description;
	protected java.util.List<String> users;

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

	/**
	 * Returns the live list, created empty on first access; add items to it directly.
	 */
	public java.util.List<String> getUsers() {
		if (users == null) {
			users = new ArrayList<String>();
		}
		return this.users;
	}

}
