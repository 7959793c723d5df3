/*
 * Declares per-table database access built around a pending input row. Values are queued column by
 * column through the SetInputValue overloads and SetInputNull, with columns addressed by the
 * number GetColNum returns, or -1 for an unknown name. AddRow and UpdateRow take no values of
 * their own, so they can only write what was queued. UpdateRow, DeleteRow and SelectRow choose
 * rows with a ConditionalExpression, every row operation takes an IDBTrans, and GetLastError fills
 * a StringBuffer with error text. Schema changes go through alterTable, createIndex and dropIndex.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Sql.ConditionalExpression;

import java.nio.file.Path;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <b>IDBTable.java</b> is the JDBC table interface ...
 *
 */


public interface IDBTable
{

    /*
     * ----------------------------------------------------------------
     * Methods to manage table classes
     */
    public void AllocateTableRow();

    /*
     * ----------------------------------------------------------------
     * Methods to perform operation on table rows
     */
    public int AddRow(IDBTrans batch);

    /**
     * Rows to remove are chosen only by the ConditionalExpression; no queued input values are
     * involved.
     */
    public int DeleteRow(ConditionalExpression where, IDBTrans batch);

    /**
     * The filter is a ConditionalExpression, while the order, group and having clauses are raw
     * Strings. Results come back as an IDBResult rather than an IList.
     */
    public IDBResult SelectRow(ConditionalExpression where, String orderBy, boolean distinct, String groupBy, String having, int maxrow, IDBTrans batch);

    /**
     * Changes rows rather than removing them, and takes no values itself, so the new values must
     * already be queued through SetInputValue or SetInputNull before the call.
     */
    public int UpdateRow(ConditionalExpression where, IDBTrans batch);


    /**
     * A single boolean chooses the kind of change. cols is a raw List whose element type the
     * signature does not fix, so mismatches surface only at run time.
     */
    public boolean alterTable(boolean drop, List cols);

    public boolean createIndex(String name, Collection cols, boolean isUnique);

    public boolean dropIndex(String name);

    /*
     * ----------------------------------------------------------------
     * Input queueing functions
     */


    public Collection getColumnInfo();

    /**
     * GetColNum() - Find column number that goes with the input column name.
     *  OSE doesnt use 1 based col index, so that we can use codes which dont
     *  depend on a DBMS's table_description function after the table has
     *  been allocated.
     *  Note: Maps the first character in the name to uppercase
     *  before searching.  All column names are "Capitalized" in
     *  the default version.
     * Arguments: (String) name - the name of the column.
     * Output: None
     * Returns: (int) the column num if found, -1 if not.
     */
    public int GetColNum(String name);

    /**
     * GetColSize() - get the declared size of the column. What happens if
     *  the actual data size is larger?? -- Significant in Oracle when using
     *  the left() function, due to its inane "padding".
     * Arguments: (String) name - the name of the column.
     * Output: None
     * Returns: (int) the column size as declared in the create worker (i.e.
     *  as returned by the DBMS) if found, -1 if not.
     */
    public int GetColSize(String name);

    /**
     * NullAllowed() - determine whether the input column accepts nulls.
     * Arguments: (String) name - the name of the column to check.
     * Output: None
     * Returns: (boolean) True if null is allowed, false if not.
     */
    public boolean NullAllowed(String name);

    /**
     * Queue the input value for the table column with the input column number.
     * For most methods, a query is made to check for the same values already
     * existing to prevent inserting duplicate values into the DBMS table.
     * This method is only used by public InsertRow/UpdateTableRow/AddTableRow
     * methods when in dry run mode.
     * Arguments:  interface ICSValue objects; (int) column number;
     *  (byte[]) value; (String) value; (Date) value; (int) value.
     * Output: None
     * Returns (boolean) True when successful, false if not.
     */
    public boolean SetInputValue(int column, byte[] value);

    /**
     * A primitive int argument resolves to the Integer overload and a long to the Long one. Java
     * boxes without widening across boxed types, so an int never reaches the Long form.
     */
    public boolean SetInputValue(int column, Double value);

    public boolean SetInputValue(int column, Path value);

    public boolean SetInputValue(int column, Integer value);

    public boolean SetInputValue(int column, Long value);

    public boolean SetInputValue(int column, String value);

    /**
     * These three date-time overloads take the java.sql types, which all extend java.util.Date but
     * not one another. A plain java.util.Date argument matches none of them and fails to compile
     * until it is converted.
     */
    public boolean SetInputValue(int column, Date value);

    public boolean SetInputValue(int column, Time value);

    public boolean SetInputValue(int column, Timestamp value);

    /**
     * A bare null second argument to SetInputValue would match every reference overload and fail
     * to compile as ambiguous, so a null column value is queued with this method instead.
     */
    public boolean SetInputNull(int column);

    public void Release();


    /**
     * GetLastError (buf)  - if no error value is 0
     * Output: (StringBuffer) the error text.
     */
    public int GetLastError(StringBuffer buf);

    // Returns list of indices in this table.
    public ArrayList<String[]> getIndices();
}
