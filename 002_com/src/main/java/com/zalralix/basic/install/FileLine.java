/*
 * Node of a singly linked list of text lines: it holds one line and a link to the following node,
 * which is null at the end.
 */
package com.zalralix.basic.install;

public class FileLine {

	private String value;
	private FileLine next;

	public FileLine(String inValue) {
		value = inValue;
		next = null;
	}

	public void setNext(FileLine inNext) {
		next = inNext;
	}

	public FileLine getNext() {
		return next;
	}

	public String getValue() {
		return value;
	}
}
