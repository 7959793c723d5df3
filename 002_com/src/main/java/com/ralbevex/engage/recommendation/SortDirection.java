/*
 * Direction of a recommendation's sort on an asset attribute.
 */
package com.ralbevex.engage.recommendation;

/**
 * Sort direction.
 */
public enum SortDirection
{
	ASC, DESC
}
