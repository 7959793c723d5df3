/*
 * The SystemInfo table: one row a catalog, giving its name (tblname), its kind (systable: yes, no,
 * fgn, tree, obj, node, tmp or tmpt), its document base (defdir) and its acl. The kinds map to the
 * states 1 to 8 below; 0 means the catalog is not listed. Every lookup reads the table, so rows
 * that other requests add are seen at once.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ColumnConstraint;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Util.ftMessage;

import java.sql.Types;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Reads the SystemInfo table, which lists every catalog with its kind and document base.
  */
@SuppressWarnings("serial")
public class ftSysInfo extends ftDBTable
{
	private static final Log log = LogFactory.getLog("oracle.wcsites.db");

	/** Table states; NOTFOUND is a catalog SystemInfo does not list. */
	public final static int NOTFOUND = 0;
	public final static int SYSTEM = 1;
	public final static int CONTENT = 2;
	public final static int TREE = 3;
	public final static int OBJECT = 4;
	public final static int FOREIGN = 5;
	public final static int NODE = 6;
	public final static int TEMP = 7;
	public final static int TEMPTREE = 8;

	/** The systable value of each state, indexed by state. */
	private final static String[] states = { null, ftMessage.yes, ftMessage.no, ftMessage.treeCatalog,
		ftMessage.objecttbl, ftMessage.foreign, ftMessage.nodeCatalog, ftMessage.tempCatalog, ftMessage.tempTree };

	static public final String tblname() { return ftMessage.tblname; }
	static public final String defdir() { return "defdir"; }
	static public final String acl() { return "acl"; }

	/** @return the name of the column (and request variable) holding a catalog's kind */
	public static String systemTable()
	{
		return ftMessage.systable;
	}

	/** @return the state of a systable value, -1 when the value names no kind */
	public static int typeFromString(String sType)
	{
		for (int i = 1; i < states.length; i++)
			if (states[i].equals(sType))
				return i;
		return -1;
	}

	/** @return the systable value of a state, null for NOTFOUND or an unknown state */
	public static String stringFromState(int nState)
	{
		return nState > 0 && nState < states.length ? states[nState] : null;
	}

	/** @return the state SystemInfo records for the table, -1 when it lists no such table */
	public static int typeFromTable(ftDBTable dbt)
	{
		if (dbt == null || dbt.app == null || dbt.app.getSysInfo() == null)
			return -1;
		int nState = dbt.app.getSysInfo().getTableState(dbt.getName());
		return nState == NOTFOUND ? -1 : nState;
	}

	public ftSysInfo(ftAppLogic app)
	{
		super(app, "SystemInfo");
		addColName(tblname(), -1);	/* key */
		addColName(systemTable(), -1);
		addColName(defdir(), -1);
		addColName(acl(), -1);
	}

	/** SystemInfo is a system table. */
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
		oList.add(new ColumnDefinition(app, tblname(), Types.VARCHAR, new Integer(64), null, new ColumnConstraint(app, ColumnConstraint.PRIMARY_KEY)));
		oList.add(new ColumnDefinition(app, systemTable(), Types.VARCHAR, new Integer(8), null, new ColumnConstraint(app, ColumnConstraint.NOT_NULL)));
		oList.add(new ColumnDefinition(app, defdir(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		oList.add(new ColumnDefinition(app, acl(), Types.VARCHAR, new Integer(255), null, new ColumnConstraint(app, ColumnConstraint.NULL)));
		return super.createTable(oList);
	}

	/** @return the value of a column in the table's SystemInfo row, null when there is no row */
	private String lookup(String sTable, String sColumn)
	{
		String result = null;
		IDBResult oIDBResult = null;
		try {
			if ((oIDBResult = selectTo(condition(tblname(), sTable, false), null, false, null, null, 1, null)) != null
					&& oIDBResult.HasData())
				result = oIDBResult.GetColumnValueString(sColumn);
		} catch (Exception exception) {
			log.error("Exception reading SystemInfo for " + sTable, exception);
		} finally {
			if (oIDBResult != null)
				oIDBResult.Release();
		}
		return result;
	}

	/** @return the document base (defdir) of a catalog, null when SystemInfo does not list it */
	public String getDocBase(String sTable)
	{
		return lookup(sTable, defdir());
	}

	/** @return the catalog's state; NOTFOUND when not listed, CONTENT for an unknown kind */
	public int getTableState(String sTable)
	{
		if (sTable == null)
			return NOTFOUND;
		String sType = lookup(sTable, systemTable());
		if (sType == null)
			return NOTFOUND;
		int nState = typeFromString(sType.trim());
		return nState == -1 ? CONTENT : nState;
	}

	/** @return true when SystemInfo lists the catalog */
	public boolean IsCatalog(String sTable)
	{
		return getTableState(sTable) != NOTFOUND;
	}
}
