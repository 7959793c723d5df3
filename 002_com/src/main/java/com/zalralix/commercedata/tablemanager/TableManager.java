/*
 * Manages a user-defined database table through ICS. install builds a createtable request from
 * properties keyed by the table name, deinstall drops the table, and deleteTableRows selects ids
 * up to a date and sends them in a deleterows request. Catalog manager requests go through
 * CallCatalogManager and SQL results through checkResultSet, and both turn ICS error numbers into
 * AssetException. The tableName field is shared by every method, so it must be set by the
 * two-argument constructor or setTableName before install, deinstall or deleteTableRows;
 * getRowsBetweenDates sets it itself from its input.
 */
package com.zalralix.commercedata.tablemanager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.interfaces.ITableManager;
import com.zalralix.commercedata.util.Properties;
import com.zalralix.commercedata.util.cdErrors;

/** 
 * Persistence facility for user defined table.
 */

public class TableManager implements ITableManager
{
  private ICS csHandle;
  private String tableName;
  /**
   * The SQL calls register their result under this name; deleteTableRows and getRow register null
   * under it again once they hold the list.
   */
  private static final String dummyResultName = "_DUMMYRESULT_";
  private static final String idType = "BIGINT NOT NULL"; 
  private static final String ACLLIST = "SiteGod,VisitorAdmin";
  private static final String TABLENAME = "TABLENAME";
  private static final String BEFOREDATE = "BEFOREDATE";
  private static final String AFTERDATE = "AFTERDATE";
    
  /**
     * Call the catalog manager with FTValList used for input.
     * @param list Input params
     * @throws AssetException 
     */
  private void CallCatalogManager(FTValList list) throws AssetException 
    {
      int result;
      // Cleared first so an error number left by an earlier call is not mistaken for one raised by
      // this request.
      csHandle.ClearErrno();
      if (!csHandle.CatalogManager(list))
	{
	  result = csHandle.GetErrno();
	  throw new AssetException("Error:errno=" + result +  " on call to catalog manager for " + tableName);
	}
      // A true return can still leave an error number; every nonzero value except -105 is still
      // treated as failure.
      if ( ((result = csHandle.GetErrno()) != 0) && result != -105) // Ignore -105
	throw new AssetException("Error:errno=" + result +  " on call to catalog manager for " + tableName);
    }
    
  /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#install()
     */
  public void install() throws AssetException
    {
      FTValList list = new FTValList();
      list.setValString("tablename", tableName); 
      int k=0;
      // Columns are numbered from 1 in the properties but from 0 in the request. For example, with
      // TABLENAME.#columns set to 2, colname1 and colname2 become colname0 and colname1. The count
      // is parsed again on each pass, and a non-numeric value throws NumberFormatException.
      for (int i=1;i<=Integer.parseInt(getProperty(tableName + ".#columns"));i++)
	{
	  // The optional null clause is appended after a space, so colvalue1 of INT with colnull1 of
	  // NOT NULL yields the cc.integer value followed by " NOT NULL". A colnull value that itself
	  // begins with NULL is replaced by the cc.null property.
	  String nullProp = Properties.getSubsProperty(csHandle, tableName + ".colnull" + i); 
	  if (nullProp == null)
	    nullProp = "";
	  else 
	    nullProp = " " + nullProp;
	  k = i-1;
	  list.setValString("colname" + k, getProperty(tableName + ".colname" + i));
	  list.setValString("colvalue" + k, getProperty(tableName + ".colvalue" + i) + nullProp);
	}
      list.setValString("ftcmd", "createtable");
      list.setValString("aclList", ACLLIST);
      list.setValString("systable", "obj");
      list.setValString("uploadDir", "\\");
      CallCatalogManager(list);
    }
    
  /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#deinstall()
     */
  public void deinstall() throws AssetException
    {
      FTValList list = new FTValList();
      list.setValString("ftcmd", "deletetable");
      list.setValString("tablename", tableName);
      CallCatalogManager(list);
    }

  /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#deleteTableRows(java.lang.String)
     */
  public void deleteTableRows(String beforeDate) throws AssetException
    {
    StringBuffer sqlError = new StringBuffer();
    csHandle.ClearErrno();
    // beforeDate is placed into the SQL text as given, so the caller must pass it in a form the
    // database reads as a comparable value. Rows updated exactly at that time are included.
    String sqlStmt =  "SELECT id FROM " + tableName + " WHERE last_update <= " + beforeDate;
    IList resultSet = csHandle.SQL(tableName, sqlStmt, dummyResultName, -1, 
				   false, sqlError);
    checkResultSet(resultSet, sqlError);
    // The rows stay reachable through the local resultSet after the registered name is cleared.
    csHandle.RegisterList(dummyResultName, null);
    
    if (!resultSet.hasData())
      {
	return;
      }
    
    
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deleterows");
    list.setValString("tablename", tableName);
    list.setValString("Delete uploaded file(s)", "yes");

    int i = 0;
    try {
      String colName = resultSet.getColumnName(0);
      // Rows are read from 1 while ids are numbered from 0: two matching rows give id0 and id1 and
      // leave i at 2.
      while (resultSet.moveToRow(3, i+1))
	list.setValString("id"+i++, resultSet.getValue(colName));
      }
    catch (NoSuchFieldException e)
      {
	csHandle.SetErrno(cdErrors.generalCDError);
	throw new AssetException("Bad fields");
      }
    
    // i stays 0 only when no row could be reached, so no empty delete request is sent.
    if (i <= 0)
      return;
    CallCatalogManager(list);
    
    }

    /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#getRowsBetweenDates(FTValList)
     */
    public IList getRowsBetweenDates(FTValList vIn) throws AssetException
    {
    StringBuffer sqlError = new StringBuffer();
    csHandle.ClearErrno();
    // The table name given in the input replaces the manager's current one for later calls too.
    setTableName(vIn.getValString(TABLENAME));
    String beforeDate = vIn.getValString(BEFOREDATE);
    String afterDate = vIn.getValString(AFTERDATE);
    String sqlStmt =  "SELECT * FROM " + tableName + 
	" WHERE last_update <= " + beforeDate +
	" AND last_update > " + afterDate;
    IList resultSet = csHandle.SQL(tableName, sqlStmt, dummyResultName, -1, 
				   false, sqlError);
    checkResultSet(resultSet, sqlError);
    // Unlike the other queries, the result is left registered under the placeholder name.
    return resultSet;
    }
  
    /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#getRow(FTValList vIn, String sqlStmt)
     */
    public IList getRow(FTValList vIn, String sqlStmt) throws AssetException
    {
    StringBuffer sqlError = new StringBuffer();
    csHandle.ClearErrno();
    // sqlStmt is run as given through CallSQL with no table name attached; vIn is not read.
    IList resultSet = csHandle.CallSQL(sqlStmt, dummyResultName, -1, false, sqlError);
    checkResultSet(resultSet, sqlError);
    csHandle.RegisterList(dummyResultName, null);
	
    // An empty result is an error here, so callers never receive a list without rows.
    if (!resultSet.hasData()) // Shopper doesn't exist
	{
	    throw new AssetException("Shopper not found in shopper table ");
	}
    return resultSet;
 }

    /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#getValueInRow(FTValList,String, String)
     */
    public String getValueInRow(FTValList vIn, String colName, String sqlStmt) throws AssetException
    {
	IList resultSet = getRow(vIn, sqlStmt);
	String colValue = null;
	try {
	    int i = 0;
	    // Walks every row and overwrites colValue each time, so the value from the last row is
	    // returned.
	    while (resultSet.moveToRow(3, i+1))
		{
		    colValue = resultSet.getValue(colName);
		    i++;
		}
	}
	catch (NoSuchFieldException e)
	    {
		csHandle.SetErrno(cdErrors.generalCDError);
		throw new AssetException("Bad fields");
	    }
	return colValue;
    }

   

  /**
     * Check the result of a SQL statement
     * @param resultSet Result set to check
     * @param sqlError String buffer for error message
     * @throws AssetException
     */
  private void checkResultSet(IList resultSet, StringBuffer sqlError) throws AssetException
    {
      // A null result is the failure signal; the error number and the message text left in
      // sqlError are folded into the exception.
      if (resultSet == null)
	{
	  int sqlErrorNo = csHandle.GetErrno();
	  throw new AssetException("SQL statement failed " + sqlErrorNo + ":" + sqlError);
	}
      // Cleared on success so the next call starts without an error number.
      csHandle.ClearErrno();
    }

  /**
     * Get the value of a property after subbing.
     * @param propName Property.
     * @return String value of property
     */
  public String getProperty(String propName) throws AssetException
    {
      try {
	// Goes through getSubsProperty, so type prefixes such as INT are substituted; a missing
	// property becomes an AssetException carrying the message.
	String property = Properties.getRequiredProperty(csHandle, propName);
	return property;
      }
      catch (Exception e)
	{
	  throw new AssetException(e.getMessage());
	}
    }

  /**
   * Leaves tableName null; setTableName or getRowsBetweenDates must supply it before table
   * operations.
   */
  public TableManager(ICS ics)
    {
      csHandle = ics;
        
    }
    
  public TableManager(ICS ics, String someTableName)
    {
      csHandle = ics;
      tableName = someTableName;
    }
  /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#setTableName(java.lang.String)
     */
  public void setTableName(String someTableName)
    {
      tableName = someTableName;
    }
    
  /* (non-Javadoc)
     * @see com.zalralix.commercedata.interfaces.ITableManager#getTableName()
     */
  public String getTableName()
    {
      return tableName;
    }

}
