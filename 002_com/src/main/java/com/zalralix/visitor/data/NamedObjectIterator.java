/*
 * Extends NameIterator with the INamedObjectIterator columns, so each row holds a name, a
 * description and the object it names. set(name, description, object) adds a row. getDescription
 * reads the first extra column and getObject reads the second, both from the current row; a
 * missing column gives null instead of an exception.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.INamedObject;
import com.zalralix.visitor.interfaces.INamedObjectIterator;

/**
 * The basic <code>INamedObjectIterator</code> class.
 *
 * <p>The columns of <code>INamedObjectIterator.colNames_</code> are added to the name column:
 * the first of them is what is retrieved by <code>getDescription</code>,
 * the second is what is retrieved by <code>getObject</code>.</p>
 * 
 * <p><code>getObject</code> implementation notes:
 * Simply casts the result of <code>getObject</code> for that column to a <code>INamedObject</code>.</p> 
 */
public class NamedObjectIterator extends NameIterator implements INamedObjectIterator
{	
	/** Default constructor */
	public NamedObjectIterator()
	{
		super(INamedObjectIterator.colNames_);
	}	
	
	/**
	 * Get description of object.
	 * 
	 * @return object description (<code>null</code> if none)
	 */
	public String getDescription()
	{
		String object = null;
		try
		{
			// The description is read by column name; the first extra column comes right after the
			// name column.
			object = getValue(INamedObjectIterator.colNames_[0]);
		}
		catch (NoSuchFieldException e)
		{
			// Ignore -- we validate columns
		}
		return object;
	} //  method
	
	/**
	 * Get named object.
	 * 
	 * @return object object (<code>null</code> if none)
	 */
	public INamedObject getObject()
	{
		INamedObject object = null;
		try
		{
			// The cast is unchecked, so a row must have been filled with an INamedObject in that
			// position.
			object = (INamedObject) getObject(INamedObjectIterator.colNames_[1]);
		}
		catch (NoSuchFieldException e)
		{
			// Ignore -- we validate columns
		}
		return object;
	} //  method
	
	/**
	 * Add a row for a named and described object.
	 * 
	 * @param name name of object
	 * @param description description of object
	 * @param object object analog
	 */
	public synchronized void set(String name, String description, INamedObject object)
	{	
		// The row layout (name, description, object) mirrors the column layout.
		Object row[] = new Object[3];
		int col = 0;
		row[col++] = name;
		row[col++] = description;
		row[col++] = object;
		set(row);
	} //  method
}
