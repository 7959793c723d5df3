/*
 * Creates a new ListObject on every call and returns it as IListObject, so callers do not depend
 * on the concrete class.
 */
package com.zalralix.basic.interfaces;

import com.zalralix.basic.listobject.ListObject;

/**
 * Allows external programs to access the functionality of the ListObject class.
 */
public class ListObjectFactory {

	/**
	 * Convenience method for creating a new list object.
	 */
	public static IListObject newListObject() {
		return new ListObject();
	}
}
