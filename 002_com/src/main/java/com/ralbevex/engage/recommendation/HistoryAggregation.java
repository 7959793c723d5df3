/*
 * A value worked out over a visitor's records of a history group: the operation, applied to a
 * history attribute of the records the filter takes in.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.IHistoryAttributeDef;
import com.ralbevex.engage.data.IHistoryGroupDef;

/**
 * Aggregation over a visitor's history.
 */
public class HistoryAggregation
{
	private final IHistoryAttributeDef historyAttributeDef;
	private final IHistoryGroupDef historyGroupDef;
	private final HistoryAggregationFilter historyAggregationFilter;
	private final HistoryAggregationOperationEnum aggregationOperator;

	public HistoryAggregation(IHistoryAttributeDef historyAttributeDef, IHistoryGroupDef historyGroupDef,
			HistoryAggregationFilter historyAggregationFilter, HistoryAggregationOperationEnum aggregationOperator)
	{
		this.historyAttributeDef = historyAttributeDef;
		this.historyGroupDef = historyGroupDef;
		this.historyAggregationFilter = historyAggregationFilter;
		this.aggregationOperator = aggregationOperator;
	}

	public IHistoryAttributeDef getHistoryAttributeDef()
	{
		return historyAttributeDef;
	}

	public IHistoryGroupDef getHistoryGroupDef()
	{
		return historyGroupDef;
	}

	public HistoryAggregationFilter getHistoryAggregationFilter()
	{
		return historyAggregationFilter;
	}

	public HistoryAggregationOperationEnum getAggregationOperator()
	{
		return aggregationOperator;
	}
}
