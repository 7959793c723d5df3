/*
 * Holds one pool key, an engine class plus a properties object, and a last-in-first-out stack of
 * idle engines for it. save pushes an engine and get pops one, returning null when the stack is
 * empty. It has no locking of its own and relies on CommerceHash's synchronized methods.
 */
package com.zalralix.cscommerce.cscommerceengine;

import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineProperties;

public class CommerceHashItem {
	private IEngineProperties properties;
	private String engineClass;
	private CommerceHashMemberItem first;
	
	public CommerceHashItem (String engineClass, IEngineProperties p) {
		this.engineClass = engineClass;
		this.properties = p;
		first = null;
	}

	public void save(ICommerceEngine e)
	{
		CommerceHashMemberItem i = new CommerceHashMemberItem(e);
		i.setNext(first);
		first = i;
	}
	/**
	 * Returns the most recently saved engine first and unlinks it, so each saved engine is handed
	 * out once.
	 */
	public ICommerceEngine get()
	{
		if (first == null)
			return null;
		CommerceHashMemberItem i = first;
		if (i != null)
			first = i.getNext();
		return i.getEngine();
	}

	public IEngineProperties	getProperties () {
		return properties;		
	}

	public String getEngine () {
		return engineClass;		
	}
}
