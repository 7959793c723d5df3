package com.ralbevex.cs.core.search.engine;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Holds configuration information for search engines.
 */
@Exported
public interface SearchEngineConfig {

    /**
     * Returns a list of all the search engine names
     *
     * @return Search engine names
     */
    public List<String> getEngineNames();

    /**
     * Returns the search engine metadata for the engine with the given name.
     *
     * @param name Search engine name
     * @return Search engine metadata
     */
    public SearchEngineMetadata getMetadata(String name);

    /**
     * Returns the search engine object for the given search engine name.
     *
     * @param name Search engine name
     * @return Search engine object
     */
    public SearchEngine getEngine(String name);
}
