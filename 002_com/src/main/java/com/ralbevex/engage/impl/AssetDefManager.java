/*
 * Reads definitions kept as assets of one type by id: the ids that are rows of the type's table
 * and not voided, and when a site is named, shared to that site. Each id is looked up once, with
 * the id and the site name as statement parameters.
 */
package com.ralbevex.engage.impl;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.engage.EngageException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Manager of the definitions of one asset type.
 */
abstract class AssetDefManager<T>
{
	private final ICS ics;
	private final String assetType;
	private final String site;

	AssetDefManager(ICS ics, String assetType, String site)
	{
		this.ics = ics;
		this.assetType = assetType;
		this.site = site;
	}

	/** The definition of an id found. */
	protected abstract T make(Long id);

	public List<T> readByIds(List<Long> ids) throws EngageException
	{
		List<T> ret = new ArrayList<T>();
		boolean bySite = Utilities.goodString(site);
		String sql = "SELECT id FROM " + assetType + " WHERE id=? AND status!='VO'";
		List<String> tables = new ArrayList<String>(Arrays.asList(assetType));
		if (bySite)
		{
			sql += " AND id IN (SELECT assetid FROM AssetPublication WHERE pubid IN (SELECT id FROM Publication WHERE name=?))";
			tables.add("AssetPublication");
			tables.add("Publication");
		}
		PreparedStmt stmt = new PreparedStmt(sql, tables);
		stmt.setElement(0, assetType, "id");
		if (bySite)
		{
			stmt.setElement(1, "Publication", "name");
		}
		for (Long id : new LinkedHashSet<Long>(ids))
		{
			StatementParam param = stmt.newParam();
			param.setLong(0, id.longValue());
			if (bySite)
			{
				param.setString(1, site);
			}
			ics.ClearErrno();
			IList row = ics.SQL(stmt, param, true);
			int errno = ics.GetErrno();
			if (errno != 0 && errno != -101)
			{
				throw new EngageException("Reading " + assetType + " " + id + " failed with errno " + errno);
			}
			if (row != null && row.hasData())
			{
				ret.add(make(id));
			}
		}
		return ret;
	}
}
