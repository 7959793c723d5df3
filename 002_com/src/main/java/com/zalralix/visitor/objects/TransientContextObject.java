/*
 * Context object with no stored data: loading always fails, and serialization reads and writes
 * nothing.
 */
package com.zalralix.visitor.objects;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * This is a transient context object. It's not backed in the db or in session store.
 */
public abstract class TransientContextObject extends ContextEngineObject {

	/**
	 *Constructor
	 */
	public TransientContextObject() {
		super();
	}

	/**
	 * 
	 *@see com.zalralix.visitor.objects.ContextObject.#loadFromScratch()
	 */
	public boolean loadFromScratch() {
		// Returning false makes Factory.loadFromScratch yield null, so worker always makes a fresh
		// instance when the object map has no entry.
		return false;
	}

	/**
	 * This is a Transient Context Object - there is no data to read.
	 *@see com.zalralix.visitor.objects.ContextObject.#serializeIn(java.io.InputStream)
	 */
	public final boolean serializeIn(InputStream ios) {
		return true;
	}
	/**
	 * This is a Transient Context Object - there is no data to write.
	 *@see com.zalralix.visitor.objects.ContextObject.#serializeOut(java.io.OutputStream)
	 */
	public final boolean serializeOut(OutputStream ios) {
		// An empty stream means ContextObject.saveToScratch writes nothing but still hashes the
		// object.
		return true;
	}

}
