/*
 * Builds a singly linked list of FileLine nodes in insertion order. It tracks both head and tail
 * so each append takes constant time, and getLines walks the list from the head.
 */
package com.zalralix.basic.install;

import java.util.Enumeration;

public class FileLines {

	FileLine first = null;
	FileLine last = null;

	public void addLine(String inStr) {
		FileLine fl = new FileLine(inStr);
		fl.setNext(null);
		// An empty list has a null tail, so the first line added also becomes the head.
		if (last == null) {
			first = fl;
		} else {
			last.setNext(fl);
		}
		last = fl;
	}

	public Enumeration getLines() {
		FileLineEnumerator enumeration = new FileLineEnumerator(first);
		return enumeration;
	}

}
