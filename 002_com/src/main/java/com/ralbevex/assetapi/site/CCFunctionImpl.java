/*
 * One row of the CCFunction table: the function's id, name and description.
 */
package com.ralbevex.assetapi.site;

public class CCFunctionImpl implements CCFunction {

	private final Long _id;

	private final String _name;

	private final String _description;

	public CCFunctionImpl(Long id, String name, String description) {
		_id = id;
		_name = name;
		_description = description;
	}

	public Long getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public String getDescription() {
		return _description;
	}
}
