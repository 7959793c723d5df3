/*
 * Declares Gator's configuration properties for the Descriptions base. The constants give key
 * prefixes, a group label and default values. initTheVector registers each key through addit with
 * its help text, default and group. Keys use either the cc or the mwb prefix, and every entry
 * registered here goes into the Gator group.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

public class gator extends Descriptions
{
	protected static final String PRODUCT_NAME = "Gator";

	protected static final String GROUP_NAME = "Gator";

	/**
	 * Prefix for the mwb keys, the same prefix the Catalog descriptions use for mwb.cartsetdir.
	 */
	protected static final String GATOR_PROP = "mwb";

	/**
	 * Prefix for the cc keys.
	 */
	protected static final String CATALOG_PROP = "cc";

	protected static final String DISC_GROUP = "Discount Field Names";

	protected static final String DISCITEM_PROP = "discitem";

	protected static final String DISC_PROP = "disc";

	/**
	 * Default install directory; it ends with the slash that the help text for mwb.path asks for.
	 */
	protected static final String PATH_VALUE = "c:/nas21/apps/";

	/**
	 * SQL column type texts used as defaults for cc.money, cc.url and cc.string. They are passed
	 * to addit as plain strings.
	 */
	protected static final String MONEY_VALUE = "NUMERIC(20,3)";

	protected static final String URL_VALUE = "VARCHAR(128)";

	protected static final String STRING_VALUE = "SEARCHVARCHAR";

	/**
	 * Fully qualified class names used as defaults for the class keys; only the names are stored
	 * here.
	 */
	protected static final String COMMERCECONTEXTCLASS_VALUE = "com.zalralix.gator.commercecontext.CommerceContext";

	protected static final String ASSETSETCLASS_VALUE = "com.zalralix.gator.assetset.AssetSet";

	protected static final String SEARCHSTATECLASS_VALUE = "com.zalralix.gator.searchstate.SearchState";

	protected static final String COMMERCEENGINECLASS_VALUE = "";

	protected static final String CARTCLASS_VALUE = "com.zalralix.catalog.cart.Cart";

	protected static final String COMMERCEUSERCLASS_VALUE = "com.zalralix.catalog.cart.CommerceUser";

	protected static final String PAYMENTACCOUNTCLASS_VALUE = "com.zalralix.catalog.cart.PaymentAccount";

	protected static final String CARTSETCLASS_VALUE = "com.zalralix.catalog.cartset.CartSet";

	/**
	 * Defaults for mwb.segmentcutoff and mwb.promotioncutoff, kept as text; addit receives the
	 * string, not a number.
	 */
	protected static final String SEGMENTCUTOFF_VALUE = "50";

	protected static final String PROMOTIONCUTOFF_VALUE = "50";

	protected static final String SEARCHINDEX_VALUE = "c:/aldeno/gator/search/";

	protected static final String DEFAULTATTRIBUTE_VALUE = "";

	protected static final String URLATTRBASEPATH_VALUE = "c:/aldeno/aldeno_cs/urlfiles";


	protected static final String ATTRDISPLAY_VALUE = "description";



	/**
	 * Each addit call passes the key, the help text, the default and GROUP_NAME, in that order.
	 */
	public void initTheVector() {

		// Boolean-style keys pass their default as the literal text false or true rather than a
		// constant, and it matches the default named in the help text.
		addit(CATALOG_PROP + ".useLegacyInputNames",		
			"A boolean which Gator uses to determine the input names of attributes\n" +
				"on FlexAsset/Parent forms.  Turn this propery on if you need to " +
					"support custom attributeeditors that haven't been updated to the " +
					"new format.  Default is 'false'.\n", "false", GROUP_NAME);

		addit(CATALOG_PROP + ".extrapath",		
			"A boolean which Gator uses to determine if blobs should have extra path\n" +
				"info prepended to avoid directory capacity issues on Unix.  Default is 'true'.\n", "true", GROUP_NAME);

		addit(GATOR_PROP + ".externalattributes",		
			"A boolean which Gator uses to determine if forms should allow users to\n" +
				"define external attributes.  Default is 'false'.\n", "false", GROUP_NAME);

		addit(CATALOG_PROP + ".attributeinheritance",		
			"A boolean which Gator uses to determine whether attributes should be inherited\n" +
				"from parent to child.  Default is 'true'.\n", "true", GROUP_NAME);

		addit(CATALOG_PROP + ".fullconstraint",		
			"A boolean which Gator uses to determine if nested queries should include\n" +
				"data from the outer query.  Default is 'true'.\n", "true", GROUP_NAME);

		// Takes one of three words, subquery, join or intersect, with subquery as the default.
		addit(CATALOG_PROP + ".querystyle",		
			"A boolean which Gator uses to determine which basic form of assetset query\n" +
				"to generate: 'subquery', 'join', or 'intersect'.  Default is 'subquery'\n", "subquery", GROUP_NAME);

		// The help text is built by concatenation, so it always quotes the same constant that is
		// passed as the default.
		addit(CATALOG_PROP + ".urlattrpath",		
			"The default base path Gator uses for url attribute files.  The default is " 
				+ URLATTRBASEPATH_VALUE + ".\n", URLATTRBASEPATH_VALUE, GROUP_NAME);

		addit(GATOR_PROP + ".conservativedependencies",		
			"Set to true if you want dependencies between flex assets and flex attributes, and between\n" +
				"flex assets and flex definitions, to be 'exact'.\n", "true", GROUP_NAME);
		// The default comes from DEFAULTATTRIBUTE_VALUE, and the help text shows it between single
		// quotes.
		addit(GATOR_PROP + ".defaultattributes",		
			"The default attribute asset name for Gator to use when creating assetsets.  The default is '" 
				+ DEFAULTATTRIBUTE_VALUE + "'.\n", DEFAULTATTRIBUTE_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".searchdir",		
			"The directory where Gator places rich text indexes.  Be sure to end the directory with a /.\n\n" +
				"The default is " + SEARCHINDEX_VALUE + ".\n", SEARCHINDEX_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".path",		
			"The directory where Gator is installed.  Be sure to end the directory with a /.\n\n" +
				"The default is " + PATH_VALUE + ".\n", PATH_VALUE, GROUP_NAME);
		// The three SQL type keys share one pattern: a description, then the default type quoted
		// and passed as the default.
		addit(CATALOG_PROP + ".money",		
			"The sql for defining a field that will contain monetary values; chose the default or contact your DB Administrator.\n\n" +
				"The default is " + MONEY_VALUE + ".\n", MONEY_VALUE, GROUP_NAME);
		addit(CATALOG_PROP + ".string",		
			"The sql for defining a field that will contain string values; chose the default or contact your DB Administrator.\n\n" +
				"The default is " + STRING_VALUE + ".\n", STRING_VALUE, GROUP_NAME);
		addit(CATALOG_PROP + ".url",		
			"The sql for defining a field that will contain URLs; chose the default or contact your DB Administrator.\n\n" +
				"The default is " + URL_VALUE + ".\n", URL_VALUE, GROUP_NAME);
		// The default here is the word no rather than false, unlike the boolean keys above.
		addit(CATALOG_PROP + ".textdistinct",		
			"A boolean describing whether your database can support DISTINCT\n" +
				"on attributes of type TEXT.\n" +
				"The default is 'no'.\n", "no", GROUP_NAME);
		addit(CATALOG_PROP + ".attrDisplayStyle",		
			"The field to display (name or description) to describe attributes on a " +
				"FlexAsset or FlexGroup ContentForm or ContentDetails screen.\n\n" +
				"The default is " + ATTRDISPLAY_VALUE + ".\n", ATTRDISPLAY_VALUE, GROUP_NAME);
		// The class-name keys follow one pattern: a description of the service, then the default
		// class name, quoted and passed as the default.
		addit(GATOR_PROP + ".commercecontextclass",		
			"The name of the class that supplies the services for commerce context.\n\n" +
				"The default is " + COMMERCECONTEXTCLASS_VALUE + ".\n", COMMERCECONTEXTCLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".assetsetclass",		
			"The name of the class that supplies the services for asset set management.\n\n" +
				"The default is " + ASSETSETCLASS_VALUE + ".\n", ASSETSETCLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".searchstateclass",		
			"The name of the class that supplies the services for search state management.\n\n" +
				"The default is " + SEARCHSTATECLASS_VALUE + ".\n", SEARCHSTATECLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".cartclass",		
			"The name of the class that supplies the services for cart management.\n\n" +
				"The default is " + CARTCLASS_VALUE + ".\n", CARTCLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".commerceuserclass",		
			"The name of the class that supplies the services for commerce user management.\n\n" +
				"The default is " + COMMERCEUSERCLASS_VALUE + ".\n", COMMERCEUSERCLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".cartsetclass",		
			"The name of the class that supplies the services for cart set management.\n\n" +
				"The default is " + CARTSETCLASS_VALUE + ".\n", CARTSETCLASS_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".commerceengineclass",		
			"The name of the class that supplies the services for commerce engine management.\n\n" +
				"The default is " + COMMERCEENGINECLASS_VALUE + ".\n", COMMERCEENGINECLASS_VALUE, GROUP_NAME);
		// Both cutoffs take an integer confidence from 0 to 100 according to their help text, and
		// both default to 50.
		addit(GATOR_PROP + ".segmentcutoff",		
			"The confidence rating that determines whether to include a visitor in a segment.  " +
				"The legal values are integers between 0 and 100 inclusive.\n\n" +
				"The default is " + SEGMENTCUTOFF_VALUE + ".\n", SEGMENTCUTOFF_VALUE, GROUP_NAME);
		addit(GATOR_PROP + ".promotioncutoff",		
			"The confidence rating that determines whether a visitor qualifies for a promotion.  " +
				"The legal values are integers between 0 and 100 inclusive.\n\n" +
				"The default is " + PROMOTIONCUTOFF_VALUE + ".\n", PROMOTIONCUTOFF_VALUE, GROUP_NAME);
	}

}
