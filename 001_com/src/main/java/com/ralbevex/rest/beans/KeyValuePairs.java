/*
 * Groups a list of KeyValuePair entries under the keyValuePairs XML type. It declares no root
 * element, so it appears nested inside other beans, such as ListKeyValuePairs.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for keyValuePairs complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "keyValuePairs", propOrder = {
    "keyValuePairs"
})
@Exported
public class KeyValuePairs {

    // Each entry is written as a repeated keyValuePair element, with no wrapper between it and the
    // enclosing element.
    @XmlElement(name = "keyValuePair")
    protected java.util.List<KeyValuePair> keyValuePairs;

    /**
     * Gets the value of the keyValuePairs property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the keyValuePairs property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getKeyValuePairs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link KeyValuePair }
     * 
     * 
     */
    public java.util.List<KeyValuePair> getKeyValuePairs() {
        // Lazy creation keeps the getter from returning null. Callers add pairs to the returned
        // live list, which is the one marshalled.
        if (keyValuePairs == null) {
            keyValuePairs = new ArrayList<KeyValuePair>();
        }
        return this.keyValuePairs;
    }

}
