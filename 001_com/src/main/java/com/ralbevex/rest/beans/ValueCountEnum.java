/*
 * Four fixed choices bound to the valueCountEnum simple type, whose XML strings equal the constant
 * names.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for valueCountEnum.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="valueCountEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="SINGLE"/>
 *     &lt;enumeration value="MULTI"/>
 *     &lt;enumeration value="MULTI_ORDERED"/>
 *     &lt;enumeration value="SINGLEUNIQUE"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "valueCountEnum")
@XmlEnum
@Exported
public enum ValueCountEnum {

	SINGLE, MULTI, MULTI_ORDERED, SINGLEUNIQUE;

	/**
	 * Returns the constant name, so SINGLEUNIQUE yields the string SINGLEUNIQUE.
	 */
	public String value() {
		return name();
	}

	/**
	 * Enum.valueOf is exact and case sensitive: fromValue("MULTI") gives MULTI, "multi" throws
	 * IllegalArgumentException, and null throws NullPointerException.
	 */
	public static ValueCountEnum fromValue(String v) {
		return valueOf(v);
	}

}
