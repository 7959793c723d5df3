/*
 * Holds one sort key for a query: a field name, a direction flag and an optional locale for
 * language-aware ordering, all fixed at construction since there are no setters.
 */
package com.ralbevex.search.query;

import com.ralbevex.cs.core.search.query.SortOrder;

import java.util.Locale;

import oracle.javatools.annotations.Exported;

/**
 * Default implementation of {@link SortOrder}
 * <p>
 */
@Exported
public final class SortOrderImpl implements SortOrder {

	private String _fieldName;

	/**
	 * true sorts ascending, false descending.
	 */
	private boolean _ase;

	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private Locale _locale;

	/**
	 * 
	 * @param fieldname
	 *            name of the field
	 * @param ase
	 *            true for ascending otherwise descending
	 */
	public SortOrderImpl(String fieldname, boolean ase) {
		this._fieldName = fieldname;
		this._ase = ase;
	}

	/**
	 * 
	 * @param fieldname
	 *            name of the field
	 * @param ase
	 *            true for ascending otherwise descending
	 * @param locale
	 *            for locale specific sorting
	 */
	public SortOrderImpl(String fieldname, boolean ase, Locale locale) {
		this._fieldName = fieldname;
		this._ase = ase;
		this._locale = locale;
	}

	public String getFieldName() {
		return _fieldName;
	}

	public boolean getAse() {
		return _ase;
	}

	public Locale getLocale() {
		return _locale;
	}
}
