/*
 * Carries an error code and a message, bound as the root element errorBean with errorCode written
 * before message.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Java class for errorBean complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * 
 * 
 *  &lt;complexType name="errorBean">
 *    &lt;complexContent>
 *      &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *        &lt;sequence>
 *          &lt;element name="errorCode" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *          &lt;element name="message" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *        &lt;/sequence>
 *      &lt;/restriction>
 *    &lt;/complexContent>
 *  &lt;/complexType>
 * 
 * 
 * </pre>
 * 
 */
@Exported
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "errorBean", propOrder = { "errorCode", "message" })
@XmlRootElement(name = "errorBean")
public class ErrorBean {

	// Primitive int, so it is always written and defaults to 0 when never set; a code of 0 cannot
	// be told apart from a missing one.
	protected int errorCode;
	// Required in the generated schema; the setter still accepts null.
	@XmlElement(required = true)
	protected String message;

	/**
	 * Gets the value of the errorCode property.
	 * 
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Sets the value of the errorCode property.
	 * 
	 */
	public void setErrorCode(int value) {
		// Accepts any int, negative values included, with no mapping to a fixed list of codes.
		this.errorCode = value;
	}

	/**
	 * Gets the value of the message property.
	 * 
	 * @return
	 *        possible object is {@link String }
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Sets the value of the message property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setMessage(String value) {
		// Stores the text as given with no trimming; JAXB escapes XML special characters when it
		// writes the message.
		this.message = value;
	}

}
