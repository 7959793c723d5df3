/*
 * Reshapes REST beans into arrays, collections and maps for display and lookup, and builds search
 * query keys. Site names always come out sorted, the list helpers keep their input order, and two
 * helpers put a fixed default entry ahead of the server values. buildSearchKey produces the field
 * key that RestProvider.templateExists sends. asUserSiteBiMap joins data for all sites with a
 * user's sites to map site ids to names.
 */
package com.ralbevex.csdt.util.rest;

import com.ralbevex.rest.beans.EnabledType;
import com.ralbevex.rest.beans.SitesBean;
import com.ralbevex.rest.beans.Type;
import com.ralbevex.rest.beans.UserSite;
import com.google.common.collect.BiMap;
import com.google.common.collect.ImmutableBiMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Provider of utility methods to make REST requests easier.
 */
public class RestUtil {

	private RestUtil() {

		// no instantiation
	}

	/**
	 * Converts given list of user sites into array of names.
	 * 
	 * @param userSites
	 *            Sites to process
	 * @return names extracted
	 */
	public static String[] asUserSitenamesArray(List<UserSite> userSites) {
		// Gives the same sorted names as asUserSitenames, but as an array.
		return asUserSitenamesStream(userSites).toArray(String[]::new);
	}

	/**
	 * Converts given list of user sites into collection of names.
	 * 
	 * @param userSites
	 *            Sites to process
	 * @return names extracted
	 */
	public static Collection<String> asUserSitenames(List<UserSite> userSites) {
		return asUserSitenamesStream(userSites).collect(Collectors.toList());
	}

	private static Stream<String> asUserSitenamesStream(List<UserSite> userSites) {
		// Sorts in natural String order, which is case-sensitive with uppercase before lowercase,
		// and keeps duplicates; for example, [alpha, Beta] gives [Beta, alpha].
		return userSites.stream().map(item -> item.getSite()).sorted();
	}

	/**
	 * Converts given list of enabled types into array by cut off invalid
	 * attributes.
	 * 
	 * @param allTypeNames
	 *            List containing correct values
	 * @param enabledTypes
	 *            Enabled types to check
	 * @return filtered names
	 */
	public static String[] asEnabledTypeNamesArray(List<String> allTypeNames, List<EnabledType> enabledTypes) {

		// Keeps enabled types whose names appear in allTypeNames, in enabledTypes order; for
		// example, enabled [A, X, B] with all [A, B] gives [A, B]. Each check scans allTypeNames,
		// so the cost grows with both list sizes.
		return enabledTypes.stream()
				.map(item -> item.getName())
				.filter(item -> allTypeNames.contains(item))
				.toArray(String[]::new);
	}

	/**
	 * Returns sub-type names for requested assetType.
	 * 
	 * @param types
	 *            Types to process
	 * @param assetType
	 *            Type to take sub-types for
	 * @return sub-types as array
	 */
	public static String[] getAssetSubTypesArray(Collection<Type> types, String assetType) {

		// Takes the first type whose name equals assetType; when none matches, the subtypes are
		// read from a freshly constructed Type instead of failing.
		return types.stream()
				.filter(item -> assetType.equals(item.getName()))
				.findFirst()
				.orElseGet(Type::new)
				.getSubtypes()
				.stream()
				.toArray(String[]::new);
	}

	/**
	 * Returns ACL names with a default value prepended.
	 * 
	 * @param acls
	 *            Acl items to process
	 * @return acls, including default value as array
	 */
	public static String[] getACLSArrayWithDefault(List<String> acls) {

		List<String> aclsWithDefault = new ArrayList<>();
		// The default entry always comes first; for example, acls [Editor, Viewer] give [Any,
		// Editor, Viewer].
		aclsWithDefault.add("Any");
		aclsWithDefault.addAll(acls);
		return aclsWithDefault.stream().toArray(String[]::new);
	}

	/**
	 * Returns enabled types including with default
	 * 
	 * @param enabledTypes
	 *            Type names to process
	 * @return enabled type names, including default value, as array
	 */
	public static String[] getEnabledTypesWithDefault(List<EnabledType> enabledTypes) {

		List<String> typesWithDefault = new ArrayList<>();
		// The default label comes first, then the enabled type names in input order; for example,
		// [Page] gives the label followed by Page.
		typesWithDefault.add("Can apply to any asset type");
		typesWithDefault.addAll(enabledTypes.stream().map(item -> item.getName()).collect(Collectors.toList()));
		return typesWithDefault.stream().toArray(String[]::new);
	}

	/**
	 * Builds a search query key of the form field:attribute[:operator].
	 */
	public static String buildSearchKey(String attributeName, String searchOperator) {
		StringBuilder key = new StringBuilder("field:");
		key.append(attributeName);

		// For example, (rootelement, equals) gives field:rootelement:equals, while a null, empty
		// or blank operator gives field:rootelement.
		if (StringUtils.isNotBlank(searchOperator)) {
			key.append(":").append(searchOperator);
		}
		return key.toString();
	}

	/**
	 * Maps site id to site name for those sites available to the user.
	 */
	public static BiMap<String, String> asUserSiteBiMap(SitesBean allSites, List<UserSite> userSites) {
		final Collection<String> userSiteNames = RestUtil.asUserSitenames(userSites);
		final ImmutableBiMap.Builder<String, String> userSiteBiMapBuilder = ImmutableBiMap.builder();
		// Keeps only sites whose names are in the user's list and maps each site's id, as a
		// string, to its name; for example, id 42 named Demo gives 42 -> Demo.
		allSites.getSites()
				.stream()
				.filter(item -> userSiteNames.contains(item.getName()))
				.forEach(item -> userSiteBiMapBuilder.put(String.valueOf(item.getId()), item.getName()));
		// ImmutableBiMap rejects duplicate keys or values at build time, so two kept sites sharing
		// a name or an id throw IllegalArgumentException here.
		return userSiteBiMapBuilder.build();
	}
}
