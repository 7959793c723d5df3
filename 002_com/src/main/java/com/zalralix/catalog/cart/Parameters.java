/*
 * Holds string parameters keyed by field name, with the same two persistence formats as
 * LegalValues: Java object streams led by a version int, and the StringStream count-then-pairs
 * text form. Values come in one at a time, from an IList with name and value columns, or from a
 * Map, and go out the same three ways. A later write to a name overwrites the earlier value.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class Parameters {
	/**
	 * Hashtable rejects null names and values, so set, set(IList) and setMap throw
	 * NullPointerException on either.
	 */
	protected Hashtable fieldValues = new Hashtable();

	protected static final int VERSION = 1;

	public Parameters() {
	}

	public Parameters(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName());
		}

		String store;
		int size = is.readInt();
		fieldValues.clear();
		for (int i = 0; i < size; i++) {
			store = (String) is.readObject();
			String value = (String) is.readObject();
			fieldValues.put(store, value);
		}
	}

	public void writeObject(ObjectOutputStream os) throws IOException {
		os.writeInt(VERSION);
		os.writeInt(fieldValues.size());
		Enumeration enoom = fieldValues.keys();
		String store;
		while (enoom.hasMoreElements()) {
			store = (String) enoom.nextElement();
			os.writeObject(store);
			os.writeObject(fieldValues.get(store));
		}
	}

	/**
	 * Layout is the entry count followed by each key and its value, e.g. {a=1, b=2} gives 2, then
	 * a, 1, b, 2 in enumeration order; readString consumes the same sequence.
	 */
	public void writeString(StringBuffer sb) {
		StringStream.writeInt(sb, fieldValues.size());
		Enumeration enoom = fieldValues.keys();
		String store;
		while (enoom.hasMoreElements()) {
			store = (String) enoom.nextElement();
			StringStream.writeString(sb, store);
			StringStream.writeString(sb, (String) fieldValues.get(store));
		}
	}

	public void readString(StringStream x) throws RepresentationException {
		String store, value;
		// Existing entries are dropped first, so the stream replaces rather than merges.
		fieldValues.clear();
		int size = x.readInt();
		for (int i = 0; i < size; i++) {
			store = x.readString();
			value = x.readString();
			fieldValues.put(store, value);
		}
	}

	public void set(String fieldName, String value) {
		fieldValues.put(fieldName, value);
	}

	public String get(String fieldName) {
		return (String) fieldValues.get(fieldName);
	}

	public int getSize() {
		return fieldValues.size();
	}

	public Enumeration getFields() {
		return fieldValues.keys();
	}

	public void set(IList x) throws NoSuchFieldException {

		String name, value;
		int i = 0;
		// Walks rows from 1 until moveToRow fails, adding each name/value pair; a duplicate name
		// keeps the last row's value.
		while (x.moveToRow(3, i + 1)) {
			name = x.getValue("name");
			value = x.getValue("value");
			set(name, value);
			i++;
		}
	}

	/**
	 * A null map is ignored; otherwise entries are merged into the existing ones rather than
	 * replacing the whole table.
	 */
	public void setMap(Map x) {
		if (x == null) {
			return;
		}
		Iterator enoom;
		String name;
		String value;

		for (enoom = x.keySet().iterator(); enoom.hasNext();) {
			name = (String) enoom.next();
			value = (String) x.get(name);
			set(name, value);
		}
	}

	/**
	 * Rows appear in Hashtable enumeration order, not insertion order.
	 */
	public IList get() {
		DoubleStringList dsl = new DoubleStringList(fieldValues.size(),
				"name", "value");
		String name, value;
		Enumeration enoom;
		int i = 0;
		for (enoom = fieldValues.keys(); enoom.hasMoreElements(); i++) {
			name = (String) enoom.nextElement();
			value = get(name);
			dsl.setRow(i, name, value);
		}
		return dsl;
	}

	public Map getMap() {
		// Hashtable.clone gives a shallow copy, so adding or removing entries in the returned map
		// does not reach these parameters.
		return (Map) fieldValues.clone();
	}

	public void clear() {
		fieldValues.clear();
	}

	public Parameters duplicate() {
		Parameters rval = new Parameters();
		String fieldName;
		for (Enumeration enoom = getFields(); enoom.hasMoreElements();) {
			fieldName = (String) enoom.nextElement();
			rval.set(fieldName, get(fieldName));
		}
		return rval;
	}
}
