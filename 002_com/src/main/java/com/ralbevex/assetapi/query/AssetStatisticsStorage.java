/*
 * Records asset activity (create, edit, checkout, workflow, search actions) as rows in one
 * database table and answers reporting queries over those rows. install and createTbl build the
 * table through catalog manager commands and add an index on date and editor; save appends rows,
 * and installs the table first if SystemInfo has no entry for it. Each public reader builds a
 * SELECT head and an optional tail and passes both to query, which adds the action, user, site,
 * date and content-type filters, binds the parameters and runs the statement. Writes run under the
 * table's write lock and query runs under its read lock; all four lock helpers use storageTable as
 * the lock name.
 */
package com.ralbevex.assetapi.query;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.basic.event.AssetStatisticsItem;
import com.zalralix.basic.event.AssetStatisticsItemImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Table based asset statistics keeper
 */
@Exported
public class AssetStatisticsStorage  {
	/**
	 * Creates a storage bound to the given ICS
	 * @param ics
	 */
	public AssetStatisticsStorage(final ICS ics) {
		// The session handle is kept for the object's whole life and used for every SQL, catalog
		// manager and lock call.
		this.ics = ics;
		// The table name is written into the text here rather than bound, so isTableExist runs
		// this statement with an empty parameter set.
		this.tableExistSQL = "SELECT * from SystemInfo where tblname='WCS_AssetStatisticsTable'";

	}

	private final ICS ics;
	/* field variables */
	/**
	 * default table name
	 */
	public static final String storageTable = "WCS_AssetStatisticsTable";
	/**
	 * default system info table name
	 */
	protected static final String SystemInfo = "SystemInfo";
	/**
	 * select SQL for selecting data
	 */
	protected String selectSQL;
	/**
	 * table exist SQL
	 */
	protected String tableExistSQL;
	/**
	 * asset type column name
	 */
	public static final String _ASSETTYPE_ = "assettype";
	/**
	 * The *_INFO suffixes are appended to the type strings read from properties in createTbl, so a
	 * varchar type string V becomes "V(511) NOT NULL" for the assettype column.
	 */
	private static final String _ASSETTYPE_INFO = "(511) NOT NULL";
	/**
	 * asset id column name
	 */
	public static final String _ASSETID_ = "assetid";
	/**
	 * site name column name
	 */
	public final static String _SITE_ = "sitename";
	private final static String _SITE_INFO = "(511) NULL";
	/**
	 * editor column name. For statistics of CREATE/EDIT/CHECKOUT/WORKFLOW type, it's user name of the operation; For other types of statistics, it's empty.
	 */
	public static final String _EDITOR_ = "editor";
	private static final String _EDITOR_INFO = "(255)";
	/**
	 * statistics updated date column name
	 */
	public static final String _UPDATEDDATE_ = "updateddate";
	/**
	 * The leading space is needed because this suffix follows the datetime type directly and
	 * carries no size.
	 */
	private static final String _UPDATEDDATE_INFO = " NOT NULL";
	/**
	 * assignee column name. For statistics of WORKFLOW type of action, it's user name of the operation; For other types of statistics, it's empty.
	 */
	public static final String _ASSIGNEE_ = "assignee";
	private static final String _ASSIGNEE_INFO = "(255) NULL";
	/**
	 * comments column name. For statistics of SEARCH type of action, it's search query string.
	 */
	public static final String _COMMENTS_ = "comments";
	private static final String _COMMENTS_INFO = "(1023) NULL";
	/**
	 * action column name
	 */
	public static final String _ACTION_ = "action";
	private static final String _ACTION_INFO = "(4) NOT NULL";
	/**
	 * Holds the item's property map as one string built by StringParserUtil; save writes it,
	 * _toAssetStaticsItems parses it back, and selectWorkflowAsset matches a substring inside it.
	 */
	private static final String _PROPERTIES_FLD = "properties";
	private static final String _PROPERTIES_FLD_INFO = "(2048)";
	private static final Log assetLogger = LogFactory.getLog("oracle.wcsites.assetapi");

	/**
	 * The write lock covers both steps. createTbl skips an existing table, but createIndexes runs
	 * on every call.
	 */
	public void install() throws Exception {
		this.enterWriteLock();
		try {
			this.createTbl();
			this.createIndexes();
		} finally {
			this.leaveWriteLock();
		}

	}

	/**
	 * The index covers (updateddate, editor), the columns that query filters on for date ranges
	 * and editor matches.
	 */
	private void createIndexes() {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE INDEX ").append("I_").append(storageTable).append("_0")
				.append(" ON ").append(storageTable).append(" (")
				.append(_UPDATEDDATE_).append(",").append(_EDITOR_)
				.append(")");
		IList ret = ics.SQL(storageTable, sql.toString(), "temp", -1,
				false, new StringBuffer());
		// The result list is flushed, then the "temp" name is registered to null so the list is no
		// longer held under that name.
		ret.flush();
		ics.RegisterList("temp", null);

	}

	public void deinstall() throws Exception {
		this.enterWriteLock();
		try {
			this.deleteTbl();
		} finally {
			this.leaveWriteLock();
		}

	}

	/**
	 * delete asset statistics table
	 * 
	 * @throws Exception
	 */
	protected void deleteTbl() throws Exception {
		// The existence check goes through SystemInfo, so this does nothing when the table is not
		// registered there.
		boolean tableExists = isTableExist();

		if (tableExists) {
			final FTValList lst = new FTValList();
			/* Delete the table */
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);
			this.callCatalogManager(lst);

		}
	}

	/**
	 * create asset statistics table
	 * 
	 * @throws Exception
	 */
	protected void createTbl() throws Exception {
		// Creation happens only when SystemInfo has no row for the table; an existing table is
		// left unchanged, even if its columns differ.
		boolean tableExists = isTableExist();

		if (!tableExists) {
			/*
			 * Only create the table if it doesn't already exist
			 */
			String varcharValue = XcelProperties.getRequiredProperty(ics,
					"cc.varchar");
			String datetime = XcelProperties.getRequiredProperty(ics,
					"cc.datetime");
			String bigintValue = XcelProperties.getRequiredProperty(ics,
					"cc.bigint");
			/* create the table */
			final FTValList lst = new FTValList();
			// Columns are passed as numbered pairs: colvalueN gives the database type and suffix
			// for the column named in colnameN with the same N.
			lst.setValString("ftcmd", "createtable");
			/* set table name */
			lst.setValString("tablename", storageTable);
			/* set system table, for create table in db */
			lst.setValString("systable", "obj");
			/* used for create tuple column */
			lst.setValString("uploadDir", "/");
			/* assettype */
			lst.setValString("colname0", _ASSETTYPE_);
			lst.setValString("colvalue0", varcharValue + _ASSETTYPE_INFO);
			/* assetid */
			lst.setValString("colname1", _ASSETID_);
			// assetid has no suffix, so it takes the plain bigint type string.
			lst.setValString("colvalue1", bigintValue);

			/* action */
			lst.setValString("colname2", _ACTION_);
			lst.setValString("colvalue2", varcharValue + _ACTION_INFO);
			/* editor */
			lst.setValString("colname3", _EDITOR_);
			lst.setValString("colvalue3", varcharValue + _EDITOR_INFO);

			/* assignee */
			lst.setValString("colname4", _ASSIGNEE_);
			lst.setValString("colvalue4", varcharValue + _ASSIGNEE_INFO);
			/* comments */
			lst.setValString("colname5", _COMMENTS_);
			lst.setValString("colvalue5", varcharValue + _COMMENTS_INFO);
			/* updateddate */
			lst.setValString("colname6", _UPDATEDDATE_);
			lst.setValString("colvalue6", datetime + _UPDATEDDATE_INFO);
			/* sitename */
			lst.setValString("colname7", _SITE_);
			lst.setValString("colvalue7", varcharValue + _SITE_INFO);
			/*properties */
			lst.setValString("colname8", _PROPERTIES_FLD);
			lst.setValString("colvalue8", varcharValue + _PROPERTIES_FLD_INFO);

			/* create table */
			this.callCatalogManager(lst);
		}
	}

	/**
	 * Select edited asset only
	 */
	public List<AssetId> selectEditedAsset(Date from, Date end, String editor,
			String siteName, boolean contentAssetOnly) {
		// The assert is checked only when assertions are enabled; without them a null editor makes
		// query omit the user filter, so edits by all editors match.
		assert (null != editor);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(_ASSETTYPE_).append(",").append(_ASSETID_)
				.append(" FROM ").append(storageTable).append(" WHERE ");
		// The empty tail adds nothing after the WHERE conditions built by query.
		return _toAssetIds(query(from, end, Arrays
				.asList(AssetStatisticsAction.EDIT), _EDITOR_, editor, siteName,
				sql.toString(), "", contentAssetOnly));
	}

	/**
	 * IList rows are 1-based. A row missing a column is logged and skipped, and a null or empty
	 * list gives an empty result.
	 */
	private List<AssetId> _toAssetIds(IList query) {
		List<AssetId> ret = new ArrayList<AssetId>();
		if (null != query && query.hasData()) {
			for (int i = 1; i <= query.numRows(); i++) {
				query.moveTo(i);
				try {
					String asset = query.getValue(_ASSETTYPE_);
					String assetid = query.getValue(_ASSETID_);
					AssetIdImpl aii = new AssetIdImpl(asset,
							Long.parseLong(assetid));
					ret.add(aii);
				} catch (NoSuchFieldException e) {
					assetLogger.error(e);
				}
			}
		}
		return ret;
	}
	/**
	 * Select count of edited asset only
	 * @param from
	 * @param end
	 * @param editor
	 * @param siteName
	 * @param contentAssetOnly
	 * @return number of matching edit records
	 */
	public int selectCountEditedAsset(Date from, Date end, String editor,
			String siteName, boolean contentAssetOnly) {
		StringBuilder sql = new StringBuilder();
		// The count is aliased as topcount so it can be read back by that name from the single
		// result row.
		sql.append("SELECT ").append("COUNT(id) as topcount").append(" FROM ").append(storageTable).append(" WHERE ");
		IList list = query(from, end, Arrays
				.asList(AssetStatisticsAction.EDIT), _EDITOR_, editor, siteName,
				sql.toString(), "", contentAssetOnly);
		int count = 0;
		
		// A failed query returns null from query, so the count stays 0.
		if(null!=list && list.hasData()){
			try{
				list.moveTo(1);
				count = Integer.parseInt(list.getValue("topcount"));
			}catch(NoSuchFieldException e){
				assetLogger.error(e);
			}
		}
		return count;
	}
	
	/**
	 * Select the workflow assets whose assignment was created
	 */
	public List<AssetId> selectWorkflowAsset(Date from, Date end,
			String assignee, String siteName, boolean contentAssetOnly) {
		assert (null != assignee);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(_ASSETTYPE_).append(",").append(_ASSETID_)
				.append(" FROM ").append(storageTable).append(" WHERE ");
		// The assignee is matched against the editor column. The tail follows all the WHERE
		// conditions and keeps only rows whose properties text contains "=assignment created".
		return _toAssetIds(query(from, end, Arrays
				.asList(AssetStatisticsAction.WORKFLOW), _EDITOR_, assignee,
				siteName, sql.toString(), " AND " + _PROPERTIES_FLD + " like '%=assignment created%'",
				contentAssetOnly));
	}

	/**
	 * select checked out asset
	 */
	public List<AssetId> selectCheckedOutAsset(Date from, Date end,
			String siteName) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(_ASSETTYPE_).append(",").append(_ASSETID_)
				.append(" FROM ").append(storageTable).append(" WHERE ");
		// A null user skips the user filter, a null tail is skipped, and the content-type filter
		// is always on here.
		return _toAssetIds(query(from, end, Arrays
				.asList(AssetStatisticsAction.CHECKOUT), _EDITOR_, null,
				siteName, sql.toString(), null, true));
	}

	/**
	 * Builds a full item per row. The date comes from the JDBC date string written by save, the
	 * action is mapped back with fromString, and the properties string is parsed back into a map.
	 */
	private List<AssetStatistics> _toAssetStaticsItems(IList query) {
		List<AssetStatistics> ret = new ArrayList<AssetStatistics>();

		if (null != query && query.hasData()) {
			for (int i = 1; i <= query.numRows(); i++) {
				query.moveTo(i);
				try {
					String asset = query.getValue(_ASSETTYPE_);
					String assetid = query.getValue(_ASSETID_);
					AssetStatisticsItem assetStaticsItem = new AssetStatisticsItemImpl(
							new AssetIdImpl(asset, Long.parseLong(assetid)),
							query.getValue(_EDITOR_), Util.parseJdbcDate(query
									.getValue(_UPDATEDDATE_)), query
									.getValue(_COMMENTS_), query
									.getValue(_ASSIGNEE_), AssetStatisticsAction
									.fromString(query.getValue(_ACTION_)),
							query.getValue(_SITE_));
					assetStaticsItem.setProperties(StringParserUtil
							.parseStringMap(query.getValue(_PROPERTIES_FLD)));
					ret.add(assetStaticsItem);
				} catch (NoSuchFieldException e) {
					assetLogger.error(e);
				}
			}
		}
		return ret;
	}
	/**
	 * Select created assets that match given criteria
	 */
	public List<AssetId> selectCreatedAsset(Date from, Date end,
			String author, String siteName, boolean contentAssetOnly) {
		assert (null != author);
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append(_ASSETTYPE_).append(",").append(_ASSETID_)
				.append(" FROM ").append(storageTable).append(" WHERE ");
		return _toAssetIds(query(from, end, Arrays
				.asList(AssetStatisticsAction.CREATE), _EDITOR_, author,
				siteName, sql.toString(), "", contentAssetOnly));
	}

	/**
	 * Select count of created assets
	 * @param from
	 * @param end
	 * @param author
	 * @param siteName
	 * @param contentAssetOnly
	 * @return number of matching create records
	 */
	public int selectCountCreatedAsset(Date from, Date end,
			String author, String siteName, boolean contentAssetOnly) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("COUNT(id) as topcount").append(" FROM ").append(storageTable).append(" WHERE ");
		IList list = query(from, end, Arrays
				.asList(AssetStatisticsAction.CREATE), _EDITOR_, author, siteName,
				sql.toString(), "", contentAssetOnly);
		int count = 0;
		
		if(null!=list && list.hasData()){
			try{
				list.moveTo(1);
				count = Integer.parseInt(list.getValue("topcount"));
			}catch(Exception e){
				assetLogger.error(e);
			}
		}
		return count;
	}
	
	/**
	 * Select top editors from asset statistics table, sorted by edit count
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> selectTopEdits(Date from, Date end,
			String siteName, boolean contentAssetOnly) {

		// LinkedHashMap keeps the descending order of the SQL result. For example, editor a with 5
		// edits and b with 3 gives {a=5, b=3}, with a first.
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ").append(_EDITOR_).append(", count(").append(_EDITOR_).append(") as ").append("usercount").append(" FROM ").append(storageTable).append(" WHERE ");
		// The tail follows all the WHERE conditions, so GROUP BY and ORDER BY apply to the
		// filtered rows.
		String sqlEnd=" GROUP BY "+_EDITOR_+" ORDER BY "+"usercount"+" DESC";
		IList list =query(from,end, Arrays.asList(AssetStatisticsAction.EDIT),_EDITOR_,  null,siteName, stringBuilder.toString(), sqlEnd, contentAssetOnly);
		
		if(null!=list && list.hasData()){
			// The loop counts from 0 and moves to i+1 because IList rows start at 1.
			for(int i=0;i<list.numRows();i++){
				list.moveTo(i+1);
				try{
					ret.put(list.getValue(_EDITOR_),Integer.parseInt(list.getValue("usercount")));
				}catch(Exception e){
					assetLogger.error(e);
				}
			}				
		}

		return ret;
	}

	/**
	 * Select top create from asset statistics table, sorted by create count
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> selectTopCreates(Date from, Date end,
			String siteName, boolean contentAssetOnly) {

		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ").append(_EDITOR_).append(", count(").append(_EDITOR_).append(") as ").append("topcount").append(" FROM ").append(storageTable).append(" WHERE ");
		String sqlEnd=" GROUP BY "+_EDITOR_+" ORDER BY "+"topcount"+" DESC";
		IList list =query(from,end, Arrays.asList(AssetStatisticsAction.CREATE),_EDITOR_,  null,siteName, stringBuilder.toString(), sqlEnd, contentAssetOnly);
		
		if(null!=list && list.hasData()){
			for(int i=0;i<list.numRows();i++){
				list.moveTo(i+1);
				try{
					ret.put(list.getValue(_EDITOR_),Integer.parseInt(list.getValue("topcount")));
				}catch(Exception e){
					assetLogger.error(e);
				}
			}				
		}


		return ret;
	}
	/**
	 * save asset statics to asset statistics table, if asset statistics table is not exist, it'll create the table first.
	 */
	public void save(List<AssetStatisticsItem> statics) {

		try {
			// install takes and releases its own write lock, so the table is created before the
			// lock below is taken, and the two locks are not nested.
			if(!this.isTableExist()){
				this.install();
			}
			this.enterWriteLock();
			try {
				// saves them to db
				for (AssetStatisticsItem s : statics) {
					// Each item becomes one addrow command. A failing command throws out of the
					// loop: the remaining items are skipped and the lock is released, while rows
					// already added stay in the table.
					FTValList lst = new FTValList();
					lst.setValString("ftcmd", "addrow");
					lst.setValString("tablename", storageTable);
					// id is auto generated
					lst.setValString(_ASSETTYPE_, s.getAsset().getType());
					lst.setValString(_ASSETID_, Long
							.toString(s.getAsset().getId()));
					lst.setValString(_ACTION_, s.getAction().toString());
					lst.setValString(_EDITOR_, s.getEditor());
					// A null assignee or comment is left out of the row instead of being written.
					if(null!=s.getAssignee()){
						lst.setValString(_ASSIGNEE_, s.getAssignee());
					}
					if(null!=s.getComments()){
						lst.setValString(_COMMENTS_, s.getComments());
					}
					// The date is stored as a JDBC date string, which _toAssetStaticsItems reads
					// back with Util.parseJdbcDate.
					lst.setValString(_UPDATEDDATE_, Util.formatJdbcDate(s.getEditedDate()));
					lst.setValString(_SITE_, s.getSite());
					lst.setValString(_PROPERTIES_FLD, StringParserUtil.stringMapToString(s.getProperties()));
					assetLogger.debug("Saving asset statistics -- " + s);
					this.callCatalogManager(lst);
				}
			} finally {
				this.leaveWriteLock();
			}
		} catch (Exception e) {
			assetLogger.error(e);
		}

	}

	/**
	 * get list of asset statistics item by given parameters
	 * @param from start date
	 * @param end end date
	 * @param actions action list
	 * @param userField column name the given user name is matched against
	 * @param username value to match in userField
	 * @param siteName site name to filter
	 * @param what sql fragment for desired content
	 * @param sqlEnd sql fragment for the end part of sql
	 * @param contentAssetOnly restrict to content asset types
	 * @return query result, or null if the query failed
	 */
	public IList query(Date from, Date end, List<AssetStatisticsAction> actions,String userField, String username, String siteName, 
			String what, String sqlEnd, boolean contentAssetOnly) {

		// Returns null if locking or the SQL call throws; callers treat null the same as an empty
		// result.
		IList ret = null;
		StringBuilder sql = new StringBuilder();
		sql.append(what);

		boolean needAnd = false;
		assetLogger
				.debug("Querying asset statistics with date " + from + " to "
						+ end + ", for actions " + actions + ", user "
						+ username + " and site " + siteName);
		// Marks which of four placeholders were appended, always in the fixed order username,
		// site, from, end. Both binding loops below number their parameters by this same order.
		Boolean hasField[] = new Boolean[] { false, false, false, false };
		if (null != actions && actions.size() > 0) {

			// Parentheses are added only for two or more actions, so the OR group stays intact
			// when AND conditions follow. For EDIT and CREATE the text reads " (action='A' OR
			// action='B') ", where A and B are the actions' toString values.
			if (actions.size() > 1)
				sql.append(" (");
			boolean needOr = false;

			for (AssetStatisticsAction action : actions) {
				if (!needOr) {
					needOr = true;
				} else {
					sql.append(" OR ");
				}

				sql.append(_ACTION_).append("='").append(action.toString())
						.append("'");
			}
			if (actions.size() > 1)
				sql.append(") ");
			needAnd = true;
		}

		if (null != username) {
			if (needAnd)
				sql.append(" AND ");

			// userField is inserted as a column name; only the value is bound as a parameter.
			sql.append(userField).append("=?");
			needAnd = true;
			hasField[0] = true;
		}
		if (null != siteName) {
			if (needAnd)
				sql.append(" AND ");

			sql.append(_SITE_).append("=?");
			needAnd = true;
			hasField[1] = true;
		}

		if (null != from) {
			if (needAnd)
				sql.append(" AND ");
			sql.append(_UPDATEDDATE_).append(">=?");
			needAnd = true;
			hasField[2] = true;
		}

		// needAnd is not set here because every clause after this one starts with its own " AND ".
		if (null != end) {
			if (needAnd)
				sql.append(" AND ");
			sql.append(_UPDATEDDATE_).append("<=?");
			hasField[3] = true;
		}

		// The content asset types are written into the text as quoted literals, not bound. A null
		// or empty type list adds no filter.
		if (contentAssetOnly) {
			List<String> assetTypes = AssetUtil.listContentAssetTypes(ics);
			if (null != assetTypes && assetTypes.size() > 0) {
				sql.append(" AND ").append(_ASSETTYPE_).append(" in (");
				boolean needComma=false;
				for (String assettype : assetTypes) {
					if(needComma ){
						sql.append(",");
					}else{
						needComma = true;
					}
					sql.append("'").append(assettype).append("'");
				}
				sql.append(")");
			}
		}

		if (null != sqlEnd) {
			sql.append(sqlEnd);
		}
		assetLogger
				.debug("AssetStatisticsStorage query sql: " + sql.toString());

		// The statement is prepared together with the table it reads.
		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections
				.singletonList(storageTable));
		int i = 0;
		// The parameter index i counts only the fields that are present. For example, with no
		// username but with site and from set, site is index 0 as VARCHAR and from is index 1 as
		// TIMESTAMP.
		for (int j = 0; j < 4; j++) {
			if (hasField[j]) {
				if(j<2)
					stmt.setElement(i, Types.VARCHAR);
				else
					stmt.setElement(i, Types.TIMESTAMP);
				i+=1;
			}
		}

		// The values are bound in the same order and with the same indexes as the types declared
		// above.
		StatementParam param = stmt.newParam();
		i = 0;
		for(int j=0; j<4;j++){
			if(hasField[j]){

				if(j==0)
					param.setString(i, username);//username
				else if (j==1)
					param.setString(i, siteName);//site name
				else if(j==2)
					param.setTimeStamp(i, new Timestamp(from.getTime()));//start date
				else if(j==3)
					param.setTimeStamp(i, new Timestamp(end.getTime()));//end date

				i+=1;
			}
		}

		// Errors from locking or SQL are logged and leave ret null. leaveReadLock runs in finally
		// even if entering the lock failed, and its own errors are only logged.
		try{
			enterReadLock();
			ret = ics.SQL(stmt, param, true);
		}catch(Exception e){
			assetLogger.error(e);
		}finally{
			try{
				leaveReadLock();
			}catch(Exception e){
				assetLogger.error(e);
			}
		}
		assetLogger.debug("Query returned " + ret);
		return ret;

	}

	/**
	 * The error number is cleared first so that a stale value from an earlier call is not read
	 * below.
	 */
	protected void callCatalogManager(FTValList lst) throws Exception {
		this.ics.ClearErrno();
		final boolean ret = this.ics.CatalogManager(lst);
		if (!ret) {
			final int result = this.ics.GetErrno();
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");
		}
		// A true return can still carry an error number; only 0 and -101 are accepted here, and
		// any other value throws.
		final int result = this.ics.GetErrno();
		if (!((result == 0) || (result == -101))) {
			/* Error! */
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");

		}
	}

	/**
	 * Any SystemInfo row for the table name counts as existing; a null result counts as missing.
	 */
	protected boolean isTableExist() {
		boolean ret = false;
		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections
				.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);
		if (null != result && result.hasData())
			ret = true;
		return ret;
	}

	/**
	 * Each lock call gets a lock manager from the factory and wraps AssetException in a plain
	 * Exception.
	 */
	protected void enterWriteLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected void leaveWriteLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected void enterReadLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected void leaveReadLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}
	
	/**
	 * Select top contributions from asset statistics table, sorted by contribution count
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> selectTopContributions(Date from, Date end,
			String siteName, boolean contentAssetOnly) {

		// EDIT and CREATE are combined, so each editor's count is the sum of both kinds of rows.
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ").append(_EDITOR_).append(", count(").append(_EDITOR_).append(") as ").append("usercount").append(" FROM ").append(storageTable).append(" WHERE ");
		String sqlEnd=" GROUP BY "+_EDITOR_+" ORDER BY "+"usercount"+" DESC";
		IList list =query(from,end, Arrays.asList(AssetStatisticsAction.EDIT, AssetStatisticsAction.CREATE),_EDITOR_,  null,siteName, stringBuilder.toString(), sqlEnd, contentAssetOnly);
		
		if(null!=list && list.hasData()){
			for(int i=0;i<list.numRows();i++){
				list.moveTo(i+1);
				try{
					ret.put(list.getValue(_EDITOR_),Integer.parseInt(list.getValue("usercount")));
				}catch(Exception e){
					assetLogger.error(e);
				}
			}				
		}


		return ret;
	}

	/**
	 * Select count of contributed asset
	 * @param from
	 * @param end
	 * @param username
	 * @param site
	 * @param contentAssetOnly
	 * @return number of matching create and edit records
	 */
	public int selectCountContributedAsset(Date from, Date end,
			String username, String site, boolean contentAssetOnly) {
		
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("COUNT(id) as topcount").append(" FROM ").append(storageTable).append(" WHERE ");
		// The same count as selectCountEditedAsset, but over both EDIT and CREATE rows.
		IList list = query(from, end, Arrays
				.asList(AssetStatisticsAction.EDIT, AssetStatisticsAction.CREATE), _EDITOR_, username, site,
				sql.toString(), "", contentAssetOnly);
		int count = 0;
		if(null!=list && list.hasData()){
			try{
				list.moveTo(1);
				count = Integer.parseInt(list.getValue("topcount"));
			}catch(NoSuchFieldException e){
				assetLogger.error(e);
			}
		}
		return count;
	}

	/**
	 * clear all data from asset statistics table
	 * @throws Exception
	 */
	public void clear() throws Exception {

		// Because enterWriteLock is inside the try, leaveWriteLock runs even if entering the lock
		// failed. The rows are removed with plain SQL, and then the table's catalog cache is
		// flushed.
		try{
			this.enterWriteLock();
			this.ics.SQL(storageTable, "DELETE FROM " + storageTable, "temp", -1, false, true, new StringBuffer());
			this.ics.RegisterList("temp", null);
			this.ics.FlushCatalog(storageTable);
		}finally{
			this.leaveWriteLock();
		}
	}
	
	/**
	 * This static base query is extended on each call with an optional site filter and ORDER BY.
	 */
	private static String SELECTASSETSTATISTICSSQL = "SELECT * FROM "+storageTable+" WHERE "+_ASSETID_+"=?";
	/**
	 * select all asset statistics for specified asset in given site
	 */
	public List<AssetStatistics> getAssetStatistics(AssetId assetId, String siteName) {
		IList ret = null;
		String sql = SELECTASSETSTATISTICSSQL;
		// With a site given, rows for that site and rows with no site both match.
		if(Utilities.goodString(siteName)){
			sql+= " AND (" + _SITE_ + "=? OR " + _SITE_ + " IS NULL)"; 
		}
		sql += " ORDER BY " + _UPDATEDDATE_;
		PreparedStmt preparedStmt = new PreparedStmt(sql, Arrays.asList(new String[] {storageTable}));
		// The parameter types are taken from the table's column definitions; the site parameter is
		// declared only when the site clause was added.
		preparedStmt.setElement(0, storageTable, _ASSETID_);
		if(Utilities.goodString(siteName)){
			preparedStmt.setElement(1, storageTable, _SITE_);
		}
		StatementParam param = preparedStmt.newParam();
		// A null assetId skips the query, so ret stays null and the result is an empty list.
		if(null!=assetId){
			param.setLong(0, assetId.getId());
			if(Utilities.goodString(siteName)){
				param.setString(1, siteName);
			}
			ret = ics.SQL(preparedStmt, param, true);
		}
		assetLogger.debug("querying asset statistics for asset  " + assetId + " in Site " + siteName);
		return _toAssetStaticsItems(ret);
	}

	/**
	 * get contribute counts of the assetType asset
	 */
	public int getContributionCounts(Date from, Date end, String assettype,
			String siteName) {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ").append("COUNT(id) as topcount").append(" FROM ").append(storageTable).append(" WHERE ");
		// The asset type is passed as the user value with assettype as the column, so the filter
		// becomes assettype=? and is bound at index 0 as VARCHAR. The content-type filter is
		// always off here.
		IList list = query(from, end, Arrays
				.asList(AssetStatisticsAction.EDIT, AssetStatisticsAction.CREATE), _ASSETTYPE_, assettype, siteName,
				sql.toString(), "", false);
		int count = 0;
		if(null!=list && list.hasData()){
			try{
				list.moveTo(1);
				count = Integer.parseInt(list.getValue("topcount"));
			}catch(NoSuchFieldException e){
				assetLogger.error(e);
			}
		}
		return count;
	}

	/**
	 * Get top search from asset statistics table for day range from given start date to given end date
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> getTopSearches(Date from, Date end,
			String siteName, boolean contentAssetOnly) {

		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ").append(_COMMENTS_).append(", count(").append(_COMMENTS_).append(") as ").append("searchcount").append(" FROM ").append(storageTable).append(" WHERE ");
		String sqlEnd=" GROUP BY "+_COMMENTS_+" ORDER BY "+"searchcount"+" DESC";
		// Rows are grouped by the comments column, which holds search query strings; with a null
		// user, userField is never used.
		IList list = query(from,end, Arrays.asList(AssetStatisticsAction.SEARCH),_COMMENTS_,  null,siteName, stringBuilder.toString(), sqlEnd, contentAssetOnly);
		
		if(null!=list && list.hasData()){
			for(int i=0;i<list.numRows();i++){
				list.moveTo(i+1);
				try{
					ret.put(list.getValue(_COMMENTS_),Integer.parseInt(list.getValue("searchcount")));
				}catch(Exception e){
					assetLogger.error(e);
				}
			}				
		}

		return ret;
	}
	
	/**
	 * Get top assets count
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Integer> getTopAssetsCount(Date from, Date end,
			String siteName, boolean contentAssetOnly) {

		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();

		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ").append(_ASSETTYPE_).append(", count(").append(_ASSETTYPE_).append(") as ").append("assetcount").append(" FROM ").append(storageTable).append(" WHERE ");
		String sqlEnd=" GROUP BY "+_ASSETTYPE_+" ORDER BY "+"assetcount"+" DESC";
		// Counts CREATE and EDIT rows per asset type, ordered from most to fewest.
		IList list = query(from,end, Arrays.asList(AssetStatisticsAction.CREATE, AssetStatisticsAction.EDIT),_ASSETTYPE_,  null,siteName, stringBuilder.toString(), sqlEnd, contentAssetOnly);
		
		if(null!=list && list.hasData()){
			for(int i=0;i<list.numRows();i++){
				list.moveTo(i+1);
				try{
					ret.put(list.getValue(_ASSETTYPE_),	Integer.parseInt(list.getValue("assetcount")));
				}catch(Exception e){
					assetLogger.error(e);
				}
			}				
		}

		return ret;
	}



}
