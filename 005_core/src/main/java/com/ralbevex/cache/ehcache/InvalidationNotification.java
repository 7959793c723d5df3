/*
 * Announces an invalidation to the listeners of the notifier region: the instance key of the
 * server that made it and what was invalidated.
 */
package com.ralbevex.cache.ehcache;

import java.io.Serializable;

import com.ralbevex.cache.InvalidationData;

public class InvalidationNotification implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String key;
	private final InvalidationData invalidationData;

	public InvalidationNotification(String key, InvalidationData invalidationData) {
		this.key = key;
		this.invalidationData = invalidationData;
	}

	/** @return the Constants.INSTANCE_KEY of the server that made the invalidation */
	public String getKey() {
		return key;
	}

	public InvalidationData getInvalidationData() {
		return invalidationData;
	}

	@Override
	public String toString() {
		return key + ":" + invalidationData;
	}
}
