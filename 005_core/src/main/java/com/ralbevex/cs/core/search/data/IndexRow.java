/*
 * A row of named fields; each name returned by getFieldNames looks up that field's IndexData.
 */
package com.ralbevex.cs.core.search.data;

import java.util.Set;

import oracle.javatools.annotations.Exported;

@Exported
public interface IndexRow {
    public Set<String> getFieldNames();

    public IndexData getIndexData(String name);
}
