package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the lists that present in-memory rows as an IList: it keeps the name, the column names,
 * the row count and the cursor, and implements navigation over them. A subclass reads the value of
 * a column at currentRow() in getValue. Rows are numbered from 1; row 0 means there is no current
 * row.
 */
public abstract class AbstractList implements IList, Cloneable
{
	private final List m_columns;
	private String m_sName;
	private int m_nRows;
	private int m_nRow;
	private boolean m_bAtEnd;

	/**
	 * @param columns names of the columns
	 * @param sName name of the list
	 * @param nRows number of rows
	 */
	protected AbstractList(Collection columns, String sName, int nRows)
	{
		m_columns = new ArrayList(columns);
		m_sName = sName;
		m_nRows = nRows;
		m_nRow = nRows > 0 ? 1 : 0;
		m_bAtEnd = nRows <= 0;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	/**
	 * @return a copy of the list under the new name, on its first row, or null if it cannot be
	 *         copied
	 */
	public IList clone(String sName)
	{
		try
		{
			AbstractList result = (AbstractList)clone();
			result.rename(sName);
			result.moveToRow(first, 0);
			return result;
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public String getName()
	{
		return m_sName;
	}

	public void rename(String sName)
	{
		m_sName = sName;
	}

	public boolean hasData()
	{
		return m_nRow > 0 && m_nRow <= m_nRows;
	}

	public int numColumns()
	{
		return m_columns.size();
	}

	public int numRows()
	{
		return m_nRows;
	}

	public int currentRow()
	{
		return m_nRow;
	}

	public Object getObject(String sFieldName) throws NoSuchFieldException
	{
		return getValue(sFieldName);
	}

	/**
	 * @return the value of the field as UTF-8 bytes, or null
	 */
	public byte[] getFileData(String sFieldName) throws IllegalArgumentException, NoSuchFieldException
	{
		String value = getValue(sFieldName);
		return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
	}

	public String getFileString(String sFieldName) throws NoSuchFieldException
	{
		return getValue(sFieldName);
	}

	/**
	 * Drops all rows.
	 */
	public void flush()
	{
		m_nRows = 0;
		m_nRow = 0;
		m_bAtEnd = true;
	}

	public String getColumnName(int iColumn) throws ArrayIndexOutOfBoundsException
	{
		try
		{
			return (String)m_columns.get(iColumn);
		}
		catch (IndexOutOfBoundsException e)
		{
			throw new ArrayIndexOutOfBoundsException(iColumn);
		}
	}

	/**
	 * Moves to the row, from 1.
	 */
	public boolean moveTo(int row)
	{
		return moveToRow(gotorow, row);
	}

	public boolean atEnd()
	{
		return m_bAtEnd;
	}

	/**
	 * @param how first, last, next, prev or gotorow
	 * @param row the row for gotorow, from 1
	 * @return true if the cursor is on the requested row
	 */
	public boolean moveToRow(int how, int row)
	{
		int target;
		switch (how)
		{
			case first:
				target = 1;
				break;
			case last:
				target = m_nRows;
				break;
			case next:
				target = m_nRow + 1;
				break;
			case prev:
				target = m_nRow - 1;
				break;
			case gotorow:
				target = row;
				break;
			default:
				return false;
		}
		if (target < 1 || target > m_nRows)
		{
			if (how == next)
				m_bAtEnd = true;
			return false;
		}
		m_nRow = target;
		m_bAtEnd = how == last;
		return true;
	}

	public int numIndirectColumns()
	{
		return 0;
	}

	public String getIndirectColumnName(int num)
	{
		throw new ArrayIndexOutOfBoundsException(num);
	}

	/**
	 * @return true if some row has the value in one of its columns, ignoring case
	 */
	public boolean stringInList(String sField)
	{
		int saved = m_nRow;
		try
		{
			for (int r = 1; r <= m_nRows; r++)
			{
				m_nRow = r;
				for (Object column : m_columns)
				{
					try
					{
						if (sField.equalsIgnoreCase(getValue((String)column)))
							return true;
					}
					catch (NoSuchFieldException e)
					{
						// columns the subclass does not serve are skipped
					}
				}
			}
			return false;
		}
		finally
		{
			m_nRow = saved;
		}
	}
}
