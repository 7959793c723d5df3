/*
 * In a segment's rule XML, the reference to a nested segment by its object id.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML reference to a nested segment.
 */
@XStreamAlias("segmentref")
public class SegmentXMLRef
{
	private Long objectId;

	public SegmentXMLRef(Long objectId)
	{
		this.objectId = objectId;
	}

	public Long getObjectId()
	{
		return objectId;
	}
}
