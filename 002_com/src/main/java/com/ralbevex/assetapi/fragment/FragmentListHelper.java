/*
 * Turns the object named by a FragmentList tag into a configured prototype fragment. It reads the
 * ICS attribute and rejects a missing object, a non-fragment, or a fragment that is not an
 * AbstractEditableTemplateFragment. It then sets the ICS context, populates the prototype
 * delegate, applies the list's editable attributes and gives the prototype delegate the page
 * context. Unlike the include helper, an Iterable value is not indexed here.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ICS;

import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The helper responsible for dealing with the different types of fragment lists
 * and preparing these to delegate in order to iterate the contained
 * fragments for rendering.
 *
 */
public class FragmentListHelper {

	private static Log fragmentLog = LogFactory.getLog("oracle.wcsites.fragments");

	private static void debug(Object message) {
	    if (fragmentLog.isDebugEnabled()) {
	        fragmentLog.debug(message);
	    }
	}

	private final ICS ics;

	private final FragmentList tag;

	public FragmentListHelper(ICS ics, FragmentList tag) {
		this.ics = ics;
		this.tag = tag;
	}

	/**
	 * Extracts the named object.
	 *
	 * @param pageContext
	 * @return the concrete fragment to be used as prototype for the list
	 */
	AbstractEditableTemplateFragment<?, ?, ?> handleFragmentListStart(PageContext pageContext) throws FragmentException {
		String objectName = tag.getName();
		debug("Name: [" + objectName + "]");
		// A missing attribute gives null and is reported with the name in the message.
		Object theObject = ics.getAttribute(objectName);
		debug("Object: " + theObject);
		if (theObject == null) {
			throw new FragmentException("No object with name: [" + objectName + "]");
		}
		return getIfPrototypeFragment(theObject, pageContext);
	}

	/**
	 * Throws an exception if the object is not a prototype object.
	 *
	 * @param theObject
	 * @param pageContext
	 * @return an updated and valid prototype fragment
	 */
	AbstractEditableTemplateFragment<?, ?, ?> getIfPrototypeFragment(Object theObject, PageContext pageContext) throws FragmentException {
		if (!FragmentUtil.isFragment(theObject)) {
			throw new FragmentException("Object is not a fragment");
		}
		// Fragments that are not AbstractFragment cause UnsupportedOperationException here, not
		// FragmentException.
		final AbstractFragment<?> theFragment = FragmentUtil.as(Fragment.class.cast(theObject), AbstractFragment.class);
		// Only an AbstractEditableTemplateFragment can serve as a list prototype.
		if (!FragmentUtil.isPrototype(theFragment)) {
			throw new FragmentException("Object is not a prototype");
		}
		return getPrototypeFragment(theFragment, pageContext);
	}

	/**
	 * Sets the context, editable attributes and page context of the prototype
	 * fragment and populates its prototype delegate.
	 *
	 * @param theFragment
	 * @param pageContext
	 * @return an updated and valid prototype fragment
	 */
	AbstractEditableTemplateFragment<?, ?, ?> getPrototypeFragment(AbstractFragment<?> theFragment, PageContext pageContext) {
		// The ICS context is set before the prototype delegate is populated.
		theFragment.setInContext(tag.newProvider(ics));
		// This cannot throw here, because getIfPrototypeFragment has already checked isPrototype.
		final AbstractEditableTemplateFragment<?, ?, ?> prototype = FragmentUtil.asPrototype(theFragment);
		prototype.populatePrototypeDelegate();
		theFragment.setEditableAttributes(tag.getEditableAttributes());
		// The page context goes to the prototype delegate only. The fragment's own page context is
		// not set here, unlike in FragmentIncludeHelper.
		prototype.getPrototypeDelegate().setPageContext(pageContext);
		return prototype;
	}

}
