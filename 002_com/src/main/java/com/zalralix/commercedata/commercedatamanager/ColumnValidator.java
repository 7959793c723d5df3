/*
 * Builds the column list of a table from numbered properties named after the table and answers
 * lookups on it. The constructor reads tableName.#columns and then, for each index from 1, reads
 * colname, colvalue and colnull, storing each column definition by name; the getters only read
 * what it built.
 */
package com.zalralix.commercedata.commercedatamanager;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commercedata.util.Properties;

import java.util.ArrayList;
import java.util.HashMap;

public class ColumnValidator {

	private ICS csHandle;
	private String tableName;
	HashMap tableDef = new HashMap();
	ArrayList columns = new ArrayList();

	public ColumnValidator( ICS ics, String tablename ) throws Exception
	{
		csHandle = ics;
		tableName = tablename;
		// The count is parsed again on every pass; a missing or non-numeric value makes the
		// constructor fail.
		for ( int i = 1; i <= Integer.parseInt( getProperty( tableName +".#columns" )); i++ )
		{
			String nullProp = Properties.getSubsProperty( csHandle, tableName+".colnull"+i );
			// An absent colnull adds nothing; otherwise it is appended after a space, so colvalue
			// INT with colnull NOT NULL gives INT NOT NULL.
			if ( nullProp == null ) nullProp = "";
		    else nullProp = " " + nullProp;

		    String columnName = getProperty( tableName+".colname"+i );

			// if you find the same column name twice, remove the properties
			// already created, and create new ones. you want the last one to win...
			if ( tableDef.get( columnName ) != null )
			{
				tableDef.remove( columnName );
				columns.remove( columnName );
			}

			// A repeated name also moves to the end, so names a, b, a give the order b, a and a
			// count of two.
			columns.add( columnName );
			tableDef.put( columnName ,
				           (getProperty( tableName+".colvalue"+i ) + nullProp ));
		}
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	/**
	 * The index is zero-based into the order the constructor built.
	 */
	public String getColumn(int i)
	{
		return (String)columns.get(i);
	}

	public String getColumnDef(String colName)
	{
		return (String)tableDef.get(colName);
	}

	/**
	 * Any lookup failure is rethrown as an AssetException with the same message.
	 */
	public String getProperty( String propName ) throws Exception
	{
		try{
			return Properties.getRequiredProperty( csHandle, propName );
		}
		catch( Exception e ){
			throw new AssetException( e.getMessage() );
		}
	}	// getProperty
} // class ColumnValidator
