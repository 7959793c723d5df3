/*
 * Resources that are saved together, under a group id.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface ResourceGroup {
	String getGroupId();

	void setGroupId(String id);

	void add(ResourceId resource);

	List<ResourceId> getResources();

	/** @return the number of resources */
	int size();
}
