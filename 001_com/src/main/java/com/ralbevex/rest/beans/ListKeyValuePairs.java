/*
 * Defines the root element listKeyValuePairs, which holds a list of KeyValuePairs groups and so
 * forms a list of lists of pairs. The single collection is exposed only through its lazy getter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "keyValuePairs"
})
@XmlRootElement(name = "listKeyValuePairs")
@Exported
public class ListKeyValuePairs {

    // No element name is set, so each group is written as a keyValuePairs element containing
    // keyValuePair children, for example
    // <listKeyValuePairs><keyValuePairs><keyValuePair>…</keyValuePair></keyValuePairs></listKeyValuePairs>.
    protected java.util.List<KeyValuePairs> keyValuePairs;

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
     * {@link KeyValuePairs }
     * 
     * 
     */
    public java.util.List<KeyValuePairs> getKeyValuePairs() {
        // Creates the outer list on first call. Groups added to the returned list are written in
        // the order they were added.
        if (keyValuePairs == null) {
            keyValuePairs = new ArrayList<KeyValuePairs>();
        }
        return this.keyValuePairs;
    }

}
