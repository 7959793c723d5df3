/*
 * The list of resource configs making up the REST API, filled by Spring from the resourceConfigs
 * bean of RestResources.xml.
 */
package com.ralbevex.rest;

import java.util.ArrayList;
import java.util.List;

public class ResourceConfigs {
	private List<ResourceConfig> resourceConfigs = new ArrayList<ResourceConfig>();

	public List<ResourceConfig> getResourceConfigs() {
		return resourceConfigs;
	}

	public void setResourceConfigs(List<ResourceConfig> resourceConfigs) {
		this.resourceConfigs = resourceConfigs;
	}
}
