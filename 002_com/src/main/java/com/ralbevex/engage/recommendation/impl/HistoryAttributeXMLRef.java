/*
 * In a segment's rule XML, the reference to a history attribute definition by its object id.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML reference to a history attribute definition.
 */
@XStreamAlias("historyattributeref")
public class HistoryAttributeXMLRef
{
	private Long objectId;

	public HistoryAttributeXMLRef(Long objectId)
	{
		this.objectId = objectId;
	}

	public Long getObjectId()
	{
		return objectId;
	}
}
