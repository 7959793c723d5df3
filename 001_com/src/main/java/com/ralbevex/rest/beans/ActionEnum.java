/*
 * Lists the create, update, delete, read and list action names as an XML enumeration whose text
 * equals each constant's name.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for actionEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="actionEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="CREATE"/>
 *     &lt;enumeration value="UPDATE"/>
 *     &lt;enumeration value="DELETE"/>
 *     &lt;enumeration value="READ"/>
 *     &lt;enumeration value="LIST"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "actionEnum")
@XmlEnum
@Exported
public enum ActionEnum {

	CREATE, UPDATE, DELETE, READ, LIST;

	public String value() {
		return name();
	}

	/**
	 * Uses Enum.valueOf, so matching is case-sensitive: "READ" maps to READ, "read" throws
	 * IllegalArgumentException and null throws NullPointerException.
	 */
	public static ActionEnum fromValue(String v) {
		return valueOf(v);
	}

}
