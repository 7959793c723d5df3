/*
 * Identifies one resource: its kind and its id within that kind (an AssetId for assets, a name or
 * key otherwise).
 */
package com.ralbevex.cs.core.realtime;

public interface ResourceId {
	Object getResourceId();

	ResourceType getType();
}
