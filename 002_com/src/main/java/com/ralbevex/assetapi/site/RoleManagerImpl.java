/*
 * RoleManager over the Role table (name, description, fw_uid). Roles are read by name or by a
 * condition on name and description, evaluated like the site manager's conditions, sorted by name
 * and paged; they are created, updated and deleted as Role rows through CatalogManager.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetExceptionEnum;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.query.Condition;
import com.ralbevex.assetapi.query.QueryResultWrapper;
import com.ralbevex.assetapi.query.SortOrder;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoleManagerImpl implements RoleManager {

	/**
	 * Used as the table in the SQL text, as the CatalogManager tablename and as the catalog
	 * flushed after each change.
	 */
	private static final String ROLE = "Role";

	private final ICS _ics;

	public RoleManagerImpl(ICS ics) {
		_ics = ics;
	}

	/**
	 * With a null name the statement reads every Role row; otherwise the name is bound as
	 * parameter 0 against the Role.name column. Callers treat a null or empty IList as no match.
	 */
	private IList _select(String name) {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + ROLE + (null == name ? "" : " WHERE name=?"),
				Collections.singletonList(ROLE));
		if (null != name) {
			stmt.setElement(0, ROLE, "name");
		}
		StatementParam param = stmt.newParam();
		if (null != name) {
			param.setString(0, name);
		}
		return _ics.SQL(stmt, param, true);
	}

	/**
	 * A column missing from the row gives null instead of an exception, so an absent column
	 * becomes a null field on the Role.
	 */
	private static String _value(IList list, String column) {
		try {
			return list.getValue(column);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Reads whichever row the IList is positioned on, so callers must call moveTo first.
	 */
	private static Role _toRole(IList row) {
		RoleImpl ret = new RoleImpl();
		ret.setName(_value(row, "name"));
		ret.setDescription(_value(row, "description"));
		ret.setUID(_value(row, "fw_uid"));
		return ret;
	}

	/**
	 * Names are looked up in order. The first unknown name throws NOTEXIST and drops the roles
	 * already read. If several rows share a name, only the first is used.
	 */
	public List<Role> read(List<String> names) throws SiteAccessException {
		List<Role> ret = new ArrayList<Role>();
		for (String name : names) {
			IList row = _select(name);
			if (null == row || !row.hasData()) {
				throw new SiteAccessException("Role " + name + " does not exist", AssetExceptionEnum.NOTEXIST);
			}
			// IList rows are numbered from 1, so this positions on the first matching row.
			row.moveTo(1);
			ret.add(_toRole(row));
		}
		return ret;
	}

	public QueryResultWrapper<List<Role>> read(Condition criteria) throws SiteAccessException {
		// Start 0 and count -1 make page return every match.
		return read(criteria, Collections.<SortOrder> emptyList(), 0, -1);
	}

	/**
	 * Loads every Role row and filters in memory, using the same evaluator as sites. Only name and
	 * description can be tested; any other attribute makes SiteManagerImpl.matches throw.
	 */
	public QueryResultWrapper<List<Role>> read(Condition criteria, List<SortOrder> sortOrder, int start, int count)
			throws SiteAccessException {
		List<Role> matches = new ArrayList<Role>();
		IList list = _select(null);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				Role role = _toRole(list);
				Map<String, String> fields = new HashMap<String, String>();
				fields.put("name", role.getName());
				fields.put("description", role.getDescription());
				if (null == criteria || SiteManagerImpl.matches(criteria, fields)) {
					matches.add(role);
				}
			}
		}
		// Only the first sort order's direction is used, and the key is always the name compared
		// ignoring case. A null or empty list sorts ascending. For example, beta and Alpha sort as
		// Alpha, beta, or as beta, Alpha when descending. String.valueOf turns a null name into
		// the text null.
		final boolean asc = null == sortOrder || sortOrder.isEmpty() || sortOrder.get(0).getDirection();
		Collections.sort(matches, new Comparator<Role>() {
			public int compare(Role a, Role b) {
				int ret = String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
				return asc ? ret : -ret;
			}
		});
		// The total is the number of all matches before paging, so callers can tell how many rows
		// there are beyond this page.
		return new QueryResultWrapper<List<Role>>(SiteManagerImpl.page(matches, start, count), start, count,
				matches.size());
	}

	/**
	 * A negative GetErrno aborts before the flush. Otherwise the Role catalog is flushed so the
	 * next _select sees the change.
	 */
	private void _catalogManager(FTValList args) throws SiteAccessException {
		args.setValString("tablename", ROLE);
		_ics.CatalogManager(args);
		int errno = _ics.GetErrno();
		if (errno < 0) {
			throw new SiteAccessException("CatalogManager " + args.getValString("ftcmd") + " on " + ROLE
					+ " failed with error code " + errno);
		}
		_ics.FlushCatalog(ROLE);
	}

	/**
	 * Update and delete address rows by this id. An unknown name throws NOTEXIST before any
	 * CatalogManager call for that role.
	 */
	private String _id(String name) throws SiteAccessException {
		IList row = _select(name);
		if (null == row || !row.hasData()) {
			throw new SiteAccessException("Role " + name + " does not exist", AssetExceptionEnum.NOTEXIST);
		}
		row.moveTo(1);
		return _value(row, "id");
	}

	/**
	 * Each name is checked before its row is added, with a fresh id from genID. A duplicate stops
	 * the loop, and roles earlier in the list stay created. Description and fw_uid are sent only
	 * when not null.
	 */
	public void create(List<Role> roles) throws SiteAccessException {
		for (Role role : roles) {
			IList row = _select(role.getName());
			if (null != row && row.hasData()) {
				throw new SiteAccessException("Role " + role.getName() + " already exists");
			}
			FTValList args = new FTValList();
			args.setValString("ftcmd", "addrow");
			args.setValString("id", _ics.genID(true));
			args.setValString("name", role.getName());
			if (null != role.getDescription()) {
				args.setValString("description", role.getDescription());
			}
			if (null != role.getUID()) {
				args.setValString("fw_uid", role.getUID());
			}
			_catalogManager(args);
		}
	}

	/**
	 * Only the description is written, so the name and UID of the row stay as they are. A null
	 * description leaves the row's description unchanged.
	 */
	public void update(List<Role> roles) throws SiteAccessException {
		for (Role role : roles) {
			FTValList args = new FTValList();
			args.setValString("ftcmd", "updaterow");
			args.setValString("id", _id(role.getName()));
			if (null != role.getDescription()) {
				args.setValString("description", role.getDescription());
			}
			_catalogManager(args);
		}
	}

	/**
	 * Names are resolved and deleted one at a time, so an unknown name throws after earlier names
	 * were already deleted.
	 */
	public void delete(List<String> roleNames) throws SiteAccessException {
		for (String name : roleNames) {
			FTValList args = new FTValList();
			args.setValString("ftcmd", "deleterow");
			args.setValString("id", _id(name));
			_catalogManager(args);
		}
	}
}
