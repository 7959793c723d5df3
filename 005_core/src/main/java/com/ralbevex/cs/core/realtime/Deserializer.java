/*
 * Turns the Storables of one resource back into its data (and saves it where the implementation
 * says so).
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Deserializer {
	ResourceData execute(List<? extends Storable> storables) throws DataException;

	void setContext(Context context);

	Context getContext();

	/** @return a deserializer set up like this one, for use by another thread */
	Deserializer copy();
}
