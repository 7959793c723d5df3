/*
 * Destination side of realtime publishing: reads the resources from a data store, deserializes
 * and saves them.
 */
package com.ralbevex.cs.core.realtime;

import com.ralbevex.cs.core.realtime.messaging.Messenger;

public interface DataUnpacker<T extends DataStore<? extends Storable>> {
	void setDataStore(T ds);

	T getDataStore();

	void setDeserializer(Deserializer des);

	Deserializer getDeserializer();

	/** @return the groups that were saved */
	ResourceGroupCollection execute() throws DataException;

	Messenger getMessenger();
}
