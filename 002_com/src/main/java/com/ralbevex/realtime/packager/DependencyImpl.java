/*
 * One dependency of a serialized resource: its kind (e.g. "E" exact, "N" none, "V" version), the
 * resource type it points at (an asset type, or "@" plus a ResourceType name), that resource's id,
 * the asset version and updated date where they matter, and the resource's unique id.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.Dependency;

public class DependencyImpl implements Dependency {

	private String depType;

	private String resType;

	private String id;

	private Integer version;

	private String updateddate;

	private String uid;

	public DependencyImpl(String depType, String resType, String id, Integer version, String updateddate,
			String uid) {
		this.depType = depType;
		this.resType = resType;
		this.id = id;
		this.version = version;
		this.updateddate = updateddate;
		this.uid = uid;
	}

	public String getDepType() {
		return depType;
	}

	public String getResType() {
		return resType;
	}

	public String getID() {
		return id;
	}

	public Integer getVersion() {
		return version;
	}

	public String getUpdateddate() {
		return updateddate;
	}

	public String getUid() {
		return uid;
	}
}
