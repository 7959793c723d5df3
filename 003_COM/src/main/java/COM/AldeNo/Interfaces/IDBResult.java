/*
 * The rows a select returned, read through a cursor. Rows are numbered from 1; the column getters
 * read the row the cursor is on. Release frees the result and its connection.
 */
package COM.AldeNo.Interfaces;

public interface IDBResult
{
    /**
     * @return true if the result holds at least one row
     */
    public boolean HasData();

    /**
     * @return the number of rows, -1 if not known
     */
    public int GetRowCount();

    /**
     * @return the row the cursor is on, from 1
     */
    public int GetCurrentRow();

    /**
     * Moves the cursor to the row, from 1.
     *
     * @return false if there is no such row
     */
    public boolean MoveTo(int row);

    public int GetNumCols();

    /**
     * @param col column number, from 1
     */
    public String GetColName(int col);

    /**
     * @return true if the result has the column
     */
    public boolean has(String colname);

    /**
     * @return the column of the result, or null
     */
    public IDBCol GetColInResultSet(String colname);

    /**
     * @return the value of the column in the current row as text, null for SQL NULL
     */
    public String GetColumnValueString(String colname);

    /**
     * @return the value of the column in the current row as a number
     */
    public int GetColumnValueInt(String colname);

    /**
     * @return the value of a binary column in the current row, null for SQL NULL
     */
    public byte[] GetColumnBLOB(String colname);

    /**
     * Frees the result.
     */
    public void Release();
}
