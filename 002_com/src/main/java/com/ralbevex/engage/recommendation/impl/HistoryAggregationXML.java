/*
 * A history aggregation of a segment's rule XML: the operation over a history attribute of the
 * records of a history group that the filter takes in.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.recommendation.HistoryAggregationOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML form of a history aggregation.
 */
@XStreamAlias("historyaggregation")
public class HistoryAggregationXML
{
	private HistoryAttributeXMLRef historyAttributeRef;
	private HistoryGroupXMLRef historyGroupRef;
	private HistoryAggregationFilterXML historyAggregationFilterXML;
	private HistoryAggregationOperationEnum aggregationOperator;

	public HistoryAggregationXML(HistoryAttributeXMLRef historyAttributeRef, HistoryGroupXMLRef historyGroupRef,
			HistoryAggregationFilterXML historyAggregationFilterXML, HistoryAggregationOperationEnum aggregationOperator)
	{
		this.historyAttributeRef = historyAttributeRef;
		this.historyGroupRef = historyGroupRef;
		this.historyAggregationFilterXML = historyAggregationFilterXML;
		this.aggregationOperator = aggregationOperator;
	}

	public HistoryAttributeXMLRef getHistoryAttributeRef()
	{
		return historyAttributeRef;
	}

	public HistoryGroupXMLRef getHistoryGroupRef()
	{
		return historyGroupRef;
	}

	public HistoryAggregationFilterXML getHistoryAggregationFilterXML()
	{
		return historyAggregationFilterXML;
	}

	public HistoryAggregationOperationEnum getAggregationOperator()
	{
		return aggregationOperator;
	}
}
