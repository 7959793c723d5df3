/*
 * The definition of a user: the list of attribute definitions it was built with.
 */
package com.ralbevex.assetapi.site;

import java.util.List;

public class UserDefImpl implements UserDef {

	private final List<UserAttributeDef> _userAttributeDefs;

	public UserDefImpl(List<UserAttributeDef> userAttributeDefs) {
		_userAttributeDefs = userAttributeDefs;
	}

	public List<UserAttributeDef> getUserAttributeDefs() {
		return _userAttributeDefs;
	}
}
