/*
 * Stores, for each field name, an ordered array of name/value pairs that list the allowed values
 * for that field. The table is filled from an IList by setList and read back as a two-column list
 * by getList. It is carried across requests in two formats: Java object streams (the reading
 * constructor and writeObject) and the StringStream text form (writeString and readString). Both
 * formats write the entry count first and then each key followed by its data, so each reader must
 * consume exactly what the matching writer produced.
 */
package com.zalralix.catalog.cart;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.common.StringStream;
import com.zalralix.gator.interfaces.RepresentationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class LegalValues {

	/**
	 * Name/value pair held in the arrays stored in fieldValues; there are no setters, so a pair is
	 * fixed once built, and writeObject sends whole arrays of these through Java serialization.
	 */
	public class LegalValue implements Serializable{
		private static final long serialVersionUID = -5797896755871216794L;
		
		protected String name;
		protected String value;
		
		public LegalValue(String name,String value){
			this.name=name;
			this.value=value;
		}
		
		public String getName(){
			return name;
		}
		
		public String getValue(){
			return value;
		}
	}

	/**
	 * Keys are field names and values are LegalValue arrays; Hashtable rejects null keys and
	 * values with NullPointerException.
	 */
	protected Hashtable fieldValues = new Hashtable();

	protected static final int VERSION = 1;

	public LegalValues() {
	}

	public LegalValues(ObjectInputStream is) throws IOException,
			ClassNotFoundException {
		// The version int comes first, so a stream written under another VERSION fails here before
		// any entries are read.
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName());
		}

		String store;
		int size = is.readInt();
		fieldValues.clear();
		for (int i = 0; i < size; i++) {
			store = (String) is.readObject();
			LegalValue[] value = (LegalValue[]) (LegalValue[]) is
					.readObject();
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
	 * Entry order follows the Hashtable enumeration and can vary, which is harmless because
	 * readString rebuilds by key; for one field "color" with two pairs the layout is 1, "color",
	 * 2, then the name and value of each pair.
	 */
	public void writeString(StringBuffer sb) {
		StringStream.writeInt(sb, fieldValues.size());
		Enumeration enoom = fieldValues.keys();
		String store;
		while (enoom.hasMoreElements()) {
			store = (String) enoom.nextElement();
			StringStream.writeString(sb, store);
			LegalValue[] values = (LegalValue[]) (LegalValue[]) fieldValues
					.get(store);
			StringStream.writeInt(sb, values.length);
			for (int i = 0; i < values.length; i++) {
				StringStream.writeString(sb, values[i].getName());
				StringStream.writeString(sb, values[i].getValue());
			}
		}
	}

	public void readString(StringStream x) throws RepresentationException {
		String store, name, value;
		fieldValues.clear();
		int size = x.readInt();
		for (int i = 0; i < size; i++) {
			store = x.readString();
			int arraysize = x.readInt();
			LegalValue[] values = new LegalValue[arraysize];
			for (int j = 0; j < arraysize; j++) {
				name = x.readString();
				value = x.readString();
				values[j] = new LegalValue(name, value);
			}
			fieldValues.put(store, values);
		}
	}

	public void setList(String fieldName, IList value)
			throws NoSuchFieldException {

		LegalValue[] v = new LegalValue[value.numRows()];
		int i = 0;
		// Rows are visited from 1 upward until moveToRow returns false; v is sized by numRows, so
		// the list must not yield more rows than numRows reports.
		while (value.moveToRow(3, i + 1)) {
			v[i++] = new LegalValue(value.getValue("name"), value
					.getValue("value"));
		}
		fieldValues.put(fieldName, v);
	}

	public IList getList(String fieldName) {
		LegalValue[] lv = (LegalValue[]) (LegalValue[]) fieldValues
				.get(fieldName);
		if (lv == null) {
			return null;
		}
		// A missing field yields null rather than an empty list; otherwise the pairs come back in
		// their stored order under columns "name" and "value".
		DoubleStringList dsl = new DoubleStringList(lv.length, "name", "value");
		for (int i = 0; i < lv.length; i++) {
			dsl.setRow(i, lv[i].getName(), lv[i].getValue());
		}
		return dsl;
	}

	public int getSize() {
		return fieldValues.size();
	}

	public Enumeration getFields() {
		return fieldValues.keys();
	}

	public void clear() {
		fieldValues.clear();
	}

	/**
	 * Copies the table only: the new object holds the same LegalValue arrays, while a later
	 * setList on either object replaces just its own entry.
	 */
	public LegalValues duplicate() {
		LegalValues rval = new LegalValues();
		String fieldName;
		for (Enumeration enoom = getFields(); enoom.hasMoreElements();) {
			fieldName = (String) enoom.nextElement();
			rval.fieldValues.put(fieldName, fieldValues.get(fieldName));
		}
		return rval;
	}
}
