/*
 * A resource that another resource depends on. The resource type is an asset type or "@" plus a
 * ResourceType name; the dependency type tells how strong it is ("N" ones need not be imported).
 */
package com.ralbevex.cs.core.realtime;

public interface Dependency {
	String getDepType();

	String getResType();

	String getID();

	/** @return the resource's id that is the same on every system, or null */
	String getUid();
}
