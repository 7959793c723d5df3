package COM.AldeNo.Security.Context;

import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityCrypto;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.core.io.ResourceLoader;

public class AdvancedSecurityContextImpl extends BasicSecurityContextImpl {

	private static final Log logger = LogFactory.getLog("oracle.wcsites.security.context");

	private boolean convertCredentials = false;
	private boolean encryptedPasswords = false;
	private char[] defaultDecoded = "SomeReader".toCharArray();
	private char[] hashEncoded = null;
	private SecurityBasis securityBasis;
	private SecurityCrypto securityCrypto;

	public void setConvertCredentials(boolean convertCredentials) {
		this.convertCredentials = convertCredentials;
	}

	public boolean isConvertCredentials() {
		return convertCredentials;
	}

	public void setEncryptedPasswords(boolean alphaPasswords) {
		this.encryptedPasswords = alphaPasswords;
	}

	public boolean isEncryptedPasswords() {
		return encryptedPasswords;
	}

	public char[] getDefaultDecoded() {
		return defaultDecoded;
	}

	public void setDefaultDecoded(char[] defaultDecoded) {
		this.defaultDecoded = defaultDecoded;
	}

	private void initializeContext() {
		securityBasis = SecurityBasis.getInstance();
		securityCrypto = securityBasis.getSecurityCrypto();
		// Set the required security basis as the basis being used by this security context.
		super.setSecurityBasis(securityBasis);
	}

	/**
	 * encryption for general use
	 *
	 * @param input
	 * @return String
	 */
	public String encrypt(String input) {
		initializeContext();
		String result = input;
		try {
			result = securityCrypto.encrypt(input, securityBasis.getGeneralSecurityKeys().getPrivateKey());
		} catch (Exception ex) {
			if (logger.isTraceEnabled()) logger.trace("encrypt exception: " + ex);
		}
		return result;
	}

	/**
	 * encryption using an externally generated key. The external key is ignored by this implementation;
	 * the general security key is used instead.
	 *
	 * @param input
	 * @return String
	 */
	public String encrypt(String input, byte[] externalKey) {
		initializeContext();
		String result = input;
		try {
			result = securityCrypto.encrypt(input, securityBasis.getGeneralSecurityKeys().getPrivateKey());
		} catch (Exception ex) {
			if (logger.isTraceEnabled()) logger.trace("encrypt w/key exception: " + ex);
		}
		return result;
	}

	/**
	 * decryption for general use
	 * 
	 * @param input
	 * @return String
	 */
	public String decrypt(String input) {
		initializeContext();
		return decrypt(input, new byte[] {});
	}

	/**
	 * decryption with fallback to the basic context, which uses the external key
	 * 
	 * @param input
	 * @return String
	 */
	public String decrypt(String input, byte[] externalKey) {
		initializeContext();
		String result = input;
		if (securityCrypto.isEncrypted(input)) {
			// 1. check if it can be decrypted by the advanced context
			try {
				result = securityCrypto.decrypt(input, securityBasis
						.getGeneralSecurityKeys().getPrivateKey());
			}
			// 2. if not, check if it can be decrypted by the basic context
			catch (Exception ex) {
				if (logger.isTraceEnabled()) logger.trace("decrypt exception: " + ex);
				result = super.decrypt(input, externalKey);
				// defend against decryption not happening
				if (securityCrypto.isEncrypted(result)) {
					String errorDetail = "decryption failed on " + result +
							", make sure cryptography keys are coming from the proper stores.";
					logger.error(errorDetail);
					throw new RuntimeException(errorDetail);
				}
			}
		} else {
			result = super.decrypt(input, externalKey);
		}
		return result;
	}

	/**
	 * password encryption
	 * 
	 * @param input
	 * @return char[]
	 */
	public char[] encryptPassword(char[] input) {
		initializeContext();
		char[] result = input;
		try {
			String value = String.valueOf(input);
			if (encryptedPasswords) {
				value = securityCrypto.encrypt(value,
						securityBasis.getPasswordSecurityKeys().getPrivateKey());
			}
			else {
				value = "{sha}" + getCrypto().messageDigest("SHA-256", value);
			}
			result = value.toCharArray();
		} catch (Exception ex) {
			if (logger.isTraceEnabled()) logger.trace("encryptPassword exception: " + ex);
		}
		return result;
	}

	/**
	 * password decryption
	 * 
	 * @param input
	 * @return char[]
	 */
	public char[] decryptPassword(char[] input) {
		initializeContext();
		char[] result = input;
		String value = String.valueOf(result);
		if(securityCrypto.isEncrypted(value) && encryptedPasswords) {
			try {
				value = securityCrypto.decrypt(value,
						securityBasis.getPasswordSecurityKeys().getPrivateKey());
				result = value.toCharArray();
			} catch (Exception e) {
				// keep the original value
			}
		}
		return result;
	}

	/**
	 * compare incoming authentication request password with user in database
	 * 
	 * @param incomingPassword
	 * @param referencePassword
	 * @return PasswordValidation
	 */
	public PasswordValidation validatePassword(char[] incomingPassword, char[] referencePassword) {
		initializeContext();
		char[] passKey = null;
		// default password
		if (Arrays.equals(incomingPassword, defaultDecoded)) {
			if (hashEncoded == null) {
				// cache the encrypted value
				hashEncoded = encryptPassword(incomingPassword);
			}
			passKey = hashEncoded;
		}
		else {
			passKey = encryptPassword(incomingPassword);
		}
		boolean result = Arrays.equals(passKey, referencePassword);
		if (!result) {
			// we have mixed algorithm passwords
			String referencePasswordAsString = String.valueOf(referencePassword);
			String incomingPasswordAsString = String.valueOf(incomingPassword);
			String passKeyAsString = String.valueOf(passKey);
			if (referencePasswordAsString.startsWith("{sha}")
					&& passKeyAsString.toLowerCase().startsWith("{aes}")) {
				// reference password is stored as a SHA-256 hash
				try {
					String hashKey = "{sha}" + getCrypto().messageDigest("SHA-256", incomingPasswordAsString);
					result = hashKey.equalsIgnoreCase(referencePasswordAsString);
					// only needed if hashed success
					if (result) {
						if (convertCredentials) {
							return new PasswordValidation(result, String.valueOf(passKey));
						}
					}
				} catch (Exception e) {
					// ignored
				}
				return new PasswordValidation(result, null);
			}
			else if (!(referencePasswordAsString.startsWith("{sha}"))
					&& !(referencePasswordAsString.toLowerCase().startsWith("{aes}"))) {
				// try legacy algorithm
				result = Arrays.equals(super.encryptPassword(incomingPassword), referencePassword);
				if (result) {
					if (convertCredentials) {
						return new PasswordValidation(result, String.valueOf(passKey));
					}
				}
			}
		}
		return new PasswordValidation(result, null);
	}

	/**
	 * Logs which security context is in effect.
	 */
	public void setResourceLoader(ResourceLoader resourceLoader) {
		logger.info("SitesSecurityContext: AdvancedSecurityContextImpl: Advanced Oracle security is in effect.");	
	}
}
