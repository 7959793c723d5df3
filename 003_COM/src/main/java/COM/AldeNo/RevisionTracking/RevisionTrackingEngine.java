/*
 * Revision tracking of the rows of a table, for one user. A tracked table T is listed in RTInfo
 * and has a control table T_t holding, a row of T, who locks it (locker, empty when free) and its
 * last committed revision. Commit stores the row of T, its columns encoded as a query string, as
 * the next revision in the Revisions catalog, with the creator, annotation and date; revisions
 * beyond the number RTInfo keeps for T are deleted. Rollback writes a stored revision back into T.
 * Trackers need write access to T, administrators the rtadmin privilege and queries the retrieve
 * privilege; the GetXxx factories return null when the table does not exist.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Access.ftACL;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.Util;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One engine serves all three interfaces for one table and one user; the factories below return
 * the same kind of object typed as the interface the caller needs.
 */
public class RevisionTrackingEngine implements IRevisionTracker, IRevisionAdministrator, IRevisionQuery
{
	/* result codes of the errors */
	private static final int NOACCESS = -1;
	private static final int NOTTRACKED = -2;
	private static final int LOCKEDBYOTHER = -3;
	private static final int NOTLOCKED = -4;
	private static final int NOREVISION = -5;
	private static final int NOROW = -6;
	/**
	 * Raised by checkDB whenever a catalog or table write reports false.
	 */
	private static final int DBFAILURE = -7;

	/**
	 * The result columns of Query, in this order. The Revisions catalog has no locker column;
	 * Query fills it from the control table for each row.
	 */
	private static final String[] revisionColumns = { "asset", "version", "creator", "annotation", "rtdate", "locker" };

	/** A catalog of revision tracking, with the columns given at creation. */
	@SuppressWarnings("serial")
	private static final class Catalog extends ftDBTable
	{
		/**
		 * The key column that getKey answers: "id" for the control table, "asset" for the
		 * Revisions catalog.
		 */
		private final String key;
		private final List columns;

		Catalog(ftAppLogic app, String sName, String sKey, List columns)
		{
			super(app, sName);
			key = sKey;
			this.columns = columns;
		}

		public boolean systemt()
		{
			return true;
		}

		public String getKey()
		{
			return key;
		}

		/** Creates the catalog unless it exists. */
		boolean ensure()
		{
			// Returns true when the table already exists, or else when it is created from a fresh
			// ArrayList copy of the column definitions.
			return grab() || createTable(new ArrayList(columns));
		}
	}

	private final String table;
	private final ftAppLogic app;
	private final AccessEngine access;
	private final String user;
	private final ftDBTable data;
	private final RevisionTrackingInfo info;
	private final Catalog control;
	private final Catalog revisions;

	private RevisionTrackingEngine(String sTable, ftAppLogic app, AccessEngine access, String sUser, ftDBTable data)
	{
		table = sTable;
		this.app = app;
		this.access = access;
		// A null user becomes "", so the equals checks against the locker never meet null.
		user = sUser == null ? "" : sUser;
		this.data = data;
		info = new RevisionTrackingInfo(app);
		// One control row per asset, keyed by id, holding its locker and last committed version.
		control = new Catalog(app, sTable + ftMessage.RTTableSuffix, "id", Arrays.asList(
				new ColumnDefinition(app, "id", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, 4)),
				new ColumnDefinition(app, "locker", Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 1)),
				new ColumnDefinition(app, "version", Types.INTEGER, null, null, new ColumnConstraint(app, 2))));
		// All tracked tables share this one catalog; the tblname column tells their revisions
		// apart.
		revisions = revisions(app);
	}

	private static Catalog revisions(ftAppLogic app)
	{
		return new Catalog(app, ftMessage.revisions, "asset", Arrays.asList(
				new ColumnDefinition(app, ftMessage.tblname, Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 2)),
				new ColumnDefinition(app, "asset", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, 2)),
				new ColumnDefinition(app, "version", Types.INTEGER, null, null, new ColumnConstraint(app, 2)),
				new ColumnDefinition(app, "creator", Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 1)),
				new ColumnDefinition(app, "annotation", Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, 1)),
				new ColumnDefinition(app, "rtdate", Types.VARCHAR, new Integer(32), null, new ColumnConstraint(app, 2)),
				new ColumnDefinition(app, "rowdata", Types.CLOB, null, null, new ColumnConstraint(app, 1))));
	}

	private static RevisionTrackingEngine engine(String sTable, ftAppLogic app, AccessEngine access, String sUser)
	{
		if (!ftUtil.goodString(sTable))
			return null;
		ftDBTable data = app.getSysTable(sTable);
		// Null for a blank name, an unknown table, or one that grab fails on, so every factory
		// result must be null-checked.
		return data == null || !data.grab() ? null : new RevisionTrackingEngine(sTable, app, access, sUser, data);
	}

	public static IRevisionTracker GetTracker(String sTable, ftAppLogic app, AccessEngine access, String sUser)
	{
		return engine(sTable, app, access, sUser);
	}

	public static IRevisionAdministrator GetAdministrator(String sTable, ftAppLogic app, AccessEngine access, String sUser)
	{
		return engine(sTable, app, access, sUser);
	}

	public static IRevisionQuery GetQuery(String sTable, ftAppLogic app, AccessEngine access, String sUser)
	{
		return engine(sTable, app, access, sUser);
	}

	/**
	 * @return the tracking settings, null when revision tracking is not installed (no RTInfo)
	 */
	public static RevisionTrackingInfo GetRevisionTrackingInfo(ftAppLogic app)
	{
		RevisionTrackingInfo info = new RevisionTrackingInfo(app);
		return info.grab() ? info : null;
	}

	/*
	 * checks
	 */

	private void check(int priv) throws RevisionTrackingError
	{
		// With a null access engine, no privilege is checked at all.
		if (access != null && !access.hasprivs(priv, data))
			throw new RevisionTrackingError(NOACCESS, ftMessage.badRTPrivType);
	}

	private void checkTracked() throws RevisionTrackingError
	{
		// Needs all three: RTInfo present, the table listed in it, and its control table present;
		// otherwise NOTTRACKED with the table name.
		if (!info.grab() || !info.isTracked(table) || !control.grab())
			throw new RevisionTrackingError(NOTTRACKED, table);
	}

	private static void checkDB(boolean b, String sWhat) throws RevisionTrackingError
	{
		if (!b)
			throw new RevisionTrackingError(DBFAILURE, sWhat);
	}

	/*
	 * rows
	 */

	/** @return the rows matching the condition, each a map of column to value */
	private static List<Map<String, String>> rows(ftDBTable t, ConditionalExpression where, String sOrderBy)
	{
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		IDBResult rs = t.selectTo(where, null, false, null, sOrderBy, -1, null);
		try {
			// Result rows are 1-based; reading stops at a null result, no data, the row count, or
			// the first MoveTo that fails.
			for (int r = 1; rs != null && rs.HasData() && r <= rs.GetRowCount(); r++) {
				if (!rs.MoveTo(r))
					break;
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 1; c <= rs.GetNumCols(); c++)
					row.put(rs.GetColName(c).toLowerCase(), rs.GetColumnValueString(rs.GetColName(c)));
				result.add(row);
			}
		} finally {
			// Releases the result even when reading a row throws.
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	private ConditionalExpression revision(String sAsset, String sVersion)
	{
		ConditionalExpression where = new ConditionalExpression();
		where.add(new ComparisonCondition(ftMessage.tblname, Operator.EQUAL, table));
		where.add(new ComparisonCondition("asset", Operator.EQUAL, sAsset));
		// A null version selects every revision of the asset. A non-numeric version throws
		// NumberFormatException, which storedRow turns into NOREVISION.
		if (sVersion != null)
			where.add(new ComparisonCondition("version", Operator.EQUAL, Integer.valueOf(version(sVersion))));
		return where;
	}

	private static int version(String sVersion) throws NumberFormatException
	{
		// Trims first, so " 3" parses as 3.
		return Integer.parseInt(sVersion.trim());
	}

	/** @return the control row of the asset, null when it has none */
	private Map<String, String> controlRow(String sAsset)
	{
		// If several control rows match, only the first is used.
		List<Map<String, String>> found = rows(control, control.condition("id", sAsset, false), null);
		return found.isEmpty() ? null : found.get(0);
	}

	private static String locker(Map<String, String> row)
	{
		// No control row or a null locker gives "", which every caller reads as free.
		return row == null ? "" : ftUtil.safeString(row.get("locker")).trim();
	}

	private boolean setLocker(String sAsset, Map<String, String> row, String sLocker, int nVersion)
	{
		FTValList values = new FTValList();
		values.setValString("locker", sLocker);
		values.setValString("version", Integer.toString(nVersion));
		if (row != null)
			return control.updateRow(control.condition("id", sAsset, false), values, "updaterow");
		values.setValString("id", sAsset);
		return control.insertRow(values);
	}

	private static int lastVersion(Map<String, String> row)
	{
		// No row, a null version or a non-numeric version counts as 0, so the first commit is
		// version 1; a stored "3" makes the next commit 4.
		try {
			return row == null ? 0 : version(row.get("version"));
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/*
	 * IRevisionTracker
	 */

	public void Lock(String sAsset) throws RevisionTrackingError
	{
		check(ftACL.write);
		checkTracked();
		Map<String, String> row = controlRow(sAsset);
		String sLocker = locker(row);
		// Lock succeeds when the row is free or already held by this user; re-locking rewrites the
		// same locker and version.
		if (sLocker.length() > 0 && !sLocker.equals(user))
			throw new RevisionTrackingError(LOCKEDBYOTHER, sLocker);
		checkDB(setLocker(sAsset, row, user, lastVersion(row)), "lock " + sAsset);
	}

	public void Commit(String sAsset, String sAnnotation, boolean bCheckout) throws RevisionTrackingError
	{
		check(ftACL.write);
		checkTracked();
		Map<String, String> row = controlRow(sAsset);
		String sLocker = locker(row);
		if (sLocker.length() > 0 && !sLocker.equals(user))
			throw new RevisionTrackingError(LOCKEDBYOTHER, sLocker);
		// The current row is read by the data table's own key column; NOROW if it is missing.
		List<Map<String, String>> current = rows(data, data.condition(data.getKey(), sAsset, false), null);
		if (current.isEmpty())
			throw new RevisionTrackingError(NOROW, sAsset);
		// The Revisions catalog is created on the first commit if it does not exist yet.
		checkDB(revisions.ensure(), ftMessage.revisions);
		int nVersion = lastVersion(row) + 1;
		FTValList values = new FTValList();
		values.setValString(ftMessage.tblname, table);
		values.setValString("asset", sAsset);
		values.setValString("version", Integer.toString(nVersion));
		values.setValString("creator", user);
		if (ftUtil.goodString(sAnnotation))
			values.setValString("annotation", sAnnotation);
		values.setValString("rtdate", Util.formatJdbcDate(new Date()));
		// The whole row is stored as one query-string encoded text, with the lowercased column
		// names from rows.
		values.setValString("rowdata", ftUtil.stringFromMap(current.get(0), true));
		checkDB(revisions.insertRow(values), "commit " + sAsset);
		// The revision is inserted before the control row is moved to the new version; bCheckout
		// keeps this user as locker, otherwise the lock is cleared.
		checkDB(setLocker(sAsset, row, bCheckout ? user : "", nVersion), "commit " + sAsset);
		int nKeep = info.getTableVersions(table);
		// Keeping 3, committing version 5 deletes versions up to 2 and leaves 3, 4 and 5; a keep
		// count of 0 or less keeps every revision.
		if (nKeep > 0 && nVersion > nKeep) {
			ConditionalExpression old = revision(sAsset, null);
			old.add(new ComparisonCondition("version", Operator.LESS_EQUAL, Integer.valueOf(nVersion - nKeep)));
			revisions.deleteRow(old, false);
		}
	}

	public void Release(String sAsset) throws RevisionTrackingError
	{
		check(ftACL.write);
		checkTracked();
		Map<String, String> row = controlRow(sAsset);
		String sLocker = locker(row);
		// Unlike Lock, a free row is an error here; the lock must exist and belong to this user.
		if (sLocker.length() == 0)
			throw new RevisionTrackingError(NOTLOCKED, sAsset);
		if (!sLocker.equals(user))
			throw new RevisionTrackingError(LOCKEDBYOTHER, sLocker);
		checkDB(setLocker(sAsset, row, "", lastVersion(row)), "release " + sAsset);
	}

	public void Rollback(String sAsset, String sVersion) throws RevisionTrackingError
	{
		check(ftACL.write);
		checkTracked();
		// Rollback needs no lock of its own, only that no other user holds one; it leaves the
		// control row and its version unchanged.
		String sLocker = locker(controlRow(sAsset));
		if (sLocker.length() > 0 && !sLocker.equals(user))
			throw new RevisionTrackingError(LOCKEDBYOTHER, sLocker);
		Map<String, String> stored = storedRow(sAsset, sVersion);
		FTValList values = new FTValList();
		for (Map.Entry<String, String> e : stored.entrySet())
			values.setValString(e.getKey(), e.getValue());
		String sKey = data.getKey();
		// An existing row is updated without its key column, which serves as the match condition;
		// a missing row is inserted whole, key included, which recreates it.
		boolean bExists = !rows(data, data.condition(sKey, sAsset, false), null).isEmpty();
		if (bExists) {
			values.remove(sKey);
			checkDB(data.updateRow(data.condition(sKey, sAsset, false), values, "updaterow"), "rollback " + sAsset);
		} else {
			checkDB(data.insertRow(values), "rollback " + sAsset);
		}
	}

	/** @return the row stored as the revision */
	private Map<String, String> storedRow(String sAsset, String sVersion) throws RevisionTrackingError
	{
		List<Map<String, String>> found;
		try {
			// A missing catalog gives an empty list and so NOREVISION. A version that does not
			// parse raises NOREVISION with the badrevision message instead.
			found = revisions.grab() ? rows(revisions, revision(sAsset, sVersion), null)
					: Collections.<Map<String, String>>emptyList();
		} catch (RuntimeException e) {
			throw new RevisionTrackingError(NOREVISION, ftMessage.badrevision);
		}
		if (found.isEmpty())
			throw new RevisionTrackingError(NOREVISION, sAsset + " " + sVersion);
		Map<String, String> row = new LinkedHashMap<String, String>();
		// Decodes the stored query-string text back into a map of column to value.
		ftUtil.seedTo(found.get(0).get("rowdata"), row, true);
		return row;
	}

	/*
	 * IRevisionAdministrator
	 */

	public void TrackTable(int nVersions, String sStorage) throws RevisionTrackingError
	{
		check(ftACL.rtadmin);
		// Creates RTInfo, the control table and the catalog first, and only then lists the table,
		// so the listing comes last.
		checkDB(info.grab() || info.createTable(new ArrayList()), ftMessage.revTrackInfo);
		checkDB(control.ensure(), control.getName());
		checkDB(revisions.ensure(), ftMessage.revisions);
		checkDB(info.track(table, nVersions, sStorage), "tracktable " + table);
	}

	public void UnTrackTable() throws RevisionTrackingError
	{
		check(ftACL.rtadmin);
		// The listing is removed first; then the table's revisions are deleted, only when it has
		// any, and finally the control table is dropped.
		checkTracked();
		checkDB(info.untrack(table), "untracktable " + table);
		if (revisions.grab()) {
			ConditionalExpression all = new ConditionalExpression();
			all.add(new ComparisonCondition(ftMessage.tblname, Operator.EQUAL, table));
			if (!rows(revisions, all, null).isEmpty())
				revisions.deleteRow(all, false);
		}
		control.deleteTable(false);
	}

	public void SetVersions(int nVersions) throws RevisionTrackingError
	{
		check(ftACL.rtadmin);
		checkTracked();
		// Goes through the same info.track as TrackTable, passing null as the storage.
		checkDB(info.track(table, nVersions, null), "setversions " + table);
	}

	public void UnlockRecord(String sAsset) throws RevisionTrackingError
	{
		check(ftACL.rtadmin);
		checkTracked();
		Map<String, String> row = controlRow(sAsset);
		// An administrator may clear anyone's lock; NOTLOCKED when the row is already free.
		if (locker(row).length() == 0)
			throw new RevisionTrackingError(NOTLOCKED, sAsset);
		checkDB(setLocker(sAsset, row, "", lastVersion(row)), "unlockrecord " + sAsset);
	}

	public void DeleteRevision(String sAsset, String sVersion) throws RevisionTrackingError
	{
		check(ftACL.rtadmin);
		checkTracked();
		// Called only for its checks: it raises NOREVISION when the revision is missing or the
		// version does not parse, so nothing is deleted.
		storedRow(sAsset, sVersion);
		checkDB(revisions.deleteRow(revision(sAsset, sVersion), false), "deleterevision " + sAsset);
	}

	/*
	 * IRevisionQuery
	 */

	public RTResultSet Query(FTValList params) throws RevisionTrackingError
	{
		check(ftACL.retrieve);
		checkTracked();
		ConditionalExpression where = new ConditionalExpression();
		where.add(new ComparisonCondition(ftMessage.tblname, Operator.EQUAL, table));
		String s;
		// asset and creator match exactly; annotation uses LIKE, so wildcards come from the
		// caller; the dates are compared with rtdate, which holds formatJdbcDate text.
		if (ftUtil.goodString(s = params.getValString("asset")))
			where.add(new ComparisonCondition("asset", Operator.EQUAL, s));
		if (ftUtil.goodString(s = params.getValString("creator")))
			where.add(new ComparisonCondition("creator", Operator.EQUAL, s));
		if (ftUtil.goodString(s = params.getValString("annotation")))
			where.add(new ComparisonCondition("annotation", Operator.LIKE, s));
		if (ftUtil.goodString(s = params.getValString("fromdate")))
			where.add(new ComparisonCondition("rtdate", Operator.GREATER_EQUAL, s));
		if (ftUtil.goodString(s = params.getValString("todate")))
			where.add(new ComparisonCondition("rtdate", Operator.LESS_EQUAL, s));
		// A comma-separated list such as "1,3" keeps versions 1 and 3. It is matched in memory
		// after the query, with each entry compared untrimmed.
		List<String> versions = ftUtil.goodString(s = params.getValString("version")) ? Arrays.asList(s.split(",")) : null;
		String sLocker = params.getValString("locker");
		// Assets are always ascending; descending reverses only the version order within an asset.
		String sOrder = "asset, version" + ("true".equals(params.getValString("descending")) ? " DESC" : "");
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : revisions.grab() ? rows(revisions, where, sOrder)
				: Collections.<Map<String, String>>emptyList()) {
			if (versions != null && !versions.contains(ftUtil.safeString(row.get("version")).trim()))
				continue;
			// Each result row costs one control-table lookup to find its current locker.
			String sRowLocker = locker(controlRow(row.get("asset")));
			// A blank locker filter is ignored, so rows cannot be selected for being free.
			if (ftUtil.goodString(sLocker) && !sLocker.equals(sRowLocker))
				continue;
			row.put("locker", sRowLocker);
			result.add(row);
		}
		// RTResultSet keeps only the listed columns, so tblname and rowdata are left out of the
		// result.
		return new RTResultSet(ftMessage.history, Arrays.asList(revisionColumns), result);
	}

	public RetrievedResultSet RetrieveRevision(String sAsset, String sVersion, String sListName) throws RevisionTrackingError
	{
		check(ftACL.retrieve);
		checkTracked();
		Map<String, String> row;
		try {
			// A missing or unparsable revision gives null here, while privilege and tracking
			// errors are still thrown.
			row = storedRow(sAsset, sVersion);
		} catch (RevisionTrackingError e) {
			return null;
		}
		List<String> columns = new ArrayList<String>();
		for (int i = 0; i < data.getColumnCount(); i++)
			columns.add(data.getColName(i));
		String sName = ftUtil.goodString(sListName) ? sListName : table;
		RetrievedResultSet result = new RetrievedResultSet(sName, columns, row);
		// Registers the result with the application under the list name, which defaults to the
		// table name.
		app.addQuery(sName, result);
		return result;
	}

	public int GetStatus(String sAsset) throws RevisionTrackingError
	{
		check(ftACL.retrieve);
		// Unlike the other methods, GetStatus reports an untracked table as a status rather than
		// throwing, though the privilege is still checked first.
		if (!info.grab() || !info.isTracked(table) || !control.grab())
			return ICS.TRACKING_NOTTRACKED;
		String sLocker = locker(controlRow(sAsset));
		if (sLocker.length() == 0)
			return ICS.TRACKING_NOTLOCKED;
		return sLocker.equals(user) ? ICS.TRACKING_LOCKEDBYUSER : ICS.TRACKING_LOCKEDBYOTHER;
	}
}
