package com.zalralix.basic.interfaces;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * This interface is implemented by objects that want to be stored in the
 * database as a byte stream. <code>writeObject</code> method can be called in
 * order to over-ride the normal way of serializing the object.
 * 
 * A typical use would be with large lists.
 */
public interface IDBSerializable {
	/**
	 * Implements the mechanism to write the object to the output stream in a
	 * form which can be retrieved through the readObject
	 * 
	 * @param outOb
	 *            the ObjectOutputStream to write to
	 */
	public void writeObject(ObjectOutputStream outOb) throws IOException;

}
