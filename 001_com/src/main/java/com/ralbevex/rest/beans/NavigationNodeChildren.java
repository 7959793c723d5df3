/*
 * Holds the child entries of a navigation tree entry. Each child is a full Navigation, which is
 * how the tree recurses to any depth.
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
 * <p>Java class for navigationNodeChildren complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "navigationNodeChildren", propOrder = {
    "children"
})
@XmlRootElement(name = "navigationNodeChildren")
@Exported
public class NavigationNodeChildren {

    // Each child is written as a repeated child element with no wrapper, in list order.
    @XmlElement(name = "child")
    protected java.util.List<Navigation> children;

    /**
     * Gets the value of the children property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the children property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getchildren().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Navigation }
     * 
     * 
     */
    public java.util.List<Navigation> getchildren() {
        // Creates the list on first call so the result is never null. Afterwards the same live
        // list is returned, and children are added through it.
        if (children == null) {
            children = new ArrayList<Navigation>();
        }
        return this.children;
    }

}
