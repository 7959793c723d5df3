/*
 * For one role, what depends on it: the sites on which users hold it.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "roleDependencies", propOrder = { "role", "dependencies" })
@Exported
public class RoleDependencies {

	@XmlElement(required = true)
	protected String role;
	protected java.util.List<String> dependencies;

	public String getRole() {
		return role;
	}

	public void setRole(String value) {
		this.role = value;
	}

	/**
	 * Returns the live list, created empty on first access; add items to it directly.
	 */
	public java.util.List<String> getDependencies() {
		if (dependencies == null) {
			dependencies = new ArrayList<String>();
		}
		return this.dependencies;
	}

}
