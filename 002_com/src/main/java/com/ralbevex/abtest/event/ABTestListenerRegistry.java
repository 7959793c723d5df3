/*
 * Registry of ABTestEventListener instances kept by name, whose entries its parent class persists
 * in the FW_ABTestEventRegistry table.
 */
package com.ralbevex.abtest.event;

import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;

/**
 * Handles persisting AB test event listeners by name
 */
public class ABTestListenerRegistry extends
		NameBasedPersistentListenerRegistry<ABTestEventListener> {

	private final static String storageTable = "FW_ABTestEventRegistry";

	public ABTestListenerRegistry() {
		super(storageTable, ABTestEventListener.class);

	}


}
