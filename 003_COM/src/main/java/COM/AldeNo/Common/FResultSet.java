/*
 * The rows of a table select as an FSet. Loaded (bLoad), up to limit rows are copied into the set
 * and the IDBResult is no longer needed; otherwise the set reads the rows through the result's
 * cursor. For the upload columns of the table the value is the file's path under the table's
 * document base (or, in a binary column, the data itself): getFileData and
 * getIndirectStringValue give the file's contents, getFileName its name.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.List;

public class FResultSet extends FSet
{
	private final ftAppLogic app;
	private final ftDBTable dbt;
	private IDBResult rs;
	private final boolean bLoaded;

	public FResultSet(ftAppLogic app, IDBResult rs, boolean bLoad, int limit, ftDBTable dbt)
	{
		super(limit);
		this.app = app;
		this.dbt = dbt;
		this.rs = rs;
		this.bLoaded = bLoad;
		int ncols = rs.GetNumCols();
		List names = new ArrayList(ncols);
		for (int i = 1; i <= ncols; i++)
			names.add(app.forceLower() ? rs.GetColName(i).toLowerCase() : rs.GetColName(i));
		sortColumnNames(names);
		int nrows = rs.GetRowCount();
		if (limit > 0 && nrows > limit)
			nrows = limit;
		rowcount = nrows;
		if (bLoad) {
			allocStorage(nrows, ncols);
			for (int r = 1; r <= nrows; r++) {
				if (!rs.MoveTo(r))
					break;
				for (int c = 1; c <= ncols; c++) {
					String col = rs.GetColName(c);
					String name = (String) names.get(c - 1);
					Object v = isBinaryColumn(col) ? (Object) rs.GetColumnBLOB(col) : rs.GetColumnValueString(col);
					if (v != null)
						setValue(name, r, v);
				}
			}
			this.rs = null;
		}
		setRow(1);
	}

	private boolean isBinaryColumn(String col)
	{
		return rs.GetColInResultSet(col) != null && rs.GetColInResultSet(col).GetColType() == DBResult.BINARY;
	}

	public boolean isgrabbed()
	{
		return bLoaded;
	}

	public boolean setRow(int r)
	{
		if (!super.setRow(r))
			return false;
		return bLoaded || rs == null || rs.MoveTo(r);
	}

	public Object getValue(String col, int row)
	{
		if (bLoaded)
			return super.getValue(col, row);
		if (rs == null || !rs.MoveTo(row))
			return null;
		return isBinaryColumn(col) ? (Object) rs.GetColumnBLOB(col) : rs.GetColumnValueString(col);
	}

	protected String getStringValue(String colname, int row) throws NoSuchFieldException
	{
		Object v = getValue(colname, row);
		if (v == null)
			throw new NoSuchFieldException(colname);
		return v instanceof byte[] ? new String((byte[]) v) : (String) v;
	}

	public boolean hasData()
	{
		return bLoaded ? super.hasData() : rs != null && rs.HasData();
	}

	public boolean isUploadField(String t)
	{
		return dbt != null && dbt.fieldIsUpload(t);
	}

	public byte[] getFileData(String t) throws IllegalArgumentException, NoSuchFieldException
	{
		if (!isUploadField(t))
			throw new IllegalArgumentException(t);
		Object v = getValue(t, getRow());
		if (v == null)
			return null;
		if (v instanceof byte[])
			return (byte[]) v;
		return ftUtil.readByteFile(ftUtil.fileName(dbt.getDocBase(), (String) v));
	}

	public String getFileName(String t) throws IllegalArgumentException, NoSuchFieldException
	{
		if (!isUploadField(t))
			throw new IllegalArgumentException(t);
		Object v = getValue(t + "_file", getRow());
		if (v == null)
			v = getValue(t, getRow());
		return v instanceof String ? ftUtil.fileFromSpec((String) v) : null;
	}

	public String getIndirectStringValue(String t)
	{
		try {
			return getFileString(t);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Frees the rows and the result they came from.
	 */
	public void close()
	{
		flush();
		if (rs != null) {
			rs.Release();
			rs = null;
		}
	}
}
