/*
 * Configures a fragment that invokes a site entry page, including device selection and page
 * arguments; setters return the self type T so calls chain.
 */
package com.ralbevex.assetapi.fragment;

import oracle.javatools.annotations.Exported;

/**
 * Arguments can be given three ways: several values per name with useArguments, one value with
 * addArgument, or a whole name-value string with setArguments.
 */
@Exported
public interface SiteEntryFragment<T extends SiteEntryFragment<T>> extends Fragment {

	/**
	 * Set the page to be invoked
	 * 
	 * @param page
	 * @return this fragment
	 */
	public T usePage(String page);

	/**
	 * Set the device call argument
	 * 
	 * @param device
	 */
	public T useDevice(String device);

	/**
	 * Set whether the fragment resolves a device
	 * 
	 * @param resolve
	 */
	public T resolveDevice(boolean resolve);

	/**
	 * Add arguments to a page
	 * 
	 * @param name
	 * @param vals
	 */
	public T useArguments(String name, String... vals);

	/**
	 * Set the arguments as a string of name value pairs
	 * 
	 * @param arguments
	 */
	public T setArguments(String arguments);

	/**
	 * Add an argument to the page.
	 * 
	 * @param name
	 * @param value
	 */
	public T addArgument(String name, String value);
}
