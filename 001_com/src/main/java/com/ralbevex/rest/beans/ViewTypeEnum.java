/*
 * Three renderer kinds bound to the viewTypeEnum simple type; each constant carries the exact XML
 * string it is written as and read from.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for viewTypeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="viewTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="fw.wem.framework.IframeRenderer"/>
 *     &lt;enumeration value="fw.wem.framework.IncludeRenderer"/>
 *     &lt;enumeration value="fw.wem.framework.ScriptRenderer"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */

@XmlType(name = "viewTypeEnum")
@XmlEnum

@Exported
public enum ViewTypeEnum {

	@XmlEnumValue("fw.wem.framework.IframeRenderer")
	FW_WEM_FRAMEWORK_IFRAME_RENDERER("fw.wem.framework.IframeRenderer"),
	@XmlEnumValue("fw.wem.framework.IncludeRenderer")
	FW_WEM_FRAMEWORK_INCLUDE_RENDERER("fw.wem.framework.IncludeRenderer"),
	@XmlEnumValue("fw.wem.framework.ScriptRenderer")
	FW_WEM_FRAMEWORK_SCRIPT_RENDERER("fw.wem.framework.ScriptRenderer");
	private final String value;

	ViewTypeEnum(String v) {
		value = v;
	}

	public String value() {
		return value;
	}

	public static ViewTypeEnum fromValue(String v) {
		// Scans in declaration order: fromValue("fw.wem.framework.ScriptRenderer") fails the first
		// two comparisons and returns the third constant.
		for (ViewTypeEnum c : ViewTypeEnum.values()) {
			if (c.value.equals(v)) {
				return c;
			}
		}
		// Reached for any unknown or differently cased string, and for null, since
		// c.value.equals(null) is false for every constant.
		throw new IllegalArgumentException(v);
	}

}
