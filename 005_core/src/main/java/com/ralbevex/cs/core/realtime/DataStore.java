/*
 * Keeps the Storables of serialized resources under string keys between the steps of realtime
 * publishing.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface DataStore<T extends Storable> {
	List<T> get(String key);

	/** @return the list stored before under the key, or null */
	List<T> put(String key, List<T> storables) throws DataStoreException;

	List<T> remove(String key) throws DataStoreException;

	List<DSKeyInfo> keys() throws DataStoreException;

	void removeAll() throws DataStoreException;

	void setContext(Context context);

	Context getContext();

	/** @return the key the resource is stored under */
	String getKey(ResourceId resourceId);

	/** @return a store over the same data for use by another thread */
	DataStore<T> copy();
}
