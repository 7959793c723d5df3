/*
 * Documentation of one REST resource path: the path and the HTTP methods it answers.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "doc", propOrder = { "path", "methods" })
@Exported
public class Doc {

	@XmlElement(required = true)
	protected String path;
	protected java.util.List<String> methods;

	public String getPath() {
		return path;
	}

	public void setPath(String value) {
		this.path = value;
	}

	/**
	 * Returns the live list, created empty on first access; add items to it directly.
	 */
	public java.util.List<String> getMethods() {
		if (methods == null) {
			methods = new ArrayList<String>();
		}
		return this.methods;
	}

}
