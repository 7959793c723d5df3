/*
 * Root element userPreferencesBeans wrapping any number of UserPreferenceBean records for XML
 * binding. The list field keeps the singular name userPreferenceBean, so each entry appears as a
 * repeated userPreferenceBean element. For the same reason, the getter is getUserPreferenceBean
 * even though it returns a list.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}userPreferenceBean" maxOccurs="unbounded" minOccurs="0"/>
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
    "userPreferenceBean"
})
@XmlRootElement(name = "userPreferencesBeans")

@Exported
public class UserPreferencesBeans {

    // Null until the first getter call or until JAXB unmarshals an entry; null and empty both
    // marshal as a bare root element.
    protected java.util.List<UserPreferenceBean> userPreferenceBean;

    /**
     * Gets the value of the userPreferenceBean property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the userPreferenceBean property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getUserPreferenceBean().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link UserPreferenceBean }
     * 
     * 
     */
    public java.util.List<UserPreferenceBean> getUserPreferenceBean() {
        // On a fresh instance the first call returns an empty list of size 0, and every later call
        // returns that same list, so records added through it stay in the bean.
        if (userPreferenceBean == null) {
            userPreferenceBean = new ArrayList<UserPreferenceBean>();
        }
        return this.userPreferenceBean;
    }

}
