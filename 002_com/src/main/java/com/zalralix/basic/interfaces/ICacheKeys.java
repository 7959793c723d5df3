package com.zalralix.basic.interfaces;

import java.util.Enumeration;

/**
 * Provides an interface for managing application cache keys.
 */
public interface ICacheKeys {

	/**
	 * Duplicates this cachekeys object
	 * 
	 * @returns A duplicate of this cachekeys object
	 */

	public ICacheKeys duplicate();

	/**
	 * 
	 * Merges two cacehKeys objects
	 * 
	 * @param in
	 *            The cacheKeys object to merge with this object
	 */
	public void merge(ICacheKeys in);

	/**
	 * Add a key to this cachekeys object
	 */
	public void addKey(String key);

	/**
	 * Returns the number of keys in this cachekeys object
	 * 
	 * @returns the number of keys in this cachekeys object.
	 */
	public int getCount();

	/**
	 * Returns the keys as an enumeration
	 * 
	 * @returns the keys as an enumeration
	 */
	public Enumeration getKeys();

	/**
	 * Returns true of the cachekeys objects match
	 * 
	 * @returns true of the cachekeys objects match, false if they do not.
	 */
	public boolean match(ICacheKeys in);

	/**
	 * Returns true if the cache keys object holds a specific key
	 * 
	 * @param key
	 *            the key to search for
	 * @returns true if the cachekeys object holds the key, false if it does not
	 */
	public boolean member(String key);

	/**
	 * This method is used for debugging purposes only.
	 * 
	 * @return a string representation of the cache keys.
	 */
	public String getKeyString();
}
