/*
 * Extends NameIterator with the INameValueIterator columns, so each row pairs a name with an
 * IAttributeValue. Rows are added with set(name, value) and read back with getValue on the current
 * row; HistoryAttributeValue.getFieldValues builds its result this way.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;

/**
 * The basic <code>INameValueIterator</code> class.
 *
 * <p>The columns of <code>INameValueIterator.colNames_</code> are added to the name column;
 * the first of them is what is retrieved by <code>getValue</code>.</p>
 * 
 * <p><code>getValue</code> implementation notes:
 * Simply casts the result of <code>getObject</code> for that column to an <code>IAttributeValue</code>.</p> 
 */
public class NameValueIterator extends NameIterator implements INameValueIterator
{
	/** Default constructor */
	public NameValueIterator()
	{
		super(INameValueIterator.colNames_);
	}	
	
	/**
	 * Get value of object.
	 * 
	 * @return object value (<code>null</code> if none)
	 */
	public IAttributeValue getValue()
	{
		IAttributeValue object = null;
		try
		{
			// The stored object is cast without a check; a missing column yields null.
			object = (IAttributeValue) getObject(INameValueIterator.colNames_[0]);
		}
		catch (NoSuchFieldException e)
		{
			// Ignore -- we validate columns
		}
		return object;
	}

	/**
	 * Add a row for a named value.
	 * 
	 * @param name name of object
	 * @param value value of object
	 */
	public synchronized void set(String name, IAttributeValue value)
	{	
		// The row order (name, then value) matches the column order (base name column, then the
		// first value column).
		Object row[] = new Object[2];
		int col = 0;
		row[col++] = name;
		row[col++] = value;
		set(row);
	} //  method
}
