/*
 * Lists the value types an index field may declare, bound to XML so that each constant is written
 * and read as its exact name.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for indexFieldTypeEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="indexFieldTypeEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="TEXT"/>
 *     &lt;enumeration value="LARGE_TEXT"/>
 *     &lt;enumeration value="NUMERIC"/>
 *     &lt;enumeration value="DATETIME"/>
 *     &lt;enumeration value="FILE_REF"/>
 *     &lt;enumeration value="INPUT_STREAM"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "indexFieldTypeEnum")
@XmlEnum
@Exported
public enum IndexFieldTypeEnum {

    TEXT,
    LARGE_TEXT,
    NUMERIC,
    DATETIME,
    FILE_REF,
    INPUT_STREAM;

    /**
     * Returns the constant name, which is also the XML text; for example, LARGE_TEXT gives
     * "LARGE_TEXT".
     */
    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so matching is exact and case-sensitive. fromValue("TEXT") gives TEXT,
     * while "text" throws IllegalArgumentException and null throws NullPointerException.
     */
    public static IndexFieldTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
