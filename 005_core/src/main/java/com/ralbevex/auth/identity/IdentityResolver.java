/*
 * Finds the attributes of a user known to an identity provider, looked up as the given
 * Content Server user.
 */
package com.ralbevex.auth.identity;

import java.util.Map;

public interface IdentityResolver {
	/** @return the user's attributes by name, or null when the user is unknown */
	Map<String, Object> getUserAttributes(String identifier, String csUser, char[] csPass);

	/**
	 * @param csAttrKey the attribute that identifies the user, instead of the user name
	 * @return the attributes of the user whose csAttrKey attribute equals the identifier, or null
	 */
	Map<String, Object> getUserMappedAttributes(String identifier, String csUser, char[] csPass, String csAttrKey);
}
