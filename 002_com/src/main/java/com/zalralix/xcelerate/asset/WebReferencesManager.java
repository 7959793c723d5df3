/*
 * Keeps and looks up the vanity URLs of assets, one row per URL in the WebReferences table, and
 * turns those rows into WebReferencesBean objects. Install creates the table, its indexes and the
 * pattern table, and registers the asset-delete callback; Deinstall undoes the callback and the
 * table. save replaces an asset's full set of rows in one transaction, checking for host-plus-URL
 * clashes with other assets. Lookups by host and URL resolve the host through WebRootsManager
 * first, then try to match the URL against the paths of configured webroots. URLs are stored in
 * encodeURL form, so saves and lookups both encode before comparing. Instance methods rely on the
 * ics field, so an ICS must be given through the constructor or setICS first.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftMessage;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.xcelerate.common.ImplicitCheckoutManager;
import com.zalralix.xcelerate.publish.PublishedTable;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebReferencesManager {

	/**
	 * Charset name that encodeURL and decodeURL pass to URLEncoder and URLDecoder.
	 */
	private static final String UTF_8 = "UTF-8";

	public static final String webReferencesTable = "WebReferences";

	private static Log log = LogFactory.getLog("oracle.wcsites.webreference");

	/**
	 * The three conflict-resolution values that save compares, ignoring case, against the
	 * ftMessage.webreferenceConflicts property. A null value acts like IGNORE, and any other value
	 * is used as a prefix to rename the rows already stored.
	 */
	private final String OVERWRITE = "_OVERWRITE_";
	private final String IGNORE = "_IGNORE_";
	private final String FAIL = "_FAIL_";

	/**
	 * Stays null when the no-argument constructor is used, until setICS is called; every instance
	 * method that queries the database dereferences it.
	 */
	private ICS ics = null;

	/**
	 * Static counter shared by every Install call in the JVM and never reset. The first Install
	 * names its four indexes I_WebReferences_1 to _4, and a second Install in the same JVM
	 * continues at _5.
	 */
	private static int index = 0;

	// field constants
	static final String webroot = "webroot"; // sometimes called Host
	/**
	 * These column names appear in SQL text, in the schema definitions below and as field names
	 * when reading IList rows, so renaming one changes all three uses.
	 */
	static final String webReferenceurl = "webreferenceurl"; // sometimes called URL
	static final String redirectURL = "redirecturl";
	static final String redirectWebRoot = "redirectwebroot";
	static final String assetid = "assetid";
	static final String assettype = "assettype";
	static final String field = "field";
	static final String fieldindex = "fieldindex";
	static final String fieldvalue = "fieldvalue";
	static final String httpstatus = "httpstatus";
	static final String patternid = "patternid";
	static final String isDefault = "isdefault";
	static final String template = "template";
	static final String wrapper = "wrapper";
	static final String params = "params";
	static final String modifieddate = "modifieddate";
	static final String createddate = "createddate";
	static final String startdate = "startdate";
	static final String enddate = "enddate";
	static final String devicegroup = "dgroup";

	private static final String COLON = ":";

	public static final String WEBREFERENCE = "Webreference";

	public static final String WEBREFERENCES = "Webreferences";

	/**
	 * Leaves ics null; setICS must be called before any lookup or save.
	 */
	public WebReferencesManager() {
	}

	public WebReferencesManager(ICS ics) {
		this.ics = ics;
	}

	/**
	 * Used when a host is given: both the URL and the webroot are compared case-insensitively
	 * through upper().
	 */
	private static final String selectWebRefForURLAndHost = "select * from " + webReferencesTable + " where upper("
	    + webReferenceurl + ") = upper(?) and upper(" + webroot + ") = upper(?)";
	/**
	 * Used when no host is given: only rows whose webroot is null can match, so rows that have a
	 * host are never returned.
	 */
	private static final String selectWebRefForURL = "select * from " + webReferencesTable + " where " + webroot
	    + " is null and upper(" + webReferenceurl + ") = upper(?)";

	/**
	 * Same pair as the two queries above, but matching the redirect URL and redirect webroot
	 * columns.
	 */
	private static final String selectWebRefForRedirectURLAndHost = "select * from " + webReferencesTable
	    + " where upper(" + redirectURL + ") = upper(?) and upper(" + redirectWebRoot + ") = upper(?)";
	private static final String selectWebRefForRedirectURL = "select * from " + webReferencesTable + " where "
	    + redirectWebRoot + " is null and upper(" + redirectURL + ") = upper(?)";

	/**
	 * Batch size for the regenerate URLs processing.
	 */
	protected static final int BATCH_SIZE = 100;

	public void setICS(ICS ics) {
		this.ics = ics;
	}

	/**
	 * Column definitions in the order Install adds them to the schema: name, SQL type, length,
	 * then two flags. The length is -1 for the BIGINT and TIMESTAMP columns. The first flag is
	 * true only for webreferenceurl, assetid, assettype, modifieddate and createddate.
	 */
	private static final AssetColDef[] assetUrlTableDefs = new AssetColDef[] {

	// name, SQL type, length, flags
	    new AssetColDef(webroot, Types.VARCHAR, 255, false, false),
	    new AssetColDef(webReferenceurl, Types.VARCHAR, 900, true, false),
	    new AssetColDef(assetid, Types.BIGINT, -1, true, false), new AssetColDef(assettype, Types.VARCHAR, 255, true, false),
	    new AssetColDef(field, Types.VARCHAR, 255, false, false), new AssetColDef(fieldindex, Types.VARCHAR, 255, false, false),
	    new AssetColDef(fieldvalue, Types.VARCHAR, 255, false, false),
	    new AssetColDef(httpstatus, Types.BIGINT, -1, false, false),
	    new AssetColDef(redirectURL, Types.VARCHAR, 255, false, false),
	    new AssetColDef(redirectWebRoot, Types.VARCHAR, 255, false, false),
	    new AssetColDef(patternid, Types.BIGINT, -1, false, false), new AssetColDef(isDefault, Types.CHAR, 1, false, false),
	    new AssetColDef(devicegroup, Types.VARCHAR, 255, false, false), new AssetColDef(template, Types.VARCHAR, 255, false, false),
	    new AssetColDef(wrapper, Types.VARCHAR, 255, false, false), new AssetColDef(params, Types.VARCHAR, 2000, false, false),
	    new AssetColDef(modifieddate, Types.TIMESTAMP, -1, true, false),
	    new AssetColDef(createddate, Types.TIMESTAMP, -1, true, false) };

	private static final String selectAssetUrlsSQL = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "=? AND "
	    + assetid + "=?";

	/**
	 * Base query for lookups by stored field value; the three-argument getUrls may append a
	 * webroot filter to it.
	 */
	private static final String selectBlobURLSQL = "SELECT * FROM " + webReferencesTable + " WHERE " + fieldvalue + "=?";

	/**
	 * Create the Url table if it doesn't exist
	 */
	public static int Install(ICS ics, Vector<ColumnDefinition> schema, String uploadDir, String aclList, boolean bTrack)
	    throws AssetException {

		// fill in schema with the def
		schema.removeAllElements();
		// Empties the caller's schema vector and refills it, so after the call the caller holds
		// this table's column definitions.
		ColumnDefinition coldef = null;
		for (AssetColDef assetUrlTableDef : assetUrlTableDefs) {
			coldef = assetUrlTableDef.makeColDef(ics);
			schema.addElement(coldef);
		}

		// A nonzero status throws before any index is created, so the return below is reached only
		// with status 0.
		int status = AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, webReferencesTable);
		if (status != 0) {
			throw new AssetException("Error " + status + " creating table: " + webReferencesTable);
		}

		// Add composite indexes on (assettype,assetid,patternid) and on (assettype,assetid,template,dgroup)
		String sql = "CREATE INDEX " + getIndexName() + " ON " + webReferencesTable + " (" + assettype + "," + assetid + ","
		    + patternid + ")";
		// The results of these index statements are not examined, so Install goes on whatever they
		// return.
		ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

		sql = "CREATE INDEX " + getIndexName() + " ON " + webReferencesTable + " (" + assettype + "," + assetid + ","
		    + template + "," + devicegroup + ")";
		ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

		// index on the webreference url
		sql = "CREATE INDEX " + getIndexName() + " ON " + webReferencesTable + " (" + webReferenceurl + ")";
		ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

		// index on fieldvalue for blob URL lookups
		sql = "CREATE INDEX " + getIndexName() + " ON " + webReferencesTable + " (" + fieldvalue + ")";
		// Serves the field-value lookups made by getUrls(fieldName, fieldValue, webrootname).
		ics.SQL(webReferencesTable, sql, null, -1, false, true, new StringBuffer());

		ics.FlushCatalog(webReferencesTable);

		// Installs Webreference pattern table.
		WebReferencesPattern patternTable = new WebReferencesPattern(ics);
		// The pattern table is installed with the same schema vector and the same upload, ACL and
		// tracking arguments.
		patternTable.install(schema, uploadDir, aclList, bTrack);

		// Registers the callback(Webreference cleanup to be done on asset deletion)
		new WebReferencesNotifyAssetsDelete(ics).register();
		// Always 0 at this point, because any other status has already thrown.
		return status;
	}

	/**
	 * Pre-increments the shared counter, so the first name handed out ends in 1.
	 */
	private static String getIndexName() {
		return "I_WebReferences_" + (++index);
	}

	/**
	 * The delete callback is deregistered before the table is dropped, in the reverse order of
	 * Install.
	 */
	public static int Deinstall(ICS ics) throws AssetException {
		new WebReferencesNotifyAssetsDelete(ics).deregister();

		int status = AbstractObject.Deinstall(ics, webReferencesTable);
		if (status != 0) {
			throw new AssetException("Error " + status + " deinstalling table: " + webReferencesTable);
		}
		return status;
	}

	/**
	 * Gets a list of the URLs associated with an asset.
	 * 
	 * @param asset
	 * @return
	 */
	public List<WebReferencesBean> getUrls(AssetId asset) throws AssetException {
		// A null webroot adds no host filter, so rows for every host are returned.
		return getUrls(asset, null);
	}

	/**
	 * Gets a list of the URLs associated with an asset.
	 * 
	 * @param asset
	 * @param webrootname
	 * @return
	 */
	public List<WebReferencesBean> getUrls(AssetId asset, String webrootname) throws AssetException {
		// Returns the asset's rows ordered by createddate, or an empty list when there are none. A
		// null asset throws before any query runs. An empty or null webrootname adds no host
		// filter.
		List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
		String sql = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "=? AND " + assetid + "=?";

		if (null == asset) {
			throw new AssetException("Asset id is null");
		}
		boolean hostParamExist = false;
		if (StringUtils.isNotEmpty(webrootname)) {
			sql += " AND " + webroot + "=?";
			hostParamExist = true;
		}
		sql = sql + " order by " + createddate;
		PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(webReferencesTable));

		// Element positions must follow the order of the ? markers in the SQL: 0 is assettype, 1
		// is assetid, and 2 is webroot only when the host clause was appended.
		stmt.setElement(0, webReferencesTable, assettype);
		stmt.setElement(1, webReferencesTable, assetid);

		if (hostParamExist) {
			stmt.setElement(2, webReferencesTable, webroot);
		}

		StatementParam param = stmt.newParam();

		param.setString(0, asset.getType());
		param.setLong(1, asset.getId());

		if (hostParamExist) {
			param.setString(2, webrootname);
		}

		IList list = ics.SQL(stmt, param, true);
		if (null != list && list.hasData()) {
			ret = _getBeans(list);
		}

		return ret;
	}

	/**
	 * IList rows are numbered from 1, so the loop runs from 1 to numRows. A row lacking any of the
	 * read columns throws NoSuchFieldException, which is rethrown as AssetException and ends the
	 * whole conversion.
	 */
	List<WebReferencesBean> _getBeans(IList list) throws AssetException {

		List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();

		for (int i = 1; i <= list.numRows(); i++) {
			list.moveTo(i);
			WebReferencesBean bean = new WebReferencesBean();
			try {
				bean.setId(list.getValue("id")); // table-specific
				bean.setAssetid(list.getValue(assetid));
				bean.setAssettype(list.getValue(assettype));
				// Only the exact value "T" counts as default; "F", null and anything else give
				// false.
				bean.setDefault("T".equals(list.getValue(isDefault)));
				bean.setField(list.getValue(field));
				bean.setFieldIndex(list.getValue(fieldindex));
				bean.setFieldValue(list.getValue(fieldvalue));
				bean.setWebRoot(list.getValue(webroot));
				// A blank httpstatus becomes 200, while a non-numeric one throws
				// NumberFormatException, which is not caught here.
				bean.setHttpstatus(Integer.parseInt(StringUtils.defaultIfEmpty(list.getValue(httpstatus), "200")));

				// Runs one more query per row to copy the asset's start and end dates. A
				// non-numeric assetid throws NumberFormatException.
				setStartEndDates(bean, new AssetIdImpl(bean.getAssettype(), Long.parseLong(bean.getAssetid())));

				bean.setModifieddate(Util.parseJdbcDate(list.getValue(modifieddate)));
				// A blank patternid becomes 0, the same value notAfterPublish uses for rows that
				// are not pattern-generated.
				bean.setPatternid(Long.parseLong(StringUtils.defaultIfEmpty(list.getValue(patternid), "0")));
				bean.setDevicegroup(list.getValue(devicegroup));
				bean.setTemplate(list.getValue(template));
				bean.setWrapper(list.getValue(wrapper));
				bean.setParams(list.getValue(params));
				bean.setAssetURL(list.getValue(webReferenceurl));
				bean.setRedirectURL(list.getValue(redirectURL));
				bean.setRedirectWebRoot(list.getValue(redirectWebRoot));
				bean.setCreateddate(Util.parseJdbcDate(list.getValue(createddate)));

			} catch (NoSuchFieldException e) {
				throw new AssetException(e);
			}
			ret.add(bean);
		}
		return ret;
	}

	/**
	 * Reads the first row that Asset.List returns for the asset and copies its startdate and
	 * enddate onto the bean. Blank values are skipped, and a list without those columns leaves
	 * both dates unset without any error.
	 */
	public void setStartEndDates(WebReferencesBean bean, AssetId id) {
		IList list = Asset.List(ics, id.getType(), Long.valueOf(id.getId()), null);
		if (null != list && list.hasData()) {
			list.moveTo(1);
			try {
				String startDate = list.getValue(startdate);
				String endDate = list.getValue(enddate);
				if (Utilities.goodString(startDate)) {
					bean.setStartDate(Util.parseJdbcDate(startDate));
				}
				if (Utilities.goodString(endDate)) {
					bean.setEndDate(Util.parseJdbcDate(endDate));
				}
			} catch (NoSuchFieldException e) {

			}
		}
	}

	/**
	 * Get the URLs associated with this asset, for the given template (and page). If no link is found, an empty list is returned.
	 * 
	 * @param asset
	 * 
	 * @param templateName
	 *            - the template requesting a URL
	 * @param wrapperPage
	 * @return
	 * @throws AssetException
	 */
	public List<WebReferencesBean> getUrls(AssetId asset, String templateName, String wrapperPage) throws AssetException {
		// Passes null webroot and device group, so neither filter is applied.
		return getUrls(asset, templateName, wrapperPage, null, null);
	}

	/**
	 *
	 * @param fieldName
	 * @param fieldValue
	 * @return
	 * @throws AssetException
	 */
	public List<WebReferencesBean> getUrls(String fieldName, String fieldValue) throws AssetException {
		// Delegates with a null webroot, so rows for any host that carry this field value are
		// returned.
		return getUrls(fieldName, fieldValue, null);
	}

	/**
	 *
	 * @param fieldName
	 * @param fieldValue
	 * @param webrootname
	 * @return
	 * @throws AssetException
	 */
	public List<WebReferencesBean> getUrls(String fieldName, String fieldValue, String webrootname) throws AssetException {
		// Returns the rows ordered as the database gives them, with no ORDER BY. Only fieldValue
		// is bound; fieldName is not placed in the query.
		List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
		String queryString = selectBlobURLSQL;
		boolean hostParamExist = false;

		if (StringUtils.isNotEmpty(webrootname)) {
			queryString += " AND " + webroot + "=?";
			hostParamExist = true;
		}

		PreparedStmt stmt = new PreparedStmt(queryString, Collections.singletonList(webReferencesTable));

		// The two counters keep element positions and parameter positions in step when the
		// optional host clause is added.
		int stmtIdx = 0;
		int paramIdx = 0;

		stmt.setElement(stmtIdx++, webReferencesTable, fieldvalue);
		if (hostParamExist) {
			stmt.setElement(stmtIdx++, webReferencesTable, webroot);
		}
		StatementParam param = stmt.newParam();

		param.setString(paramIdx++, fieldValue);
		if (hostParamExist) {
			param.setString(paramIdx++, webrootname);
		}

		IList list = ics.SQL(stmt, param, true);
		if (null != list && list.hasData()) {
			ret = _getBeans(list);
		}
		return ret;
	}

	/**
	 * Get the URLs associated with this asset, for the given template (and page). If no link is found, an empty list is returned.
	 * 
	 * @param asset
	 * @param templateName
	 *            - the template requesting a URL
	 * @param wrapperPage
	 * 
	 * @param webrootname
	 * 
	 * @param dGroup
	 * 
	 * @return
	 * @throws AssetException
	 */
	public List<WebReferencesBean> getUrls(AssetId asset, String templateName, String wrapperPage, String webrootname,
	    String dGroup) throws AssetException {

		// When both template and wrapper are null, the asset-only lookup runs instead. If template
		// is null but wrapper is set, the check further down throws.
		if (templateName == null && wrapperPage == null) {
			return getUrls(asset, webrootname);
		} else {
			String sql = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "=? AND " + assetid + "=?";
			boolean wrapperExists = false;
			if (StringUtils.isNotEmpty(wrapperPage)) {
				wrapperExists = true;
			}

			// An empty template string passes the null check below but adds no template filter, so
			// every template matches.
			if (StringUtils.isNotEmpty(templateName)) {
				sql += " AND " + template + "=?";
			}
			if (wrapperExists) {
				sql += " AND " + wrapper + "=?";
			}

			boolean hostParamExist = false;
			if (StringUtils.isNotEmpty(webrootname)) {
				sql += " AND " + webroot + "=?";
				hostParamExist = true;
			}

			// Device Group
			boolean dGroupExist = false;
			if (StringUtils.isNotEmpty(dGroup)) {
				// "desktop" in any letter case adds no device-group filter, so such a lookup
				// returns rows of every device group.
				if (dGroup.equalsIgnoreCase("desktop")) {
					dGroupExist = false;
				} else {
					sql += " AND " + devicegroup + "=?";
					dGroupExist = true;
				}
			}
			sql = sql + " order by " + createddate;

			// Checked only after the SQL has been built. A null asset reaches here only through
			// this branch, because the branch above hands it to the other getUrls, which has its
			// own null check.
			if (null == asset || null == templateName) {
				throw new AssetException("asset or template is null");
			}

			List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();

			PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(webReferencesTable));

			// Positions follow the clause order. For example, template "T1", no wrapper, host "h"
			// and dGroup "mobile" give elements assettype, assetid, template, webroot, dgroup at
			// positions 0 to 4, with the parameters bound in the same order.
			int stmtIdx = 0;
			int paramIdx = 0;

			stmt.setElement(stmtIdx++, webReferencesTable, assettype);
			stmt.setElement(stmtIdx++, webReferencesTable, assetid);
			if (StringUtils.isNotEmpty(templateName)) {
				stmt.setElement(stmtIdx++, webReferencesTable, template);
			}
			if (wrapperExists) {
				stmt.setElement(stmtIdx++, webReferencesTable, wrapper);
			}
			if (hostParamExist) {
				stmt.setElement(stmtIdx++, webReferencesTable, webroot);
			}
			if (dGroupExist) {
				stmt.setElement(stmtIdx++, webReferencesTable, devicegroup);
			}

			StatementParam param = stmt.newParam();

			param.setString(paramIdx++, asset.getType());
			param.setLong(paramIdx++, asset.getId());
			if (StringUtils.isNotEmpty(templateName)) {
				param.setString(paramIdx++, templateName);
			}
			if (wrapperExists) {
				param.setString(paramIdx++, wrapperPage);
			}
			if (hostParamExist) {
				param.setString(paramIdx++, webrootname);
			}
			if (dGroupExist) {
				param.setString(paramIdx++, dGroup);
			}

			IList list = ics.SQL(stmt, param, true);
			if (null != list && list.hasData()) {
				ret = _getBeans(list);
			}
			return ret;
		}

	}

	/**
	 * Set the url row with the given id as the default, for that assettype, assetid, template, and devicegroup
	 * 
	 * 
	 * @param webReferenceId
	 *            webreferences id
	 * @throws AssetException
	 */
	public void setDefault(Long webReferenceId) throws AssetException {

		// Reads the target row's key columns, then clears isdefault on every row getUrls returns
		// for the same asset, template, wrapper, webroot and device group, and finally sets 'T' on
		// the target. If the id matches no row, no rows are cleared and the final update changes
		// nothing.
		final String selectSQL = "SELECT assettype, assetid, template, wrapper, dgroup, webroot from " + webReferencesTable
		    + " WHERE id=" + webReferenceId;
		IList lists = ics.SQL(webReferencesTable, selectSQL, null, -1, true, new StringBuffer());

		if (null != lists && lists.hasData()) {
			lists.moveTo(1);
			String updateOlderDefault = null;
			try {
				// The lookup follows getUrls rules: a null webroot adds no host filter, a
				// "desktop" device group adds no group filter, and null template and wrapper fall
				// back to all rows of the asset. Any row among those that is default is cleared.
				List<WebReferencesBean> webreferences = getUrls(new AssetIdImpl(lists.getValue(assettype), Long.parseLong(lists
				    .getValue(assetid))), lists.getValue(template), lists.getValue(wrapper), lists.getValue(webroot), lists
				    .getValue(devicegroup));
				if (null != webreferences) {
					for (WebReferencesBean webReferencesBean : webreferences) {
						// The target row itself is cleared here if it was already default; the
						// update below sets it back to 'T'.
						if (webReferencesBean.getDefault()) {
							updateOlderDefault = "UPDATE " + webReferencesTable + " SET " + isDefault + "='F' WHERE id ="
							    + webReferencesBean.getId();
							ics.SQL(webReferencesTable, updateOlderDefault, null, -1, true, new StringBuffer());
						}

					}
				}
			} catch (NoSuchFieldException e) {

			}
		}

		final String updateNewDefault = "UPDATE " + webReferencesTable + " SET " + isDefault + "='T' WHERE  id =" + webReferenceId;
		ics.SQL(webReferencesTable, updateNewDefault, null, -1, true, new StringBuffer());
		// Runs after both updates so that later reads see the new default flags.
		ics.FlushCatalog(webReferencesTable);
	}

	/**
	 * Save a set of references with tracking.
	 * 
	 * @param asset
	 * @param webReferences
	 * @param assetUpdatedDate
	 * @param afterPublish
	 * @throws AssetException
	 */
	public void save(final AssetId asset, final List<WebReferencesBean> webReferences, final String assetUpdatedDate,
	    final boolean afterPublish) throws AssetException {
		// All steps run inside one TransactionBlock. Any exception from executing it, including a
		// conflict failure, reaches the caller as AssetException.
		TransactionBlock transactionBlock = TransactionBlockFct.newTransactionBlock();

		transactionBlock.add(new TransactionUnit() {
			public void execute() throws TransactionAbortException {
				String deleteSQL;
				// Before a publish the caller's webReferences list may be changed in place:
				// notAfterPublish can remove incoming beans and add back stored pattern rows with
				// patternid 0.
				if (!afterPublish) {
					try {
						log.debug("Not after publish!!");
						notAfterPublish(ics, asset, webReferences);
					} catch (TransactionAbortException e) {
						throw e;
					}
				}
				// Every existing row of this asset is deleted first. The clash check that follows
				// can therefore only find rows that belong to other assets, or to this asset under
				// another type.
				deleteSQL = "DELETE FROM " + webReferencesTable + " WHERE " + assettype + "='" + asset.getType() + "' AND "
				    + assetid + "='" + asset.getId() + "'";

				log.debug("save() :: deleteSQL :- " + deleteSQL);
				ics.SQL(webReferencesTable, deleteSQL, null, -1, false, true, new StringBuffer());

				if (null != webReferences && !webReferences.isEmpty()) {
					// Builds a quoted list of encoded webroot plus encoded URL. For example,
					// webroot "site" and URL "a b" give 'sitea+b', because URLEncoder turns a
					// space into '+'.
					StringBuffer inClause = new StringBuffer("(");
					for (WebReferencesBean webReference : webReferences) {
						if (inClause.length() > 1) {
							inClause.append(",");
						}
						inClause.append("'" + encodeURL(webReference.getWebRoot()) + encodeURL(webReference.getAssetURL())
						    + "'");
					}
					inClause.append(")");

					// check what kind of database we are using
					KeyValueStore kvStore = KeyValueStoreProvider.getStore();
					// The database type decides the concatenation syntax: SQL Server uses the +
					// operator, while the other branch uses concat().
					String dbType = kvStore.getValue("cs.dbtype").toString();

					// check if there are any conflicts
					String selectqry = "SELECT * FROM " + webReferencesTable + " WHERE concat(" + webroot + ","
					    + webReferenceurl + ") IN " + inClause.toString();

					if (dbType.equals("SQL Server"))
						selectqry = "SELECT * FROM " + webReferencesTable + " WHERE " + webroot + "+" + webReferenceurl + " IN "
						    + inClause.toString();

					log.debug("save() :: selectqry to check if there are any conflicts :- " + selectqry);

					IList existingUrls = ics.SQL(webReferencesTable, selectqry, null, -1, false, true, new StringBuffer());

					String conflictReso = kvStore.getValue(ftMessage.webreferenceConflicts, null).toString();

					// The resolution branches below run only when some other row already holds one
					// of the host-plus-URL values.
					if (existingUrls != null && existingUrls.hasData()) {

						log.debug("save() :: there are conflicts for this combination of host : webreferenceURL :- " + webroot
						    + ":" + webReferenceurl);

						try {
							// _FAIL_ throws, _OVERWRITE_ deletes the other rows, and any other
							// non-null value renames them. A null value or _IGNORE_ goes to the
							// else branch, which drops the clashing incoming beans instead.
							if (conflictReso != null && !IGNORE.equalsIgnoreCase(conflictReso)) {

								if (FAIL.equalsIgnoreCase(conflictReso)) {
									// The AssetException thrown here is caught by the generic
									// catch below and rethrown as TransactionAbortException. The
									// caller therefore gets AssetException with errno -3800 set on
									// ICS.
									throwConflictingWebReferences(ics, log);
								}
								else if (conflictReso.equalsIgnoreCase(OVERWRITE)) {
									// Removes the other assets' clashing rows so that the incoming
									// rows can be inserted unchanged.
									deleteSQL = "DELETE FROM " + webReferencesTable + " WHERE concat(" + webroot + ","
									    + webReferenceurl + ") IN " + inClause.toString();

									if (dbType.equals("SQL Server"))
										deleteSQL = "DELETE FROM " + webReferencesTable + " WHERE " + webroot + "+"
										    + webReferenceurl + " IN " + inClause.toString();

									log.debug("save() :: deleteSQL query for conflicts :- " + deleteSQL);
									ics.SQL(webReferencesTable, deleteSQL, null, -1, false, true, new StringBuffer());
								}
								else {
									// any other value is used as a prefix to rename the existing urls
									FTValList lst = new FTValList();
									lst.setValString("ftcmd", "updaterows");
									lst.setValString("tablename", WebReferencesManager.webReferencesTable);

									for (int i = 1; i <= existingUrls.numRows(); i++) {
										existingUrls.moveTo(i);
										final String renamed = conflictReso + existingUrls.getValue(webReferenceurl);
										// IList rows start at 1 while the command's numbered
										// fields start at 0, hence i - 1.
										lst.setValString("id" + (i - 1), existingUrls.getValue("id"));
										lst.setValString("webreferenceurl" + (i - 1), renamed);
									}
									callCatalogManager(lst);
								}
							}
							else {

								for (int i = 1; i <= existingUrls.numRows(); i++) {
									existingUrls.moveTo(i);
									String url = existingUrls.getValue(webroot) + existingUrls.getValue(webReferenceurl);

									// Iterates over a HashSet copy so that removing from
									// webReferences does not disturb the loop. A match is found
									// when the stored webroot plus URL equals the encoded incoming
									// pair, ignoring case.
									for (WebReferencesBean webref : new HashSet<WebReferencesBean>(webReferences)) {
										if (url.equalsIgnoreCase(encodeURL(webref.getWebRoot())
										    + encodeURL(webref.getAssetURL()))) {
											webReferences.remove(webref);
											log.debug("System has detected a duplicate URL. WebReference detail :" + webref);
										}
									}
								}

								// Records on ICS that incoming duplicates were dropped; the
								// remaining beans are still inserted below.
								ics.SetVar("webReferenceErrno", 169);
							}
						} catch (NoSuchFieldException e) {
							throw new TransactionAbortException(e);
						} catch (Exception e) {
							throw new TransactionAbortException(e);
						}
					}
					try {
						insert(asset, webReferences, assetUpdatedDate);
					} catch (Exception e) {
						throw new TransactionAbortException(e);
					}

				} else {
					// An empty or null list leaves the asset with no rows after the delete above,
					// so only the flush is needed.
					ics.FlushCatalog(webReferencesTable);
				}
			}
		});

		try {
			transactionBlock.execute();
		} catch (Exception e) {
			throw new AssetException(e);
		}
	}

	/**
	 * Error handling or logging the conflicting url. It does not allow the duplicate entries to be inserted into database and
	 * sets an error code.
	 * 
	 * @param ics
	 * @param log
	 * @throws AssetException
	 */
	void throwConflictingWebReferences(ICS ics, Log log) throws AssetException {
		// Sets ICS errno -3800, logs the reason with the property name and the FAIL value, then
		// always throws.
		ics.SetErrno(-3800);
		log.warn("Asset save failed since it could have resulted into duplicate WebReference(vanity) URLs."
		    + "The configuraiton (configuration property " + ftMessage.webreferenceConflicts + " = " + FAIL
		    + " ) does not allow this.");
		throw new AssetException("Failed to save. There are conflicting WebReference URLs");
	}

	/**
	 * A backend method triggered by {@link WebReferencesManager#save(AssetId, List, String, boolean)}. The method resets the
	 * patternid of the asset's pattern-generated webreferences that were created before the asset was last published.
	 * 
	 * @param ics
	 * @param asset
	 * @param webReferences
	 * @return List<WebReferencesBean>
	 * @throws TransactionAbortException
	 */
	List notAfterPublish(final ICS ics, final AssetId asset, final List<WebReferencesBean> webReferences)
	    throws TransactionAbortException {

		// Uses the asset's stored rows with a nonzero patternid and the latest assetdate among its
		// published rows. A stored row created at or before that date with a blank field replaces
		// the first incoming bean with the same webroot and encoded URL, and is added back with
		// patternid 0 and its old id, which insert writes again. When the incoming list is empty
		// or there are no published rows, nothing changes. The returned list is the same object
		// that was passed in.
		IList patternRefs;
		boolean isVoid = false;
		if (webReferences == null || webReferences.isEmpty())
			isVoid = true;

		try {

			String selectqry = "SELECT * FROM " + webReferencesTable + " WHERE " + assettype + "='" + asset.getType() + "' AND "
			    + assetid + "='" + asset.getId() + "' AND " + patternid + "!=0";
			log.debug("notAfterPublish() :: selectqry :- " + selectqry);

			patternRefs = ics.SQL(webReferencesTable, selectqry, null, -1, true, new StringBuffer());
			if (patternRefs != null && patternRefs.numRows() > 0) {
				log.debug("notAfterPublish() :: result set of selectqry '" + selectqry
				    + "' is not null and has atleast 1 row.");
				IList publishedRecords = getPublishedRecords(ics, asset);

				Date latestPublishedDate = null;

				// Keeps the maximum date. Published dates of 09:00 and 11:00 give 11:00.
				for (int i = 1; i <= publishedRecords.numRows(); i++) {
					publishedRecords.moveTo(i);
					Date newDate = getPublishedDate(publishedRecords);
					if (latestPublishedDate == null || latestPublishedDate.before(newDate)) {
						latestPublishedDate = newDate;
					}
				}
				List<WebReferencesBean> patternRefBeans = _getBeans(patternRefs);
				log.debug("notAfterPublish() :: latestPublishedDate : " + latestPublishedDate);
				if (latestPublishedDate != null && !isVoid) {
					for (WebReferencesBean bean : patternRefBeans) {

						// A row created exactly at the latest published date counts, as well as
						// one created earlier.
						if (bean.getCreateddate().before(latestPublishedDate) || bean.getCreateddate().equals(latestPublishedDate)) {
							// remove a list without pattern id from the other list with pattern id

							if (StringUtils.isBlank(bean.getField())) {

								log.debug("notAfterPublish() :: bean.getCreateddate().before(latestPublishedDate) : "
								    + bean.getCreateddate().before(latestPublishedDate));
								log.debug("notAfterPublish() :: bean.getCreateddate().equals(latestPublishedDate) : "
								    + bean.getCreateddate().equals(latestPublishedDate));

								for (int i = 0; i < webReferences.size(); i++) {
									WebReferencesBean b = webReferences.get(i);

									// The stored URL is already encoded, so only the incoming URL
									// is passed through encodeURL. The webroots are compared as
									// they are, case-sensitively.
									if (bean.getWebRoot().equals(b.getWebRoot())
									    && bean.getAssetURL().equals(encodeURL(b.getAssetURL()))) {
										webReferences.remove(i);
										break;
									}
								}
							} else {
								// Rows tied to a field are left alone and are not re-added.
								continue;
							}

							log.debug("notAfterPublish() :: The following bean pattern id is being set to '01' : " + bean);
							// For example, with the last publish at 10:00, a stored pattern row
							// created at 09:00 for webroot "s" and URL "news" takes the place of
							// the incoming "s"/"news" bean and is then saved as a manual row.
							bean.setPatternid(0);
							webReferences.add(bean);
						}
					}
				}
			}

			return webReferences;
		} catch (AssetException e1) {
			throw new TransactionAbortException(e1);
		} catch (NoSuchFieldException e) {
			throw new TransactionAbortException(e);
		}
	}

	/**
	 * This method returns the published rows of the given asset.
	 * 
	 * @param ics
	 * @param asset
	 * @return
	 * @throws AssetException
	 */
	IList getPublishedRecords(final ICS ics, final AssetId asset) throws AssetException {
		// Passes the asset id as a string to PublishedTable and returns its rows unchanged.
		IList publishedRecords;
		try {
			publishedRecords = new PublishedTable(ics).getAssetRows(asset.getType(), (asset.getId() + ""));
			return publishedRecords;
		} catch (AssetException e) {
			throw e;
		}

	}

	/**
	 * This method returns the assetdate from the ilist.
	 * 
	 * @param publishedRecords
	 * @return
	 * @throws NoSuchFieldException
	 */
	Date getPublishedDate(final IList publishedRecords) throws NoSuchFieldException {
		// Reads assetdate from the row the list is currently positioned on, so the caller must
		// call moveTo first.
		Date newDate;
		try {
			newDate = Util.parseJdbcDate(publishedRecords.getValue("assetdate"));
			return newDate;
		} catch (NoSuchFieldException e) {
			throw e;
		}
	}

	/**
	 * Sends a single addrows command in which each bean's values carry a numeric suffix starting
	 * at 0. The URL is stored encoded, while the webroot is stored as given. An empty list sends
	 * nothing.
	 */
	private void insert(final AssetId asset, final List<WebReferencesBean> webReferences, final String assetUpdatedDate)
	    throws Exception {
		if (webReferences.size() > 0) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "addrows");

			lst.setValString("tablename", WebReferencesManager.webReferencesTable);

			int counter = 0;
			for (WebReferencesBean webReference : webReferences) {
				// The id is sent only when the bean already has one, such as a stored row that
				// notAfterPublish added back.
				if (webReference.getId() != null) {
					lst.setValString("id" + counter, webReference.getId());
				}
				lst.setValString("webroot" + counter, webReference.getWebRoot());
				lst.setValString("webreferenceurl" + counter, encodeURL(webReference.getAssetURL()));
				lst.setValString("assetid" + counter, String.valueOf(asset.getId()));
				lst.setValString("assettype" + counter, asset.getType());
				lst.setValString("dgroup" + counter, webReference.getDeviceGroup());
				lst.setValString("field" + counter, webReference.getField());
				lst.setValString("fieldindex" + counter, webReference.getFieldIndex());
				lst.setValString("fieldvalue" + counter, webReference.getFieldValue());
				lst.setValInt("httpstatus" + counter, webReference.getHttpstatus());
				lst.setValString("patternid" + counter, Long.toString(webReference.getPatternid()));
				lst.setValString("isdefault" + counter, webReference.getDefault() ? "T" : "F");
				lst.setValString("template" + counter, webReference.getTemplate());
				lst.setValString("wrapper" + counter, webReference.getWrapper());
				lst.setValString("redirecturl" + counter, webReference.getRedirectURL());
				lst.setValString("redirectwebroot" + counter, webReference.getRedirectWebRoot());
				if (null != webReference.getParams()) {
					lst.setValString("params" + counter, webReference.getParams());
				}
				// Beans without dates take assetUpdatedDate, which is passed through as a string
				// with no formatting.
				if (null != webReference.getModifieddate()) {
					lst.setValString("modifieddate" + counter, Util.formatJdbcDate(webReference.getModifieddate()));
				} else {
					lst.setValString("modifieddate" + counter, assetUpdatedDate);
				}
				if (null != webReference.getCreateddate()) {
					lst.setValString("createddate" + counter, Util.formatJdbcDate(webReference.getCreateddate()));
				} else {
					lst.setValString("createddate" + counter, assetUpdatedDate);
				}
				log.debug("insert() :: The following webReference bean is being inserted :- " + webReference + ", pattern id : "
				    + webReference.getPatternid());
				counter++;
			}
			callCatalogManager(lst);
		}

	}

	/**
	 * Clears errno first so that a value left by an earlier call is not taken as this call's
	 * failure. A false return always throws. After a true return, errno 0 and -101 are accepted
	 * and any other value throws.
	 */
	protected void callCatalogManager(final FTValList lst) throws Exception {
		ics.ClearErrno();

		if (!ics.CatalogManager(lst)) {

			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesTable
			    + "'");
		} else {

			int result = ics.GetErrno();
			if (result != 0 && result != -101) {
				throw new Exception("Error: errno=" + result + " on call to catalog manager for table '" + webReferencesTable
				    + "'");
			}
		}

	}

	/**
	 * Copies the bean into ICS variables named [prefix:]Webreference:<column>; for example, prefix
	 * "x" gives "x:Webreference:webroot". Null values are skipped, except that httpstatus,
	 * patternid, isdefault and redirectwebroot are always set.
	 */
	public void scatter(ICS ics, WebReferencesBean webreference, String prefix, boolean excludeFlag, FTValList attributes) {
		String sPrefix = prefix != null ? prefix + ":" : "";

		String id = webreference.getId();
		String host = webreference.getWebRoot();
		String assetURL = webreference.getAssetURL();
		String assettype = webreference.getAssettype();
		String assetid = webreference.getAssetid();
		int httpstatus = webreference.getHttpstatus();
		String template = webreference.getTemplate();
		String redirectURL = webreference.getRedirectURL();
		String redirectHost = webreference.getRedirectWebRoot();
		String wrapper = webreference.getWrapper();
		String dgroup = webreference.getDeviceGroup();
		boolean isDefault = webreference.getDefault();
		Date modifieddate = webreference.getModifieddate();
		Date createddate = webreference.getCreateddate();
		Date startDate = webreference.getStartDate();
		Date endDate = webreference.getEndDate();
		String field = webreference.getField();
		String fieldIndex = webreference.getFieldIndex();
		String fieldValue = webreference.getFieldValue();
		String params = webreference.getParams();
		long patId = webreference.getPatternid();

		if (null != id) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "id", id);
		}
		if (null != host) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "webroot", host);
		}
		if (null != assetURL) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "webreferenceurl", assetURL);
		}
		if (null != assettype) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "assettype", assettype);
		}
		if (null != assetid) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "assetid", assetid);
		}
		ics.SetVar(sPrefix + WEBREFERENCE + COLON + "httpstatus", Integer.toString(httpstatus));
		if (null != field) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "field", field);
		}
		if (null != fieldIndex) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "fieldindex", fieldIndex);
		}
		if (null != fieldValue) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "fieldvalue", fieldValue);
		}
		if (null != dgroup) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "dgroup", dgroup);
		}
		ics.SetVar(sPrefix + WEBREFERENCE + COLON + "patternid", String.valueOf(patId));
		if (null != template) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "template", template);
		}
		if (null != wrapper) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "wrapper", wrapper);
		}
		if (null != redirectURL) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "redirecturl", redirectURL);
		}
		ics.SetVar(sPrefix + WEBREFERENCE + COLON + "redirectwebroot", redirectHost);
		if (null != modifieddate) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "modifieddate", Util.formatJdbcDate(modifieddate));
		}
		if (null != createddate) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "createddate", Util.formatJdbcDate(createddate));
		}
		if (null != startDate) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "startdate", Util.formatJdbcDate(startDate));
		}
		if (null != endDate) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "enddate", Util.formatJdbcDate(endDate));
		}

		ics.SetVar(sPrefix + WEBREFERENCE + COLON + "isdefault", isDefault ? "T" : "F");

		if (null != params) {
			ics.SetVar(sPrefix + WEBREFERENCE + COLON + "params", params);
		}
	}

	/**
	 * Reverse of scatter, reading the same variable names. httpstatus and patternid are parsed
	 * only when present, and a non-numeric value throws NumberFormatException. createddate is
	 * parsed only when non-blank. modifieddate, startdate and enddate are not read back.
	 */
	public void gather(ICS ics, WebReferencesBean webreference, String prefix, boolean excludeFlag, FTValList attributes) {

		String sPrefix = prefix != null ? prefix + ":" : "";

		webreference.setId(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "id"));
		webreference.setWebRoot(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "webroot"));
		webreference.setAssetURL(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "webreferenceurl"));
		webreference.setAssettype(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "assettype"));
		webreference.setAssetid(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "assetid"));

		if (null != ics.GetVar(sPrefix + WEBREFERENCE + COLON + "httpstatus")) {
			webreference.setHttpstatus(Integer.parseInt(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "httpstatus")));
		}
		webreference.setDevicegroup(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "dgroup"));
		webreference.setTemplate(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "template"));
		webreference.setWrapper(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "wrapper"));

		webreference.setRedirectURL(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "redirecturl"));
		webreference.setRedirectWebRoot(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "redirectwebroot"));
		webreference.setField(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "field"));
		webreference.setFieldIndex(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "fieldindex"));
		webreference.setFieldValue(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "fieldvalue"));

		webreference.setDefault("T".equals(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "isdefault")));

		if (null != ics.GetVar(sPrefix + WEBREFERENCE + COLON + "patternid")) {
			webreference.setPatternid(Long.parseLong(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "patternid")));
		}

		String s = ics.GetVar(sPrefix + WEBREFERENCE + COLON + "createddate");
		if (Utilities.goodString(s)) {
			webreference.setCreateddate(Util.parseJdbcDate(s));
		}
		webreference.setParams(ics.GetVar(sPrefix + WEBREFERENCE + COLON + "params"));
	}

	/**
	 * Find a WebReference bean based on the url and host. The method first tries to resolve the host. If it does not succeed, it
	 * looks the url up under the paths of the configured webroots.
	 * 
	 * @throws AssetException
	 */
	public WebReferencesBean getWebReference(String lookupHost, String url) throws AssetException {
		// Tries the host as WebRootsManager resolves it; when that finds no row, matches the URL
		// against the path of each configured webroot.
		WebRootsManager webrootsManager = new WebRootsManager(ics);
		String resolvedHost = webrootsManager.resolveHost(lookupHost);
		if (log.isDebugEnabled()) {
			log.debug("resolvedHost for lookupHost- " + lookupHost + " : " + resolvedHost);
		}
		WebReferencesBean ret = getWebReferenceForUnresolvedHost(resolvedHost, url);
		if (ret == null) {
			ret = resolveBasedonHostNames(webrootsManager, lookupHost, url);
		}

		return ret;
	}

	/**
	 * 
	 * @param lookupHost
	 * @param redirectURL
	 * @return
	 * @throws AssetException
	 */
	public WebReferencesBean getWebReferenceForRedirectUrl(String lookupHost, String redirectURL) throws AssetException {
		// Returns the first matching row or null, and matches only rows with a null redirect
		// webroot when no host is given.
		List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
		PreparedStmt stmt = null;
		StatementParam param = null;

		boolean hostAvailble = StringUtils.isNotEmpty(lookupHost);

		String query = hostAvailble ? selectWebRefForRedirectURLAndHost : selectWebRefForRedirectURL;

		stmt = new PreparedStmt(query, Collections.singletonList(webReferencesTable));

		stmt.setElement(0, webReferencesTable, webReferenceurl);
		if (hostAvailble) {
			stmt.setElement(1, webReferencesTable, webroot);
		}
		param = stmt.newParam();
		param.setString(0, redirectURL);
		if (hostAvailble) {
			param.setString(1, null == lookupHost ? "" : lookupHost);
		}
		IList list = ics.SQL(stmt, param, true);
		if (null != list && list.hasData()) {
			ret = _getBeans(list);
		}
		return ret.size() > 0 ? ret.get(0) : null;
	}

	/**
	 * Look up a webreference based on a resolved host name only.
	 * 
	 * @param lookupHost
	 * @param url
	 * @return
	 * @throws AssetException
	 */
	public WebReferencesBean getWebReferenceForUnresolvedHost(String lookupHost, String url) throws AssetException {

		// Encodes the URL first so that it matches the stored form, then compares ignoring case.
		// With an empty host only rows with a null webroot can match. Of several matches, the
		// first row returned is used.
		List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
		PreparedStmt stmt = null;
		StatementParam param = null;
		String encodedURL = encodeURL(url);

		boolean hostAvailble = StringUtils.isNotEmpty(lookupHost);

		String query = hostAvailble ? selectWebRefForURLAndHost : selectWebRefForURL;

		stmt = new PreparedStmt(query, Collections.singletonList(webReferencesTable));

		stmt.setElement(0, webReferencesTable, webReferenceurl);
		if (hostAvailble) {
			stmt.setElement(1, webReferencesTable, webroot);
		}
		param = stmt.newParam();
		param.setString(0, encodedURL);
		if (hostAvailble) {
			param.setString(1, null == lookupHost ? "" : lookupHost);
		}

		IList list = ics.SQL(stmt, param, true);
		if (null != list && list.hasData()) {
			ret = _getBeans(list);
		}
		return ret.size() > 0 ? ret.get(0) : null;
	}

	/**
	 * For each webroot whose URI path is non-blank and is a prefix of the URL, strips the path and
	 * looks the rest up under that webroot's resolved host. The first hit wins, in the order
	 * getWebRoots iterates. A webroot that is not a valid URI is logged and skipped.
	 */
	private WebReferencesBean resolveBasedonHostNames(WebRootsManager webrootsManager, String lookupHost, String url)
	    throws AssetException {
		Set<String> webroots = webrootsManager.getWebRoots();
		String realURL = "";
		if (webroots != null && webroots.size() > 0) {
			for (String webroot : webroots) {
				try {
					URI webrootURI = new URI(webroot);
					String path = webrootURI.getPath();
					if (StringUtils.isNotBlank(path) && url.startsWith(path)) {
						String resolvedHost = webrootsManager.resolveHost(webroot);

						// Both path forms leave the same remainder. Path "/site/" with URL
						// "/site/news" gives "news" by removing the path, and path "/site" removes
						// one more character to give "news" as well.
						if (path.endsWith("/")) {
							realURL = url.substring(path.length());
						}
						else {
							realURL = url.substring(path.length() + 1);
						}

						WebReferencesBean webfererence = getWebReferenceForUnresolvedHost(resolvedHost, realURL);
						if (webfererence != null) {
							if (log.isDebugEnabled()) {
								log.debug("realURL for lookupHost- " + lookupHost + " : " + realURL);
							}
							return webfererence;
						}
					}
				} catch (URISyntaxException e) {
					log.error("Error creating URI", e);
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("No webreferences are available for lookupHost- " + lookupHost + " : and url " + url);
		}
		return null;
	}

	/**
	 * Encodes a WebReference URL string. This method to be used to parse a string containing Unicode characters and to convert them
	 * to its encoded form.
	 * 
	 * @param webreferenceURL
	 * @return
	 */
	public static String encodeURL(String webreferenceURL) {
		// Null comes back as null. Each "/" segment is decoded and then re-encoded, so
		// already-encoded input is not encoded twice: "caf%C3%A9" decodes to "café" and encodes
		// back to "caf%C3%A9". A malformed % sequence makes URLDecoder throw
		// IllegalArgumentException, which is not caught here.
		if (null == webreferenceURL) {
			return webreferenceURL;
		}
		boolean endsWithSlash = false;
		if (null != webreferenceURL && webreferenceURL.endsWith("/")) {
			endsWithSlash = true;
		}
		// split drops trailing empty strings, so only one trailing slash is restored: "a//"
		// becomes "a/".
		List<String> urlparts = Arrays.asList(webreferenceURL.split("/"));

		List<String> encodedUrlparts = new ArrayList<String>();

		for (String part : urlparts) {
			try {
				encodedUrlparts.add(URLEncoder.encode(URLDecoder.decode(part, UTF_8), UTF_8));
			} catch (UnsupportedEncodingException e) {
				encodedUrlparts.add(part);
			}
		}

		String retStr = endsWithSlash ? StringUtils.join(encodedUrlparts, "/") + "/" : StringUtils.join(encodedUrlparts, "/");
		return retStr;
	}

	/**
	 * Decodes an encoded WebReference URL string. This method to be used to parse an encoded string and to convert them to its
	 * original form.
	 * 
	 * @param webreferenceURL
	 * @return
	 */
	public static String decodeURL(String webreferenceURL) {
		// Null and empty input are returned unchanged. As in encodeURL, split drops trailing empty
		// segments and only one trailing slash is added back.
		if (StringUtils.isEmpty(webreferenceURL)) {
			return webreferenceURL;
		}
		boolean endsWithSlash = false;
		if (webreferenceURL.endsWith("/")) {
			endsWithSlash = true;
		}
		List<String> urlparts = Arrays.asList(webreferenceURL.split("/"));

		List<String> encodedUrlparts = new ArrayList<String>();

		for (String part : urlparts) {
			try {
				encodedUrlparts.add(URLDecoder.decode(part, UTF_8));
			} catch (UnsupportedEncodingException e) {
				encodedUrlparts.add(part);
			}
		}

		String retStr = endsWithSlash ? StringUtils.join(encodedUrlparts, "/") + "/" : StringUtils.join(encodedUrlparts, "/");
		return retStr;
	}

	/**
	 * Regenerate urls for all assets of an asset type
	 * 
	 * @param assetType
	 * @return
	 */
	public String regenerateURLs(String assetType) {
		// Any lookup or data-access failure is logged and reported as "fail". A blank type yields
		// no assets, so the batch step returns "success".
		IList idList = getAssets(assetType);
		String status = null;
		try {
			List<AssetId> assetIdList = filterCheckedOutAssets(assetType, idList);
			status = regenerateURLsInBatch(assetIdList, BATCH_SIZE);
		} catch (NoSuchFieldException | AssetException | AssetAccessException e) {
			log.error("Error met while regenerating asset vanity urls", e);
			status = "fail";
		}
		return status;
	}

	/**
	 * Gets all assets of an asset type
	 * 
	 * @param assetType
	 * @return
	 */
	protected IList getAssets(final String assetType) {
		// Returns null for a blank type. Otherwise it queries the table named after the asset type
		// for every row whose status is not 'VO'.
		IList idList = null;
		if (StringUtils.isNotBlank(assetType)) {
			String sql = "Select id FROM " + assetType + " WHERE status!='VO'";
			idList = ics.SQL(assetType, sql, null, -1, true, new StringBuffer());
		}
		return idList;

	}

	/**
	 * Skips blank ids. For tracked asset types it also skips any asset for which isCheckedOut
	 * returns a non-null value; untracked types keep every id.
	 */
	protected List<AssetId> filterCheckedOutAssets(String assetType, IList idList) throws AssetException, NoSuchFieldException {
		List<AssetId> assetIdList = new ArrayList<AssetId>();
		if (null != idList && idList.hasData()) {
			int rows = idList.numRows();
			boolean isAssetTypeTracked = ics.IsTracked(assetType);
			ImplicitCheckoutManager implicitCheckoutManager = null;
			if (isAssetTypeTracked) {
				implicitCheckoutManager = getImplicitCheckoutManager();
			}
			for (int x = 0; x < rows; x++) {
				idList.moveTo(x + 1);
				String assetId = idList.getValue("id");
				if (StringUtils.isNotBlank(assetId)
				    && (!isAssetTypeTracked || (isAssetTypeTracked && implicitCheckoutManager.isCheckedOut(assetType,
				        Long.valueOf(assetId)) == null))) {
					assetIdList.add(new AssetIdImpl(assetType, Long.valueOf(assetId)));
				}
			}
		}
		return assetIdList;
	}

	/**
	 * Regenerate asset urls by processing the assets in batches. This function regenerates urls for batch number of assets in each
	 * iteration.
	 * 
	 * @param assetIdList
	 * @param batchSize
	 * @return
	 * @throws AssetAccessException
	 */
	protected String regenerateURLsInBatch(List<AssetId> assetIdList, int batchSize) throws AssetAccessException {
		// The number of batches is rounded up: 250 assets with a batch size of 100 give 3 batches,
		// covering indexes 0 to 100, 100 to 200 and 200 to 250. An empty list returns "success".
		// Otherwise the status stays "fail" unless at least one batch read some data and updated
		// it.
		String status = "fail";
		int numOfAssets = assetIdList.size();
		if (numOfAssets == 0) {
			status = "success";
		} else if (numOfAssets > 0) {

			AssetDataManager mgr = getAssetDataManager();
			int numOfBatches = numOfAssets / batchSize + ((numOfAssets % batchSize) > 0 ? 1 : 0);

			if (log.isDebugEnabled()) {
				log.debug("WebReferencesManager: Regenerating asset urls for " + numOfAssets + " assets in batch of " + batchSize);
			}

			for (int count = 0; count < numOfBatches; count++) {
				int fromIndex = count * batchSize;
				int toIndex = fromIndex + batchSize;
				toIndex = (toIndex > numOfAssets) ? numOfAssets : toIndex;

				// subList is a view over assetIdList, so that list must not change while the
				// batches run.
				List<AssetId> assetIdBatch = assetIdList.subList(fromIndex, toIndex);
				Iterable<AssetData> assetData = mgr.read(assetIdBatch);

				if (assetData != null) {
					List<AssetData> assetDataList = new ArrayList<AssetData>();
					Iterator<AssetData> assetDataIterator = assetData.iterator();
					// Copies the iterable into a list because update takes a List.
					while (assetDataIterator.hasNext()) {
						assetDataList.add(assetDataIterator.next());
					}

					if (assetDataList.size() > 0) {
						mgr.update(assetDataList);
						status = "success";
					}
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("WebReferencesManager: Regenerated asset urls for " + numOfAssets + " assets. status=" + status);
			}
		}
		return status;
	}

	/**
	 * Protected, so a subclass can supply a different checkout manager.
	 */
	protected ImplicitCheckoutManager getImplicitCheckoutManager() throws AssetException {
		// Gets implicit checkout manager
		return new ImplicitCheckoutManager(ics);
	}

	/**
	 * Protected, so a subclass can supply a different data manager for regenerateURLsInBatch.
	 */
	protected AssetDataManager getAssetDataManager() {
		return new AssetDataManagerImpl(ics);
	}
}
