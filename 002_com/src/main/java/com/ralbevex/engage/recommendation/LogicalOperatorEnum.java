/*
 * How a segment joins its criteria and nested segments: the visitor must meet all of them, or
 * any one.
 */
package com.ralbevex.engage.recommendation;

/**
 * Logical operator of a segment.
 */
public enum LogicalOperatorEnum
{
	AND, OR
}
