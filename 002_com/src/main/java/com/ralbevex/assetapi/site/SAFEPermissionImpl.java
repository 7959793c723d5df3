/*
 * Holds one workflow privilege: the function it governs, the roles it names, the workflow state
 * it applies to and whether it allows or denies the function.
 */
package com.ralbevex.assetapi.site;

import java.util.List;

public class SAFEPermissionImpl implements SAFEPermission {

	private List<String> _roles;

	private Permission.AssetSafeFunctionEnum _function;

	private boolean _allowed;

	private String _stateId;

	public List<String> getRoles() {
		return _roles;
	}

	public void setRoles(List<String> roles) {
		_roles = roles;
	}

	public Permission.AssetSafeFunctionEnum getFunction() {
		return _function;
	}

	public void setFunction(Permission.AssetSafeFunctionEnum function) {
		_function = function;
	}

	public boolean isAllowed() {
		return _allowed;
	}

	public void setAllowed(boolean allowed) {
		_allowed = allowed;
	}

	public String getStateId() {
		return _stateId;
	}

	public void setStateId(String stateId) {
		_stateId = stateId;
	}
}
