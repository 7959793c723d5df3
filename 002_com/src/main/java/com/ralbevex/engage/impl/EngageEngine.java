/*
 * The engage engine over one ICS: the definitions segments use are assets, scalar attributes of
 * type ScalarVals, history attributes (history fields) of type HFields and history groups
 * (history slices) of type HistoryVals.
 */
package com.ralbevex.engage.impl;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.engage.IEngageEngine;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDef;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.zalralix.gator.asset.AssetTypes;

/**
 * The engage engine.
 */
public class EngageEngine implements IEngageEngine
{
	private final ICS ics;

	public EngageEngine(ICS ics)
	{
		this.ics = ics;
	}

	public IScalarAttributeDefManager getScalarAttributeDefManager(String site)
	{
		return new AssetDefManager<IAttributeDef>(ics, AssetTypes.ScalarDatums, site,
				id -> (IScalarAttributeDef) () -> id)::readByIds;
	}

	public IHistoryAttributeDefManager getHistoryAttributeDefManager(String site)
	{
		return new AssetDefManager<IAttributeDef>(ics, AssetTypes.HistoryFields, site,
				id -> (IHistoryAttributeDef) () -> id)::readByIds;
	}

	public IHistoryGroupDefManager getHistoryGroupDefManager(String site)
	{
		return new AssetDefManager<IHistoryGroupDef>(ics, AssetTypes.HistoryDatums, site, id -> () -> id)::readByIds;
	}
}
