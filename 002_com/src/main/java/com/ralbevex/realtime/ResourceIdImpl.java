/*
 * Names one publishable resource: its id (an asset id, a name or a map of key columns, depending
 * on the type) and its resource type. Two ids are equal when type and id are.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;

public class ResourceIdImpl<T> implements ResourceId {

	private final T id;

	private final ResourceType type;

	public ResourceIdImpl(T id, ResourceType type) {
		this.id = id;
		this.type = type;
	}

	public T getResourceId() {
		return id;
	}

	public ResourceType getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ResourceId)) {
			return false;
		}
		ResourceId other = (ResourceId) o;
		return type == other.getType()
				&& (id == null ? other.getResourceId() == null : id.equals(other.getResourceId()));
	}

	@Override
	public int hashCode() {
		return (type == null ? 0 : type.hashCode()) * 31 + (id == null ? 0 : id.hashCode());
	}

	@Override
	public String toString() {
		return type + ":" + id;
	}
}
