/*
 * A criterion of a segment's rule XML: a scalar attribute reference or a history aggregation,
 * compared with a value.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML form of a segment criterion.
 */
@XStreamAlias("criteria")
public class SegmentCriteriaXML
{
	/**
	 * Only the first constructor sets this field and only the second sets historyAggregationXML,
	 * so each criterion is built with one operand and the other left null.
	 */
	private ScalarAttributeXMLRef scalarAttributeRef;
	private HistoryAggregationXML historyAggregationXML;
	/**
	 * The operator compares the operand with value.
	 */
	private ComparisonOperationEnum comparisonOperation;
	/**
	 * Declared as Object so that a criterion can hold a value of any type, and XStream writes it
	 * with whatever type it has.
	 */
	private Object value;

	/**
	 * A criterion on a visitor's scalar attribute; historyAggregationXML stays null.
	 */
	public SegmentCriteriaXML(ScalarAttributeXMLRef scalarAttributeRef, ComparisonOperationEnum comparisonOperation, Object value)
	{
		this.scalarAttributeRef = scalarAttributeRef;
		this.comparisonOperation = comparisonOperation;
		this.value = value;
	}

	/**
	 * A criterion on a history aggregation; scalarAttributeRef stays null.
	 */
	public SegmentCriteriaXML(HistoryAggregationXML historyAggregationXML, ComparisonOperationEnum comparisonOperation, Object value)
	{
		this.historyAggregationXML = historyAggregationXML;
		this.comparisonOperation = comparisonOperation;
		this.value = value;
	}

	public ScalarAttributeXMLRef getScalarAttributeRef()
	{
		return scalarAttributeRef;
	}

	public HistoryAggregationXML getHistoryAggregationXML()
	{
		return historyAggregationXML;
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
