/*
 * A record condition of a history aggregation filter in a segment's rule XML: a history
 * attribute reference compared with a value.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML form of a history aggregation criterion.
 */
@XStreamAlias("historyaggregationcriteria")
public class HistoryAggregationCriteriaXML
{
	private ComparisonOperationEnum comparisonOperator;
	private HistoryAttributeXMLRef historyAttributeRef;
	private Object value;

	public HistoryAggregationCriteriaXML(ComparisonOperationEnum comparisonOperator, HistoryAttributeXMLRef historyAttributeRef, Object value)
	{
		this.comparisonOperator = comparisonOperator;
		this.historyAttributeRef = historyAttributeRef;
		this.value = value;
	}

	public ComparisonOperationEnum getComparisonOperator()
	{
		return comparisonOperator;
	}

	public HistoryAttributeXMLRef getHistoryAttributeRef()
	{
		return historyAttributeRef;
	}

	public Object getValue()
	{
		return value;
	}
}
