/*
 * Root element usersBean carrying a list of User records together with the numbers total,
 * startindex and count, for XML binding. The three numbers are BigInteger fields marked required
 * and are written before the users list in that order. Nothing here relates count to the size of
 * users or checks startindex against total; whoever fills the bean sets each value separately.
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
 *         &lt;element name="total" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="startindex" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="count" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="users" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "total", "startindex", "count", "users" })
@XmlRootElement(name = "usersBean")

@Exported
public class UsersBean {

	// xs:integer maps to BigInteger, so the value has no fixed upper bound; the setter accepts
	// null and nothing fills in a default.
	@XmlElement(required = true)
	protected BigInteger total;
	// Written exactly as set; for example, startindex 100 with total 80 is stored without
	// complaint.
	@XmlElement(required = true)
	protected BigInteger startindex;
	// Held apart from users.size(): setting count to 50 while adding 20 users still marshals count
	// as 50 followed by 20 users elements.
	@XmlElement(required = true)
	protected BigInteger count;
	// Each User becomes one users element after the three numbers; the field is null until
	// getUsers or unmarshalling creates the list.
	protected java.util.List<User> users;

	/**
	 * Gets the value of the total property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getTotal() {
		return total;
	}

	/**
	 * Sets the value of the total property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setTotal(BigInteger value) {
		this.total = value;
	}

	/**
	 * Gets the value of the startindex property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getStartindex() {
		return startindex;
	}

	/**
	 * Sets the value of the startindex property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setStartindex(BigInteger value) {
		this.startindex = value;
	}

	/**
	 * Gets the value of the count property.
	 * 
	 * @return possible object is {@link BigInteger }
	 * 
	 */
	public BigInteger getCount() {
		return count;
	}

	/**
	 * Sets the value of the count property.
	 * 
	 * @param value
	 *            allowed object is {@link BigInteger }
	 * 
	 */
	public void setCount(BigInteger value) {
		this.count = value;
	}

	/**
	 * Gets the value of the users property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the users property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getUsers().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link User }
	 * 
	 * 
	 */
	public java.util.List<User> getUsers() {
		// Never returns null, so getUsers().size() works even on a bean read from XML that had no
		// users elements.
		if (users == null) {
			users = new ArrayList<User>();
		}
		return this.users;
	}

}
