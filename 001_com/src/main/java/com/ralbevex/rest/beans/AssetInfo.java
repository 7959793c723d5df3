/*
 * Holds one asset's summary entry: its id, an href and a list of FieldInfo entries, which JAXB
 * binds field by field in the order id, href, fieldinfo. The type is named assetInfo but has no
 * root element, so it is written only when nested inside another bean, such as the assetinfo list
 * of AssetsBean.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "assetInfo", propOrder = { "id", "href", "fieldinfos" })
@Exported
public class AssetInfo {

    // Required in the schema only; null until set.
    @XmlElement(required = true)
    protected String id;
    // Optional; a null href writes no element.
    protected String href;
    // Each FieldInfo becomes a repeated fieldinfo element, with no wrapper element.
    @XmlElement(name = "fieldinfo")
    protected java.util.List<FieldInfo> fieldinfos;

    /**
     *
     *                 The id of the asset.
     *                 
     *
     * @return possible object is
     *         {@link String }
     *
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the href property.
     *
     * @return possible object is
     *         {@link String }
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
     *
     *                 Field info.
     *                 
     * Gets the value of the fieldinfos property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fieldinfos property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFieldinfos().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FieldInfo }
     *
     */
    public java.util.List<FieldInfo> getFieldinfos() {
        // The first call replaces a null field with a stored empty list, so callers always get the
        // same non-null live list to add to.
        if (fieldinfos == null) {
            fieldinfos = new ArrayList<FieldInfo>();
        }
        return this.fieldinfos;
    }


}
