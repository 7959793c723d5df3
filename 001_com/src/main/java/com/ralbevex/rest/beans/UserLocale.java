/*
 * The locale a user prefers on one site: the locale name as element text, and the site's id
 * as the siteid attribute.
 */
package com.ralbevex.rest.beans;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@Exported
public class UserLocale {

	@XmlValue
	protected String value;
	@XmlAttribute
	protected BigInteger siteid;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public BigInteger getSiteid() {
		return siteid;
	}

	public void setSiteid(BigInteger value) {
		this.siteid = value;
	}

}
