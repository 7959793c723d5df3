/*
 * Names shared by the Ehcache-backed caches.
 */
package com.ralbevex.cache.ehcache;

import java.util.UUID;

public final class Constants {
	/** Identifies this server among those sharing the caches; set once per JVM. */
	public static final String INSTANCE_KEY = UUID.randomUUID().toString();

	/**
	 * Region through which invalidations are announced: an InvalidationNotification is put and
	 * removed there, so the region's (replicated) listeners see it.
	 */
	public static final String NOTIFIER_REGION = "notifier";

	private Constants() {
	}
}
