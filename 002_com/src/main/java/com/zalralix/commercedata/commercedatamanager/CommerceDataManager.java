/*
 * Passes commerce-data requests to one ITableManager, obtained from TableManagerFactory at
 * construction. The table methods split a whitespace-separated list of names. For each name they
 * point the shared manager at that table with setTableName and then call install, deinstall or
 * deleteTableRows, so the name has to be set right before each call.
 */
package com.zalralix.commercedata.commercedatamanager;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.interfaces.ICommerceDataManager;
import com.zalralix.commercedata.interfaces.ITableManager;
import com.zalralix.commercedata.interfaces.TableManagerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

public class CommerceDataManager implements ICommerceDataManager{

  private ICS csHandle;
  private ITableManager itm;

  public CommerceDataManager( ICS ics ) throws AssetException {
	csHandle = ics;
	itm = TableManagerFactory.getTM( csHandle );
  }

  public IList getCommerceData( FTValList vIn )
		throws AssetException{
	  return itm.getRowsBetweenDates( vIn );
  }

  public void createTables( String tableNames )
		throws AssetException{
	  StringTokenizer tables = new StringTokenizer( tableNames );
	  // Names go through a HashMap so duplicates run once, but the order of the installs then
	  // follows the map rather than the input.
	  HashMap ht = new HashMap();
	  while( tables.hasMoreTokens() ){
		String tableName = tables.nextToken();
		ht.put( tableName, tableName );
	  }
	  for ( Iterator iter=ht.keySet().iterator(); iter.hasNext();) {
		String tableName = (String)iter.next();
		itm.setTableName( tableName );
		itm.install();
	  }
  }

  public void deleteTables( String tableNames )
	  throws AssetException{
	  StringTokenizer tables = new StringTokenizer( tableNames );
	  HashMap ht = new HashMap();
	  while( tables.hasMoreTokens() ){
		String tableName = tables.nextToken();
		ht.put( tableName, tableName );
	  }
	  for ( Iterator iter=ht.keySet().iterator(); iter.hasNext();) {
		String tableName = (String)iter.next();
		itm.setTableName( tableName );
		itm.deinstall();
	  }
  }

  public void deleteTableRows( String tableNames, String beforeDate )
			throws AssetException{
	  // Unlike the create and delete methods, this one removes no duplicates, so a name listed
	  // twice is processed twice.
	  StringTokenizer tables = new StringTokenizer( tableNames );
	  while( tables.hasMoreTokens() ){
		String tableNameToken = tables.nextToken();
		itm.setTableName( tableNameToken );
		itm.deleteTableRows( beforeDate );
	  }
  }
} // class CommerceDataManager
