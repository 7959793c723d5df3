/*
 * A criterion of a segment: a scalar attribute of the visitor, or an aggregation over the
 * visitor's history, compared with a value.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IScalarAttributeDef;

/**
 * Criterion of a segment.
 */
public class SegmentCriteria
{
	private IScalarAttributeDef scalarAttributeDef;
	private HistoryAggregation historyAggregation;
	private final ComparisonOperationEnum comparisonOperation;
	private final Object value;

	public SegmentCriteria(IScalarAttributeDef scalarAttributeDef, ComparisonOperationEnum comparisonOperation, Object value)
	{
		this.scalarAttributeDef = scalarAttributeDef;
		this.comparisonOperation = comparisonOperation;
		this.value = value;
	}

	public SegmentCriteria(HistoryAggregation historyAggregation, ComparisonOperationEnum comparisonOperation, Object value)
	{
		this.historyAggregation = historyAggregation;
		this.comparisonOperation = comparisonOperation;
		this.value = value;
	}

	public IScalarAttributeDef getScalarAttributeDef()
	{
		return scalarAttributeDef;
	}

	public HistoryAggregation getHistoryAggregation()
	{
		return historyAggregation;
	}

	public ComparisonOperationEnum getComparisonOperation()
	{
		return comparisonOperation;
	}

	public Object getValue()
	{
		return value;
	}
}
