/*
 * Mutable description of a site: its name, description and numeric id, the asset type names tied
 * to it, user role lists, and publishing and preview settings. Users and roles are plain name
 * strings. getUsers has no matching setter here, and roles are read and written one user at a time
 * through getUserRoles and setUserRoles. SiteManager.loadUserRoles is the call that fills user
 * roles on a Site passed to it.
 */
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.data.AssetId;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Represents a ContentServer Site.
 */
@Exported
public interface Site {

	/**
	 * @return name of the Site
	 */
	String getName();

	/**
	 * @param name of the Site
	 */
	void setName(String name);

	/**
	 * @return description
	 */
	String getDescription();

	/**
	 * @param description
	 */
	void setDescription(String description);

	/**
	 * @return id
	 */
	Long getId();

	/**
	 * @param id
	 */
	void setId(Long id);

	/**
	 * Get list of the asset types that this site is associated with.
	 * 
	 * @return list of asset types.
	 */
	List<String> getAssetTypes();

	/**
	 * @param assetTypes
	 *            set of asset types which are associated with the site
	 */
	void setAssetTypes(List<String> assetTypes);

	/**
	 * Get the list of users for this site
	 * @return list of user names for this site
	 */
	List<String> getUsers();

	/**
	 * Get list of roles for the user
	 * @param userName the user name for which the roles are desired
	 * @return list of roles for the user name
	 */
	List<String> getUserRoles(String userName);
	/**
	 * sets the roles for a user name
	 * @param userName the user name to associate the roles with
	 * @param roles the list of roles to associate
	 */
	void setUserRoles(String userName, List<String> roles);
	/**
	 * @return the publication root
	 */
	String getPubroot();

	/**
	 * @param pubroot set site pubroot
	 */
	void setPubroot(String pubroot);
	/**
	 * Sirole name of Content Server Preview for this site.
	 * @return siroleName
	 */
	String getCSPreview();
	/**
	 * set siroleName of the content Server Preview.
	 * @param siroleName
	 */
	void setCSPreview(String siroleName);
	/**
	 * @return a prefix of the URL used for preview
	 */
	String getCSPrefix();
	/**
	 * sets the prefix of the url.
	 * @param csprefix
	 */
	void setCSPrefix(String csprefix);
	
	/**
	 * The preview target also exists as an AssetId, apart from the sirole name string of
	 * getCSPreview. Nothing in this interface ties the two together, so a caller changing the
	 * preview should consider setting both.
	 */
	AssetId getCSPreviewAsset();
	
	void setCSPreviewAsset(AssetId preview);

	/**
	 * Get the name of the web root
	 * @return the web root
	 */
	String getWebroot();
	/**
	 * Set the name of the web root associated with the site
	 * @param webroot
	 */
	void setWebroot(String webroot);

}
