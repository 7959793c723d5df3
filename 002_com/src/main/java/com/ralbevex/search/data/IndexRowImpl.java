/*
 * One row handed to a search engine for indexing: its field values by name, in the order added.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.IndexData;
import com.ralbevex.cs.core.search.data.IndexRow;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class IndexRowImpl implements IndexRow {

    private final Map<String, IndexData> fields = new LinkedHashMap<String, IndexData>();

    /**
     * A later value with the same name replaces the earlier one.
     */
    public void addIndexData(IndexData data) {
        fields.put(data.getName(), data);
    }

    public Set<String> getFieldNames() {
        return fields.keySet();
    }

    public IndexData getIndexData(String name) {
        return fields.get(name);
    }
}
