/*
 * Turns one tag call into a text line that is queued for later writing to an allowed table. The
 * line is written only when rendermode is live or unset and the table is listed in cd.tablenames.
 * The ColumnValidator supplies the table's columns in order, and each value is read from vIn by
 * column name. The line holds the table name followed by each value, each ending in the data
 * separator, and the whole line ends in a newline.
 */
package com.zalralix.commercedata.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.Queue.Queue;
import com.zalralix.Queue.interfaces.FileWriteQueueFactory;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.commercedata.commercedatamanager.ColumnValidator;
import com.zalralix.commercedata.interfaces.ColumnValidatorFactory;
import com.zalralix.commercedata.util.Properties;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <P/>
 * This tag is the main data interface for writing data.  The analysis data table is specified as an
 * attribute.
 * It has the following methods:
 * WRITECOMMERCEDATA
 *
 * WRITECOMMERCEDATA will retrieve the column names of the data table, retrieve the values for those columns from
 * the tag parameters, and queue the data up for writing to the table.
 *
 */

public class DataWriteManager extends BaseSeed {

    // Method Constants
    protected static final int writecommercedata = 1;

    // Method Name/Integer mapping
    static Hashtable mMethods = new Hashtable();
    static
    {
        mMethods.put("writecommercedata", new Integer(writecommercedata));
    }

    // Required Variable Constants
    protected static final String tablename = "TABLENAME";
    protected static final String cdmlist = "CDMLIST";
    protected static final String inputdate = "INPUTDATE";
   
	protected String worker(ICS ics,FTValList vIn,FTValList vOut) throws Exception {

        Queue q = FileWriteQueueFactory.getQueue(ics);

        switch (mMethod)
        {
            case writecommercedata:
                {
                    // rendermode is compared without regard to case; any value other than live
                    // returns without queuing anything, while an unset rendermode counts as live.
                    String mode = null; 
                    mode = ics.GetVar( "rendermode" );
                    if ( mode != null ) {
                    	mode = mode.toLowerCase();

                    	if ( !mode.equals( "live" ) ) {
                    		return null;
                    	}
                    }
                    
                    String tabName = getRequiredString(vIn,tablename);
                    
                    // check if the table is legit
                   if ( checkValidTable(ics,tabName) ) {
                       // For example, with separator ; and columns a then b of table T, values x
                       // and empty give T;x;0; plus a newline, provided b's definition does not
                       // contain NOT.
                       String dataSep = Properties.getDataSeparator(ics);
                       ColumnValidator cv = ColumnValidatorFactory.getColumnValidator(ics, tabName);
                       StringBuffer dataLine = new StringBuffer(tabName);
                       dataLine.append(dataSep);
                       int i=0;
                       int count = cv.getColumnCount();
                       while (i < count) {
                           String columnName = cv.getColumn(i++);
                           // Every column is read as a required parameter; Writecommercedata
                           // supplies these by copying all of its attributes.
                           String data = getRequiredString(vIn, columnName);
                           if (data.length() == 0) {
                               String datatype = cv.getColumnDef(columnName);
                               // The test is a plain substring search on the column definition, so
                               // any definition containing NOT, such as NOT NULL, turns an empty
                               // value into an error.
                               if (datatype.indexOf("NOT") != -1) throw new Exception("Analysis Connector : No input provided for NOT NULL column "+columnName+" in table "+tabName);
                               // An empty value for any other column is written as 0, whatever the
                               // column's type.
                               data = "0";
                           }
                           dataLine.append( data ).append( dataSep );
                       }
                       dataLine.append("\n");
                       // Only a complete line is queued, so if any column fails, nothing is queued
                       // for this call.
                       q.add(dataLine.toString());
                   } else {
                   	// An unlisted table is only logged. Unlike checkACTables, this does not throw,
                   	// so the tag ends normally.
                   	System.out.println("ANALYSIS CONNECTOR: DATA ROW HAS INVALID TABLE NAME");
                   }
               }
                    break;
            default:
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

	protected Hashtable getMethodHash() {
		return mMethods;
	}
	

    /**
     * Matches tableName exactly, case included, against the whitespace-separated cd.tablenames
     * property, which is read as required on every call. It logs and returns false when nothing
     * matches.
     */
    protected boolean checkValidTable(ICS ics, String tableName) throws Exception {
        StringTokenizer tabNames = new StringTokenizer(Properties.getRequiredProperty(ics, "cd.tablenames"));
        boolean result = false;
        while(tabNames.hasMoreTokens()) {
            if (tableName.equals(tabNames.nextToken())) {
                result = true;
                break;
            }
        }
        if (result == false) {
            System.out.println("Analysis Connector: Table name "+tableName+" not found among installed tables");
        }
        return result;
    }

}
