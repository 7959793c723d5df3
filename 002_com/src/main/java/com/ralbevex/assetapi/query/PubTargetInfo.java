/*
 * Names one publishing destination by its name and id. Two instances are equal when both name
 * and id match, so it can key the maps returned by getPublishableHeldAssets.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

/**
 * Name and id of a publishing target.
 */
@Exported
public final class PubTargetInfo {

	private final String _name;

	private final String _id;

	public PubTargetInfo(String name, String id) {
		_name = name;
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public String getId() {
		return _id;
	}

	@Override
	public int hashCode() {
		int result = 31 + ((_name == null) ? 0 : _name.hashCode());
		return 31 * result + ((_id == null) ? 0 : _id.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof PubTargetInfo))
			return false;
		PubTargetInfo other = (PubTargetInfo) obj;
		return (_name == null ? other._name == null : _name.equals(other._name))
				&& (_id == null ? other._id == null : _id.equals(other._id));
	}

	@Override
	public String toString() {
		return _name + "(" + _id + ")";
	}
}
