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
		return new ScalarAttributeDefManager(ics, site);
	}

	public IHistoryAttributeDefManager getHistoryAttributeDefManager(String site)
	{
		return new HistoryAttributeDefManager(ics, site);
	}

	public IHistoryGroupDefManager getHistoryGroupDefManager(String site)
	{
		return new HistoryGroupDefManager(ics, site);
	}

	static class ScalarAttributeDefManager extends AssetDefManager<IAttributeDef> implements IScalarAttributeDefManager
	{
		ScalarAttributeDefManager(ICS ics, String site)
		{
			super(ics, AssetTypes.ScalarDatums, site);
		}

		protected IAttributeDef make(final Long id)
		{
			return new IScalarAttributeDef()
			{
				public Long getObjectId()
				{
					return id;
				}
			};
		}
	}

	static class HistoryAttributeDefManager extends AssetDefManager<IAttributeDef> implements IHistoryAttributeDefManager
	{
		HistoryAttributeDefManager(ICS ics, String site)
		{
			super(ics, AssetTypes.HistoryFields, site);
		}

		protected IAttributeDef make(final Long id)
		{
			return new IHistoryAttributeDef()
			{
				public Long getObjectId()
				{
					return id;
				}
			};
		}
	}

	static class HistoryGroupDefManager extends AssetDefManager<IHistoryGroupDef> implements IHistoryGroupDefManager
	{
		HistoryGroupDefManager(ICS ics, String site)
		{
			super(ics, AssetTypes.HistoryDatums, site);
		}

		protected IHistoryGroupDef make(final Long id)
		{
			return new IHistoryGroupDef()
			{
				public Long getObjectId()
				{
					return id;
				}
			};
		}
	}
}
