/*
 * Lists the two operators, AND and OR, that Filter uses to join its left and right subfilters.
 */
package com.ralbevex.assetapi.data.search;

import oracle.javatools.annotations.Exported;

@Exported
public enum BinaryLogicalOperator {

	AND,OR;
}
