package com.ralbevex.cs.core.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Top level interface to a search engine. Provides methods to index search documents and perform searches.
 */
@Exported
public interface SearchEngine {

    /**
     * Indexes documents in the given index source.
     *
     * @param indexSource Index source to index
     * @throws SearchEngineException
     */
    public void index(IndexSource indexSource) throws SearchEngineException;

    /**
     * Performs a search across one or more indexes. Expects an input query expression object and builds a native
     * query and performs a search.
     *
     * @param indexNames Index names to search
     * @param query      Query expression
     * @return SearchResult Search results
     * @throws SearchEngineException
     */
    public SearchResult<ResultRow> search(List<String> indexNames, QueryExpression query) throws SearchEngineException;

    /**
     * Sets the index source configuration which maps the index sources to their metadata objects.
     *
     * @param config Index source configuration object
     */
    public void setIndexSourceConfig(IndexSourceConfig config);

    /**
     * Sets the query converter used to convert a query expression into an engine-specific query object.
     *
     * @param converter
     */
    public void setQueryConverter(QueryConverter converter);

    /**
     * Sets the search engine metadata object that holds metadata about the engine.
     *
     * @param metadata Engine metadata object
     */
    public void setMetadata(SearchEngineMetadata metadata);
}
