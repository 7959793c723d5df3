/*
 * Configures a fragment that calls an element by its path, with arguments and a Fragment.Scope;
 * each call returns the self type T so calls chain.
 */
package com.ralbevex.assetapi.fragment;

import oracle.javatools.annotations.Exported;

/**
 * useArguments takes several values for one name, while addArgument takes exactly one.
 */
@Exported
public interface ElementFragment<T extends ElementFragment<T>> extends Fragment {

	/**
	 * Set the element to be called by this fragment
	 * 
	 * @param element
	 *            the path to the element that is called upon
	 * @return the call instance
	 */
	public T useElement(String element);

	/**
	 * Add arguments to an element
	 * 
	 * @param name
	 * @param vals
	 */
	public T useArguments(String name, String... vals);

	/**
	 * Add an argument to an element.
	 * 
	 * @param name
	 * @param value
	 */
	public T addArgument(String name, String value);

	/**
	 * Set the scope to use for this element.
	 * 
	 * @param scope
	 */
	public T scopeAs(final Fragment.Scope scope);
}
