/*
 * A resource together with its data and the resources it depends on.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Collection;

public interface ResourceData extends ResourceId {
	Object getData();

	void setData(Object data);

	Collection<Dependency> getDependencies();

	void setDependencies(Collection<Dependency> deps);
}
