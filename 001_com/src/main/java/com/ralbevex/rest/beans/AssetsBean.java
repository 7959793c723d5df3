/*
 * Carries one page of asset summaries under an assetsBean root element: three BigInteger counters
 * followed by a list of AssetInfo entries written as repeated assetinfo elements. The counters are
 * set independently of the list. Nothing here keeps count equal to the number of entries or checks
 * that startindex lies within total.
 */
package com.ralbevex.rest.beans;

import java.math.BigInteger;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "total", "startindex", "count", "assetinfos" })
@XmlRootElement(name = "assetsBean")
@Exported
public class AssetsBean {

    // BigInteger maps to the unbounded schema integer type, so values beyond the long range
    // survive. Null leaves this required element out.
    @XmlElement(required = true)
    protected BigInteger total;
    // Set by the caller with no range check, so a negative value is stored and written as given.
    @XmlElement(required = true)
    protected BigInteger startindex;
    // Required in the schema; it is not derived from the size of assetinfos.
    @XmlElement(required = true)
    protected BigInteger count;
    // Each AssetInfo becomes a repeated assetinfo element. AssetInfo has no root element of its
    // own, so this list is where it appears.
    @XmlElement(name = "assetinfo")
    protected java.util.List<AssetInfo> assetinfos;

    /**
     * Gets the value of the total property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setTotal(BigInteger value) {
        // Stores the value unchanged; null is accepted and removes the element from the output.
        this.total = value;
    }

    /**
     * Gets the value of the startindex property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getStartindex() {
        return startindex;
    }

    /**
     * Sets the value of the startindex property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setStartindex(BigInteger value) {
        this.startindex = value;
    }

    /**
     * Gets the value of the count property.
     *
     * @return possible object is
     *         {@link BigInteger }
     *
     */
    public BigInteger getCount() {
        return count;
    }

    /**
     * Sets the value of the count property.
     *
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *
     */
    public void setCount(BigInteger value) {
        this.count = value;
    }

    /**
     *
     *                 List of assets.
     *                 
     * Gets the value of the assetinfos property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the assetinfos property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAssetinfos().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AssetInfo }
     *
     */
    public java.util.List<AssetInfo> getAssetinfos() {
        // Created empty on first access and stored, so the caller adds entries through the
        // returned live list.
        if (assetinfos == null) {
            assetinfos = new ArrayList<AssetInfo>();
        }
        return this.assetinfos;
    }

}
