/*
 * Search hits are read one row at a time through the inherited Iterator methods, while getTotal
 * reports a count separately from that iteration.
 */
package com.ralbevex.cs.core.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;

import java.util.Iterator;

import oracle.javatools.annotations.Exported;

/**
 * Iterator interface to allow pagination of the search results. Search results are iterated one row at a time.
 */
@Exported
public interface SearchResult<T extends ResultRow> extends Iterator<T> {

    public int getTotal();
}
