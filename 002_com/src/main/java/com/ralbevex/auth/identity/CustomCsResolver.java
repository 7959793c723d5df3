/*
 * Turns a config map into a map of user attributes by delegating to a LocalUsernameResolver. When
 * a resolver key is given, the identifier is resolved through that mapped attribute; otherwise it
 * is looked up directly. Each attribute value is cast to String.
 */
package com.ralbevex.auth.identity;

import java.util.HashMap;
import java.util.Map;

public class CustomCsResolver {
	/**
	 *  Resolves the user attributes through a LocalUsernameResolver, using the
	 *  "identifier", "resolver", "username" and "password" entries of the config map,
	 *  and returns them as a map of strings.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getCredentials(Map<String, String> config) {
		
		IdentityResolver identityResolver = new LocalUsernameResolver();

		// Feed the config data into the resolver
		String identifier = config.get("identifier");
		String resolver = config.get("resolver");
		String csUser = config.get("username");
		char[] csPass = null;
		if (config.get("password") != null) {
			csPass = config.get("password").toCharArray();
		}
		Map<String, Object> identityMap = null; // attribute=value map

        // Get the identityMap attributes from the IdentityResolver module
		if (resolver != null) {
			identityMap = identityResolver.getUserMappedAttributes(identifier, csUser, csPass, resolver);
		} else {
			identityMap = identityResolver.getUserAttributes(identifier, csUser, csPass);
		}

		// Convert Map<String, Object> to Map<String, String>
		// Because ics.set*Var take Strings
		if (identityMap == null) {
			// A null map from the resolver, as after a failed login, is returned as null rather
			// than as an empty map.
			return null;
		}
		HashMap<String, String> resultMap = new HashMap<String, String>();
		for (Map.Entry<String, Object> entry: identityMap.entrySet()) {
			resultMap.put((String)entry.getKey(), (String)entry.getValue());
		}
    	
    	return resultMap;
	}
}
