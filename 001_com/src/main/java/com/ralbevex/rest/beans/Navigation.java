/*
 * Represents one entry in a navigation tree, and the structure is recursive. Its placed and
 * unplaced children are NavigationNodeChildren objects, whose entries are Navigation objects
 * again. Alongside the children it carries an id, a name, the NavigationNode it refers to and a
 * NavigationNodePath of nodes. No element is marked required, so any field may be null and is then
 * left out of the XML. All accessors are plain get/set pairs that store and return references
 * without copying.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for navigation complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "navigation", propOrder = {
    "id",
    "name",
    "node",
    "nodePath",
    "placedChildren",
    "unPlacedChildren"
})
@Exported
public class Navigation {

    // Boxed Long rather than long, so null means no id and the element is omitted rather than
    // written as 0.
    protected Long id;
    protected String name;
    // A single node reference carrying an href and a node object string.
    protected NavigationNode node;
    // An ordered list of NavigationNode entries, kept in its own NavigationNodePath holder.
    protected NavigationNodePath nodePath;
    // Both child groups share the NavigationNodeChildren type. The tree ends where these fields
    // are null or hold empty lists.
    protected NavigationNodeChildren placedChildren;
    protected NavigationNodeChildren unPlacedChildren;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link Long }
     *     
     */
    public Long getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link Long }
     *     
     */
    public void setId(Long value) {
        this.id = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the node property.
     * 
     * @return
     *     possible object is
     *     {@link NavigationNode }
     *     
     */
    public NavigationNode getNode() {
        return node;
    }

    /**
     * Sets the value of the node property.
     * 
     * @param value
     *     allowed object is
     *     {@link NavigationNode }
     *     
     */
    public void setNode(NavigationNode value) {
        // Stores the given reference, not a copy, so later changes to that node object show up
        // through this Navigation.
        this.node = value;
    }

    /**
     * Gets the value of the nodePath property.
     * 
     * @return
     *     possible object is
     *     {@link NavigationNodePath }
     *     
     */
    public NavigationNodePath getNodePath() {
        return nodePath;
    }

    /**
     * Sets the value of the nodePath property.
     * 
     * @param value
     *     allowed object is
     *     {@link NavigationNodePath }
     *     
     */
    public void setNodePath(NavigationNodePath value) {
        this.nodePath = value;
    }

    /**
     * Gets the value of the placedChildren property.
     * 
     * @return
     *     possible object is
     *     {@link NavigationNodeChildren }
     *     
     */
    public NavigationNodeChildren getPlacedChildren() {
        return placedChildren;
    }

    /**
     * Sets the value of the placedChildren property.
     * 
     * @param value
     *     allowed object is
     *     {@link NavigationNodeChildren }
     *     
     */
    public void setPlacedChildren(NavigationNodeChildren value) {
        // Stores the holder as given; children added later through its getchildren list become
        // part of this entry's tree.
        this.placedChildren = value;
    }

    /**
     * Gets the value of the unPlacedChildren property.
     * 
     * @return
     *     possible object is
     *     {@link NavigationNodeChildren }
     *     
     */
    public NavigationNodeChildren getUnPlacedChildren() {
        return unPlacedChildren;
    }

    /**
     * Sets the value of the unPlacedChildren property.
     * 
     * @param value
     *     allowed object is
     *     {@link NavigationNodeChildren }
     *     
     */
    public void setUnPlacedChildren(NavigationNodeChildren value) {
        this.unPlacedChildren = value;
    }

}
