package com.ralbevex.cs.core.search.data;

import oracle.javatools.annotations.Exported;

/**
 * Meta information about a row of data to be inserted into the search index,
 * in particular this tells the datatype of result row.
 *
 */
@Exported
public interface FieldDescriptor {
    /**
     * Returns the FieldType of this data being inserted into the index.
     * @return the FieldType for the IndexData
     *
     */
    public FieldType getType();

    /**
     * Method to determine whether field is tokenized or not.
     *
     * @return Boolean
     */
    public Boolean isTokenized();

    /**
     * Does indexer store the value in index.
     *
     * @return Boolean
     */
    public Boolean isStoredInIndex();

    /**
     * Return the boost value, null if no boost.
     * 
     * @return Integer
     */
    public Integer getBoost();

}
