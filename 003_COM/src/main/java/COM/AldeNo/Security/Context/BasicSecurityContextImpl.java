package COM.AldeNo.Security.Context;

import COM.AldeNo.Util.ftCryptoOldVersion;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityToken;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ResourceLoaderAware;
import org.springframework.core.io.ResourceLoader;

/**
 * Legacy security implementation
 * 
 */
public class BasicSecurityContextImpl implements SecurityContext, ResourceLoaderAware {

	protected SecurityBasis securityBasis;
	protected static final Log logger = LogFactory.getLog("oracle.wcsites.security.context");
	
	/**
	 * @return SecurityCrypto
	 * 
	 * @see COM.AldeNo.Security.Context.SecurityContext#getCrypto()
	 */
	public SecurityCrypto getCrypto() {
		return securityBasis.getSecurityCrypto();
	}

	/**
	 * @return CredentialStorage
	 * 
	 * @see COM.AldeNo.Security.Context.SecurityContext#getCredentialStorage()
	 */
	public CredentialStorage getCredentialStorage() {
		return securityBasis.getCredentialStorage();
	}

	/**
	 * @return SecurityToken
	 */
	public SecurityToken getSecurityToken() {
		return securityBasis.getSecurityToken();
	}

	/**
	 * @return SecurityToken
	 * 
	 * @see COM.AldeNo.Security.Context.SecurityContext#getSecurityTokenImpl()
	 */
	public SecurityToken getSecurityTokenImpl() {
		return getSecurityToken();
	}

	/**
	 * @param securityBasis
	 */
	public void setSecurityBasis(SecurityBasis securityBasis) {
		this.securityBasis = securityBasis;
	}

	public SecurityBasis getSecurityBasis() {
		return securityBasis;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#encrypt(java.lang.String)
	 */
	public String encrypt(String input)  {
		String result = input;
		try {
			result = ftCryptoOldVersion.encrypt(input);
		} catch (Exception e) {
			// keep the original value
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#encrypt(java.lang.String, byte[])
	 */
	public String encrypt(String input, byte[] externalKey) {
		String result = input;
		try {
			result = ftCryptoOldVersion.encrypt(input, externalKey);
		} catch (Exception e) {
			// keep the original value
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#decrypt(java.lang.String)
	 */
	public String decrypt(String input) {
		String result = input;
		try {
			result = ftCryptoOldVersion.decrypt(input);
		} catch (Exception e) {
			// keep the original value
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#decrypt(java.lang.String, byte[])
	 */
	public String decrypt(String input, byte[] externalKey) {
		String result = input;
		try {
			result = ftCryptoOldVersion.decrypt(input, externalKey);
		} catch (Exception e) {
			// keep the original value
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#encryptPassword(char[])
	 */
	public char[] encryptPassword(char[] input) {
		char[] newInput = null;
		try {
			String inputString = String.valueOf(input);
			String encrypted = getCrypto().messageDigest("SHA", inputString);
			newInput = encrypted.toCharArray();
		} catch (Exception e) {
			// on failure the original input is returned and the
			// callers have to handle it
			newInput = input;
		}
		return newInput;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#decryptPassword(char[])
	 */
	public char[] decryptPassword(char[] input) {
		// SHA is a one-way hash, NO password decryption
		return input;
	}

	/* (non-Javadoc)
	 * @see COM.AldeNo.Security.Context.SecurityContext#validatePassword(char[], char[])
	 */
	public PasswordValidation validatePassword(char[] incomingPassword, char[] referencePassword) {
		boolean result = Arrays.equals(encryptPassword(incomingPassword), referencePassword);
		return new PasswordValidation(result, null);
	}

	/**
	 * Logs which security context is in effect.
	 */
	public void setResourceLoader(ResourceLoader resourceLoader) {
		logger.info("SitesSecurityContext: BasicSecurityContextImpl Legacy RalbeVex security is in effect.");	
	}
}
