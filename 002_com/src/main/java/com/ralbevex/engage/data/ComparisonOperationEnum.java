/*
 * How a segment criterion compares the visitor's value (a scalar attribute or a history
 * aggregation) with the value the criterion gives.
 */
package com.ralbevex.engage.data;

/**
 * Comparison of a segment criterion.
 */
public enum ComparisonOperationEnum
{
	EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_OR_EQUALS, GREATER_THAN, GREATER_THAN_OR_EQUALS
}
