package COM.AldeNo.Util;

import COM.AldeNo.Security.Context.AdvancedSecurityContextImpl;
import COM.AldeNo.Security.Context.SecurityContext;
import COM.AldeNo.Security.Context.SitesSecurity;

import com.ralbevex.security.common.SecurityBasis;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// This shim class redirects all ftCrypto calls to either the Sites security
// context or the advanced security context implementation.
public class ftCrypto {
	private static final Log logger = LogFactory.getLog("oracle.wcsites.context");
	private static SecurityContext securityContext;
	
	// Crypto is always enabled.
	public static boolean enabled() {
		return true;
	}
	
	private static SecurityContext getContext() {
		if(securityContext==null) {
			securityContext = SecurityBasis.getInstance().isSiteSecurityContext() ? SitesSecurity.Context(): new AdvancedSecurityContextImpl();
		}
		
		return securityContext;
	}

 
 // Encrypts a string with the given key; returns the input on failure.
 
 	public static String encryptPlatformStr(final String sInput,
			final byte[] byKeyArray)
	{
		String sRC = sInput;
		try
		{
			sRC = getContext().encrypt(sInput, byKeyArray);
		}
		catch (Exception ex)
		{
			if (
					ftCrypto
							.logger
							.isTraceEnabled()
				    )
			{
				ftCrypto
						.logger
						.trace("ftCrypto.encryptPlatformString exception: " + ex);
			}
		}

		return sRC;
	}


	/**
	 * Encrypt a string
	 * 
	 * @param sInput
	 *            clear string to be encrypted
	 * @return encrypted string
	 **/

	public static String encrypt(final String sInput)
	{
		String result = sInput;
		try
		{
			result = getContext().encrypt(sInput);
		}
		catch (Exception ex)
		{
			if (
					ftCrypto
							.logger
							.isTraceEnabled()
				    )
			{
				ftCrypto
						.logger
						.trace("ftCrypto.encrypt exception: " + ex);
			}
		}

		return result;

	}


  // Same as encryptPlatformStr.
  public static String encrypt(final String sInput,
			final byte[] byKeyArray) 
  {
	  return encryptPlatformStr(sInput, byKeyArray);
  }

  /**
    * Decrypt a string
	 * 
    * @param sInput encrypted string to be de-crypted
    * @return clear string
   **/
  
   	public static String decrypt(final String sInput)
	{
		String result = sInput;
		try
		{
			result = getContext().decrypt(sInput);
		}
		catch (Exception ex)
		{
			if (
					ftCrypto
							.logger
							.isTraceEnabled()
				    )
			{
				ftCrypto.logger.trace("ftCrypto.decrypt exception: "
						+ ex);
			}
		}
		
		return result;
	}

  /**
    * Decrypt a string
	 * 
    * @param sInput encrypted string to be de-crypted
    * @param byKeyArray the key to use
    * @return clear string
   **/

  public static String decrypt(final String sInput,
			final byte[] byKeyArray)
	{
		String sRC = sInput;
		try
		{
			sRC = getContext().decrypt(sInput, byKeyArray);
		}
		catch (Exception ex)
		{
			if (
					ftCrypto
							.logger
							.isTraceEnabled()
				    )
			{
				ftCrypto.logger.trace("ftCrypto.decrypt w/key exception: "
						+ ex);
			}
		}

		return sRC;

	}
  
  
}
