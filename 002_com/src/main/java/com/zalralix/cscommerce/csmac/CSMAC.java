/*
 * Builds the transaction server's base URL from configuration properties and produces MACs through
 * the commerce engine's "mac_service". generateMAC, generatePayloadMAC and generateCookieValue all
 * go through makeMACServiceCall, which borrows an engine handle from the factory, looks up the
 * service and a store, and always hands the handle back. Failures set an error number on the ICS,
 * and engine exceptions are rethrown as AssetException. transactServer must pair LoadProperty with
 * RestoreProperty, so the restore sits in a finally block.
 */
package com.zalralix.cscommerce.csmac;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IMACService;
import com.zalralix.commerceengine.IStore;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.cscommerce.interfaces.ICSMAC;

/**
 * This class facilitates the generation of MACs as well as the generation of the MAC value
 * for a cookie.
 * 
 */
public class CSMAC implements ICSMAC
{
	// Used with makeMACServiceCall
	static final int GENERATEMAC = 1;
	static final int GENERATEPAYLOADMAC = 2;

	// Default cookie duration period (seconds)
	static final int DEFAULTDURATION = 600;

	// Static variables used when reading in the Transaction Asset properties
	// concerning the Transaction Host
	static final String TXPROPFILES = "aldeno.ini;transact.ini";
	/**
	 * Property keys read after LoadProperty; the two port keys hold decimal port numbers compared
	 * against 80 and 443.
	 */
	static final String TXHOST = "tx.transactServer";
	static final String TXSCHEME = "tx.transactScheme";
	static final String TXHTTP = "tx.transactHttpPort";
	static final String TXHTTPS = "tx.transactSSLPort";
	static final String HTTP = "http";
	static final String HTTPS = "https";

	/**
	 *  This function returns the transaction server url
	 * 
	 * @param protocol the string representing the protocol (http or https); any other
	 *			value is replaced by the configured scheme
	 * @return the URL string representing the transaction server, or null if the
	 *			properties could not be loaded
	 * @throws AssetException
	 */
	public String transactServer(ICS ics, String protocol) throws AssetException
	{
		// Properties must load before any GetProperty; a null ics or a failed load returns null
		// without setting an error number.
		if ((ics != null) && ics.LoadProperty(TXPROPFILES))
		{
			// Only exact lowercase "http" or "https" is kept; anything else, null included,
			// becomes the configured scheme.
			if (HTTP.equals(protocol) || HTTPS.equals(protocol))
				; // do nothing
			else
				protocol = ics.GetProperty(TXSCHEME);

			StringBuffer sbuf = new StringBuffer();
			try
			{
				sbuf.append(protocol).append("://");
				sbuf.append(ics.GetProperty(TXHOST));
				String tmp = "";

				// If the configured scheme is neither value, tmp stays "" and the parse below
				// fails, so no port is appended.
				if (HTTP.equals(protocol))
				{
					tmp = ics.GetProperty(TXHTTP);
				}
				else if (HTTPS.equals(protocol))
				{
					tmp = ics.GetProperty(TXHTTPS);
				}
				try
				{
					int tmpInt = Integer.parseInt(tmp);
					if (((HTTP.equals(protocol)) && (tmpInt != 80)) || ((HTTPS.equals(protocol)) && (tmpInt != 443)))
						sbuf.append(":").append(tmp);
				}
				catch (Exception ex)
				{
				}
			}
			catch (Exception ex)
			{
			    // Any failure while building the URL sets an error number and rethrows only the
			    // message as AssetException.
			    ics.SetErrno(-13510);
				throw new AssetException(ex.getMessage());
			}
			finally
			{
				// Runs on success and on failure, so every successful LoadProperty is balanced
				// before the return.
				ics.RestoreProperty(true);
			}
			return sbuf.toString();
		}
		return null;
	}

	/**
	 * Generate a MAC for the given string and store.
	 *
	 * @param value the string to make a mac out of
	 * @param storeID the store ID to be used
	 * @return the made MAC
	 * @throws AssetException if the call was unsuccessful
	 */
	public String generateMAC(ICS ics, String value, String storeID) throws AssetException
	{
		return makeMACServiceCall(GENERATEMAC, ics, value, storeID);
	}

	/**
	 *  Generate a payload MAC for the given string and store.
	 *
	 * @param value  the string to generate a MAC out of
	 * @param storeID - the store ID that is in use
	 * @return the mac of the string
	 * @throws AssetException if the call was unsuccessful
	 */
	public String generatePayloadMAC(ICS ics, String value, String storeID) throws AssetException
	{
		return makeMACServiceCall(GENERATEPAYLOADMAC, ics, value, storeID);
	}

	/**
	 * This routine builds the MAC value for the cookie.
	 *
	 * @param userID the user ID to be used
	 * @param storeID the store ID to be used
	 * @param durationSeconds the amount of time in seconds the cookie is valid
	 *			after the time it was created.
	 * @return the cookie string
	 * @throws AssetException if the call was unsuccessful
	 */
	public String generateCookieValue(ICS ics, String userID, String storeID, String durationSeconds)
	throws AssetException
	{
		if ((userID == null) || (storeID == null))
		{
		    // The instanceof test also excludes a null ics.
		    if (ics instanceof ICS)
		        ics.SetErrno(-13513);
			return null;
		}
		int duration = DEFAULTDURATION;
		try
		{
			// Null or non-numeric input keeps the 600-second default; a negative value is used as
			// given and yields an expiration already past.
			duration = Integer.parseInt(durationSeconds);
		}
		catch (Exception ex)
		{
		}
		// Expiration is in epoch seconds, for example 1000000000 now plus 600 gives 1000000600.
		long expiration = System.currentTimeMillis() / 1000L + duration;
		// The user ID is inserted verbatim, so the payload becomes
		// principal_id=u1&expiration=1000000600.
		String value = "principal_id=" + userID + "&expiration=" + String.valueOf(expiration);
		return makeMACServiceCall(GENERATEPAYLOADMAC, ics, value, storeID);
	}

	/**
	 * This fcn will invoke the Mac_Service through the API.
	 * This fcn is used by the public fcns.
	 *
	 * @param whichCall the integer showing which mac service to call
	 * @param value the string to make a mac out of
	 * @param storeID the store ID to be used
	 * @return the mac generated
	 * @throws AssetException if the call was unsuccessful
	 */
	protected String makeMACServiceCall(int whichCall, ICS ics, String value, String storeID)
		throws AssetException
	{
		String outString = null;
        // The handle is taken before the try so that the finally block can release it.
        ICSCommerceEngine csce =
            CSCommerceEngineFactory.getCSCommerceEngine(ics);
        ICommerceEngine txEng = csce.getHandle();

		try
		{
			IMACService macService = (IMACService) txEng.getService("mac_service");
			IStore store = txEng.newStore(storeID);
			switch (whichCall)
			{
				case GENERATEMAC :
					outString = macService.generateMAC(value, store);
					break;
				case GENERATEPAYLOADMAC :
					outString = macService.generatePayloadMAC(value, store);
					break;
				default :
				    // An unknown selector leaves outString null, so the finally block also records
				    // the failure.
				    ics.SetErrno(-13501);
					break;
			}
		}
		catch (CommerceEngineException ex)
		{
			ics.SetErrno(-13000);
			throw new AssetException(ex.getMessage());
		}
		finally
		{
		    // The finally block runs after the catch too, so a thrown engine error ends with this
		    // error number replacing the one set there.
		    if (outString == null)
		        ics.SetErrno(-13510);
            // The handle is returned on every exit path, including thrown exceptions.
            csce.releaseHandle(txEng);
		}
		return outString;
	}

}
