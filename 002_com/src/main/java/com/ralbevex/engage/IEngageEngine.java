/*
 * Entry to the managers of the visitor data definitions used by segments: scalar attributes,
 * history attributes and history groups, each for a site.
 */
package com.ralbevex.engage;

import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDefManager;

/**
 * The engage engine.
 */
public interface IEngageEngine
{
	IScalarAttributeDefManager getScalarAttributeDefManager(String site) throws EngageException;

	IHistoryAttributeDefManager getHistoryAttributeDefManager(String site) throws EngageException;

	IHistoryGroupDefManager getHistoryGroupDefManager(String site) throws EngageException;
}
