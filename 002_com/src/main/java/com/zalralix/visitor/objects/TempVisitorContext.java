/*
 * Visitor context variant whose save and store always report success without serializing, writing
 * or hashing anything.
 */
package com.zalralix.visitor.objects;

/**
 * This is an extension of the VisitorContext - except that it doesn't
 * save and it doesn't do the scratch backing store.
 */
public class TempVisitorContext extends VisitorContext
{

	/**
	 *Constructor
	 */
	public TempVisitorContext()
	{
		super();
	}

	/*
	 * 
	 *@see com.zalralix.visitor.objects.VisitorContext.#saveToScratch(boolean)
	 */
	public boolean saveToScratch(boolean bHash)
	{
		// Because the no-argument saveToScratch delegates here, both save paths skip the Factory
		// entirely.
		return true;
	}

	/*
	 * 
	 *@see com.zalralix.visitor.objects.VisitorContext.#store()
	 */
	public boolean store()
	{
		return true;
	}
}
