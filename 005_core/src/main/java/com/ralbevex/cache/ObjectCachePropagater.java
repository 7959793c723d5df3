/*
 * Removes an entry from the copies of an ObjectCache on the other servers of a cluster.
 */
package com.ralbevex.cache;

public interface ObjectCachePropagater {
	void propagate(String region, String key);
}
