/*
 * One sort key for a query: a field name, a boolean from getAse, and a locale.
 */
package com.ralbevex.cs.core.search.query;

import java.util.Locale;

import oracle.javatools.annotations.Exported;

@Exported
public interface SortOrder {

    public String getFieldName();

    public boolean getAse();

    public Locale getLocale();
}
