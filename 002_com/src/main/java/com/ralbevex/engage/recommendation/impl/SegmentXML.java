/*
 * The rule of a segment as kept in its XML attribute: the logical operator joining its nested
 * segments and its criteria.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.recommendation.LogicalOperatorEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;

/**
 * XML form of a segment's rule.
 */
@XStreamAlias("segment")
public class SegmentXML
{
	private LogicalOperatorEnum logicalOperation;
	private List<SegmentXMLRef> nestedSegments = new ArrayList<SegmentXMLRef>();
	private List<SegmentCriteriaXML> segmentCriteriaXMLs = new ArrayList<SegmentCriteriaXML>();

	public LogicalOperatorEnum getLogicalOperation()
	{
		return logicalOperation;
	}

	public List<SegmentXMLRef> getNestedSegments()
	{
		return nestedSegments;
	}

	public List<SegmentCriteriaXML> getSegmentCriteriaXMLs()
	{
		return segmentCriteriaXMLs;
	}
}
