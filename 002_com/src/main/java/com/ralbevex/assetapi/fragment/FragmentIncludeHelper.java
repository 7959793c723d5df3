/*
 * Resolves the object named by a FragmentInclude tag into a fragment ready to render. The start
 * phase reads the ICS attribute, picks one element if it is an Iterable, and checks that it is a
 * fragment. It then binds page and ICS context, applies editable attributes or switches to a
 * read-only view, populates the delegate, and links it to an enclosing FragmentList's prototype
 * delegate. The end phase copies the fragment's argument map onto the delegate. Each helper serves
 * one tag and keeps its ICS and tag for both phases.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ICS;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The helper responsible for dealing with the different types of fragments and
 * preparing these to delegate to render the resulting content.
 *
 */
public class FragmentIncludeHelper {

	private static Log fragmentLog = LogFactory.getLog("oracle.wcsites.fragments");

	private static void debug(Object message) {
	    if (fragmentLog.isDebugEnabled()) {
	        fragmentLog.debug(message);
	    }
	}

	private final ICS ics;

	private final FragmentInclude tag;

	public FragmentIncludeHelper(ICS ics, FragmentInclude tag) {
		this.ics = ics;
		this.tag = tag;
	}

	/**
	 * Extracts the named object, which may be any supported fragment type.
	 *
	 * @param pageContext
	 * @return an updated and valid fragment instance
	 */
	AbstractFragment<?> handleFragmentIncludeStart(PageContext pageContext) throws FragmentException {
		String objectName = tag.getName();
		debug("Name: [" + objectName + "]");
		// The tag's name is used as is to look up an ICS attribute. A missing attribute gives null
		// and is rejected just below.
		Object theObject = ics.getAttribute(objectName);
		debug("Object: " + theObject);
		if (theObject == null) {
			throw new FragmentException("No object with name: [" + objectName + "]");
		}
		// The Iterable check runs before the fragment check, so a list such as the one from
		// FragmentFactory.newFragmentList is first narrowed to a single element.
		if (FragmentUtil.isIterable(theObject)) {
			theObject = handleIterableFragment(theObject);
		}
		return getIfFragment(theObject, pageContext);
	}

	/**
	 * Applies updates to the current tags delegate properties.
	 *
	 * @param fragment
	 */
	void handleFragmentIncludeEnd(AbstractFragment<?> fragment) {
		// Every argument-map entry becomes an attribute on the delegate tag.
		FragmentUtil.setArgumentEntries(fragment.getArgumentMap(), fragment.getDelegate());
	}

	/**
	 * Extracts the object iterable at the current index.
	 *
	 * @param theObject
	 * @return the object
	 */
	Object handleIterableFragment(Object theObject) throws FragmentException {
		try {
			String index = tag.getIndex();
			debug("Index: [" + index + "]");
			// A null index becomes "0", so the first element is used. "2" selects the third
			// element, while "-1" or "abc" raises IllegalArgumentException.
			final int indexToFind = FragmentUtil.getValidIndex(StringUtils.defaultString(index, "0"));
			final Iterable<?> iterableObject = Iterable.class.cast(theObject);
			debug("Object is an Iterable: " + iterableObject);
			// Walks the Iterable and throws IndexOutOfBoundsException when it has fewer elements
			// than index + 1.
			theObject = FragmentUtil.extractObjectAtIndex(iterableObject, indexToFind);
			debug("Object at index: " + indexToFind + ": " + theObject);
		} catch (IllegalArgumentException | IndexOutOfBoundsException cause) {
			throw new FragmentException(cause);
		}
		return theObject;
	}

	/**
	 * Throws an exception if the object is not a valid fragment.
	 *
	 * @param theObject
	 * @param pageContext
	 * @return an updated and valid fragment instance
	 */
	AbstractFragment<?> getIfFragment(Object theObject, PageContext pageContext) throws FragmentException {
		if (!FragmentUtil.isFragment(theObject)) {
			throw new FragmentException("Object is not a fragment");
		}
		final Fragment theFragmentObject = Fragment.class.cast(theObject);
		// The cast to AbstractFragment throws an unchecked UnsupportedOperationException for other
		// Fragment implementations. It is not wrapped in FragmentException.
		return getFragment(FragmentUtil.as(theFragmentObject, AbstractFragment.class), pageContext);
	}

	/**
	 * Sets the delegate tags parent and fragment arguments / properties.
	 *
	 * @param fragment
	 * @param pageContext
	 * @return an updated and valid fragment instance
	 */
	AbstractFragment<?> getFragment(AbstractFragment<?> fragment, PageContext pageContext) {
		AbstractFragment<?> theFragment = fragment;
		// Page context and ICS context are set first, so the later steps on the fragment run with
		// both in place.
		theFragment.setPageContext(pageContext);
		theFragment.setInContext(tag.newProvider(ics));
		theFragment.setAttributesFromContext();
		final EditableAttributes editableAttributes = tag.getEditableAttributes();
		// The fragment decides whether it is editable based on the tag's collected attributes.
		if (theFragment.isEditable(editableAttributes)) {
			theFragment.setEditableAttributes(editableAttributes);
		} else {
			debug("Fragment is read-only");
			// asReadOnly may return another object, so theFragment is reassigned and that object
			// is the one populated and returned.
			theFragment = theFragment.asReadOnly();
		}
		// The delegate is populated only after the editable or read-only choice, so it reflects
		// that choice.
		theFragment.populateDelegate();
		return relateParentDelegate(theFragment, tag.getParent());
	}

	/**
	 * If the tag parent is a prototype then the tag being processed should have
	 * a parent that is its prototype delegate.
	 *
	 * @param theFragment
	 * @param parent
	 * @return the fragment with its delegates parent updated
	 */
	AbstractFragment<?> relateParentDelegate(AbstractFragment<?> theFragment, Tag parent) {
		// Only a FragmentList as the direct parent counts. Any other parent, or none, leaves the
		// delegate's parent unchanged.
		if (FragmentUtil.isFragmentList(parent)) {
			final AbstractEditableTemplateFragment<?, ?, ?> thePrototype =
					FragmentList.class.cast(parent).getPrototype();
			final Tag parentDelegate = thePrototype.getPrototypeDelegate();
			debug("Setting parent delegate tag: " + parentDelegate);
			// The delegate's parent becomes the list prototype's delegate tag, not the
			// FragmentList tag itself.
			theFragment.getDelegate().setParent(parentDelegate);
		}
		return theFragment;
	}

}
