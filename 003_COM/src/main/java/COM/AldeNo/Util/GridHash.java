package COM.AldeNo.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Table of values addressed by column name and row number. Only cells that were set take space;
 * the sizes given to the constructor only presize the storage.
 */
public class GridHash implements Cloneable
{
	private HashMap<String, Map<Integer, Object>> m_columns;
	private final int m_nRows;

	public GridHash(int rows, int cols)
	{
		m_nRows = Math.max(rows, 1);
		m_columns = new HashMap<String, Map<Integer, Object>>(Math.max(cols, 1) * 2);
	}

	public void put(String col, int row, Object o)
	{
		m_columns.computeIfAbsent(col, c -> new HashMap<Integer, Object>(m_nRows * 2)).put(row, o);
	}

	/**
	 * @return the value of the cell, or null
	 */
	public Object get(String col, int row)
	{
		Map<Integer, Object> column = m_columns.get(col);
		return column == null ? null : column.get(row);
	}

	/**
	 * @return true if no cell is set
	 */
	public boolean isEmpty()
	{
		for (Map<Integer, Object> column : m_columns.values())
			if (!column.isEmpty())
				return false;
		return true;
	}

	/**
	 * @return a copy whose cells can be changed without changing this table; the values are shared
	 */
	public Object clone() throws CloneNotSupportedException
	{
		GridHash copy = (GridHash)super.clone();
		copy.m_columns = new HashMap<String, Map<Integer, Object>>();
		for (Map.Entry<String, Map<Integer, Object>> e : m_columns.entrySet())
			copy.m_columns.put(e.getKey(), new HashMap<Integer, Object>(e.getValue()));
		return copy;
	}
}
