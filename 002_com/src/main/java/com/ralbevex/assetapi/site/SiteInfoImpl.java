/*
 * Name, id and description of one site, as listed from the Publication table.
 */
package com.ralbevex.assetapi.site;

public class SiteInfoImpl implements SiteInfo {

	private final String _name;

	private final Long _id;

	private final String _description;

	public SiteInfoImpl(String name, Long id, String description) {
		_name = name;
		_id = id;
		_description = description;
	}

	public String getName() {
		return _name;
	}

	public Long getId() {
		return _id;
	}

	public String getDescription() {
		return _description;
	}
}
