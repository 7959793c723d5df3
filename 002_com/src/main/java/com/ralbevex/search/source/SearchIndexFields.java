/*
 * Names the fields used when building index rows. One list holds the attribute names kept out of
 * the default full-text field, and Global holds the names under which the fixed per-asset fields
 * are stored.
 */
package com.ralbevex.search.source;

import java.util.Arrays;
import java.util.List;

/**
 * Names of the fields that are indexed.
 */
public final class SearchIndexFields {

	/**
	 * List of attributes which are excluded from the default full-text
	 * search field.
	 */
	public static List<String> EXCLUDED_ATTRS_FOR_DEFAULT_FIELD = Arrays.asList("Relationships","ruleset","urlexternaldocxml",
			"createddate","flextemplateid","Dimension-parent","Dimension","path","filename","Publist","externaldoctype","renderid","urlexternaldoc");

	/**
	 * Index field names for the fixed fields. The row builder writes all of them except NAME,
	 * DESCRIPTION and ENDDATE, and UPDATED_DATE, STARTDATE and CREATED_BY match the attribute
	 * names it reads.
	 */
	public static class Global {

		public static final String NAME = "name";
		public static final String ID = "id";
		public static final String FW_UID = "fw_uid";
		public static final String TAGS = "tags";
		public static final String ASSET_TYPE = "AssetType";
		public static final String LOCALE = "locale";
		public static final String SITEID = "siteid";
		public static final String DESCRIPTION = "description"; 
		public static final String UPDATED_DATE = "updateddate";
		public static final String SUBTYPE = "subtype";
		public static final String SUBTYPEID = "subtypeid";
		public static final String STARTDATE = "startdate";
		public static final String ENDDATE = "enddate";
		public static final String CREATED_BY = "createdby";
		public static final String ASSET_TYPE_DESCRIPTION = "AssetType_Description";
		public static final String ASSET_PARENTS = "ImmediateParents";
	}

}
