/*
 * Describes one attribute of a user: its name, the label shown on the user form, whether it is
 * required and the kind of value it holds.
 */
package com.ralbevex.assetapi.site;

public class UserAttributeDefImpl implements UserAttributeDef {

	private final String _name;

	private final String _uiFormName;

	private final boolean _required;

	private final UserAttributeTypeEnum _type;

	public UserAttributeDefImpl(String name, String uiFormName, boolean required,
			UserAttributeTypeEnum type) {
		_name = name;
		_uiFormName = uiFormName;
		_required = required;
		_type = type;
	}

	public String getName() {
		return _name;
	}

	public String getUIFormName() {
		return _uiFormName;
	}

	public boolean isRquired() {
		return _required;
	}

	public UserAttributeTypeEnum getType() {
		return _type;
	}
}
