package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.IList;

/**
 * Abstract class to contain common IList functions.
 */
public abstract class BaseList
        implements IList {

    /**
     * count  Number of rows (may or may not filter)
     */
    protected int count;

    /**
     * name  Name of list
     */
    protected String name;

    /**
     * currentRow  Current row
     */
    protected int currentRow;

    /**
     * atEndFlag  Flag for EOF
     */
    protected boolean atEndFlag;

    /**
     * Constructor
     */
    protected BaseList(int c) {
        count = c;
        name = null;
        currentRow = 0;
        atEndFlag = false;
    }

    /**
     * Returns the count of rows.
     * @return Count
     */
    public int getCount() {
        return count;
    }

    /**
     * Tells if we're at the last row
     * @return TRUE if at end
     */
    @Override
    public boolean atEnd() {
        if (count == 0)
            return true;
        return atEndFlag;
    }

    /**
     * Returns the current row.
     * NOTE: add one to returned value;
     * @return Row
     */
    @Override
    public int currentRow() {
        return currentRow + 1;
    }

    /**
     *  Resets the row position and the row count.
     */
    @Override
    public void flush() {
        currentRow = 0;
        count = 0;
    }

    /**
     * IList interface.   Not used
     *
     * @param columnName Column name
     */
    @Override
    public byte[] getFileData(String columnName)
            throws NoSuchFieldException {
        return null;
    }

    /**
     * IList interface.   Not used
     *
     * @param columnName Column name
     */
    @Override
    public String getFileString(String columnName)
            throws NoSuchFieldException {
        return null;
    }

    /**
     * IList interface.   Not used
     *
     * @param i Column number
     */
    @Override
    public String getIndirectColumnName(int i) {
        return null;
    }

    /**
     * Returns the list name.
     *
     * @return Name
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Tells if there are any rows.
     *
     * @return TRUE if yes
     */
    @Override
    public boolean hasData() {
        return (count != 0) ? true : false;
    }

    /**
     * Moves to a row.
     *
     * @param i Row (Note: first row is 1)
     */
    @Override
    public boolean moveTo(int i) {
        i = i - 1;
        if (i < 0 || i >= count) {
            atEndFlag = true;
            return false;
        }
        atEndFlag = false;
        currentRow = i;
        return true;
    }

    /**
     * IList interface.
     *
     * @param moveTo See IList
     */
    @Override
    public boolean moveToRow(int moveTo, int rowno) {
        switch (moveTo) {
            case 0: // first row
                return this.moveTo(1);
            case -2: // last row
                return this.moveTo(count);
            case 3: // given row
                return this.moveTo(rowno);
            case 1: // next row
                return this.moveTo(currentRow + 1 + 1);
            case -1: // previous row
                return this.moveTo(currentRow);
            default:
                return false;
        }
    }

    /**
     * IList interface.   Not used
     */
    @Override
    public int numIndirectColumns() {
        return 0;
    }

    /**
     * Gets the number of rows.
     *
     * @return Count
     */
    @Override
    public int numRows() {
        return count;
    }

    /**
     * Renames list.
     *
     * @param x New name
     */
    @Override
    public void rename(String x) {
        name = x;
    }

    /**
     * IList interface.   Not used
     *
     * @param column See IList
     */
    @Override
    public boolean stringInList(String column) {
        return false;
    }
}
