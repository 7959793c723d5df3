/*
 * Wraps a search engine so that indexing runs one source at a time across all engines of this
 * server: index calls wait for each other, while searches and setters go straight to the engine.
 */
package com.ralbevex.search.engine;

import com.ralbevex.cs.core.search.data.ResultRow;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.engine.SearchResult;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.query.QueryExpression;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class SearchEngineLockWrapper implements SearchEngine {

    private static final ReentrantLock INDEX_LOCK = new ReentrantLock();

    private final SearchEngine engine;

    public SearchEngineLockWrapper(SearchEngine engine) {
        this.engine = engine;
    }

    public void index(IndexSource indexSource) throws SearchEngineException {
        INDEX_LOCK.lock();
        try {
            engine.index(indexSource);
        } finally {
            INDEX_LOCK.unlock();
        }
    }

    public SearchResult<ResultRow> search(List<String> indexNames, QueryExpression query) throws SearchEngineException {
        return engine.search(indexNames, query);
    }

    public void setIndexSourceConfig(IndexSourceConfig config) {
        engine.setIndexSourceConfig(config);
    }

    public void setQueryConverter(QueryConverter converter) {
        engine.setQueryConverter(converter);
    }

    public void setMetadata(SearchEngineMetadata metadata) {
        engine.setMetadata(metadata);
    }
}
