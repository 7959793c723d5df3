/*
 * Settings of one cache region: its size and how long entries live (seconds; -1 or 0 for no
 * limit), and whether they may go to disk.
 */
package com.ralbevex.cache;

public interface CacheRegionConfig {
	int getMaxElements();

	/** @return true when entries never expire */
	boolean isEternal();

	long getTimeToLiveSeconds();

	long getTimeToIdleSeconds();

	boolean isOverflowToDisk();

	boolean isDiskPersistent();

	long getDiskExpiryThreadIntervalSeconds();
}
