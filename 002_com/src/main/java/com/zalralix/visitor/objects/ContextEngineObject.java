/*
 * Base for rule-engine objects that also live in a visitor context. Setting a context registers
 * the object with the context's owner, clearing it unregisters the object, and update forwards
 * changes to that owner.
 */
package com.zalralix.visitor.objects;

import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMObject;

/**
 *This should be some of the base classes that we use for rule engine objects.
 */
public abstract class ContextEngineObject extends ContextObject implements IOMObject
{

	protected IOMContext context = null;

	/*
	 *Constructor
	 */
	public ContextEngineObject()
	{
		super();
	}

	/*
	 * 
	 *@see com.zalralix.rules.interfaces.IOMObject.#setContext(com.zalralix.rules.interfaces.IOMContext)
	 */
	public void setContext(IOMContext myContext)
	{
		// Clearing with null requires an earlier non-null context, because the owner is read from
		// the old context field. The field is assigned only after the owner has been called.
		if (myContext != null)
		{
			((VisitorContext) myContext.getOwner()).add(this, false);
		}
		else
		{
			((VisitorContext) context.getOwner()).remove(this, false);
		}
		context = myContext;
	}

	/*
	 * 
	 *@see com.zalralix.rules.interfaces.IOMObject.#getInstanceKeyName()
	 */
	public String getInstanceKeyName()
	{
		return getID();
	}

	/*
	 * Tell the owning visitor context that this object changed.
	 * Returns true if there is no context.
	 */
	public boolean update()
	{
		if (context != null)
		{
			return ((VisitorContext) context.getOwner()).update(this);
		}
		return true;
	}
}
