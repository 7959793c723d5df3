/*
 * Wraps a list of Type entries as the root assetTypesBean element, with each entry written as a
 * repeated type element. The list is created lazily by getTypes and filled in place, since there
 * is no setter.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "types" })
@XmlRootElement(name = "assetTypesBean")
@Exported
public class AssetTypesBean {

    // Type resolves to a class in this package, since no other Type is imported.
    @XmlElement(name = "type")
    protected java.util.List<Type> types;

    /**
     *
     *                 Asset type info.
     *                 
     * Gets the value of the types property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the types property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypes().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Type }
     *
     */
    public java.util.List<Type> getTypes() {
        // Returns the same list on every call once it exists; an empty list marshals to no type
        // elements.
        if (types == null) {
            types = new ArrayList<Type>();
        }
        return this.types;
    }

}
