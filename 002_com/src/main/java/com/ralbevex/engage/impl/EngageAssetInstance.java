/*
 * The base of the engage assets (segments, recommendations): a visitor asset instance of a type,
 * not yet read, whose fields are read and set by name.
 */
package com.ralbevex.engage.impl;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.common.VisitorAssetInstance;

/**
 * Asset instance of the engage classes.
 */
public abstract class EngageAssetInstance extends VisitorAssetInstance
{
	public EngageAssetInstance(ICS cs, String typeName)
	{
		super(cs, typeName, null);
	}
}
