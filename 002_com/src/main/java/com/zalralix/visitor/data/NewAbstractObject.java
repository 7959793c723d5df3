/*
 * Acts as the base for objects tied to an ICS session: it stores the session, forwards errno reads
 * and writes to it, and builds per-class variable keys. Without a session, errno reads as 0 and
 * writes are dropped silently. The session and the debug flag are transient, so Java serialization
 * does not save them.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IObject;

/**
 * Abstract ICS-based object.
 * 
 * <p>This class implements common behavior for classes implementing
 * the <code>IObject</code> interface and having
 * access to the ICS facility and operations.</p>
 *
 */
abstract public class NewAbstractObject implements IObject
{
	/** the delimiting string when joining the class name with the variable name to make a key. */
	private static final String VARIABLE_KEY_DELIMIT_STRING = "_";	
		
	/** The ICS session object */
	private transient ICS ics_ = null;
	
	/** Debug flag */
	private transient boolean doDebug_ = false;
	
	public NewAbstractObject()
	{
		// Chains to the ICS constructor with null, which leaves ics_ unset.
		this(null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param ics ICS session object (<code>null</code> if none)
	 */
	public NewAbstractObject(ICS ics)
	{
		// A null session is skipped, so ics_ keeps its null default.
		if (ics != null)
			setICS(ics);
	} //  constructor
	
	/**
	 * @see com.zalralix.visitor.interfaces.IObject#getICS()
	 */
	public ICS getICS()
	{
		return ics_;
	} //  method

	/**
	 * Set the ICS session.
	 * 
	 * @param ics ics session
	 */
	public void setICS(ICS ics)
	{
		ics_ = ics;
	} //  method

	/**
	 * Get the error number, or error status code.
	 *  
	 * @return errno (zero if none)
	 */
	public int getErrno()
	{
		// Returns 0 when no session is set, so "no error" and "no session" look the same to
		// callers.
		return (ics_ != null) ? ics_.GetErrno() : 0;
	} //  method
	
	/**
	 * Set the error number, or error status code.
	 * 
	 * @param errno errno
	 */
	public void setErrno(int errno)
	{
		// Without a session, the error code is discarded.
		if (ics_ != null)
			ics_.SetErrno(errno);
	} //  method
	
	/**
	 * Gets the variable key for the specified variable, in the context of the calling class.
	 * 
	 * This is for internal use, but is provided publicly.  The key is composed
	 * by joining the class name with the variable name, separated by the instance 
	 * delimiter string.  Example:<br />
	 * <code>com.zalralix.visitor.data.User_ID</code>
	 * 
	 * @param clazz  The class making this call.
	 * @param name  The name of the variable being cached.
	 * @return The constructed key for this variable.
	 */
	public String getVariableKey(Class clazz, String name)
	{
		// Joins the class name and the variable name with an underscore; for example, class
		// a.b.Foo with the name ID gives a.b.Foo_ID.
		return clazz.getName() + VARIABLE_KEY_DELIMIT_STRING + name;
	}

	/**
	 * @return 	<code>true</code> if debugging is enabled for this object.
	 */
	protected boolean doDebug() {
		return doDebug_;
	}
}
