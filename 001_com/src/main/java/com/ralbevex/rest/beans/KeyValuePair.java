/*
 * One key with its value inside a KeyValuePairs list.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Output order is key then value, as propOrder fixes it; a field added here must also go into
 * propOrder or the JAXB context fails to build.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyValuePair", propOrder = { "key", "value" })
@Exported
public class KeyValuePair {

	@XmlElement(required = true)
	protected String key;
	// Value carries no annotation yet is still bound under FIELD access, as an optional element
	// dropped when null.
	protected String value;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		this.key = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
