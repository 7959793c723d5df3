/*
 * One satellite server registered with the system: its id, description, host, port and
 * protocol, with the user name and password used to reach it.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import oracle.javatools.annotations.Exported;

/**
 * Type and root element share the name SystemSatelliteBean, so this bean can be a whole request or
 * response body; propOrder lists all seven fields and fixes their output order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemSatelliteBean", propOrder = { "id", "description", "host", "port", "protocol", "username", "password" })
@XmlRootElement(name = "SystemSatelliteBean")
@Exported
public class SystemSatelliteBean {

	// Required marks id as mandatory only in a generated schema; an input without id unmarshals
	// with id null.
	@XmlElement(required = true)
	protected String id;
	protected String description;
	protected String host;
	// Port is an Integer, not an int, so an absent port stays null and is left out on output
	// instead of reading as 0.
	protected Integer port;
	protected String protocol;
	protected String username;
	// The password is bound like every other field, so whatever is set here is written into the
	// marshalled body.
	protected String password;

	public String getId() {
		return id;
	}

	public void setId(String value) {
		this.id = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String value) {
		this.host = value;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer value) {
		this.port = value;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String value) {
		this.protocol = value;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) {
		this.username = value;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String value) {
		this.password = value;
	}

}
