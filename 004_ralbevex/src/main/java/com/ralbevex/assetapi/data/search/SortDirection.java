/*
 * Names the two directions in which search results can be sorted.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

/**
 * Specifies sort directions.
 * 
 */
@Exported
public enum SortDirection {
/** Ascending sort **/
ASCENDING, /** Descending sort **/
DESCENDING}
