/*
 * Returns a named comparator and caches it in the ICS object store under a prefixed key, so later
 * requests skip the manager lookup.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.ICS;

/**
 * For creating an instance of the {@link IComparator comparator} interface.
 */
public class ComparatorFactory {

	private static final String Prefix = "_COMPARATOR_";

	private ComparatorFactory() {
	}

	/**
	 * create a comparator instance based on the name passed in
	 * 
	 * @param ics
	 * @param comparatorName
	 *            the name of the comparator to look for
	 * @return a general comparator
	 * @throws AssetException
	 *             if name not found
	 */
	public static IComparator make(ICS ics, String comparatorName)
			throws AssetException {
		// The prefix keeps the cache key apart from other stored objects; for example, "sort" is
		// stored as "_COMPARATOR_sort".
		String cName = Prefix + comparatorName;
		Object value = ics.GetObj(cName);
		// A missing entry, or one holding an object of another type, falls back to the comparator
		// manager, so the final cast cannot fail.
		if (value == null || !(value instanceof IComparator)) {
			IComparatorManager mgr = ComparatorManagerFactory.make(ics);
			value = mgr.findComparator(comparatorName);
			if (value == null) {
				// Sets the ICS error number before throwing, so callers that check errno also see
				// the failure.
				ics.SetErrno(-13000);
				throw new AssetException("Unknown comparator: "
						+ comparatorName);
			}
			ics.SetObj(cName, value);
		}
		return (IComparator) value;
	}
}
