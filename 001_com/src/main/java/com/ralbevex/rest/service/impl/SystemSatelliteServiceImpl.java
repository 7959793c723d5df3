/*
 * The Satellite Servers of this content server, kept in the SystemSatellite table (id,
 * description, protocol, host, port and the credentials used to flush it): list, read, create
 * (with a new id), update and delete, through the ICS of the request. Reads take the id as a
 * statement parameter; writes go through the catalog manager. An unknown id gives
 * NotFoundException, a failed write ServiceException with the ICS error number.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.SystemSatelliteBean;
import com.ralbevex.rest.beans.SystemSatellitesBean;

import java.util.Collections;

import oracle.ralbevex.rest.service.SystemSatelliteService;

/**
 * Each public method takes the request's ICS from BaseService. Create and update read the row back
 * through _read after writing, so the response shows what the table now holds rather than the bean
 * the client sent.
 */
public class SystemSatelliteServiceImpl extends BaseService implements SystemSatelliteService {

	/**
	 * One name serves three uses: the table in the SQL text, the tablename given to the catalog
	 * manager, and the table list of each PreparedStmt.
	 */
	private static final String TABLE = "SystemSatellite";

	@Override
	public RESTResponse<SystemSatellitesBean> getSystemSatellites(RuntimeContext rc) throws ServiceException {
		// A null id selects every row. IList rows are numbered from 1, so the loop runs from 1 to
		// numRows inclusive and calls moveTo before each read.
		IList rows = _select(getICS(), null);
		SystemSatellitesBean bean = new SystemSatellitesBean();
		// A null or empty result gives an empty SystemSatellitesBean, not an error.
		if (rows != null && rows.hasData()) {
			for (int i = 1; i <= rows.numRows(); i++) {
				rows.moveTo(i);
				bean.getSystemSatellite().add(_bean(rows));
			}
		}
		return new GenericRESTResponse<SystemSatellitesBean>(bean);
	}

	@Override
	public RESTResponse<SystemSatelliteBean> getSystemSatellite(RuntimeContext rc, String assetId)
			throws ServiceException {
		return new GenericRESTResponse<SystemSatelliteBean>(_read(getICS(), assetId));
	}

	@Override
	public RESTResponse<SystemSatelliteBean> createSystemSatellite(RuntimeContext rc,
			SystemSatelliteBean systemSatellite) throws ServiceException {
		ICS ics = getICS();
		// The id sent by the client is overwritten before the insert, so a create never uses a
		// caller-chosen id.
		systemSatellite.setId(ics.genID(true));
		_write(ics, "addrow", systemSatellite);
		return new GenericRESTResponse<SystemSatelliteBean>(_read(ics, systemSatellite.getId()));
	}

	@Override
	public RESTResponse<SystemSatelliteBean> updateSystemSatellite(RuntimeContext rc,
			SystemSatelliteBean systemSatellite) throws ServiceException {
		ICS ics = getICS();
		// This read is kept only for its NotFoundException: an update of an unknown id fails here,
		// before replacerow is sent.
		_read(ics, systemSatellite.getId());
		_write(ics, "replacerow", systemSatellite);
		return new GenericRESTResponse<SystemSatelliteBean>(_read(ics, systemSatellite.getId()));
	}

	@Override
	public RESTResponse<SystemSatelliteBean> deleteSystemSatellite(RuntimeContext rc, String satelliteId)
			throws ServiceException {
		ICS ics = getICS();
		// Reading first checks that the row exists and keeps a copy of it, so the response can
		// return the row that was removed.
		SystemSatelliteBean bean = _read(ics, satelliteId);
		FTValList vals = new FTValList();
		vals.setValString("tablename", TABLE);
		vals.setValString("ftcmd", "deleterow");
		vals.setValString("id", satelliteId);
		// deleterow sets only tablename, ftcmd and id, unlike _write, which also sets tablekey and
		// every column.
		_catalog(ics, vals, satelliteId);
		return new GenericRESTResponse<SystemSatelliteBean>(bean);
	}

	/** All rows, or the row of the id. */
	private static IList _select(ICS ics, String id) {
		// With an id the text is "SELECT * FROM SystemSatellite WHERE id=?"; without one it has no
		// WHERE clause.
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + TABLE + (id == null ? "" : " WHERE id=?"),
				Collections.singletonList(TABLE));
		if (id != null) {
			// Declares placeholder 0 as the id column of the table, before the parameter value is
			// bound.
			stmt.setElement(0, TABLE, "id");
		}
		// A parameter object is created even for the unfiltered query, which then has no value
		// set.
		StatementParam param = stmt.newParam();
		if (id != null) {
			param.setString(0, id);
		}
		return ics.SQL(stmt, param, true);
	}

	private static SystemSatelliteBean _read(ICS ics, String id) throws ServiceException {
		// A null id skips the query and goes straight to NotFoundException, whose message reads
		// "Satellite server null not found".
		IList row = id == null ? null : _select(ics, id);
		if (row == null || !row.hasData()) {
			throw new NotFoundException("Satellite server " + id + " not found");
		}
		// Only the first row is mapped, even if the id matched more than one.
		row.moveTo(1);
		return _bean(row);
	}

	private static SystemSatelliteBean _bean(IList row) {
		SystemSatelliteBean bean = new SystemSatelliteBean();
		bean.setId(_value(row, "id"));
		bean.setDescription(_value(row, "description"));
		bean.setProtocol(_value(row, "protocol"));
		bean.setHost(_value(row, "host"));
		String port = _value(row, "port");
		// Port is stored as text. "8080" becomes 8080; a missing or empty value becomes null. A
		// non-numeric value makes Integer.valueOf throw NumberFormatException, which this method
		// does not catch.
		bean.setPort(port == null || port.length() == 0 ? null : Integer.valueOf(port));
		bean.setUsername(_value(row, "username"));
		bean.setPassword(_value(row, "password"));
		return bean;
	}

	/**
	 * A column absent from the result turns NoSuchFieldException into null, so it reads the same
	 * as an empty value.
	 */
	private static String _value(IList row, String column) {
		try {
			return row.getValue(column);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Shared by addrow and replacerow. The tablekey entry names id as the key column the catalog
	 * manager matches on.
	 */
	private static void _write(ICS ics, String command, SystemSatelliteBean bean) throws ServiceException {
		FTValList vals = new FTValList();
		vals.setValString("tablename", TABLE);
		vals.setValString("ftcmd", command);
		vals.setValString("tablekey", "id");
		vals.setValString("id", bean.getId());
		// Port goes back to text here, and a null port is written as an empty string like any
		// other missing value.
		String[][] columns = { { "description", bean.getDescription() }, { "protocol", bean.getProtocol() },
				{ "host", bean.getHost() }, { "port", bean.getPort() == null ? null : String.valueOf(bean.getPort()) },
				{ "username", bean.getUsername() }, { "password", bean.getPassword() } };
		// every column, a missing one empty: else the catalog manager takes the request's variable of that name
		for (String[] c : columns) {
			vals.setValString(c[0], c[1] == null ? "" : c[1]);
		}
		_catalog(ics, vals, bean.getId());
	}

	/**
	 * Clearing errno first keeps an error left by an earlier ICS call in the same request from
	 * failing this write. The write fails if CatalogManager returns false or errno is negative;
	 * errno is passed to failed and also shown in the message as "Cannot <ftcmd> satellite server
	 * <id>: errno <n>".
	 */
	private static void _catalog(ICS ics, FTValList vals, String id) throws ServiceException {
		ics.ClearErrno();
		if (!ics.CatalogManager(vals) || ics.GetErrno() < 0) {
			throw failed(ics.GetErrno(), "Cannot " + vals.getValString("ftcmd") + " satellite server " + id
					+ ": errno " + ics.GetErrno(), null);
		}
	}
}
