/*
 * Extends User with contact and session details: email, locale, a thumbnail image source, the last
 * login time and the names of the user's sites. The added fields are bound directly and follow the
 * inherited User content in the order listed by propOrder. The last login time is a Date in Java
 * but passes through Adapter1 as a string of schema type dateTime in XML. The sites list is
 * created lazily and has no setter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import oracle.javatools.annotations.Exported;

/**
 * The DetailUser object class extends the User object class and adds the
 * user's email, locale, thumbnail image source, last login time and a listing
 * of the sites the user belongs to.
 * <p>
 * The following XML elements are automatically defined (through derivation) for
 * a DetailUser object:
 * 
 * <table border="1" cellpadding="3" cellspacing="0">
 * <tr>
 * <th id="cj_01"><p alignment="left">element
 * </th>
 * <th id="cj_02"><p alignment="left">description
 * </th>
 * </tr>
 * <tr>
 * <td headers="cj_01">href
 * </td>
 * <td headers="cj_02">HTTP URI path to the user's user account.
 * <br>
 * <p>
 * This value is returned by the server. In building a request, you pass a null
 * value for the DetailedUserBean.
 * </td>
 * </tr>
 * <tr>
 * <td headers="cj_01">name
 * </td>
 * <td headers="cj_02">Account name of the user.
 * </td>
 * </tr>
 * <tr>
 * <td headers="cj_01">id
 * </td>
 * <td headers="cj_02">The CAS ID passed to a CAS asset-management application.
 * The value is determined by the CAS system
 * </td>
 * </tr>
 * <tr>
 * <td headers="cj_01">description
 * </td>
 * <td headers="cj_02">Description of the user.
 * </td>
 * </tr>
 * </table>
 * <p>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "detailUser", propOrder = {
    "email",
    "locale",
    "thumbimagesrc",
    "lastloggedin",
    "sites"
})
public class DetailUser extends User {

    // Stored as a plain string; nothing here checks the address format.
    protected String email;
    // A locale string kept as given; it is not parsed into a java.util.Locale.
    protected String locale;
    protected String thumbimagesrc;
    // type = String.class together with the adapter makes the XML value a string, which Adapter1
    // converts to and from the Date held here. The schema type is declared as dateTime.
    @XmlElement(type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date lastloggedin;
    // Holds site names as plain strings; it is null until getSites is first called or JAXB fills
    // it.
    protected List<String> sites;

    /**
     * Gets the value of the email property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEmail() {
        return email;
    }

    /**
     * Sets the value of the email property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Gets the value of the locale property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLocale() {
        return locale;
    }

    /**
     * Sets the value of the locale property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLocale(String value) {
        this.locale = value;
    }

    /**
     * Gets the value of the thumbimagesrc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getThumbimagesrc() {
        return thumbimagesrc;
    }

    /**
     * Sets the value of the thumbimagesrc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setThumbimagesrc(String value) {
        this.thumbimagesrc = value;
    }

    /**
     * Gets the value of the lastloggedin property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getLastloggedin() {
        // Returns the stored Date object itself; since Date is mutable, changing it through the
        // returned reference changes this bean.
        return lastloggedin;
    }

    /**
     * Sets the value of the lastloggedin property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setLastloggedin(Date value) {
        // Keeps the caller's Date reference without copying. It accepts null, which leaves the
        // element out of the output.
        this.lastloggedin = value;
    }

    /**
     * 
     * The list of sites to which this user belongs.
     * Gets the value of the sites property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the sites property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getSites().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getSites() {
        // Because the list is created on first access, callers can always call add on the result,
        // and the same list instance is returned on every later call.
        if (sites == null) {
            sites = new ArrayList<String>();
        }
        // Duplicates are not filtered; adding the same site name twice writes it twice.
        return this.sites;
    }

}
