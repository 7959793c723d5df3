/*
 * Holds one role's name, description and unique id.
 */
package com.ralbevex.assetapi.site;

/**
 * Mutable holder with a no-argument constructor. RoleManagerImpl fills it from a Role row's name,
 * description and fw_uid columns and writes it back through create.
 */
public class RoleImpl implements Role {

	private String _name;

	private String _description;

	private String _uid;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getUID() {
		return _uid;
	}

	public void setUID(String uid) {
		_uid = uid;
	}
}
