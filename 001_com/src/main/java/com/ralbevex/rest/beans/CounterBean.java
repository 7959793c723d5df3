/*
 * Carries a counter's name and two optional integer values, bound as the root element counterBean
 * with an anonymous type. Fields are bound directly in the order name, total, increment. The bean
 * does no arithmetic itself; it only stores whatever values are set or unmarshalled.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * The counter object.
 * <p>
 * 
 * A CounterBean, captures the data stored in a cs database for a counter. It
 * contains a String data element that holds the name of the counter for which
 * data is passed back and stored to the database.
 * <P>
 * The CounterBean contains two Integer elements, 'total' and 'increment'. Set
 * 'increment' if you want to increment the counter value by another value. The
 * total element is always returned by the Counter Services to allow you to read
 * the latest total after incrementing.<br>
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
 *          &lt;element name="name" type="{http://www.w3.org/2001/XMLSchema}string"/&gt;
 *          &lt;element name="total" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
 *          &lt;element name="increment" type="{http://www.w3.org/2001/XMLSchema}integer" minOccurs="0"/&gt;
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
@XmlType(name = "", propOrder = { "name", "total", "increment" })
@XmlRootElement(name = "counterBean")
public class CounterBean {

	// Marked required in the generated schema, but nothing here rejects a null name.
	@XmlElement(required = true)
	protected String name;
	// Integer rather than int, so an unset value is null and its element is omitted, unlike a
	// primitive that would always be written as 0.
	protected Integer total;
	protected Integer increment;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the total property.
	 * 
	 * @return
	 *        possible object is {@link Integer }
	 * 
	 */
	public Integer getTotal() {
		return total;
	}

	/**
	 * Sets the value of the total property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setTotal(Integer value) {
		// Accepts null, which clears the value so it is left out of the next marshalled output.
		this.total = value;
	}

	/**
	 * Gets the value of the increment property.
	 * 
	 * @return
	 *        possible object is {@link Integer }
	 * 
	 */
	public Integer getIncrement() {
		// Returns null when no increment was supplied; unboxing that result into an int throws
		// NullPointerException.
		return increment;
	}

	/**
	 * Sets the value of the increment property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setIncrement(Integer value) {
		this.increment = value;
	}

}
