/*
 * Registry of PublishingEventListener instances built on NameBasedPersistentListenerRegistry; it
 * passes the FW_PublishingEventRegistry table and the listener type, and adds no behavior of its
 * own.
 */
package com.ralbevex.realtime.event;

import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;

/**
 * Container for registering the listeners which are invoked on publishing events
 *
 *
 */

public final class PublishingListnerRegistry extends
	NameBasedPersistentListenerRegistry<PublishingEventListener> {

	/**
	 * Storage table for the listeners on {@link PublishingEvent} 
	 */
	private static final String storageTable = "FW_PublishingEventRegistry";

	/**
	 * Default constructor for Listner Registry
	 */
	public PublishingListnerRegistry() {
		super(storageTable, PublishingEventListener.class);
	}
}
