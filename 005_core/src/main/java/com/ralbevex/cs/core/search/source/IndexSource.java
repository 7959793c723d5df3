/*
 * Feeds an index with data: it names itself, reports its metadata, and yields three separate
 * streams of IndexRow objects for rows to add, update and delete, plus a query expression for
 * deleting documents. startIndexing and endIndexing bracket an indexing run, and endIndexing
 * receives a list of rows. Every data method may throw IndexSourceException, while getName,
 * getDeleteQuery and getConfiguration declare no checked exception.
 */
package com.ralbevex.cs.core.search.source;

import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.cs.core.search.query.QueryExpression;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * An index source is used to provide the indexing interface with the search engine.
 */
@Exported
public interface IndexSource {


    /**
     * Returns the name of the index source object.
     *
     * @return Index source object name
     */
    public String getName();

    /**
     * Implementors are responsible for providing an iterable object that provides access to new data objects (or
     * objects to add).
     *
     * @return Returns an Iterable of IndexRow objects
     * @throws IndexSourceException
     */
    public Iterable<IndexRow> getNew() throws IndexSourceException;

    /**
     * Implementors are responsible for providing an iterable object that provides access to modified data objects
     * (or objects to update).
     *
     * @return Returns an Iterable of IndexRow objects
     * @throws IndexSourceException
     */
    public Iterable<IndexRow> getModified() throws IndexSourceException;

    /**
     * Implementors are responsible for providing an iterable object that provides access to deleted data objects
     * (or objects to delete).
     *
     * @return Returns an Iterable of IndexRow objects
     * @throws IndexSourceException
     */
    public Iterable<IndexRow> getDeleted() throws IndexSourceException;

    /**
     * Implementors are responsible for providing a query expression for deleting objects.
     *
     * @return Query expression used for deleting docs
     */
    public QueryExpression getDeleteQuery();


    /**
     * Paired with endIndexing to bracket one run; unlike endIndexing, it can fail with
     * IndexSourceException.
     */
    public void startIndexing() throws IndexSourceException;

    /**
     * Receives a list of IndexRow objects when the run ends and declares no checked exception.
     */
    public void endIndexing(List<IndexRow> meta);

    /**
     * Returns the IndexSourceMetadata object
     *
     * @return IndexSourceMetadata object
     */
    public IndexSourceMetadata getConfiguration();
}
