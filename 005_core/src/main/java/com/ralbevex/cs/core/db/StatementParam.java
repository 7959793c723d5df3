/*
 * The values of one execution of a PreparedStmt, by parameter position counted from 0.
 */
package com.ralbevex.cs.core.db;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameter values for a PreparedStmt; obtain one from PreparedStmt.newParam.
 */
public class StatementParam {
	private final List<Object> values;

	StatementParam(int size) {
		values = new ArrayList<Object>(size);
	}

	public void setString(int index, String value) {
		_set(index, value);
	}

	public void setLong(int index, long value) {
		_set(index, Long.valueOf(value));
	}

	public void setInt(int index, int value) {
		_set(index, Integer.valueOf(value));
	}

	public void setTimeStamp(int index, Timestamp value) {
		_set(index, value);
	}

	private void _set(int index, Object value) {
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
	}

	/**
	 * @return the value at position index, or null when none was set
	 */
	public Object getValue(int index) {
		return index < values.size() ? values.get(index) : null;
	}

	/**
	 * @return one more than the highest position set
	 */
	public int size() {
		return values.size();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
