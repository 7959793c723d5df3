/*
 * Streams a SpreadsheetML workbook that Excel opens as a spreadsheet, writing each piece straight
 * to the response instead of building it in memory. Callers must call begin once, then
 * addWorksheet any number of times, then end, because each call appends one part of a single XML
 * document and skipping or reordering calls leaves it malformed. The table-and-query overload runs
 * the query and hands the list to the IList overload. That overload writes a header row of column
 * names and then one row per record, with every cell passed through writeValue and the encoders.
 */
package com.zalralix.commercedata.generators;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.interfaces.IGenerator;

import java.util.Date;

/**
 * Generates an Excel XML doc (spreadsheet) from query results and streams it
 * back as the response.
 * Done by passing to Excel a big xml file that Excel interprets.
 */
public class ExcelXML implements IGenerator {
    /**
     * Context for every SQL call, error code, session read and streamed byte; the constructor sets
     * it once.
     */
    protected ICS ics;
    protected int sheetNumber = 1;

    /**
     * Preps for generating an xml doc that Excel will read.
     *
     * @param ics the cs context
     */
    public ExcelXML(ICS ics) throws AssetException {
        this.ics = ics;
    }

    /**
     * Starts the workbook: streams the response headers and the document properties.
     */
    public void begin(String docName) throws AssetException {
        // xml w/ doc info on who doc is by & when
        Date date = new Date();
        // Date.toString() is split at its first space: the part before it goes in front of the T
        // in Created, and the rest goes after it.
        String dateTime = date.toString();
        int spacePos = dateTime.indexOf(" ");
        String dateString = dateTime.substring(0, spacePos);
        String timeString = dateTime.substring(spacePos + 1);
        // The session user name fills both Author and LastAuthor and is encoded, because it is
        // data placed inside element bodies.
        String userName = ics.GetSSVar("username");

        // init SS
        ics.SetVar("cs.contenttype", "application/vnd.ms-excel");
        // The headers are streamed before the first body byte, so they can still mark the response
        // as an Excel download.
        ics.StreamHeader("Content-Type", "application/vnd.ms-excel");
        // The .xml suffix is appended to docName, so a docName of sales is offered as sales.xml.
        ics.StreamHeader("Content-Disposition", "attachment; filename=" + docName + ".xml");
        ics.StreamEvalBytes("<?xml version=\"1.0\"?>\r\n");
        ics.StreamEvalBytes(
                "<Workbook" +
                        " xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\"" +
                        " xmlns:o=\"urn:schemas-microsoft-com:office:office\"" +
                        " xmlns:x=\"urn:schemas-microsoft-com:office:excel\"" +
                        " xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"" +
                        " xmlns:html=\"http://www.w3.org/TR/REC-html40\">\r\n");
        ics.StreamEvalBytes(" <DocumentProperties xmlns=\"urn:schemas-microsoft-com:office:office\">\r\n");
        ics.StreamEvalBytes("  <Author>" + bodyEncode(userName) + "</Author>\r\n");
        ics.StreamEvalBytes("  <LastAuthor>" + bodyEncode(userName) + "</LastAuthor>\r\n");
        ics.StreamEvalBytes("  <Created>" + dateString + "T" + timeString + "Z</Created>\r\n");
        ics.StreamEvalBytes("  <Company></Company>\r\n");
        ics.StreamEvalBytes("  <Version>10.6626</Version>\r\n");
        ics.StreamEvalBytes(" </DocumentProperties>\r\n");
    }

    /**
     * Adds a new worksheet to workbook to be.
     *
     * @param sheetName the name to use for the new worksheet
     * @param tableName the name of the table containing the contents of the worksheet
     * @param query     the query to use to retrieve the contents of the worksheet
     * @throws AssetException
     */
    public void addWorksheet(String sheetName, String tableName, String query) throws AssetException {
        StringBuffer sqlError = new StringBuffer();
        // Clearing the error number first means that, after a failure, GetErrno reports this query
        // and not an earlier call.
        ics.ClearErrno();
        IList resultSet = ics.SQL(tableName, query, null, -1, false, sqlError);
        // A null list means the query failed; the error number and the text collected in sqlError
        // both go into the exception.
        if (resultSet == null) {
            int sqlErrorNo = ics.GetErrno();
            throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
        } else {
            ics.ClearErrno();
        }
        // The finally block flushes the list and registers its name with null even when streaming
        // throws, so cleanup of the list this call created runs on every path.
        try {
            addWorksheet(sheetName, resultSet);
        } finally {
            String resultName = resultSet.getName();
            resultSet.flush();
            ics.RegisterList(resultName, null);
        }
    }

    /**
     * Adds a new worksheet to workbook to be.
     *
     * @param sheetName the name to use for the new worksheet
     * @param resultSet the result set containing the contents of the worksheet
     * @throws AssetException
     */
    public void addWorksheet(String sheetName, IList resultSet) throws AssetException {
        // The Table's expanded counts must match what is written: one column per result column,
        // and the record count plus one for the header row. For example, 10 records of 4 columns
        // give ExpandedColumnCount 4 and ExpandedRowCount 11.
        int columnCount = resultSet.numColumns();
        int rowCount = resultSet.numRows();
        ics.StreamEvalBytes(
                " <Worksheet ss:Name=\"" + attrEncode(sheetName) + "\">\r\n");
        ics.StreamEvalBytes(
                "  <Table ss:ExpandedColumnCount=\"" + Integer.toString(columnCount) +
                        "\" ss:ExpandedRowCount=\"" + Integer.toString(rowCount + 1) +
                        "\" x:FullColumns=\"1\" x:FullRows=\"1\">\r\n");

        // write col heads
        ics.StreamEvalBytes("   <Row>\r\n");
        // Column names pass through writeValue like data, so a name made only of digits is typed
        // Number.
        for (int i = 0; i < columnCount; ) {
            String colName = resultSet.getColumnName(i++);
            writeValue(colName);
        }
        ics.StreamEvalBytes("   </Row>\r\n");

        // write rows
        try {
            // With no data, only the header row is written, which gives a sheet that has headings
            // and no records.
            if (resultSet.hasData()) {
                final int ROW_START = 3;
                // Rows are fetched by 1-based position rowOffset + 1, and the loop stops at the
                // first position that moveToRow rejects.
                for (int rowOffset = 0; resultSet.moveToRow(ROW_START, rowOffset + 1); rowOffset++) {
                    ics.StreamEvalBytes("   <Row>\r\n");

                    for (int j = 0; j < columnCount; ) {
                        String colName = resultSet.getColumnName(j++);
                        String colValue = resultSet.getValue(colName);
                        writeValue(colValue);
                    }

                    ics.StreamEvalBytes("   </Row>\r\n");
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            ics.SetErrno(-13050);
            throw new AssetException(e.getMessage(), false);
        }

        ics.StreamEvalBytes("  </Table>\r\n");
        ics.StreamEvalBytes(" </Worksheet>\r\n");
    }

    /**
     * Finishes off generating the XML doc by closing the workbook.
     */
    public void end() throws AssetException {
        ics.StreamEvalBytes("</Workbook>\r\n");
    }

    /**
     * Writes a single cell, typed as Number when the value is numeric and as String otherwise.
     *
     * @param value the cell value
     */
    protected void writeValue(String value) {
        // The numeric test looks at the raw value before encoding; both branches encode the body.
        if (isNumber(value)) {
            ics.StreamEvalBytes("    <Cell><Data ss:Type=\"Number\">"
                    + bodyEncode(value)
                    + "</Data></Cell>\r\n");
        } else {
            ics.StreamEvalBytes("    <Cell><Data ss:Type=\"String\">"
                    + bodyEncode(value)
                    + "</Data></Cell>\r\n");
        }
    }

    /**
     * Does string contain number? (so excel can store actual value-define type in the datasheet)
     *
     * @param value the string to be tested
     * @return boolean
     */
    protected static boolean isNumber(String value) {
        // Only strings made entirely of digits and dots pass: 12.50 becomes a Number cell, while
        // -3, 1,000 or 1e5 become String cells.
        for (int i = 0; i < value.length(); ) {
            char x = value.charAt(i++);
            if (x != '.' && (x > '9' || x < '0')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Encode the given string for inclusion in the body of an XML element.
     *
     * @param bodyString The string to encode for display.
     * @return The encoded string.
     */
    protected static String bodyEncode(String bodyString) {
        return attrEncode(bodyString);
    }

    /**
     * Encode the given string for use as the value of an XML attribute.
     *
     * @param attrString The string to encode.
     * @return The encoded string.
     */
    protected static String attrEncode(String attrString) {
        StringBuffer rval = new StringBuffer();

        char x;
        for (int i = 0; i < attrString.length(); ) {
            x = attrString.charAt(i++);
            // Each of the four XML-special characters becomes a numeric character reference built
            // from its char code, so a<b becomes a&#60;b and & becomes &#38;; every other
            // character passes through unchanged.
            if (x == '<' || x == '>' || x == '&' || x == '"') {
                rval.append("&#").append(Integer.toString(x)).append(";");
            } else {
                rval.append(x);
            }
        }

        return rval.toString();
    }
}
