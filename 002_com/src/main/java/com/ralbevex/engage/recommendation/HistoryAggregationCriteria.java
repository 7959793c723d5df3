/*
 * A condition on the records a history aggregation takes in: a history attribute compared with a
 * value.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IHistoryAttributeDef;

/**
 * Record condition of a history aggregation.
 */
public class HistoryAggregationCriteria
{
	private final ComparisonOperationEnum comparisonOperator;
	private final IHistoryAttributeDef historyAttributeDef;
	private final Object value;

	public HistoryAggregationCriteria(ComparisonOperationEnum comparisonOperator,
			IHistoryAttributeDef historyAttributeDef, Object value)
	{
		this.comparisonOperator = comparisonOperator;
		this.historyAttributeDef = historyAttributeDef;
		this.value = value;
	}

	public ComparisonOperationEnum getComparisonOperator()
	{
		return comparisonOperator;
	}

	public Object getValue()
	{
		return value;
	}
}
