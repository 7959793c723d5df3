/*
 * A one-column list of IObject rows, built on ListCollection with the column names from
 * IObjectIterator. getObject reads the current row's single column, and set appends a row wrapping
 * one object.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IObject;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.util.ListCollection;

/**
* <code>ObjectIterator</code> implements a list of <code>IObjects</code>
*/

public class ObjectIterator extends ListCollection implements IObjectIterator
{
/**
* Constructor
*/

    public ObjectIterator() 
	{ 
	super( IObjectIterator.colNames_ ); 
	}
	
/**
* Returns the object at the current row
* @return IObject
*/	
	public IObject getObject()
		{
		IObject object = null;
		try
		{
		// A NoSuchFieldException from the column lookup is swallowed, so the caller gets null.
		object = (IObject)getObject( IObjectIterator.colNames_[ 0 ] );
		}
	catch( NoSuchFieldException e )
		{
		}
		return object;
		}
		
/**
* Sets the specified object as the current row
* @param object IObject
*/	
	public synchronized void set( IObject object )
		{
		// Each row is a one-element array that matches the single column name.
		Object[] curRow = new Object[ 1 ];
		curRow[ 0 ] = object;
		set( curRow );
		}
	}
