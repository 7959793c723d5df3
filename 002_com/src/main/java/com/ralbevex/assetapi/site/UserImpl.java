/*
 * Holds one user's profile in memory: name, a password kept as a char array, contact and locale
 * preferences, role lists per site, property maps, ACLs, groups and the last login time. Apart
 * from getRoles, the methods only store and return values. getRoles reads a directory setting and
 * uses it to choose case-sensitive or case-insensitive site matching. The collection getters
 * return the live internal objects, so a caller that changes them changes this user.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.CS.Factory;

import com.zalralix.directory.DirProperties;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class UserImpl implements User {

	private String name;
	/**
	 * Kept as a char array rather than a String. getPassword builds a new String on every call and
	 * returns an empty string when nothing is set, so an unset password and an empty one look the
	 * same.
	 */
	private char[] password;
	private String description;
	private String userImage;
	private String id;
	private String email;
	private Locale locale;
	private String timezone;
	/**
	 * Keys are site names. getSites returns the map's key-set view, so sites added later through
	 * setRoles show up in a set already handed out.
	 */
	private Map<String, List<String>> siteRoles = new HashMap<String, List<String>>();
	private Map<String, List<Object>> userProperties = new HashMap<String, List<Object>>();
	private List<String> ACLs = new ArrayList<String>();

	private List<String> groups = new ArrayList<String>();
	private Timestamp lastLoggedInTime;

	private Map<String, String> otherAttributes = new HashMap<String, String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;

	}

	public String getPassword() {
		if (this.password != null)
			return new String(this.password);
		else
			return "";
	}

	public void setPassword(String password) {
		if (password != null)
			this.password = password.toCharArray();
		else
			this.password = null;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getUserImage() {
		return this.userImage;
	}

	public void setUserImage(String base64) {
		this.userImage = base64;
	}

	public Set<String> getSites() {
		return siteRoles.keySet();
	}

	public List<String> getRoles(String site) {

		List<String> roles = null;
		try {
			// If the directory setting cannot be read, the catch below swallows the exception and
			// roles stays null, so the caller gets an empty list.
			boolean ignorecase = DirProperties.isIgnoreCaseInLDAP(Factory
					.newCS());
			if (ignorecase) {
				// Linear scan in which the first key that matches ignoring case wins. If two keys
				// differ only in case, HashMap iteration order decides which list is returned.
				for (String s : siteRoles.keySet()) {
					if (s.equalsIgnoreCase(site)) {
						roles = siteRoles.get(s);
						break;
					}
				}
			}
			else
				roles = siteRoles.get(site);

		} catch (Exception e) {
			// Do nothing
		}
		// Never returns null: a missing site, a null stored list or a failed lookup all give the
		// immutable empty list.
		return null == roles ? Collections.<String> emptyList() : roles;
	}

	public void setRoles(String site, List<String> roles) {
		// Stores the caller's list reference and replaces any earlier roles for that site.
		this.siteRoles.put(site, roles);
	}

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getEmail() {
		return this.email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Locale getLocalePreference() {
		return this.locale;
	}

	public void setLocalePreference(Locale locale) {
		this.locale = locale;
	}

	public String getTimezonePreference() {
		return this.timezone;
	}

	public void setTimezonePreference(String timezone) {
		this.timezone = timezone;
	}

	public Map<String, List<Object>> getUserProperties() {
		return userProperties;
	}

	public void setUserProperties(Map<String, List<Object>> p) {
		// A null argument leaves the current properties untouched instead of clearing them. The
		// clear-then-putAll keeps the same map object, so maps already returned by
		// getUserProperties see the new contents.
		if (null != p) {
			userProperties.clear();
			userProperties.putAll(p);

		}
	}

	public List<String> getACLs() {
		return ACLs;
	}

	public void setACLs(List<String> a) {
		// Same rule as setUserProperties: null is ignored, and the existing list object is
		// refilled in place.
		if (null != a) {
			this.ACLs.clear();
			this.ACLs.addAll(a);
		}
	}

	/**
	 * There is no setter, so groups are added by changing the returned list.
	 */
	public List<String> getGroups() {
		return groups;
	}

	public Map<String, String> getOtherAttributes() {
		return otherAttributes;
	}

	public void setOtherAttributes(Map<String, String> p) {
		if (null != p) {
			// Unlike setUserProperties, this adopts the caller's map itself, so later changes the
			// caller makes to it show through here.
			otherAttributes = p;
		}
	}

	public Timestamp getLastLoggedIn() {
		return lastLoggedInTime;
	}

	public void setLastLoggedIn(Timestamp t) {
		lastLoggedInTime = t;
	}

}
