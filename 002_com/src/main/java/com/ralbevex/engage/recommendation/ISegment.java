/*
 * A segment: visitors who meet its criteria and its nested segments, joined by its logical
 * operator; its rule is kept as XML.
 */
package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.EngageException;

import java.util.List;

/**
 * Segment of visitors.
 */
public interface ISegment
{
	Long getObjectId();

	String getSegmentXML();

	String getDescription();

	void setDescription(String descr);

	List<ISegment> getNestedSegments() throws EngageException;

	List<SegmentCriteria> getSegmentCriteria() throws EngageException;
}
