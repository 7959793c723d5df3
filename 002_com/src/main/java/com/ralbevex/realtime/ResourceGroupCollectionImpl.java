/*
 * The resource groups of one publish, in the order added.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroupCollectionImpl implements ResourceGroupCollection {

	/**
	 * Groups keep the order they were added in, and adding the same group twice is not rejected.
	 */
	private final List<ResourceGroup> groups = new ArrayList<ResourceGroup>();

	public void add(ResourceGroup group) {
		groups.add(group);
	}

	/**
	 * This is the backing list itself, so changes made through it also change size().
	 */
	public List<ResourceGroup> getGroups() {
		return groups;
	}

	public int size() {
		return groups.size();
	}
}
