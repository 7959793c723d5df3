/*
 * Converts between Date fields and their XML string form for JAXB, delegating both directions to
 * SimpleDateFormatter.
 */
package com.ralbevex.rest.beans;

import com.ralbevex.rest.resources.SimpleDateFormatter;

import java.util.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import oracle.javatools.annotations.Exported;

@Exported
public class Adapter1 extends XmlAdapter<String, Date> {
	@Override
	public Date unmarshal(String value) {
		return SimpleDateFormatter.parse(value);
	}

	@Override
	public String marshal(Date value) {
		return SimpleDateFormatter.print(value);
	}
}
