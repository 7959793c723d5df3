/*
 * A search result row: the same named-field access as an index row, plus a relevance score for the
 * search.
 */
package com.ralbevex.cs.core.search.data;

import oracle.javatools.annotations.Exported;

@Exported
public interface ResultRow extends IndexRow{
        
        /**
         * Returns a number that represents the relevance to the search.
         * 
         * @return the relevance value for the search result
         */
        double getRelevance();

}
