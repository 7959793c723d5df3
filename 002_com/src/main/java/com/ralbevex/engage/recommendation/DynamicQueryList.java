/*
 * A recommendation list of the assets a query returns when the recommendation is worked out.
 */
package com.ralbevex.engage.recommendation;

/**
 * List given by a query.
 */
public class DynamicQueryList extends RecommendationList
{
	private final String query;

	public DynamicQueryList(String query)
	{
		this.query = query;
	}
}
