/*
 * A SQL statement with ? placeholders, the tables it touches and, for each placeholder, how its
 * value is bound: either by the type of a table column or by an explicit java.sql.Types code.
 * Values are supplied separately in a StatementParam made by newParam.
 */
package com.ralbevex.cs.core.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Statement text plus the binding of each of its parameter positions (counted from 0).
 */
public class PreparedStmt {

	/**
	 * Binding of one parameter position: a table column, or a SQL type code.
	 */
	public static final class Element {
		private final String table;
		private final String column;
		private final int type;

		Element(String table, String column, int type) {
			this.table = table;
			this.column = column;
			this.type = type;
		}

		/** @return the table whose column types the value, or null when bound by type */
		public String getTable() {
			return table;
		}

		/** @return the column that types the value, or null when bound by type */
		public String getColumn() {
			return column;
		}

		/** @return the java.sql.Types code, or Integer.MIN_VALUE when bound by column */
		public int getType() {
			return type;
		}
	}

	private final String sql;
	private final List<String> tables;
	private final List<Element> elements = new ArrayList<Element>();

	public PreparedStmt(String sql, List<String> tables) {
		this.sql = sql;
		this.tables = tables == null ? Collections.<String>emptyList() : new ArrayList<String>(tables);
	}

	/**
	 * Binds the parameter at position index with the type of table.column.
	 */
	public void setElement(int index, String table, String column) {
		_set(index, new Element(table, column, Integer.MIN_VALUE));
	}

	/**
	 * Binds the parameter at position index with the java.sql.Types code type.
	 */
	public void setElement(int index, int type) {
		_set(index, new Element(null, null, type));
	}

	private void _set(int index, Element e) {
		while (elements.size() <= index) {
			elements.add(null);
		}
		elements.set(index, e);
	}

	/**
	 * @return a new, empty set of values for this statement
	 */
	public StatementParam newParam() {
		return new StatementParam(elements.size());
	}

	public String getSql() {
		return sql;
	}

	public List<String> getTables() {
		return Collections.unmodifiableList(tables);
	}

	/**
	 * @return the bindings by position; a position never set holds null
	 */
	public List<Element> getElements() {
		return Collections.unmodifiableList(elements);
	}

	@Override
	public String toString() {
		return sql;
	}
}
