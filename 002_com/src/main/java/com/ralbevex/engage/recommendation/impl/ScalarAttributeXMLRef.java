/*
 * In a segment's rule XML, the reference to a scalar attribute definition by its object id.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * XML reference to a scalar attribute definition.
 */
@XStreamAlias("scalarattributeref")
public class ScalarAttributeXMLRef
{
	private Long objectId;

	public ScalarAttributeXMLRef(Long objectId)
	{
		this.objectId = objectId;
	}

	public Long getObjectId()
	{
		return objectId;
	}
}
