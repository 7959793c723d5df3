/*
 * Holds a sequence of text pieces and Integer references copied from a CompositeStringBuffer.
 * createString renders the sequence by printing each reference as its number plus a base offset.
 */
package com.zalralix.basic.interfaces;

import java.io.Serializable;

/**
 * Similar to a String, except that it can also contain references (stored as
 * Integers).
 */
public class CompositeString implements Serializable {
	protected Object[] objectArray;

	public CompositeString() {
		objectArray = new Object[0];
	}

	/**
	 * Calling getLength on the buffer flushes its pending text first, so the copy includes the
	 * last appended piece.
	 */
	public CompositeString(CompositeStringBuffer stringBuffer) {
		objectArray = new Object[stringBuffer.getLength()];
		for (int i = 0; i < objectArray.length; i++) {
			objectArray[i] = stringBuffer.getObjectAt(i);
		}
	}

	public int getLength() {
		return objectArray.length;
	}

	public boolean isEmpty() {
		return objectArray.length == 0;
	}

	public Object getObjectAt(int index) {
		return objectArray[index];
	}

	/**
	 * Example: the pieces ["a", 3, "b"] with base 10 give "a13b". Items that are not Integers are
	 * rendered with toString.
	 */
	public String createString(int baseIntValue) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < objectArray.length;) {
			Object item = objectArray[i++];
			if (item instanceof Integer) {
				sb
						.append(Integer.toString(((Integer) item).intValue()
								+ baseIntValue));
			} else {
				sb.append(item.toString());
			}
		}
		return sb.toString();
	}

	public String toString() {
		return createString(0);
	}

	/**
	 * Sums the element hashes, so equal instances hash alike; an empty instance hashes to 0.
	 */
	public int hashCode() {
		int rval = 0;
		for (int i = 0; i < objectArray.length;) {
			rval += objectArray[i++].hashCode();
		}
		return rval;
	}

	/**
	 * Two instances are equal only when they hold the same number of elements and each pair of
	 * elements is equal, in order.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof CompositeString))
			return false;
		CompositeString other = (CompositeString) o;
		if (other.objectArray.length != objectArray.length)
			return false;
		for (int i = 0; i < objectArray.length; i++) {
			if (!objectArray[i].equals(other.objectArray[i]))
				return false;
		}
		return true;
	}
}
