/*
 * What a history aggregation works out over the visitor's records of a history group: how many
 * there are, the sum of a field, or the time of the earliest or the latest record.
 */
package com.ralbevex.engage.recommendation;

/**
 * Operation of a history aggregation.
 */
public enum HistoryAggregationOperationEnum
{
	COUNT, SUM, EARLIEST, LATEST
}
