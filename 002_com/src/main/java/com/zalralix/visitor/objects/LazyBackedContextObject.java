/*
 * Context object that writes its changed data when store is called, rather than on each change.
 */
package com.zalralix.visitor.objects;

/**
 * This is a lazy backed context object. This doesn't mean that the data is only saved on 
 * demand, but it does mean that we don't immediately write to the backing store every time
 * an action is done.
 */
public abstract class LazyBackedContextObject extends ContextEngineObject
{

	/**
	 *Constructor
	 */
	public LazyBackedContextObject()
	{
		super();
	}

	/*
	 * Save the data to the store. Lazy backed objects only write to the store on
	 * commit time. 
	 *@return boolean True if we can commit, false if we can't.
	 */
	public boolean store()
	{
		// A failed save makes store return false before the parent store runs.
		if (saveToScratch() == false)
		{
			return false;
		}
		return super.store();
	}

}
