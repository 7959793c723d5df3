/*
 * Gives the engage engine of an ICS: the managers of the visitor data definitions that segments
 * use.
 */
package com.ralbevex.engage;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.engage.impl.EngageEngine;

/**
 * Factory of the engage engine.
 */
public class EngageEngineFactory
{
	public IEngageEngine getEngine(ICS ics)
	{
		return new EngageEngine(ics);
	}
}
