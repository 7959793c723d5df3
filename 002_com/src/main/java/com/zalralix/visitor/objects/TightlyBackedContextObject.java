/*
 * Context object that saves itself each time it is marked changed.
 */
package com.zalralix.visitor.objects;

/**
 * This is a tightly backed context object.  This means that when setChanged is set, the data is
 * immediately flushed to the backing store - so that all store requests will be immediate (and valid).
 */
public abstract class TightlyBackedContextObject extends ContextEngineObject {

	/**
	 *Constructor
	 */
	public TightlyBackedContextObject() {
		super();
	}

	/**
	 * Overridden to store the data off.
	 *@see com.zalralix.visitor.objects.ContextObject.#setChanged()
	 */
	public boolean setChanged() {
		if (super.setChanged() == false) {
			return false;
		}
		// saveToScratch serializes and writes at once, and its result becomes the return value of
		// setChanged. The flag is cleared again afterwards.
		return saveToScratch();
	}
}
