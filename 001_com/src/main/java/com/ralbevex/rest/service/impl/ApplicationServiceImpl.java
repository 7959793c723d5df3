/*
 * The applications of the WEM resources, kept in the Application table (one row per application),
 * Application_View (its views, cs_ownerid the application's id) and Application_Sites (a row per
 * site and role it is given on, role empty for a site without roles): read, create (with a new
 * id), update and delete, through the ICS of the request. Reads take the id as a statement
 * parameter; writes go through the catalog manager. An unknown id gives NotFoundException, a
 * failed write ServiceException with the ICS error number.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.Application;
import com.ralbevex.rest.beans.ApplicationBean;
import com.ralbevex.rest.beans.LayoutTypeEnum;
import com.ralbevex.rest.beans.SiteRoles;
import com.ralbevex.rest.beans.View;
import com.ralbevex.rest.beans.ViewTypeEnum;
import com.ralbevex.rest.service.ApplicationService;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Each call takes its ICS from getICS() and holds no state of its own. Every read goes through
 * _read, which loads the Application row and rebuilds the views and sites. Every change goes
 * through _catalog, one catalog command per row. Create and update end by reading the application
 * back, so the answer holds what the tables now hold, not what the client sent.
 */
public class ApplicationServiceImpl extends BaseService implements ApplicationService {

	/**
	 * Package-visible so ApplicationsServiceImpl can list the same table through _select and
	 * _application.
	 */
	static final String TABLE = "Application";
	private static final String VIEWS = "Application_View";
	private static final String SITES = "Application_Sites";

	@Override
	public RESTResponse<ApplicationBean> getApplication(RuntimeContext context, String applicationid)
			throws ServiceException {
		// A non-numeric id fails in _id as BadRequestException before any query; a number with no
		// row fails in _read as NotFoundException.
		return new GenericRESTResponse<ApplicationBean>(_read(getICS(), _id(applicationid)));
	}

	@Override
	public RESTResponse<ApplicationBean> createApplication(RuntimeContext context, ApplicationBean applicationBean)
			throws ServiceException {
		ICS ics = getICS();
		Date now = new Date();
		// The id from genID is parsed as a long and overwrites any id the client sent.
		applicationBean.setId(Long.parseLong(ics.genID(true)));
		// Creator and updater are both the session's username and share one Date, so a new
		// application has equal created and updated times.
		applicationBean.setCreatedby(ics.GetSSVar("username"));
		applicationBean.setCreateddate(now);
		applicationBean.setUpdatedby(ics.GetSSVar("username"));
		applicationBean.setUpdateddate(now);
		// _write checks the name before touching any table, then adds the row, views and sites;
		// reading back by the new id returns the stored form.
		_write(ics, "addrow", applicationBean);
		return new GenericRESTResponse<ApplicationBean>(_read(ics, applicationBean.getId()));
	}

	@Override
	public RESTResponse<ApplicationBean> updateApplication(RuntimeContext context, ApplicationBean applicationBean)
			throws ServiceException {
		ICS ics = getICS();
		// Reading first gives NotFoundException for an unknown id. It also supplies the stored
		// creator and creation date, which the client cannot change because _write sends every
		// column.
		ApplicationBean old = _read(ics, applicationBean.getId());
		applicationBean.setCreatedby(old.getCreatedby());
		applicationBean.setCreateddate(old.getCreateddate());
		applicationBean.setUpdatedby(ics.GetSSVar("username"));
		applicationBean.setUpdateddate(new Date());
		// updaterow rewrites the whole row, then _write deletes and re-adds the views and sites,
		// so views or sites left out of the bean are removed.
		_write(ics, "updaterow", applicationBean);
		return new GenericRESTResponse<ApplicationBean>(_read(ics, applicationBean.getId()));
	}

	@Override
	public RESTResponse<ApplicationBean> deleteApplication(RuntimeContext context, String applicationid)
			throws ServiceException {
		ICS ics = getICS();
		// The bean is read before deleting, so the answer is the application as it was and an
		// unknown id fails before any delete.
		ApplicationBean bean = _read(ics, _id(applicationid));
		// The row goes first with allowed 0, so any negative errno stops the delete; views and
		// sites follow, and there having none is allowed.
		_catalog(ics, _row(TABLE, "deleterow", "id", bean.getId()), bean.getId(), 0);
		_deleteParts(ics, bean.getId());
		return new GenericRESTResponse<ApplicationBean>(bean);
	}

	/**
	 * For example "12" gives 12, while "abc" or an empty string gives BadRequestException instead
	 * of a NumberFormatException.
	 */
	private static long _id(String applicationid) throws ServiceException {
		try {
			return Long.parseLong(applicationid);
		} catch (NumberFormatException e) {
			throw new BadRequestException("Malformed application id: " + applicationid);
		}
	}

	/** The rows of the table, all of them or those whose column has the id. */
	static IList _select(ICS ics, String table, String column, Long id) {
		// The table name is put into the SQL and also listed as the statement's table; with a null
		// id the WHERE clause is dropped and no parameter is bound. For example Application_View,
		// cs_ownerid and 5 give SELECT * FROM Application_View WHERE cs_ownerid=? ORDER BY id with
		// 5 bound at position 0.
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + table + (id == null ? "" : " WHERE " + column + "=?")
				+ " ORDER BY id", Collections.singletonList(table));
		StatementParam param = stmt.newParam();
		if (id != null) {
			stmt.setElement(0, table, column);
			param.setLong(0, id);
		}
		// Callers treat a null result and one without data alike, as no rows.
		return ics.SQL(stmt, param, true);
	}

	private static ApplicationBean _read(ICS ics, long id) throws ServiceException {
		IList row = _select(ics, TABLE, "id", id);
		if (row == null || !row.hasData()) {
			throw new NotFoundException("Application " + id + " not found");
		}
		// IList rows are numbered from 1; only the first matching row is used.
		row.moveTo(1);
		Application a = _application(row);
		ApplicationBean bean = new ApplicationBean();
		bean.setId(a.getId());
		bean.setName(a.getName());
		bean.setDescription(a.getDescription());
		bean.setShortdescription(a.getShortdescription());
		bean.setTooltip(a.getTooltip());
		bean.setIconurl(a.getIconurl());
		bean.setIconurlhover(a.getIconurlhover());
		bean.setIconurlclick(a.getIconurlclick());
		bean.setIconurlactive(a.getIconurlactive());
		// An empty layouttype column comes back null from _value and stays null rather than
		// reaching fromValue.
		bean.setLayouttype(a.getLayouttype() == null ? null : LayoutTypeEnum.fromValue(a.getLayouttype()));
		bean.setParentid(a.getParentid());
		bean.setSystemapplication(a.isSystemapplication());
		bean.setCreatedby(_value(row, "createdby"));
		bean.setUpdatedby(_value(row, "updatedby"));
		// Dates are stored as text that Timestamp.valueOf must parse (yyyy-mm-dd hh:mm:ss with
		// optional fraction); text in another form raises IllegalArgumentException.
		bean.setCreateddate(_date(_value(row, "createddate")));
		bean.setUpdateddate(_date(_value(row, "updateddate")));
		bean.setLayouturl(_value(row, "layouturl"));
		IList views = _select(ics, VIEWS, "cs_ownerid", id);
		// The loop condition checks for a result before each row, so a null list or one without
		// data adds no views.
		for (int i = 1; views != null && views.hasData() && i <= views.numRows(); i++) {
			views.moveTo(i);
			View view = new View();
			view.setId(Long.parseLong(_value(views, "id")));
			view.setName(_value(views, "name"));
			view.setDescription(_value(views, "description"));
			view.setParentnode(_value(views, "parentnode"));
			String type = _value(views, "viewtype");
			view.setViewtype(type == null ? null : ViewTypeEnum.fromValue(type));
			view.setSourceurl(_value(views, "sourceurl"));
			view.setJavascriptcontent(_value(views, "javascriptcontent"));
			view.setIncludecontent(_value(views, "includecontent"));
			bean.getViews().add(view);
		}
		IList sites = _select(ics, SITES, "cs_ownerid", id);
		for (int i = 1; sites != null && sites.hasData() && i <= sites.numRows(); i++) {
			sites.moveTo(i);
			String site = _value(sites, "site");
			// A row joins the last SiteRoles only when its site is equal, else it starts a new
			// one, so only adjacent rows of one site are merged. Rows (a, r1), (a, r2), (b, empty)
			// give a with [r1, r2] and b with no roles.
			SiteRoles roles = bean.getSites().isEmpty() ? null : bean.getSites().get(bean.getSites().size() - 1);
			if (roles == null || !site.equals(roles.getSite())) {
				roles = new SiteRoles();
				roles.setSite(site);
				bean.getSites().add(roles);
			}
			// A site written without roles has an empty role, which _value turns into null, so the
			// site is kept with an empty role list.
			if (_value(sites, "role") != null) {
				roles.getRoles().add(_value(sites, "role"));
			}
		}
		return bean;
	}

	/** The listed fields of the application of the current row. */
	static Application _application(IList row) {
		// Only the columns shown in the application list are read here; _read adds the audit
		// columns and layouturl itself.
		Application a = new Application();
		a.setId(Long.parseLong(_value(row, "id")));
		a.setName(_value(row, "name"));
		a.setDescription(_value(row, "description"));
		a.setShortdescription(_value(row, "shortdescription"));
		a.setTooltip(_value(row, "tooltip"));
		a.setIconurl(_value(row, "iconurl"));
		a.setIconurlhover(_value(row, "iconurlhover"));
		a.setIconurlclick(_value(row, "iconurlclick"));
		a.setIconurlactive(_value(row, "iconurlactive"));
		a.setLayouttype(_value(row, "layouttype"));
		String parent = _value(row, "parentid");
		// An empty parentid becomes null rather than going to Long.valueOf.
		a.setParentid(parent == null ? null : Long.valueOf(parent));
		// Only the text T counts as true; F, an empty value or a missing column give false.
		a.setSystemapplication("T".equals(_value(row, "systemapplication")));
		return a;
	}

	/** The column's value; null for a missing column and an empty value. */
	static String _value(IList row, String column) {
		try {
			String v = row.getValue(column);
			// Empty and null are treated alike, so a column that _set wrote as empty reads back as
			// absent.
			return v == null || v.length() == 0 ? null : v;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static Date _date(String value) {
		return value == null ? null : Timestamp.valueOf(value);
	}

	/**
	 * The application's row (every column, so that an update clears what the bean leaves out),
	 * then its views and sites anew.
	 */
	private static void _write(ICS ics, String command, ApplicationBean bean) throws ServiceException {
		// The check comes before any write, so a nameless bean changes no table.
		if (bean.getName() == null || bean.getName().length() == 0) {
			throw new BadRequestException("Field name is required");
		}
		FTValList vals = _row(TABLE, command, "id", bean.getId());
		Object[][] columns = { { "name", bean.getName() }, { "description", bean.getDescription() },
				{ "shortdescription", bean.getShortdescription() }, { "createdby", bean.getCreatedby() },
				{ "updatedby", bean.getUpdatedby() }, { "createddate", _sqlDate(bean.getCreateddate()) },
				{ "updateddate", _sqlDate(bean.getUpdateddate()) }, { "tooltip", bean.getTooltip() },
				{ "iconurl", bean.getIconurl() }, { "iconurlhover", bean.getIconurlhover() },
				{ "iconurlclick", bean.getIconurlclick() }, { "iconurlactive", bean.getIconurlactive() },
				{ "layouttype", bean.getLayouttype() == null ? null : bean.getLayouttype().value() },
				{ "layouturl", bean.getLayouturl() }, { "parentid", bean.getParentid() },
				{ "systemapplication", bean.isSystemapplication() ? "T" : "F" } };
		_set(vals, columns);
		_catalog(ics, vals, bean.getId(), 0);
		// Only an update removes the old views and sites first; on addrow nothing is deleted.
		if ("updaterow".equals(command)) {
			_deleteParts(ics, bean.getId());
		}
		for (View view : bean.getViews()) {
			// A view keeps a non-zero id from the bean and otherwise gets a new one. View rows are
			// always added, never updated, which is why an update removes the old rows first.
			FTValList v = _row(VIEWS, "addrow", "id", view.getId() != 0 ? view.getId() : Long.parseLong(ics.genID(true)));
			_set(v, new Object[][] { { "cs_ownerid", bean.getId() }, { "name", view.getName() },
					{ "description", view.getDescription() }, { "parentnode", view.getParentnode() },
					{ "viewtype", view.getViewtype() == null ? null : view.getViewtype().value() },
					{ "sourceurl", view.getSourceurl() }, { "javascriptcontent", view.getJavascriptcontent() },
					{ "includecontent", view.getIncludecontent() } });
			_catalog(ics, v, bean.getId(), 0);
		}
		for (SiteRoles site : bean.getSites()) {
			// A site with no roles still gets one row, its null role written as empty, so the site
			// survives a read back. A site with roles gets one row per role, e.g. roles [r1, r2]
			// give two rows.
			for (String role : site.getRoles().isEmpty() ? Collections.singletonList((String) null) : site.getRoles()) {
				FTValList v = _row(SITES, "addrow", "cs_ownerid", bean.getId());
				_set(v, new Object[][] { { "site", site.getSite() }, { "role", role } });
				_catalog(ics, v, bean.getId(), 0);
			}
		}
	}

	/** Deletes the application's views and sites; having none is no error. */
	private static void _deleteParts(ICS ics, long id) throws ServiceException {
		for (String table : new String[] { VIEWS, SITES }) {
			// -101 is the errno allowed here, so an application with no views or sites is not an
			// error; any other negative errno still fails.
			_catalog(ics, _row(table, "deleterow", "cs_ownerid", id), id, -101);
		}
	}

	/**
	 * Builds a catalog command naming the table, the command, the key column and the key's value
	 * as text. For example (Application_Sites, addrow, cs_ownerid, 7) sets cs_ownerid to 7.
	 */
	private static FTValList _row(String table, String command, String key, long id) {
		FTValList vals = new FTValList();
		vals.setValString("tablename", table);
		vals.setValString("ftcmd", command);
		vals.setValString("tablekey", key);
		vals.setValString(key, Long.toString(id));
		return vals;
	}

	/** Sets each column; a null value as empty (no value for a number or date, read back as none). */
	private static void _set(FTValList vals, Object[][] columns) {
		for (Object[] c : columns) {
			// Non-string values such as the Long parentid are written with toString.
			vals.setValString((String) c[0], c[1] == null ? "" : c[1].toString());
		}
	}

	private static String _sqlDate(Date date) {
		if (date == null) {
			return null;
		}
		// The Calendar uses the default time zone, so the stored text follows the server's zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return ftUtil.sqlDate(cal);
	}

	/**
	 * Runs the command between PushVars and PopVars (so no column of one row is left for the
	 * next); ServiceException unless it went through or failed with the errno allowed.
	 */
	static void _catalog(ICS ics, FTValList vals, Object id, int allowed) throws ServiceException {
		ics.PushVars();
		int errno;
		try {
			// Clearing first keeps an errno left by an earlier call from being taken as this
			// command's result.
			ics.ClearErrno();
			// A false return from CatalogManager is turned into -100, which neither allowed value
			// used here (0, -101) accepts.
			errno = ics.CatalogManager(vals) ? ics.GetErrno() : -100;
		} finally {
			// PopVars runs in finally, so the pushed variables are restored even when
			// CatalogManager throws.
			ics.PopVars();
		}
		// Zero or a positive errno counts as success.
		if (errno < 0 && errno != allowed) {
			throw failed(errno, "Cannot " + vals.getValString("ftcmd") + " " + vals.getValString("tablename")
					+ " of " + id + ": errno " + errno, null);
		}
	}
}
