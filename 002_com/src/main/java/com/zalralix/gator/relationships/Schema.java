/*
 * Holds the string keys of a relationship asset: attribute names read and written through get/set,
 * and list names that RelationshipInstance appends after a prefix and colon when it gathers and
 * scatters ICS lists. Values are lower-case names except the two Postfix ones, which are
 * capitalized suffixes; for example prefix "rel" gives the list "rel:Manualrecs".
 */
package com.zalralix.gator.relationships;

/**
 * This class contains the string constants related to the relationship
 * asset type.
 */
public class Schema {

	/** Identifies the template the relationship asset will render with */
	public static final String TEMPLATEID = "templateid";
	/**
	 * The column that identifies how this relationship asset will select its
	 * contents.
	 */
	public static final String SelectionStyle = "style";
	/** Identifies the ruleset used to fill in the contents */
	public static final String SelectionRuleset = "selruleset";
	/**
	 * Companion keys of SelectionRuleset, each formed by adding a suffix to its value.
	 */
	public static final String SelectionRulesetMap = "selrulesetmap";

	public static final String SelectionRuleset_id = "selruleset_id";

	/**
	 * The SQL query string that will generate the list of assets within
	 * this relationship (if selectionstyle is set accordingly)
	 */
	public static final String SelectionQuery = "urlquery";
	/** The name of the column for the sort specifications */
	public static final String SortspecsPostfix = "Sortorder";
	/**
	 * The name of the column for the list of the assets within this
	 * relationship
	 */
	public static final String ManualrecsPostfix = "Manualrecs";
	/**
	 * Identifies the asset which is rendered (perhaps multiple times) with
	 * every member of this relationship
	 */
	public static final String ElementAsset = "elementid";
	/** Tells if the asset is overrideable */
	public static final String Overrideable = "ovrdable";
	/** Is mapstyle asset type or last path element (group) */
	public static final String MapStyle = "mapstyle";
	public static final String AssetTypes = "types";

}
