/*
 * Describes a device for XML exchange as the root element deviceBean: a name, a description, a
 * user-agent pattern string, one capabilities container and any number of device groups. JAXB
 * binds the fields directly in propOrder sequence under an anonymous type. The capabilities bean
 * is held as a single nested object. The groups are kept in a list that is created lazily and
 * changed only through the live list from getDeviceGroupBean. No accessor validates or copies its
 * argument.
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
 * DeviceBean represents a device and includes a name and description, and information that
 * identifies the device and describes its capabilities:
 * 
 * The information that identifies the device is a regular expression matched against the contents of the HTTP
 * User-Agent header, in order to associate the device with specific contents.
 * The information that describes device capabilities is defined in a capabilities bean, represented by a DeviceCapabilitiesBean object.
 * 
 * <p>Java class for deviceBean complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="description" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="useragent" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="deviceCapabilitiesBean" type="{}deviceCapabilitiesBean"/>
 *         &lt;element name="deviceGroupBean" type="{}deviceGroupBean" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "description",
    "useragent",
    "deviceCapabilitiesBean",
    "deviceGroupBean"
})
@XmlRootElement(name = "deviceBean")
public class DeviceBean {

    protected String name;
    // Free-text description, stored and written unchanged.
    protected String description;
    // Kept as a raw string. The bean neither compiles nor tests it as a regular expression, so an
    // invalid pattern is stored without error.
    protected String useragent;
    // A single nested bean; null means no deviceCapabilitiesBean element is written.
    protected DeviceCapabilitiesBean deviceCapabilitiesBean;
    // Each list item is written as its own deviceGroupBean element in list order, with no wrapping
    // element.
    protected List<DeviceGroupBean> deviceGroupBean;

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
        // Accepts null; the name element is then left out, since nothing marks it required.
        this.name = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the useragent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUseragent() {
        return useragent;
    }

    /**
     * Sets the value of the useragent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUseragent(String value) {
        // Replaces the pattern as given; no trimming or syntax check is done.
        this.useragent = value;
    }

    /**
     * Gets the value of the deviceCapabilitiesBean property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceCapabilitiesBean }
     *     
     */
    public DeviceCapabilitiesBean getDeviceCapabilitiesBean() {
        // Returns the nested bean itself, so edits to its capability list change this device.
        return deviceCapabilitiesBean;
    }

    /**
     * Sets the value of the deviceCapabilitiesBean property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceCapabilitiesBean }
     *     
     */
    public void setDeviceCapabilitiesBean(DeviceCapabilitiesBean value) {
        // Stores the caller's bean by reference, so one capabilities object can end up shared by
        // several devices if it is reused.
        this.deviceCapabilitiesBean = value;
    }

    /**
     * Gets the value of the deviceGroupBean property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deviceGroupBean property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeviceGroupBean().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeviceGroupBean }
     * 
     * 
     */
    public List<DeviceGroupBean> getDeviceGroupBean() {
        // Allocating on the first call guarantees a non-null result. Because the same list is
        // returned afterward, callers add or remove groups through it.
        if (deviceGroupBean == null) {
            deviceGroupBean = new ArrayList<DeviceGroupBean>();
        }
        return this.deviceGroupBean;
    }

}
