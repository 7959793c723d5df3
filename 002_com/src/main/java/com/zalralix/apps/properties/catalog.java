/*
 * Registers the Catalog configuration property with the Descriptions base: initTheVector adds one
 * entry, the cartset directory, with its help text, default and group.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

/**
*
* The default values for any Catalog properties to be used by this product.
*/
public class catalog extends Descriptions
{
        /**
        *
        * The Product Name of the provider establishment.
        */
	protected static final String PRODUCT_NAME = "Catalog";

        /**
        *
        * The Group name of the provider establishment.
        */
	protected static final String GROUP_NAME = "Catalog";

        /**
        *
        * Prefix of the property names used by this product.
        */
	protected static final String GATOR_PROP = "mwb";

        /**
        *
        * Default value for the cartset directory
        */
	protected static final String CARTSETDIR_VALUE = "c:/aldeno/gator/cartset/";

        /**
        *
        * Initialize the statics with an enumeration of property, description and default
        * values you require customers to fill in for configuring this Service. 
        */
	public void initTheVector() {
		// The key is built from the prefix, giving mwb.cartsetdir. The help text quotes the same
		// constant that is passed as the default, and that default already ends with the slash the
		// text asks for.
		addit(GATOR_PROP + ".cartsetdir", 
			"The directory where Catalog places cartset data files. Be sure to end the directory with a /.\n\n" +
			"The default is " + CARTSETDIR_VALUE + ".\n", CARTSETDIR_VALUE, GROUP_NAME);
	}
}
