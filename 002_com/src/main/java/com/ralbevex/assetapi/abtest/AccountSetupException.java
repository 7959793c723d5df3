/*
 * Checked exception thrown by ABTestAccount when no GA application name could be loaded for a
 * site.
 */
package com.ralbevex.assetapi.abtest;

public class AccountSetupException extends Exception
{

	/**
	 * Constructor for AccountSetupException.
	 */
	public AccountSetupException()
	{
		super();
	}

	/**
	 * Constructor for AccountSetupException.
	 * @param s
	 */
	public AccountSetupException(String s)
	{
		super(s);
	}

}
