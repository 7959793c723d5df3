/*
 * Root element userGroupsBean that carries a list of UserGroups records for XML binding, with one
 * nested userGroups element per list entry. JAXB fills the userGroups field directly while
 * reading. Callers build or read the list through getUserGroups, which creates it on first use.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}userGroups" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "userGroups" })
@XmlRootElement(name = "userGroupsBean")

@Exported
public class UserGroupsBean {

	// Entries marshal in list order, and duplicates are not filtered out.
	protected java.util.List<UserGroups> userGroups;

	/**
	 * Gets the value of the userGroups property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the userGroups property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getUserGroups().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link UserGroups }
	 * 
	 * 
	 */
	public java.util.List<UserGroups> getUserGroups() {
		// Creating the list here spares callers a null check; an empty list still marshals to a
		// root element with no children.
		if (userGroups == null) {
			userGroups = new ArrayList<UserGroups>();
		}
		return this.userGroups;
	}

}
