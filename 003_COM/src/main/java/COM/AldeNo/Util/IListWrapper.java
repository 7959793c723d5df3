/*
 * Presents an existing IList through a second object, so a subclass can change a few calls while
 * every other call returns exactly what the wrapped list returns. The wrapper keeps no state of
 * its own: cursor position, rows and names all live in the wrapped list, so moving or renaming
 * through the wrapper also changes what other holders of that list see.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.IList;

/**
 * An IList that passes every call on to the list it wraps; subclasses override the calls they
 * change.
 */
public class IListWrapper implements IList
{
	/**
	 * Not checked for null; a null list makes every call throw NullPointerException.
	 */
	private final IList m_list;

	public IListWrapper(IList list)
	{
		m_list = list;
	}

	public String getName()
	{
		return m_list.getName();
	}

	public boolean hasData()
	{
		return m_list.hasData();
	}

	public int numColumns()
	{
		return m_list.numColumns();
	}

	public int currentRow()
	{
		return m_list.currentRow();
	}

	public String getValue(String sFieldName) throws NoSuchFieldException
	{
		return m_list.getValue(sFieldName);
	}

	public Object getObject(String sFieldName) throws NoSuchFieldException
	{
		return m_list.getObject(sFieldName);
	}

	public byte[] getFileData(String sFieldName) throws IllegalArgumentException, NoSuchFieldException
	{
		return m_list.getFileData(sFieldName);
	}

	public String getFileString(String sFieldName) throws NoSuchFieldException
	{
		return m_list.getFileString(sFieldName);
	}

	public void flush()
	{
		m_list.flush();
	}

	public String getColumnName(int iColumn) throws ArrayIndexOutOfBoundsException
	{
		return m_list.getColumnName(iColumn);
	}

	public int numRows()
	{
		return m_list.numRows();
	}

	public boolean moveTo(int row)
	{
		return m_list.moveTo(row);
	}

	public boolean atEnd()
	{
		return m_list.atEnd();
	}

	public boolean moveToRow(int row, int where)
	{
		return m_list.moveToRow(row, where);
	}

	public int numIndirectColumns()
	{
		return m_list.numIndirectColumns();
	}

	public String getIndirectColumnName(int num)
	{
		return m_list.getIndirectColumnName(num);
	}

	/**
	 * The copy is the wrapped list's own clone, not a wrapper, so a subclass's overrides do not
	 * apply to it.
	 */
	public IList clone(String name)
	{
		return m_list.clone(name);
	}

	public void rename(String targetname)
	{
		m_list.rename(targetname);
	}

	public boolean stringInList(String sField)
	{
		return m_list.stringInList(sField);
	}
}
