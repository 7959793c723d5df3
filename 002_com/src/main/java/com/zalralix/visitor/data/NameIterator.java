/*
 * Provides a row list whose first column holds an object name, built on ListCollection. The array
 * constructor appends extra column names after INameIterator.colNames_, and subclasses use it to
 * add their own columns. IObject calls (ICS and errno) are forwarded to an inner NewAbstractObject
 * instance, so errno only works once an ICS has been set on this object.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.INameIterator;
import com.zalralix.visitor.interfaces.IObject;
import com.zalralix.visitor.util.ListCollection;

/**
 * The basic <code>INameIterator</code> class.
 *
 * <p>By default, the columns are those of <code>INameIterator.colNames_</code>.
 * If one or more column names are specified,
 * the column names array contains those columns
 * plus an entry for each specified column name.</p>
 * 
 * <p><code>getName</code> implementation note:
 * Retrieves the name via the first column of <code>INameIterator.colNames_</code>.</p> 
 */
public class NameIterator extends ListCollection implements INameIterator, IObject
{
	/**
	 * The object to which the methods of the <code>IObject</code> interface are delegated.
	 * 
	 * <p>This allows methods of <code>IObject</code> inteface to be reused from the <code>NewAbstractObject</code> class.</p>
	 */
	private transient ConcreteObject iObject_ = new ConcreteObject();	
	
	/**
	 * Default constructor.
	 * 
	 * <p>The column names array contains the entries of <code>INameIterator.colNames_</code>.
	 * 
	 * <p>Subclasses constructors are used to specify the column names array containing additional column names.
	 */
	public NameIterator()
	{
		// Uses only the base columns.
		super(colNames_);
	}
	
	/**
	 * Constructor.
	 * 
	 * <p>The column names array contains the entries of <code>INameIterator.colNames_</code> plus an entry for each specified column.
	 * 
	 * @param colNames array of additional column names (may be <code>null</code>)
	 */
	public NameIterator(String colNames[])
	{
		// The count passed up is the number of base columns plus the number of extras; for
		// example, two extra names give the base length plus two.
		super(INameIterator.colNames_.length + ((colNames != null) ? colNames.length : 0));
		if (colNames != null)
		{
			// Base names come first, so the name column stays ahead of any subclass columns.
			String names[] = new String[INameIterator.colNames_.length + colNames.length];
			int i = 0;
			for (int j = 0; j < INameIterator.colNames_.length; j++, i++)
				names[i] = INameIterator.colNames_[j];
			for (int j = 0; j < colNames.length; j++, i++)
				names[i] = colNames[j];
			// Both branches set the column names explicitly after the count-based super call.
			setColumnNames(names);
		}
		else
			setColumnNames(INameIterator.colNames_);
	} //  method
	
	/**
	 * Get name of object.
	 * 
	 * @return object name
	 */
	public String getName()
	{	
		String object = null;
		try
		{
			// The name is read by column name; if the column is missing, the exception is
			// swallowed and the result is null.
			object = getValue(INameIterator.colNames_[0]);
		}
		catch (NoSuchFieldException e)
		{
			// Ignore -- we validate columns
		}
		return object;
	} //  method
	
	/**
	 * Add a row for a named object.
	 * 
	 * @param name name of object
	 */
	public synchronized void set(String name)
	{	
		// A one-element row fills only the name column.
		Object row[] = new Object[1];
		int col = 0;
		row[col] = name;
		set(row);
	} //  method

	
	/**
	 * Get the ICS object.
	 * 
	 * @return ics
	 */
	public ICS getICS()
	{
		return iObject_.getICS();
	}

	/**
	 * Set the ICS object.
	 * 
	 * @param ics
	 */
	public void setICS(ICS ics)
	{
		iObject_.setICS(ics);
	}

	/**
	 * Get the error number, or error status code.
	 * 
	 * @return errno (zero if none)
	 */
	public int getErrno()
	{
		// Reads errno through the delegate, which reports zero when no ICS is set.
		return iObject_.getErrno();
	}

	/**
	 * Set the error number, or error status code.
	 * 
	 * @param errno the errno to set
	 */
	public void setErrno(int errno)
	{
		iObject_.setErrno(errno);
	}
	
	/**
	 * <p>Concrete object to which the <code>IObject</code> methods are delegated.</p>
	 */
	public class ConcreteObject extends NewAbstractObject {
		
	}	
}
