/*
 * Root element userLocalesBean holding a list of UserLocale entries for XML binding. The field
 * name is plural, but each entry is written and read as a repeated userLocale element because the
 * element annotation renames it. The propOrder still uses the Java field name. Access goes through
 * getUserLocales, which creates the list on the first call.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="userLocale" maxOccurs="unbounded" minOccurs="0">
 *           &lt;complexType>
 *             &lt;simpleContent>
 *               &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>token">
 *                 &lt;attribute name="siteid" use="required" type="{http://www.w3.org/2001/XMLSchema}unsignedLong" />
 *               &lt;/extension>
 *             &lt;/simpleContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "userLocales"
})
@XmlRootElement(name = "userLocalesBean")

@Exported
public class UserLocalesBean {

    // The rename ties the Java field to the singular element name in the XML. Without it, the
    // element would default to userLocales, and documents that use userLocale elements would no
    // longer bind to this field.
    @XmlElement(name = "userLocale")
    protected java.util.List<UserLocale> userLocales;

    /**
     * Gets the value of the userLocales property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userLocales property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUserLocales().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UserLocale }
     * 
     * 
     */
    public java.util.List<UserLocale> getUserLocales() {
        // Never returns null; the same list instance is returned on every later call.
        if (userLocales == null) {
            userLocales = new ArrayList<UserLocale>();
        }
        return this.userLocales;
    }

}
