/*
 * A recommendation list of the assets related to the input assets through a named association.
 */
package com.ralbevex.engage.recommendation;

/**
 * List of related assets.
 */
public class RelatedItemsList extends RecommendationList
{
	private final String associationName;

	public RelatedItemsList(String associationName)
	{
		this.associationName = associationName;
	}
}
