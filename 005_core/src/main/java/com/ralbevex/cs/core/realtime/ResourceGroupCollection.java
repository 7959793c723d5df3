/*
 * The ResourceGroups of one publish, in the order they are to be handled.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface ResourceGroupCollection {
	void add(ResourceGroup group);

	List<ResourceGroup> getGroups();

	int size();
}
