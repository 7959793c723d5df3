/*
 * Enumerates layout types whose XML text differs from the Java constant name, so each constant
 * carries its own string in a final field. That string is used both for the XML binding and for
 * the lookup in fromValue.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for layoutTypeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="layoutTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="fw.wem.framework.LayoutRenderer"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "layoutTypeEnum")
@XmlEnum
@Exported
public enum LayoutTypeEnum {

    /**
     * The annotation gives the XML text, and the constructor argument repeats it for value and
     * fromValue. The two must stay identical, or the Java lookup and the XML binding would
     * disagree.
     */
    @XmlEnumValue("fw.wem.framework.LayoutRenderer")
    FW_WEM_FRAMEWORK_LAYOUT_RENDERER("fw.wem.framework.LayoutRenderer");
    private final String value;

    LayoutTypeEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants in order, comparing their stored strings. Only the exact string
     * "fw.wem.framework.LayoutRenderer" returns a constant. Anything else, including null, ends in
     * an IllegalArgumentException carrying the input.
     */
    public static LayoutTypeEnum fromValue(String v) {
        for (LayoutTypeEnum c: LayoutTypeEnum.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
