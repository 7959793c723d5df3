/*
 * Base class for tables that store configuration rows keyed by a unique name column. Subclasses
 * supply createTbl and assign the SQL strings. This class adds table creation and removal under a
 * write lock, deletion of a row by name, an existence check, and name lookup under a read lock.
 * Every lock call goes through the lock manager under the table name. Catalog changes go through
 * callCatalogManager, which turns error codes into exceptions.
 */
package com.ralbevex.search.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides helper methods to implement DB based configuration for labels based data
 */
public abstract class NameBasedDBConfig 
{
	protected ICS ics;	
	protected String storageTable;	
	protected String selectSQL ;
	/**
	 * lookupSQL and tableExistSQL are not set in this class; subclasses must assign them before
	 * lookupNames or isTableExist run.
	 */
	protected String lookupSQL;
	protected String tableExistSQL;
	protected String removeSQL;
	
	protected static final String _NAME_FLD = "name";
	protected static final String _NAME_FLD_INFO = "(255) UNIQUE NOT NULL";
	protected static final String SystemInfo ="SystemInfo";
	private Log log = LogFactory.getLog("oracle.wcsites.search.asset");
		
	public NameBasedDBConfig(ICS ics, String storage)
	{		
		this.ics = ics;
		this.storageTable = storage;
		// Prefix of the delete statement; removeByName appends the name and the closing quote.
		removeSQL = "DELETE from " + storageTable + " WHERE name='";
	}
	
	public void install() throws Exception
	{
		// The lock is taken before the try, so the leaveWriteLock in finally runs only once the
		// lock is held; the catch only rethrows.
		this.enterWriteLock();
		try
		{		
			createTbl();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.leaveWriteLock();
		}		
	}
	
	public void deinstall() throws Exception
	{
		this.enterWriteLock();
		try
		{
			deleteTbl();
		}
		catch(Exception ex)
		{
			throw ex;
		}
		finally
		{
			this.leaveWriteLock();
		}
	}
	
	protected void deleteTbl() throws Exception
	{ //call the catalog manager only if table exists
		// When the table is missing nothing is sent to the catalog manager, so deinstall on an
		// absent table does nothing.
		boolean tableExists = isTableExist();
	    if (tableExists) 
	    {
	    	FTValList lst = new FTValList();
		    lst.setValString("ftcmd", "deletetable");
		    lst.setValString("tablename",this.storageTable);
		
		    callCatalogManager(lst);
	    }
	}
	
	protected abstract void createTbl() throws Exception;
	
	public void removeByName(String name) throws Exception
	{
		 String sqlstmt = removeSQL;
		 // A quote inside the name is doubled, e.g. O'Neil gives DELETE from T WHERE
		 // name='O''Neil'.
		 if (name != null) {
		      // escape quotes so the name stays a single SQL string literal
		      sqlstmt = sqlstmt + name.replace("'", "''") +"'";
		  }	  
		 StringBuffer errstr = new StringBuffer();
		 //call the SQL() for the deletion instead of PreparedStmt()
		 ics.SQL(storageTable, sqlstmt , "delete", -1, true, errstr);
		 ics.RegisterList("delete",null);		
		 int error = ics.GetErrno();
		 // Errno 0 and -502 are both accepted; any other code throws before the catalog flush.
		 if(0 !=error && -502 != error)	
		 {
			 throw new Exception("Error deleting queue entry " + name +" from " +  this.storageTable
	                 + ". Error no. returned is: " + error);
		 }
        // Flushes cached results for the table so later reads do not return the deleted row.
        ics.FlushCatalog(storageTable);
	}
	
	protected void callCatalogManager(FTValList lst) throws Exception 
	{
		// Errno is cleared first so a code left by an earlier call is not read as this call's
		// result.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst)) 
		{
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result
                    + " on call to catalog manager for table '" + this.storageTable
                    + "'");
		}
		int result = ics.GetErrno();
		// Even when CatalogManager returns true, an errno other than 0 or -101 is treated as
		// failure.
		if ((result != 0) && (result != -101)) 
		{
			throw new Exception("Error: errno=" + result
                    + " on call to catalog manager for table '" + this.storageTable
                    + "'");
		}
    }
		
	protected boolean isTableExist()
	{
	    boolean ret = false;
	    // The query is registered against the SystemInfo table; any returned row means the table
	    // exists, while null or an empty result means it does not.
	    PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections
	        .singletonList(SystemInfo));
	    StatementParam param = stmt.newParam();
	    IList result = ics.SQL(stmt, param, false);
	    
	    if (null != result && result.hasData())
	    {
	    	ret = true;
	    }

	    return ret;
	}

	
	protected void enterWriteLock() throws Exception
	{
		try
		{
			// A lock manager is made on each call and the lock is named by storageTable;
			// AssetException is wrapped in a plain Exception.
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLock(storageTable);
		}
		catch(AssetException e)
		{
			throw new Exception(e);
		}
	}
	
	protected void leaveWriteLock() throws Exception
	{
		try
		{
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock(storageTable);
		}
		catch(AssetException e)
		{
			throw new Exception(e);
		}		
	}
	
	protected void enterReadLock() throws Exception
	{
		try
		{
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock(storageTable);
		}
		catch(AssetException e)
		{
			throw new Exception(e);
		}
	}
	
	protected void leaveReadLock() throws Exception
	{
		try
		{
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock(storageTable);
		}
		catch(AssetException e)
		{
			throw new Exception(e);
		}
	}
	
	protected List<String> lookupNames()
	{
		List<String> ret = new ArrayList<String>();
		
		PreparedStmt stmt = new PreparedStmt(lookupSQL, Collections.singletonList(storageTable));
				
	    StatementParam param = stmt.newParam();
	    try
	    {
	    	enterReadLock();
			IList result = ics.SQL(stmt, param,true);		
	    
			if (null != result && result.hasData())
			{
				try
				{
					// IList rows are 1-based, hence moveTo(i + 1) for the zero-based loop index.
					for (int i = 0; i < result.numRows(); i++)
					{
						result.moveTo(i + 1);
						ret.add(result.getValue(_NAME_FLD));
					}
				}
				catch (NoSuchFieldException e)
				{
					throw new Exception(e);
				}
				finally
				{
					// The read lock is released on both branches once it has been taken.
					leaveReadLock();		
				}
			}
			else
			{
				leaveReadLock();
			}
	    }
	    catch(Exception e)
	    {
	    	// Errors are logged and the names gathered so far are returned, so callers never see
	    	// an exception and may get an empty list.
	    	log.error("Unable to lookup names ",e);	    	
	    }	    
	    return ret;	
	}	
}
