package com.ralbevex.cs.core.search.query;

import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Interface for converting a search query object to a engine-specific query object.
 */
@Exported
public interface QueryConverter<T> {


    /**
     * Sets the index source metadata configuration objects.
     *
     * @param indexSourceConfig IndexSourceConfig object
     */
    public void setIndexSourceConfig(IndexSourceConfig indexSourceConfig);

    /**
     * Sets the search engine metadata object.
     *
     * @param metadata Configuration metadata
     */
    public void setSearchEngineMetadata(SearchEngineMetadata metadata);

    /**
     * Converts a query expression to the native form of the query required by the search engine
     *
     * @param query      QueryExpression object
     * @param indexNames Index names to search
     * @return Engine-specific query object
     * @throws QueryConversionException
     */
    public T getNativeForm(QueryExpression query, List<String> indexNames) throws QueryConversionException;
}
