/*
 * Shared static helpers for the fragment tags and factory. They run type checks and checked casts
 * that turn a wrong Fragment implementation into UnsupportedOperationException. They also parse a
 * non-negative index and fetch the element at that position from any Iterable. setArgumentEntries
 * copies an argument map onto a tag's attributes. Nothing here holds state.
 */
package com.ralbevex.assetapi.fragment;

import com.zalralix.framework.jsp.Base;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

/**
 * Utility methods and useful constants for the fragment package.
 */
final class FragmentUtil {

	final static String TOKEN_COMMA = ",";

	private FragmentUtil() {

	}

	/**
	 * Simple method to convert argument entries property to attributes on the
	 * supplied tag.
	 *
	 * @param args attribute key-value mappings
	 * @param tag a CS tag instance
	 */
	static void setArgumentEntries(Map<String, String> args, Base tag) {
		// Each entry is passed to the tag in the map's own iteration order. A later put for the
		// same key is left to the tag's putAttributeValue.
		for (Map.Entry<String, String> each : args.entrySet()) {
			tag.putAttributeValue(each.getKey(), each.getValue());
		}
	}

	/**
	 * Whether the tag is a fragment list instance.
	 *
	 * @param theTag the tag instance
	 * @return {@code true} if the fragment belongs to a Fragment List
	 */
	static boolean isFragmentList(Tag theTag) {
		// Returns false for null, because isInstance(null) is false.
		return FragmentList.class.isInstance(theTag);
	}

	/**
	 * Whether the object is iterable.
	 *
	 * @param theObject the object
	 * @return {@code true} if the object theObject implements java.lang.Iterable
	 */
	static boolean isIterable(Object theObject) {
		return	Iterable.class.isInstance(theObject);
	}

	/**
	 * Whether the object is a Fragment.
	 *
	 * @param theObject the object
	 * @return {@code true} if the object theObject is a Fragment
	 */
	static boolean isFragment(Object theObject) {
		return Fragment.class.isInstance(theObject);
	}

	/**
	 * Whether the fragment is a prototype for a Fragment List.
	 *
	 * @param fragment
	 * @return {@code true} if the fragment is a prototype for a Fragment List
	 */
	static boolean isPrototype(Fragment fragment) {
		// The test is the class type only, so any AbstractEditableTemplateFragment counts as a
		// prototype.
		return AbstractEditableTemplateFragment.class.isInstance(fragment);
	}

	/**
	 * Cast to specific class or throws an exception if not an instance.
	 *
	 * @param fragment
	 * @param specificType
	 * @return the specific type
	 * @throws UnsupportedOperationException
	 */
	static <F extends Fragment> F as(Fragment fragment, Class<F> specificType) {
		// A null fragment also fails this check and throws.
		if (!specificType.isInstance(fragment)) {
			throw new UnsupportedOperationException("Fragment is a not supported implementation");
		}
		return specificType.cast(fragment);
	}

	/**
	 * Cast to a prototype fragment or throws an exception if not supported.
	 *
	 * @param fragment
	 * @return the prototype fragment
	 * @throws UnsupportedOperationException
	 */
	static <F extends Fragment> AbstractEditableTemplateFragment<?, ?, ?> asPrototype(F fragment) {
		// The message mentions copying because the same check guards prototype use for lists.
		if (!FragmentUtil.isPrototype(fragment)) {
			throw new UnsupportedOperationException(
					"Copy not supported for this fragment type: " + fragment.getClass());
		}
		return as(fragment, AbstractEditableTemplateFragment.class);
	}

	/**
	 * Convenience method converting a *valid* string digit to integer.
	 *
	 * @param index the string digit
	 * @return a valid integer
	 */
	static int getValidIndex(String index) {
		try {
			// Parses in decimal. "007" gives 7, "+3" gives 3, and "" or a value beyond int range
			// throws NumberFormatException.
			final int validIndex = Integer.parseInt(index, 10);
			if (validIndex < 0) {
				// Zero is allowed and negatives are rejected, so valid indexes are 0 and above.
				throw new IllegalArgumentException("Invalid index: [" + index + "]");
			}
			return validIndex;
		} catch (NumberFormatException cause) {
			// Parse failures are rethrown as IllegalArgumentException, so callers catch a single
			// type. The original exception is not attached.
			throw new IllegalArgumentException("Invalid index: [" + index + "]");
		}
	}

	/**
	 * Extracts the object at the given index from the iterable object.
	 *
	 * @param iterableObject
	 * @param indexToFind
	 * @return the object at the specified index in the iterable object
	 */
	static Object extractObjectAtIndex(Iterable<?> iterableObject, final int indexToFind) {
		// Starts at -1 so the first increment gives position 0. For indexToFind 2, the third item
		// is returned.
		int index = -1;
		for (Iterator<?> it = iterableObject.iterator(); it.hasNext();) {
			index++;
			Object item = it.next();
			final boolean atIndex = index == indexToFind;
			if (atIndex) {
				return item;
			}
		}
		// Reached when the Iterable is empty or shorter than indexToFind + 1, after a full linear
		// walk.
		throw new IndexOutOfBoundsException("Index out of bounds: [" + indexToFind + "]");
	}

}
