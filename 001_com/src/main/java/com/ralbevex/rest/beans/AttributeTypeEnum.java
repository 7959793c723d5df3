/*
 * Lists the attribute data types as constants that JAXB binds to XML strings by their exact names,
 * since no constant carries its own XML value. value and fromValue convert between a constant and
 * that string form.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for attributeTypeEnum.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * <pre>
 * 
 * &lt;simpleType name="attributeTypeEnum"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="ONEOF"/&gt;
 *     &lt;enumeration value="URL"/&gt;
 *     &lt;enumeration value="BLOB"/&gt;
 *     &lt;enumeration value="INT"/&gt;
 *     &lt;enumeration value="LONG"/&gt;
 *     &lt;enumeration value="FLOAT"/&gt;
 *     &lt;enumeration value="MONEY"/&gt;
 *     &lt;enumeration value="STRING"/&gt;
 *     &lt;enumeration value="LARGE_TEXT"/&gt;
 *     &lt;enumeration value="ASSET"/&gt;
 *     &lt;enumeration value="ASSETREFERENCE"/&gt;
 *     &lt;enumeration value="DATE"/&gt;
 *     &lt;enumeration value="ARRAY"/&gt;
 *     &lt;enumeration value="WEBREFERENCE"/&gt;
 *     &lt;enumeration value="STRUCT"/&gt;
 *     &lt;enumeration value="LIST"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * 
 * </pre>
 * 
 */
@Exported
@XmlType(name = "attributeTypeEnum")
@XmlEnum
public enum AttributeTypeEnum {

    /**
     * Declaration order sets ordinal and compareTo; the XML form uses names only.
     */
    ONEOF,
    URL,
    BLOB,
    INT,
    LONG,
    FLOAT,
    MONEY,
    STRING,
    LARGE_TEXT,
    ASSET,
    ASSETREFERENCE,
    DATE,
    ARRAY,
    WEBREFERENCE,
    STRUCT,
    LIST;

    public String value() {
        return name();
    }

    /**
     * Delegates to valueOf, so the match is exact and case-sensitive. "STRING" gives STRING,
     * "string" throws IllegalArgumentException, and null throws NullPointerException.
     */
    public static AttributeTypeEnum fromValue(String v) {
        return valueOf(v);
    }

}
