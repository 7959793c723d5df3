/*
 * Turns a resource's data into Storables.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Serializer {
	List<Storable> execute(ResourceData res) throws DataException;

	void setContext(Context context);

	Context getContext();
}
