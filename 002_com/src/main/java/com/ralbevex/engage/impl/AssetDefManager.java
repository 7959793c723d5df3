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
import java.util.function.Function;

/**
 * Manager of the definitions of one asset type.
 */
class AssetDefManager<T>
{
	private final ICS ics;
	private final String assetType;
	private final String site;
	/** Makes the definition of an id found. */
	private final Function<Long, T> make;

	AssetDefManager(ICS ics, String assetType, String site, Function<Long, T> make)
	{
		this.ics = ics;
		this.assetType = assetType;
		this.site = site;
		this.make = make;
	}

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
				ret.add(make.apply(id));
			}
		}
		return ret;
	}
}
