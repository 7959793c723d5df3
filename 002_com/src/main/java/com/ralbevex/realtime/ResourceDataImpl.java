/*
 * A resource together with its loaded data and the dependencies recorded for it.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Equality, hash code and text all come from ResourceIdImpl, so two instances with the same type
 * and id are equal even when their data or dependencies differ.
 */
public class ResourceDataImpl<T> extends ResourceIdImpl<T> implements ResourceData {

	private Object data;

	private Collection<Dependency> dependencies = new ArrayList<Dependency>();

	public ResourceDataImpl(T id, ResourceType type, Object data) {
		super(id, type);
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Collection<Dependency> getDependencies() {
		return dependencies;
	}

	public void setDependencies(Collection<Dependency> deps) {
		// A null collection becomes a new empty list, so getDependencies never returns null; a
		// non-null collection is stored as passed, so later changes the caller makes to it show
		// through here.
		this.dependencies = deps == null ? new ArrayList<Dependency>() : deps;
	}
}
