/*
 * Holds a node reference with an href and a node object string. It has both a named type and its
 * own root element, so it can be marshalled on its own or nested inside Navigation and
 * NavigationNodePath.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>Java class for navigationNode complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "navigationNode", propOrder = {
    "href",
    "nodeobject"
})
@XmlRootElement(name = "navigationNode")
@Exported
public class NavigationNode {

    // Neither field is required; a null value is simply left out of the output.
    protected String href;
    // Kept as an opaque string; this class never parses or checks it.
    protected String nodeobject;

    /**
     * Gets the value of the href property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getHref() {
        return href;
    }

    /**
     * Sets the value of the href property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setHref(String value) {
        this.href = value;
    }

    /**
     * Gets the value of the nodeobject property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNodeobject() {
        return nodeobject;
    }

    /**
     * Sets the value of the nodeobject property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNodeobject(String value) {
        this.nodeobject = value;
    }

}
