/*
 * Stores an ordered path of NavigationNode entries under a navigationNodePath element. List order
 * is the order of the node elements in the XML, in both directions.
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
 * <p>Java class for navigationNodePath complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "navigationNodePath", propOrder = {
    "nodes"
})
@XmlRootElement(name = "navigationNodePath")
@Exported
public class NavigationNodePath {

    // Renamed so each entry is written as a repeated node element directly under the path element.
    @XmlElement(name = "node")
    protected java.util.List<NavigationNode> nodes;

    /**
     * Gets the value of the nodes property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the nodes property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getNodes().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link NavigationNode }
     * 
     * 
     */
    public java.util.List<NavigationNode> getNodes() {
        // Lazily created. Nodes added to the returned list keep their insertion order, which is
        // the path order.
        if (nodes == null) {
            nodes = new ArrayList<NavigationNode>();
        }
        return this.nodes;
    }

}
