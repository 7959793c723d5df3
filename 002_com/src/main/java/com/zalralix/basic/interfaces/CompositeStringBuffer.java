/*
 * Collects text in a pending StringBuffer and stores it as one String element only when flushed,
 * so adjacent text appends merge into a single piece. References are stored as separate Integer
 * elements. Reads and reference appends flush first, so the stored order matches the order of the
 * calls.
 */
package com.zalralix.basic.interfaces;

import java.util.ArrayList;

/**
 * Implements the notion of a composite (containing both text and references)
 * string. A list is used to hold the composite string.
 */
public class CompositeStringBuffer {
	protected ArrayList objectArray;
	protected StringBuffer lastBuffer;

	public CompositeStringBuffer() {
		objectArray = new ArrayList();
		lastBuffer = null;
	}

	public int getLength() {
		flush();
		return objectArray.size();
	}

	public Object getObjectAt(int index) {
		flush();
		return objectArray.get(index);
	}

	public CompositeStringBuffer appendReference(int refValue) {
		// Flushing first keeps pending text ahead of the reference: append("x").appendReference(2)
		// stores ["x", 2].
		flush();
		objectArray.add(new Integer(refValue));
		return this;
	}

	public CompositeStringBuffer append(String value) {
		makeBuffer().append(value);
		return this;
	}

	public CompositeStringBuffer append(char value) {
		makeBuffer().append(value);
		return this;
	}

	public CompositeStringBuffer append(StringBuffer value) {
		makeBuffer().append(value);
		return this;
	}

	public CompositeStringBuffer append(CompositeString value) {
		for (int i = 0; i < value.getLength();) {
			Object item = value.getObjectAt(i++);
			if (item instanceof Integer) {
				appendReference(((Integer) item).intValue());
			} else {
				// Any item that is not an Integer is cast to String and appended as pending text.
				append((String) item);
			}
		}
		return this;
	}

	public void flush() {
		if (lastBuffer != null) {
			objectArray.add(lastBuffer.toString());
			lastBuffer = null;
		}
	}

	/**
	 * Text a caller writes into the returned buffer is stored at the next flush.
	 */
	public StringBuffer makeBuffer() {
		if (lastBuffer == null)
			lastBuffer = new StringBuffer();
		return lastBuffer;
	}
}
