/*
 * Keeps one ComparatorManager per ICS object store: the first call builds it and stores it under a
 * fixed key, and later calls return the stored instance.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.comparator.ComparatorManager;

/**
 * Used to create an {@link IComparatorManager IComparatorManager} instance.
 */
public class ComparatorManagerFactory {

	private static final String COMPARATOR_NAME = "_ComparatorManager_";

	private ComparatorManagerFactory() {
	}

	/**
	 * makes the instance if needed and returns it.
	 */
	public static IComparatorManager make(ICS ics) throws AssetException {
		Object value = ics.GetObj(COMPARATOR_NAME);
		// Replaces a missing entry, or one of the wrong type, so the cast below cannot fail.
		if (value == null || !(value instanceof IComparatorManager)) {
			value = new ComparatorManager(ics);
			ics.SetObj(COMPARATOR_NAME, value);
		}
		return (IComparatorManager) value;
	}
}
