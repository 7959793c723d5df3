/*
 * Maps the XML strings publication and page to the constants PUBLICATION and PAGE, both for JAXB
 * binding and for direct conversion through value and fromValue.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * &lt;p&gt;Java class for sitePlanNodeTypeEnum.
 * 
 * &lt;p&gt;The following schema fragment specifies the expected content
 * contained within this class. &lt;p&gt;
 * 
 * &lt;pre&gt;
 * &amp;lt;simpleType name="sitePlanNodeTypeEnum"&amp;gt;
 *   &amp;lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&amp;gt;
 *     &amp;lt;enumeration value="publication"/&amp;gt;
 *     &amp;lt;enumeration value="page"/&amp;gt;
 *   &amp;lt;/restriction&amp;gt;
 * &amp;lt;/simpleType&amp;gt;
 * &lt;/pre&gt;
 * 
 */
@XmlType(name = "sitePlanNodeTypeEnum")
@XmlEnum
@Exported
public enum SitePlanNodeTypeEnum {

	@XmlEnumValue("publication")
	PUBLICATION("publication"), @XmlEnumValue("page")
	PAGE("page");
	private final String value;

	SitePlanNodeTypeEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	/**
	 * A linear, case-sensitive lookup over both constants: fromValue("page") returns PAGE, while
	 * "PAGE" matches neither.
	 */
	public static SitePlanNodeTypeEnum fromValue(String v) {
		for (SitePlanNodeTypeEnum c : SitePlanNodeTypeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Thrown with the rejected text as its message, including for null and empty input.
		throw new IllegalArgumentException(v);
	}

}
