/*
 * In a segment's rule XML, the reference to a history group definition by its object id.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML reference to a history group definition.
 */
@XStreamAlias("historygroupref")
public class HistoryGroupXMLRef
{
	private Long objectId;

	public HistoryGroupXMLRef(Long objectId)
	{
		this.objectId = objectId;
	}

	public Long getObjectId()
	{
		return objectId;
	}
}
