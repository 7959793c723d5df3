/*
 * Which records a history aggregation takes in: those meeting all its criteria, between the start
 * and the end time.
 */
package com.ralbevex.engage.recommendation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Record filter of a history aggregation.
 */
public class HistoryAggregationFilter
{
	private final List<HistoryAggregationCriteria> aggregationCriteria = new ArrayList<HistoryAggregationCriteria>();
	private Date startTime;
	private Date endTime;

	public List<HistoryAggregationCriteria> getAggregationCriteria()
	{
		return aggregationCriteria;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}
}
