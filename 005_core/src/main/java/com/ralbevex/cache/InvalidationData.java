/*
 * One invalidation: the dependencies (e.g. asset ids) that changed and when.
 */
package com.ralbevex.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class InvalidationData implements Serializable {
	private static final long serialVersionUID = 1L;
	private final List<String> deps;
	private final long time;

	public InvalidationData(Collection<String> deps, long time) {
		this.deps = new ArrayList<String>(deps);
		this.time = time;
	}

	public InvalidationData(Collection<String> deps, Date time) {
		this(deps, time.getTime());
	}

	public List<String> getDeps() {
		return deps;
	}

	/** @return when the invalidation happened, in milliseconds */
	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		return "InvalidationData" + deps + "@" + time;
	}
}
