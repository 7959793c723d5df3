/*
 * Maps the three XML strings placed, unplaced and void to enum constants. The mapping works both
 * through JAXB's enum binding and through value and fromValue, for code that handles the strings
 * itself.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for sitePlanNodeCodeEnum.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class. &lt;p&gt;
 * 
 * &lt;pre&gt;
 * &amp;lt;simpleType name="sitePlanNodeCodeEnum"&amp;gt;
 *   &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&amp;gt;
 *     &amp;lt;enumeration value="placed"/&amp;gt;
 *     &amp;lt;enumeration value="unplaced"/&amp;gt;
 *     &amp;lt;enumeration value="void"/&amp;gt;
 *   &amp;lt;/restriction&amp;gt;
 * &amp;lt;/simpleType&amp;gt;
 * &lt;/pre&gt;
 * 
 */
@XmlType(name = "sitePlanNodeCodeEnum")
@XmlEnum
@Exported
public enum SitePlanNodeCodeEnum {

	@XmlEnumValue("placed")
	PLACED("placed"),
	@XmlEnumValue("unplaced")
	UNPLACED("unplaced"),
	@XmlEnumValue("void")
	VOID("void");
	private final String value;

	SitePlanNodeCodeEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * Scans the constants in declaration order and matches exactly, case included:
	 * fromValue("void") returns VOID.
	 */
	public static SitePlanNodeCodeEnum fromValue(String v) {
		for (SitePlanNodeCodeEnum c : SitePlanNodeCodeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Reached for any other text, such as "Placed", and also for null, since equals never
		// matches null; the unmatched input becomes the exception message.
		throw new IllegalArgumentException(v);
	}

}
