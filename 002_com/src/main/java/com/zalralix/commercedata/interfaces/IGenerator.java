package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Generates a particular kind of output from a data description.
 */
public interface IGenerator {
    /**
     * Starts generating documents.
     *
     * @param docName the name to use for the generated document
     * @throws AssetException
     */
    public void begin(String docName) throws AssetException;

    /**
     * Adds a new worksheet to workbook to be.
     *
     * @param sheetName the name to use for the new worksheet
     * @param tableName the name of the table containing the contents of the worksheet
     * @param query     the query to use to retrieve the contents of the worksheet
     * @throws AssetException
     */
    public void addWorksheet(String sheetName, String tableName, String query) throws AssetException;

    /**
     * Adds a new worksheet to workbook to be.
     *
     * @param sheetName the name to use for the new worksheet
     * @param resultSet the result set containing the contents of the worksheet
     * @throws AssetException
     */
    public void addWorksheet(String sheetName, IList resultSet) throws AssetException;

    /**
     * Finishes generating the output.
     * @throws AssetException
     */
    public void end() throws AssetException;
}
