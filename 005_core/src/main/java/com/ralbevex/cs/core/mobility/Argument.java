/*
 * One argument of a device group filter: a capability name, the value to compare with, the
 * comparison operator and the value's data type (e.g. "istouch", "y", "=", "string").
 */
package com.ralbevex.cs.core.mobility;

public class Argument {
	private final String name;
	private final String value;
	private final String operator;
	private final String datatype;

	public Argument(String name, String value, String operator, String datatype) {
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.datatype = datatype;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public String getOperator() {
		return operator;
	}

	public String getDatatype() {
		return datatype;
	}
}
