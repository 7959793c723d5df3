/*
 * Collects Group objects for the root element groupsBean, which has an anonymous type, and writes
 * each item as a repeated groups element.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * The root element of a Groups container object contains only a sequence of
 * group objects
 * <P>
 * <p>
 * 
 * <pre>
 * 
 * 
 *  &lt;complexType&gt;
 *    &lt;complexContent&gt;
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *        &lt;sequence&gt;
 *          &lt;element name="groups" type="{}group" maxOccurs="unbounded"/&gt;
 *        &lt;/sequence&gt;
 *      &lt;/restriction&gt;
 *    &lt;/complexContent&gt;
 *  &lt;/complexType&gt;
 * 
 * 
 * </pre>
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "groups" })
@XmlRootElement(name = "groupsBean")
public class GroupsBean {

	// Null until getGroups is first called or JAXB fills it on unmarshal. A null or empty list
	// yields a groupsBean with no children.
	protected List<Group> groups;

	/**
	 * Returns the live list of groups; it is created empty on first access.
	 * <p>
	 * To add a new item, do as follows:
	 * 
	 * <pre>
	 * getGroups().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Group }
	 * 
	 * 
	 * @return
	 *         the list of {@link Group } elements.
	 */
	public List<Group> getGroups() {
		// The stored list is the one instance handed to every caller, so additions made through
		// one reference are seen by all, and duplicate groups are kept.
		if (groups == null) {
			groups = new ArrayList<Group>();
		}
		return this.groups;
	}

}
