/*
 * Read-only view of one search engine's settings: a scratch folder for working files, the class
 * name of its query converter, and named string properties that callers look up by name after
 * listing them with getPropertyNames.
 */
package com.ralbevex.cs.core.search.engine;

import java.util.Set;

import oracle.javatools.annotations.Exported;

@Exported
public interface SearchEngineMetadata {

    /**
     * Returns the Working folder that is used as the scratch path for temporary files like index files.
     *
     * @return Working folder
     */
    public String getWorkingFolder();


    /**
     * Returns the name of the query converter class.
     * @return Query converter class name
     */
    public String getQueryConverterClass();

    /**
     * Returns the value for the provided property
     *
     * @param name Property name
     * @return Property value
     */
    public String getProperty(String name);

    /**
     * Returns a set of all property names for this search engine config.
     *
     * @return Properties
     */
    public Set<String> getPropertyNames();
}
