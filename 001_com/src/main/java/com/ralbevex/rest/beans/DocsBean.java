/*
 * Collects Doc entries for the root element docsBean, which has an anonymous type, and writes each
 * entry as a repeated documentation element. The list is created lazily and changed only through
 * getDocumentation.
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
 * Holds documentation (metadata) for the available REST services and methods.
 * <p>
 * The root element of a docsBean object contains only a sequence of Doc
 * elements.
 * <P>
 * 
 * <p>
 * 
 * <pre>
 * 
 * 
 *  &lt;complexType&gt;
 *    &lt;complexContent&gt;
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *        &lt;sequence&gt;
 *          &lt;element name="documentation" type="{}doc" maxOccurs="unbounded"/&gt;
 *        &lt;/sequence&gt;
 *      &lt;/restriction&gt;
 *    &lt;/complexContent&gt;
 *  &lt;/complexType&gt;
 * 
 * 
 * </pre>
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "documentation" })
@XmlRootElement(name = "docsBean")
public class DocsBean {

	// Null until getDocumentation is first called or JAXB fills it on unmarshal. A null or empty
	// list yields a docsBean with no child elements.
	protected List<Doc> documentation;

	/**
	 * Gets the value of the documentation property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the documentation property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDocumentation().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Doc }
	 * 
	 * 
	 */
	public List<Doc> getDocumentation() {
		// The check allocates once, so every caller receives the same live list and never null;
		// entries keep insertion order and may repeat.
		if (documentation == null) {
			documentation = new ArrayList<Doc>();
		}
		return this.documentation;
	}

}
