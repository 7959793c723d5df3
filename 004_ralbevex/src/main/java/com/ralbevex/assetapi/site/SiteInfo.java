package com.ralbevex.assetapi.site;

import oracle.javatools.annotations.Exported;

/**
 * Summary information about a ContentServer Site.
 */
@Exported
public interface SiteInfo {

	/**
	 * @return name of the Site
	 */
	String getName();

	/**
	 * @return id of the Site
	 */
	Long getId();

	/**
	 * @return description of the Site
	 */
	String getDescription();

}
