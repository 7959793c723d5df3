/*
 * Defines the two dependency kinds, EXISTS and EXACT, bound to XML by their constant names, with
 * value and fromValue converting to and from that string.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for dependencyTypeEnum.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 *
 *  &lt;simpleType name="dependencyTypeEnum">
 *    &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *      &lt;enumeration value="EXISTS"/>
 *      &lt;enumeration value="EXACT"/>
 *    &lt;/restriction>
 *  &lt;/simpleType>
 *
 * </pre>
 *
 */
@Exported
@XmlType(name = "dependencyTypeEnum")
@XmlEnum
public enum DependencyTypeEnum {

    EXISTS,
    EXACT;

    public String value() {
        return name();
    }

    /**
     * Uses valueOf, so only the exact names match. Anything else throws IllegalArgumentException,
     * and null throws NullPointerException.
     */
    public static DependencyTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
