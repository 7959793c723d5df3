/*
 * Gives the search engine its working folder from the constructor, always names the Lucene query
 * converter class, and has no properties, returning null for every key and for the name set.
 */
package com.ralbevex.search.test;

import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;

import java.util.Set;

public class SearchEngineMetadataTestImpl implements SearchEngineMetadata {

    private String workingFolder;

    public SearchEngineMetadataTestImpl(String workingFolder){
    	this.workingFolder=workingFolder;
    }
    public String getWorkingFolder() {
    	return this.workingFolder;
    }

    public String getQueryConverterClass() {

        // SearchEngineTestHelper loads this class by name and instantiates it.
        return "com.ralbevex.search.lucene.LuceneQueryConverter";
    }

    public String getProperty(String key) {

        return null;
    }

    public Set<String> getPropertyNames() {

        return null;
    }

}
