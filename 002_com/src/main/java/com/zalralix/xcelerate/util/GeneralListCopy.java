package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.IList;

import java.util.Hashtable;

/**
 * This class is a generic IList implementation to take a data result set from
 * another IList object and copy all the data.
 * NOTE: supports only string fields and BLOBS (not Date or Money)
 */
public class GeneralListCopy
        extends BaseList {

    //columnCount   Size of columnNames
    private int columnCount;
    //columnHash    Column names
    private Hashtable columnHash;
    //columnNames   Column names (active)
    private String[] columnNames;
    //hashTable  Copied row data
    private GeneralListHash hashTable;
    //indColumnCount    Size of indColumnNames
    private int indColumnCount;
    //indColumnNames    Indirect column names
    private String[] indColumnNames;

    //Boolean if indirect
    private boolean[] isURLColumn;

    /**
     * Constructor.
     *
     * @param resultSet List to copy
     */
    public GeneralListCopy(IList resultSet) {
        super(0);
        hashTable = new GeneralListHash();
        columnHash = new Hashtable();

        //Get stuff to set up from the resultSet

        columnCount = resultSet.numColumns();

        if (columnCount == 0) {
            return;
        }
        columnNames = new String[columnCount];
        isURLColumn = new boolean[columnCount];

        int i;

        //Handle normal columns
        for (i = 0; i < columnCount; i++) {
            String colname = resultSet.getColumnName(i);
            columnNames[i] = colname;
            isURLColumn[i] = false;
            columnHash.put(colname, new Integer(i));
        }

        //Handle indirect
        indColumnCount = resultSet.numIndirectColumns();
        indColumnNames = new String[indColumnCount];
        for (i = 0; i < indColumnCount; i++) {
            String colname = resultSet.getIndirectColumnName(i);
            indColumnNames[i] = colname;
            if (colname.startsWith("@")) {
                colname = colname.substring(1);
            }
            isURLColumn[((Integer) columnHash.get(colname)).intValue()] = true;
        }

        //Handle rows and buffer the stuff
        try {
            for (i = 0; resultSet.moveToRow(3, i + 1); i++) {
                count++;
                for (int j = 0; j < columnCount; j++) {
                    String colname = columnNames[j];
                    String value = resultSet.getValue(colname);
                    byte[] bytes;

                    if (isURLColumn[j]) {
                        bytes = resultSet.getFileData(colname);
                    } else {
                        bytes = null;
                    }
                    hashTable.put(i, j, value, bytes);
                }
            }
        } catch (NoSuchFieldException e) {
            //Copying stops at the first missing field
        }
    }

    /**
     * Clone values.
     *
     * @param newName  New name
     */
    @Override
    public IList clone(String newName) {
        GeneralListCopy il = new GeneralListCopy(this);
        il.rename(newName);
        return il;
    }

    /**
     * Flush values.
     */
    @Override
    public void flush() {
        hashTable = null;
        columnHash = null;
        columnNames = null;
        indColumnNames = null;
        columnCount = 0;
        indColumnCount = 0;
        super.flush();
    }

    /**
     * Returns the name of a normal column.
     *
     * @param i Column number
     */
    @Override
    public String getColumnName(int i) {
        if (i < columnCount) {
            return columnNames[i];
        }
        return null;
    }

    /**
     * Gets the name of an indirect or file column.
     *
     * @param i Column number
     */
    @Override
    public String getIndirectColumnName(int i) {
        if (i < indColumnCount) {
            return indColumnNames[i];
        }
        return null;
    }

    /**
     * Returns the column ID, given name.
     *
     * @param columnName    Name of column
     */
    private int getColumnID(String columnName)
            throws NoSuchFieldException {
        Integer x = (Integer) columnHash.get(columnName);
        if (x == null)
            throw new NoSuchFieldException("Bad field: " + columnName);
        return x.intValue();
    }

    /**
     * Gets the string value of a file column.
     * Must be a file or imagefile data type.
     *
     * @return File data as a string
     * @param columnName Name of column
     */
    @Override
    public String getFileString(String columnName)
            throws NoSuchFieldException {
        return new String(this.hashTable.getBytes(this.currentRow,
                this.getColumnID(columnName)));
    }

    /**
     * Gets the file column data as bytes.
     *
     * @param columnName Name of column
     */
    @Override
    public byte[] getFileData(String columnName)
            throws NoSuchFieldException {
        return this.hashTable.getBytes(this.currentRow,
                this.getColumnID(columnName));
    }

    /**
     * Gets the stored bytes of a column as an object.
     *
     * @param columnName Name of column
     */
    @Override
    public Object getObject(String columnName) throws NoSuchFieldException {
        return this.hashTable.getBytes(this.currentRow,
                this.getColumnID(columnName));
    }

    /**
     * Gets a string value of a column.
     *
     * @param columnName Name of column
     */
    @Override
    public String getValue(String columnName) throws NoSuchFieldException {
        return this.hashTable.getString(this.currentRow,
                this.getColumnID(columnName));
    }

    /**
     * Gets number of columns
     */
    @Override
    public int numColumns() {
        return columnCount;
    }

    /**
     * Gets the number of indirect columns.
     */
    @Override
    public int numIndirectColumns() {
        return indColumnCount;
    }
}
