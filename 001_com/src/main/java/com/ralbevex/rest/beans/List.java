/*
 * Holds a sequence of Struct items under the XML type list. Because this class is named List, code
 * in this package writes out java.util.List wherever it means the collection interface; a bare
 * List resolves to this class.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for list complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "list", propOrder = {
    "items"
})
@Exported
public class List {

    // Each Struct is written as a repeated item element with no wrapper, in list order.
    @XmlElement(name = "item")
    protected java.util.List<Struct> items;

    /**
     * Gets the value of the items property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the items property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getItems().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Struct }
     * 
     * 
     */
    public java.util.List<Struct> getItems() {
        // Created lazily so the getter never returns null. The returned live list is the one JAXB
        // reads and writes.
        if (items == null) {
            items = new ArrayList<Struct>();
        }
        return this.items;
    }

}
