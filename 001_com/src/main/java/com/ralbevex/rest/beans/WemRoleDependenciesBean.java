/*
 * Root element wemRoleDependenciesBean wrapping a list of RoleDependencies entries for XML
 * binding, each written as a repeated dependencies element. JAXB fills the field directly while
 * reading. Callers use getDependencies, which creates the list the first time it is needed.
 */
package com.ralbevex.rest.beans;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="dependencies" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "dependencies" })
@XmlRootElement(name = "wemRoleDependenciesBean")

@Exported
public class WemRoleDependenciesBean {

	// Null until first access or until an entry is unmarshalled; entries keep their order, and
	// duplicates are kept.
	protected java.util.List<RoleDependencies> dependencies;

	/**
	 * Gets the value of the dependencies property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the dependencies property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDependencies().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link RoleDependencies }
	 * 
	 * 
	 */
	public java.util.List<RoleDependencies> getDependencies() {
		// With this check, a bean read from XML that had no dependencies elements still yields an
		// empty, modifiable list.
		if (dependencies == null) {
			dependencies = new ArrayList<RoleDependencies>();
		}
		return this.dependencies;
	}

}
