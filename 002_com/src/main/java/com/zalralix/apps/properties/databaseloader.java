/*
 * Declares the DatabaseLoader settings under the dbl prefix. initTheVector registers six keys,
 * each with help text, a default and a group, and passwords names the key that holds a password.
 * encrypt and decrypt pass values through Utilities with one fixed key when cryptography is
 * enabled and return them unchanged otherwise.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;
import COM.AldeNo.Interfaces.Utilities;

public class databaseloader extends Descriptions
{
        /**
        *
        * The Product Name of the provider establishment.
        */
	protected static final String PRODUCT_NAME = "CommerceData";

        /**
        *
        * The Group name of the provider establishment.
        */
	protected static final String GROUP_NAME = "DatabaseLoader";

        /**
        *
        * Prefix of the property names used by this product.
        */
	protected static final String D_PROP = "dbl";

        /**
        *
        * Default value for D_PROP ini properties
        */
	protected static final String dloginurl = "http://localhost/servlet/CatalogManager";
	protected static final String dloginuser = "ContentServer";
	protected static final String dloginpassword = "PASSWORD_PLACEHOLDER";
	protected static final String dcdfile = "c:/AldeNo/commercedata.ini";
	protected static final String dqfile = "c:/AldeNo/writequeue.ini";
	protected static final String dmaxcommitfiles = "1000";

        /**
        *
        * Initialize the statics with an enumeration of property, description and default
        * values you require customers to fill in for configuring this Service. 
        */
	public void initTheVector() {
		// Each key is the dbl prefix plus a suffix, for example dbl.loginurl. Each help text ends
		// by quoting the same constant passed as the third argument, so the text and the default
		// always agree.
		addit(D_PROP + ".loginurl", 
			"The url to post data from disc files to load into database /.\n\n" +
			"The default is " + dloginurl + ".\n", dloginurl, GROUP_NAME);
		addit(D_PROP + ".loginuser", 
			"The user for database access /.\n\n" +
			"The default is " + dloginuser + ".\n", dloginuser, GROUP_NAME);
		addit(D_PROP + ".loginpassword", 
			"The password for database access /.\n\n" +
			"The default is " + dloginpassword + ".\n", dloginpassword, GROUP_NAME);
		addit(D_PROP + ".cdfile", 
			"The commercedata.ini file name that contains commercedata table definitions /.\n\n" +
			"The default is " + dcdfile + ".\n", dcdfile, GROUP_NAME);
		addit(D_PROP + ".qfile", 
			"The writequeue.ini file name that contains necessary information about data files /.\n\n" +
			"The default is " + dqfile + ".\n", dqfile, GROUP_NAME);
		addit(D_PROP + ".loadfilesinchunksof", 
			"The DatabaseLoader will commit data files in chunks. Each chunk can have a maximum of this many files /.\n\n" +
			"The default is " + dmaxcommitfiles + ".\n", dmaxcommitfiles, GROUP_NAME);

	}
    /**
     * Lists dbl.loginpassword as the only password key. passwords returns this static array
     * itself, so a caller that writes into it changes it for every instance.
     */
    static final String[] pwords = { D_PROP + ".loginpassword" };

	public String[] passwords()
	{
		return pwords;
	}

	/**
	 * encrypt and _decrypt use this one key, so a value encrypted here decrypts through the same
	 * class.
	 */
	private static final byte[] mKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public String decrypt(String sInput)
	{
		return _decrypt(sInput);
	}

	/**
	 * Static, so callers can decrypt without an instance, and decrypt delegates here. When
	 * cryptoEnabled is false the input comes back unchanged, so plain stored text reads as is.
	 */
	public static String _decrypt(String sInput)
	{
		if (Utilities.cryptoEnabled())
			return Utilities.decryptString(sInput, mKey);
		else
			return sInput;
	}

	public String encrypt(String sInput)
	{
		// Mirrors _decrypt, with the same crypto check and the same key.
		if (Utilities.cryptoEnabled())
			return Utilities.encryptString(sInput, mKey);
		else
			return sInput;
	}

}
