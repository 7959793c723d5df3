package com.ralbevex.assetapi.site;

import oracle.javatools.annotations.Exported;

/**
 * Represents a ContentServer Role.
 */
@Exported
public interface Role {

	/**
	 * @return name of the Role
	 */
	String getName();

	/**
	 * @param name
	 *            of the Role
	 */
	void setName(String name);

	/**
	 * @return description
	 */
	String getDescription();

	/**
	 * @return uid of the Role
	 */
	String getUID();

	/**
	 * @param description
	 */
	void setDescription(String description);

	/**
	 * @param uid
	 *            of the Role
	 */
	void setUID(String uid);
}
