/*
 * Presents the inherited Collection as a table of rows for the IList interface. Each element added
 * through set() is expected to be an Object[] row, and column names map to positions in that
 * array. colNames_ keys each name to a ListColumnElement holding its ordinal, so getObject() looks
 * up the ordinal and indexes into the current row. The row cursor curRow_ is zero-based and
 * separate from the iterator cursor inherited from Collection, while currentRow() and moveTo() use
 * one-based row numbers.
 */
package com.zalralix.visitor.util;

import COM.AldeNo.Interfaces.IList;

import java.util.Enumeration;

/**
 * Implementation of the IList interface. The ListCollection allows direct
 * access to an ordered collection by columns and holds, primarily, groups
 * of String values.
 */
public class ListCollection extends Collection implements IList {

    /**
     * Pairs a column name with its zero-based index into each row array.
     */
    public class ListColumnElement {
        private String name_ = null;
        private int ordinal_ = 0;

        public ListColumnElement( String name, int ordinal )
        {
            name_ = name;
            ordinal_ = ordinal;
        }

        public String getName()
        {
            return name_;
        }

        public int getOrdinal()
        {
            return ordinal_;
        }
    }

    /** The start position of the iterator, used when resetting */
    private static final int ITER_START_POS = 0;

    /** Name of the list */
    private String name_ = Integer.toString( hashCode() );

    /** Names of columns in the list */
    private HashOrderedSet colNames_ = new HashOrderedSet();

    /** Position in list */
    private int curRow_ = ITER_START_POS;

    /**
     * No default constructor
     */
    private ListCollection() { }

    /**
     * Construct the list reserving a number of columns with generic names
     * @param colCount Number of columns in list
     */
    public ListCollection( int colCount )
    {
        // Columns get the names "1" to colCount, so 3 gives "1", "2", "3"; a count of zero or less
        // is refused.
        if( colCount > 0 ) {
            String[] colNames = new String[ colCount ];
            for( int i = 0; i < colCount; i++ ) {
                colNames[ i ] = Integer.toString( i+1 );
            }
            setColumnNames( colNames );
        } else {
            throw new IllegalArgumentException( "Column count not greater than zero" );
        }
    }

    /**
     * Construct the list specifying column names
     * @param colNames Names of the columns in list
     */
    public ListCollection( String[] colNames )
    {
        setColumnNames( colNames );
    }


    /**
     * Gets the column names of this ListObject.
     *
     * @return An array of Java String names of the columns in the list.
     */
    public String[] getColumnNames()
    {
        String[] colNames = null;
        int colCount = numColumns();

        // A list without columns yields null, not an empty array.
        if( colCount > 0 ) {
            colNames = new String[ colCount ];
            Enumeration enoom = colNames_.elements();
            for( int i = 0; enoom.hasMoreElements(); ++i )
                    colNames[ i ] = ( (ListColumnElement)enoom.nextElement() ).getName();
        }
        return colNames;
    }

    /**
     * Sets the column names of each column in the list.
     *
     * @param colNames The Java String array of column names
     */
    public void setColumnNames( String[] colNames )
    {
        if( colNames != null ) {
            // colNames_ has no comparator, so columns keep the order in which they are added here.
            // A repeated name replaces its earlier entry and moves to the end with the later
            // ordinal: ["a","b","a"] gives two columns, b with ordinal 1 and a with ordinal 2, and
            // ordinal 0 goes unused.
            colNames_.clear();
            for( int i = 0; i < colNames.length; i++ ) {
                colNames_.set( colNames[ i ], new ListColumnElement( colNames[ i ], i ) );
            }
        } else {
            throw new IllegalArgumentException( "Column names is null" );
        }
    }

    /**
     * Returns the name of the List object.
     *
     * @return A String name of the list
     */
    public String getName()
    {
        // name_ starts as the object's hash code in decimal until rename() replaces it.
        return name_;
    }

    /**
     * Returns true if the list has data
     *
     * @return true if the list has data
     */
    public boolean hasData()
    {
        return size() > 0;
    }

    /**
     * Returns the number of columns in the list.
     *
     * @return The number of columns
     */
    public int numColumns()
    {
        return colNames_.size();
    }

    /**
     * Returns the current row number of the list.
     *
     * @return The current row number, or -1 if the list has no data
     */
    public int currentRow()
    {
        // Turns the zero-based cursor into a one-based row number, so curRow_ 0 reports 1.
        return hasData() ? curRow_+1 : -1;
    }

    /**
     * Gets the value of a column identified by the column
     * name parameter. A NoSuchFieldException is thrown
     * if the column is not found in this list object.
     *
     * @param columname A valid column name
     * @return The data as a Java String, or null if there is no value
     */
    public String getValue( String columname ) throws NoSuchFieldException
    {
        Object object = getObject( columname );
        return object != null ? object.toString() : null;
    }

    /**
     * Return an object identified by the column name parameter.
     * A NoSuchFieldException is thrown if the column name does
     * not exist in this list object.
     *
     * @param colname A valid column name
     * @return An instance of java.lang.Object, or null if the list has no data
     */
    public Object getObject( String colname ) throws NoSuchFieldException
    {
        Object value = null;
        // An unknown column throws even when the list has no rows; a known column on an empty list
        // gives null.
        Object column = colNames_.get( colname );

        if( column != null ) {
            if( hasData() ) {
                // Each row must be an Object[] long enough for the column's ordinal, or the cast
                // or the index fails.
                value = ( ( Object[] )elementAt( curRow_ ) )[
                    ( (ListColumnElement)column ).getOrdinal() ];
            }
        } else {
            throw new NoSuchFieldException( colname );
        }
        return value;
    }

    /**
     * Blob columns are not supported by this list; a
     * NoSuchFieldException is always thrown.
     */
    public byte[] getFileData( String columname )
            throws IllegalArgumentException, NoSuchFieldException
    { throw new NoSuchFieldException( columname ); }

    /**
     * Clob columns are not supported by this list; a
     * NoSuchFieldException is always thrown.
     */
    public String getFileString( String columname )
        throws NoSuchFieldException
    { throw new NoSuchFieldException( columname ); }

    /**
     * Flush out the rows and the column names of the list.
     */
    public void flush()
    {
        clear();
        // clear() empties the rows and resets the inherited iterator; the column definitions are
        // then emptied as well.
        colNames_.clear();
    }


    /**
     * Return the name of the column at the given index.
     *
     * @param colnum The column number
     * @return The column name string
     */
    public String getColumnName(int colnum) throws ArrayIndexOutOfBoundsException
    {
        String name = null;
        try {
            // colnum is a zero-based position in column order, and any failure, including a bad
            // index, is rethrown as ArrayIndexOutOfBoundsException with the original message.
            name = ( (ListColumnElement)colNames_.elementAt( colnum ) ).getName();
        }
        catch( Exception e ) {
            throw new ArrayIndexOutOfBoundsException( e.getMessage() );
        }
        return name;
    }

    /**
     * Return the number of records in the list.
     *
     * @return The non-negative number of records in the list
     */
    public int numRows() { return size(); }

    /**
     * Move the cursor index to the row specified
     *
     * @param i The non-negative record number to move to
     * <p><dt><b>PreRequisites:</b><dd>
     * <lu>
     *  <li> List has data (size() > 0)
     *  <li> List is not at end (atEnd() == false)
     *  <li> The row index is valid (index >= 0)
     *  </lu>
     * @return true if successful, or index points to a valid row, or false if index is out of range
     */
    public boolean moveTo( int i )
    {
        // i is a one-based row number, and 0 (the start position here) also means the first row.
        // The move is refused on an empty list or when the cursor is already past the last row.
        // With 3 rows, moveTo(3) sets curRow_ to 2 and moveTo(4) returns false.
        boolean validMove = !atEnd() && ( i==ITER_START_POS || ( i > 0 && i <= size() ) );
        if( validMove ) {
            curRow_ = i==ITER_START_POS ? ITER_START_POS : i-1;
        }
        return validMove;
    }

    /**
     * Returns true if the list has no data or the cursor is past the last row
     *
     * @return true if the cursor is out-of-range, otherwise false
     */
    public boolean atEnd() { return !hasData() || curRow_+1 > size(); }

    /**
     * Move the cursor index to a row position in list.
     * <ul>
     * <i> Possible values for how are:
     * <li> 1     --> Move the next row.
     * <li> -1    --> Move the previous row.
     * <li> 0     --> Move to first row.
     * <li> -2    --> Move to last row.
     * <li> 3     --> Move to row provided in the v param.
     * </ul>
     *
     * @param how one of the aforementioned values
     * @param v The row to move to when how is 3
     * @return true if successful, or false if failed
     */
    public boolean moveToRow( int how, int v )
    {
        // Any other value of how leaves the cursor alone and returns false.
        boolean validMove = false;
        if( how == 0 ) {
            validMove = moveTo( ITER_START_POS );
        }
        else if( how == -2 ) {
            // numRows() is the one-based number of the last row.
            validMove = moveTo( numRows() );
        }
        else if( how == 3 ) {
            validMove = moveTo( v );
        }
        else if( how == 1 ) {
            // curRow_ + 2 is the one-based number of the following row, so on the last of 3 rows
            // this asks for row 4 and fails.
            validMove = moveTo( curRow_ + 2 );
        }
        else if( how == -1 ) {
            // curRow_ is the one-based number of the preceding row. On the first row it is 0,
            // which moveTo() takes as the first row, so the call succeeds without moving.
            validMove = moveTo( curRow_ );
        }
        return validMove;
    }

    /**
     * Returns the number of indirect columns in the list.
     *
     * @return Always 0; indirect columns are not supported.
     */
    public int numIndirectColumns()
    {
        return 0;
    }

    /**
     * Returns the Indirect column names of a column index.
     *
     * @param index The column number
     * @return Always null; indirect columns are not supported.
     */
    public String getIndirectColumnName( int index )
    {
        return null;
    }

    /**
     * Cloning is not supported by this list.
     *
     * @param newname The new name to assign to the cloned object
     * @return Always null
     */
    public IList clone( String newname )
    {
        return null;
    }

    /**
     * Renames a list to another name.
     *
     * @param newname The new name to assign to the list.
     */
    public void rename( String newname )
    {
        name_ = newname;
    }


    /**
     * Searches for item in list.
     *
     * @param item The item value to search for in list
     * @return Always false; use contains() instead.
     */
    public boolean stringInList( String item ) { return false; }
}
