/*
 * Wraps a list of Association entries as the root associationsBean element, with each entry
 * written as a repeated association element. Unlike Associations, it carries no href. The list is
 * created lazily and changed only through the returned live list.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "associations" })
@XmlRootElement(name = "associationsBean")
@Exported
public class AssociationsBean {

    // Shares the Association type and the element name association with Associations.
    @XmlElement(name = "association")
    protected java.util.List<Association> associations;

    /**
     *
     *                 association list
     *                 
     * Gets the value of the associations property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the associations property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssociations().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Association }
     *
     */
    public java.util.List<Association> getAssociations() {
        // The first call stores an empty list; an empty list marshals to no elements.
        if (associations == null) {
            associations = new ArrayList<Association>();
        }
        return this.associations;
    }

}
