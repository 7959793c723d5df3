/*
 * A manifest of a publish: its key, the resources (or resource groups) it lists and the total
 * number of resources of the whole publish, which progress is measured against.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManifestInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String key;

	private final List<ResourceId> resources;

	private final int totalNumOfResources;

	public ManifestInfo(String key, List<ResourceId> resources, int totalNumOfResources) {
		this.key = key;
		this.resources = resources == null ? new ArrayList<ResourceId>() : resources;
		this.totalNumOfResources = totalNumOfResources;
	}

	public String getKey() {
		return key;
	}

	public List<ResourceId> getResources() {
		return resources;
	}

	public int getTotalNumOfResources() {
		return totalNumOfResources;
	}
}
