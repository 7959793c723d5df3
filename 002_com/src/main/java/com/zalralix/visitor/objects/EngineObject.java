/*
 * Minimal rule-engine object that holds a key and a context. The key also serves as the instance
 * key name, and update reports that key to the context as changed.
 */
package com.zalralix.visitor.objects;

import com.zalralix.rules.interfaces.IOMContext;
import com.zalralix.rules.interfaces.IOMObject;

/**
 * This should be some of the base classes that we use for rule engine
 * objects.
 */
public abstract class EngineObject implements IOMObject
{

	protected String engineKey = null;
	protected IOMContext context = null;

	/*
	 * Constructor
	 *@param key 
	 */
	public EngineObject(String key)
	{
		super();
		engineKey = key;
	}

	/**
	 *  set the engine's key.
	 *  @param mykey new key
	 */
	protected void setEngineKey(String mykey)
	{
		engineKey = mykey;
	}

	/*
	 *  
	  *@see com.zalralix.rules.interfaces.IOMObject.#setContext(com.zalralix.rules.interfaces.IOMContext)
	 */
	public void setContext(IOMContext myContext)
	{
		this.context = myContext;
	}

	/*
	  *@see com.zalralix.rules.interfaces.IOMObject.#getInstanceKeyName()
	 */
	public String getInstanceKeyName()
	{
		return engineKey;
	}

	/**
	 *  Tell the context that this object changed.
	 */
	public void update()
	{

		// setContext must have been called with a non-null context first, or this call
		// dereferences null.
		context.changeObject(this.getInstanceKeyName());
	}

}
