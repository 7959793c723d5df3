/*
 * The record filter of a history aggregation in a segment's rule XML: its criteria and its start
 * and end time.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * XML form of a history aggregation filter.
 */
@XStreamAlias("historyaggregationfilter")
public class HistoryAggregationFilterXML
{
	private List<HistoryAggregationCriteriaXML> aggregationCriteriaXMLs = new ArrayList<HistoryAggregationCriteriaXML>();
	private Date startTime;
	private Date endTime;

	public List<HistoryAggregationCriteriaXML> getAggregationCriteriaXMLs()
	{
		return aggregationCriteriaXMLs;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}
}
