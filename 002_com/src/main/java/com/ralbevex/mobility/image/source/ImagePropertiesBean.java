/*
 * The rendition properties of one device group suffix, as kept in WCS_ImageProperties: the row
 * id, the name (the suffix), whether it is active ("y"/"n") and the "|"-separated property
 * entries, which the table stores in two columns of at most 2048 characters each.
 */
package com.ralbevex.mobility.image.source;

public class ImagePropertiesBean {

	private static final int COLUMN_SIZE = 2048;

	private String id;

	private String name;

	private String active;

	private String properties;

	public ImagePropertiesBean() {
	}

	public ImagePropertiesBean(String id, String name, String active, String properties) {
		this.id = id;
		this.name = name;
		this.active = active;
		this.properties = properties;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getActive() {
		return active;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public String getProperties() {
		return properties;
	}

	public void setProperties(String properties) {
		this.properties = properties;
	}

	/**
	 * The entries that fit in the first column: the text up to the last "|" within its size.
	 */
	public String getProperties1() {
		if (properties == null || properties.length() <= COLUMN_SIZE) {
			return properties;
		}
		return properties.substring(0, _splitAt());
	}

	/**
	 * The entries that do not fit in the first column, or null when all do.
	 */
	public String getProperties2() {
		if (properties == null || properties.length() <= COLUMN_SIZE) {
			return null;
		}
		int at = _splitAt();
		return properties.substring(properties.charAt(at) == '|' ? at + 1 : at);
	}

	private int _splitAt() {
		int at = properties.lastIndexOf('|', COLUMN_SIZE);
		return at > 0 ? at : COLUMN_SIZE;
	}
}
