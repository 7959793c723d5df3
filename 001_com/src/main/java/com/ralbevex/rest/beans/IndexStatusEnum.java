/*
 * Defines a two-state index status, bound to XML by constant name.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for indexStatusEnum.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="indexStatusEnum">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="ENABLED"/>
 *     &lt;enumeration value="PAUSED"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "indexStatusEnum")
@XmlEnum
@Exported
public enum IndexStatusEnum {

    ENABLED,
    PAUSED;

    /**
     * The XML text is the constant name, either ENABLED or PAUSED.
     */
    public String value() {
        return name();
    }

    /**
     * Exact, case-sensitive lookup through valueOf: "PAUSED" gives PAUSED, while "paused" is
     * rejected with IllegalArgumentException.
     */
    public static IndexStatusEnum fromValue(String v) {
        return valueOf(v);
    }

}
