/*
 * Supplies a fixed index source configuration that knows a single source named "Global", whose
 * metadata is an IndexSourceMetadataTestImpl built once in the constructor and handed back by
 * getConfiguration.
 */
package com.ralbevex.search.test;

import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndexSourceConfigTestImp implements IndexSourceConfig {

    private List<String>                       _ret    = new ArrayList<String>();
    private Map<String, IndexSourceMetadata>   sources = new HashMap<String, IndexSourceMetadata>();

    public List<String> getIndexSources() {
        _ret.add("Global");
        return _ret;
    }

    public IndexSourceMetadata getConfiguration(String indexSourceName) {
        // Any name other than "Global" gets null from the map lookup.
        return sources.get(indexSourceName);
    }

    public IndexSourceConfigTestImp() {
        sources.put("Global", new IndexSourceMetadataTestImpl());

    }

}
