/*
 * Wraps a list of CapabilityBean items under the deviceCapabilitiesBean type, each written as a
 * repeated capability element. The list is created lazily and changed only through its getter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Represents a device capabilities bean.
 * 
 * <p>Java class for deviceCapabilitiesBean complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="capability" type="{}capabilityBean" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deviceCapabilitiesBean", propOrder = {
    "capability"
})
public class DeviceCapabilitiesBean {

    // Null until the first getCapability call or until JAXB fills it on unmarshal. A null or empty
    // list produces no capability elements.
    protected List<CapabilityBean> capability;

    /**
     * Gets the value of the capability property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the capability property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCapability().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CapabilityBean }
     * 
     * 
     */
    public List<CapabilityBean> getCapability() {
        // The null check runs on every call but allocates only once, so all callers share one
        // list. It holds capabilities in insertion order, duplicates included.
        if (capability == null) {
            capability = new ArrayList<CapabilityBean>();
        }
        return this.capability;
    }

}
