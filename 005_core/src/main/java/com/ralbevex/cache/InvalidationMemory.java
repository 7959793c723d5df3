/*
 * Remembers invalidations so that caches on other servers, or started later, can apply them.
 */
package com.ralbevex.cache;

public interface InvalidationMemory {
	void addInvalidations(InvalidationData data);

	/** @return the invalidations made after the time (milliseconds), oldest first */
	Iterable<InvalidationData> getInvalidationsSince(long time);

	/** Forgets the invalidations made before the time (milliseconds). */
	void deleteInvalidationsBefore(long time);
}
