/*
 * The RTInfo catalog: a row a tracked table, with how many revisions a row keeps (0 keeps all)
 * and the storage folder of its revisions. A table without a row is not tracked.
 */
package COM.AldeNo.RevisionTracking;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;

import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class RevisionTrackingInfo extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	static public final String tblname() { return ftMessage.tblname; }
	static public final String versions() { return "versions"; }
	static public final String storage() { return "storage"; }

	public RevisionTrackingInfo(ftAppLogic app)
	{
		super(app, ftMessage.revTrackInfo);
		addColName(tblname(), -1);	/* key */
		addColName(versions(), -1);
		addColName(storage(), -1);
	}

	public boolean systemt()
	{
		return true;
	}

	public String getKey()
	{
		return tblname();
	}

	public boolean createTable(List oList)
	{
		oList.add(new ColumnDefinition(app, tblname(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, 4)));
		oList.add(new ColumnDefinition(app, versions(), Types.INTEGER, null, null, new ColumnConstraint(app, 2)));
		oList.add(new ColumnDefinition(app, storage(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, 1)));
		return super.createTable(oList);
	}

	/** @return the column of the table's row, null when the table is not tracked */
	private String lookup(String sTable, String sColumn)
	{
		String result = null;
		IDBResult rs = null;
		try {
			if ((rs = selectTo(condition(tblname(), sTable, false), null, false, null, null, 1, null)) != null
					&& rs.HasData())
				result = rs.GetColumnValueString(sColumn);
		} catch (Exception exception) {
			log.error("Exception reading " + ftMessage.revTrackInfo + " for " + sTable, exception);
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	public boolean isTracked(String sTable)
	{
		return lookup(sTable, tblname()) != null;
	}

	/** @return the revisions a row of the table keeps; 0 for all or for an untracked table */
	public int getTableVersions(String sTable)
	{
		String s = lookup(sTable, versions());
		try {
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getStorage(String sTable)
	{
		return lookup(sTable, storage());
	}

	/** Adds or changes the table's row. */
	public boolean track(String sTable, int nVersions, String sStorage)
	{
		FTValList row = new FTValList();
		row.setValString(versions(), Integer.toString(nVersions));
		if (sStorage != null)
			row.setValString(storage(), sStorage);
		if (isTracked(sTable))
			return updateRow(condition(tblname(), sTable, false), row, "updaterow");
		row.setValString(tblname(), sTable);
		return insertRow(row);
	}

	public boolean untrack(String sTable)
	{
		return deleteRow(condition(tblname(), sTable, false), false);
	}
}
