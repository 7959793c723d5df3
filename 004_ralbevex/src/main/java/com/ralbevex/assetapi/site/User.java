/*
 * Mutable user record. It covers identity fields, a password, an image name, email, Locale and
 * timezone-string preferences, site membership with roles kept per site name, ACL names, direct
 * groups, last login time and free-form attribute maps. Roles are read and written per site
 * through getRoles and setRoles. getSites returns a Set, so each site name appears at most once.
 * Groups and both attribute maps have no setters here, so this interface exposes them for reading
 * only.
 */
package com.ralbevex.assetapi.site;

import java.sql.Timestamp;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.javatools.annotations.Exported;

/**
 * Represents a ContentServer User.
 */
@Exported
public interface User {

	/**
	 * @return name of the User
	 */
	String getName();

	/**
	 * @param name of the User
	 */
	void setName(String name);

	/**
	 * 
	 * @return password 
	 */
	String getPassword();
	/**
	 * @param password
	 */
	void setPassword(String password);
	
	/**
	 * 
	 * @return name of the user image
	 */
	String getUserImage();
	/**
	 * @param userImage
	 */
	void setUserImage(String userImage);
	
	
	/**
	 * @return description
	 */
	String getDescription();

	/**
	 * @param description
	 */
	void setDescription(String description);

	

	/**
	 * Get list of site names that this user belongs to
	 * 
	 * @return list of site names.<br/>
	 */
	Set<String> getSites();


	/**
	 * Get list of the roles that this user belongs to in the named site
	 * 
	 * @param site The site that you are interested in the roles
	 * @return list of the site roles.<br/>
	 */

	List<String> getRoles(String site);	
	/**
	 * @param site  the site whose roles you are setting
	 * @param roles the roles that you are setting for the site 
	 */

	void setRoles(String site, List<String> roles);


	

	/**
	 * @param id
	 */
	void setId(String id);

	/**
	 * @return the id
	 */

	String getId();

	/**
	 * @return the email
	 */

	String getEmail();

	/**
	 * @param email
	 */
	void setEmail(String email);


	/**
	 * 
	 * @return the locale preference
	 */
	Locale getLocalePreference();


	/**
	 * @param localePreference
	 */
	void setLocalePreference(Locale localePreference);


	/**
	 * 
	 * @return the timezone preference
	 */
	String getTimezonePreference();


	/**
	 * @param timezonePreference
	 */
	void setTimezonePreference(String timezonePreference);


	/**
	 * @return a Map of the user properties broken down into keys 
	 */
	Map<String, List<Object>> getUserProperties();

	/**
	 * 
	 * @param timeStamp the last time 
	 */
	void setLastLoggedIn(Timestamp timeStamp);

	/**
	 * 
	 * @return timestamp of last time you logged in
	 */
	Timestamp getLastLoggedIn();


	/** 
	 * @return ACLs associated with the user
	 */

	List<String> getACLs();
	/** 
	 * @param acls
	 */

	public void setACLs(List<String> acls);	
	/**

   * @return the direct groups.
   */
  List<String> getGroups();
  
  /**
   * Unlike getUserProperties, which maps each key to a list of values, this map holds a single
   * string per attribute name, so multi-valued data does not fit here.
   */
  Map<String, String> getOtherAttributes();
}
