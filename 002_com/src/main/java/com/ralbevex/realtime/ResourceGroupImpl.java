/*
 * Resources that are saved and approved together, in the order added, under one group id.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroupImpl implements ResourceGroup {

	private String groupId;

	private final List<ResourceId> resources = new ArrayList<ResourceId>();

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String id) {
		this.groupId = id;
	}

	public void add(ResourceId resource) {
		resources.add(resource);
	}

	public List<ResourceId> getResources() {
		return resources;
	}

	public int size() {
		return resources.size();
	}
}
