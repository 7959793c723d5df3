/*
 * The IDBResult of a JDBC select: the rows of the ResultSet (up to a maximum) are read at once, so
 * the statement and its connection can be given back right away; the cursor then moves over the
 * rows held here. Binary columns are kept as bytes, every other value as text; column types are
 * given as FTVAL type codes.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBResult;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBResult implements IDBResult
{
	/**
	 * Column type code of binary columns.
	 */
	public static final int BINARY = FTVAL.BLOB;

	private final String[] m_asNames;
	private final int[] m_aiTypes;
	private final boolean[] m_abNulls;
	private final Map m_hIndex = new HashMap();	// lower case name -> Integer index
	private List m_lRows = new ArrayList();
	private int m_iRow = 1;

	/**
	 * Reads the rows of rs, at most iMaxRows of them (all when 0 or less).
	 */
	public DBResult(ResultSet rs, int iMaxRows) throws SQLException
	{
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		m_asNames = new String[n];
		m_aiTypes = new int[n];
		m_abNulls = new boolean[n];
		for (int i = 0; i < n; i++) {
			m_asNames[i] = md.getColumnLabel(i + 1);
			m_aiTypes[i] = ftvalType(md.getColumnType(i + 1));
			m_abNulls[i] = md.isNullable(i + 1) != ResultSetMetaData.columnNoNulls;
			m_hIndex.put(m_asNames[i].toLowerCase(), Integer.valueOf(i));
		}
		while ((iMaxRows <= 0 || m_lRows.size() < iMaxRows) && rs.next()) {
			Object[] row = new Object[n];
			for (int i = 0; i < n; i++)
				row[i] = m_aiTypes[i] == BINARY ? (Object) rs.getBytes(i + 1) : rs.getString(i + 1);
			m_lRows.add(row);
		}
	}

	private static boolean isBinary(int type)
	{
		return type == Types.BLOB || type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY;
	}

	/**
	 * @return the FTVAL type code of a java.sql.Types code
	 */
	public static int ftvalType(int type)
	{
		switch (type) {
			case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
				return FTVAL.I4;
			case Types.BIGINT:
				return FTVAL.LONG;
			case Types.DOUBLE: case Types.FLOAT: case Types.REAL: case Types.NUMERIC: case Types.DECIMAL:
				return FTVAL.DOUBLE;
			case Types.DATE: case Types.TIME: case Types.TIMESTAMP:
				return FTVAL.DATE;
			default:
				return isBinary(type) ? FTVAL.BLOB : FTVAL.LPSTR;
		}
	}

	private int index(String colname)
	{
		Integer i = colname == null ? null : (Integer) m_hIndex.get(colname.toLowerCase());
		return i == null ? -1 : i.intValue();
	}

	private Object value(String colname)
	{
		int i = index(colname);
		if (i < 0 || m_iRow < 1 || m_iRow > m_lRows.size())
			return null;
		return ((Object[]) m_lRows.get(m_iRow - 1))[i];
	}

	public boolean HasData()
	{
		return !m_lRows.isEmpty();
	}

	public int GetRowCount()
	{
		return m_lRows.size();
	}

	public int GetCurrentRow()
	{
		return m_iRow;
	}

	public boolean MoveTo(int row)
	{
		if (row < 1 || row > m_lRows.size())
			return false;
		m_iRow = row;
		return true;
	}

	public int GetNumCols()
	{
		return m_asNames.length;
	}

	public String GetColName(int col)
	{
		return col >= 1 && col <= m_asNames.length ? m_asNames[col - 1] : null;
	}

	public boolean has(String colname)
	{
		return index(colname) >= 0;
	}

	public IDBCol GetColInResultSet(String colname)
	{
		final int i = index(colname);
		if (i < 0)
			return null;
		return new IDBCol()
		{
			public int GetColType()
			{
				return m_aiTypes[i];
			}

			public boolean ColAllowsNull()
			{
				return m_abNulls[i];
			}
		};
	}

	public String GetColumnValueString(String colname)
	{
		Object o = value(colname);
		if (o instanceof byte[])
			return new String((byte[]) o);
		return (String) o;
	}

	public int GetColumnValueInt(String colname)
	{
		String s = GetColumnValueString(colname);
		return s == null ? 0 : (int) Double.parseDouble(s.trim());
	}

	public byte[] GetColumnBLOB(String colname)
	{
		Object o = value(colname);
		if (o instanceof String)
			return ((String) o).getBytes();
		return (byte[]) o;
	}

	public void Release()
	{
		m_lRows = new ArrayList();
		m_iRow = 1;
	}
}
