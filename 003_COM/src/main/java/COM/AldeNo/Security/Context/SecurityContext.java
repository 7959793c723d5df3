package COM.AldeNo.Security.Context;

import com.ralbevex.security.common.CredentialStorage;
import com.ralbevex.security.common.SecurityCrypto;
import com.ralbevex.security.common.SecurityToken;

/**
 * Interface for security implementations.
 * 
 * The SecurityToken is the crypto key used during encryption and decryption
 * 
 */
public interface SecurityContext {
	
	public static final String _PRODUCT = "sites";

	/**
	 * get the encryption implementation
	 * 
	 * @return SecurityCrypto
	 */
	public SecurityCrypto getCrypto();

	/**
	 * get the credential storage impl
	 * 
	 * @return CredentialStorage
	 */
	public CredentialStorage getCredentialStorage();

	/**
	 * get the secret token
	 * 
	 * @return SecurityToken
	 */
	public SecurityToken getSecurityTokenImpl();

	/**
	 * encrypt string using key from SecurityToken
	 * 
	 * @param input
	 * @return String encrypted input
	 */
	public String encrypt(String input);

	/**
	 * decrypt string using key from SecurityToken
	 * 
	 * @param input
	 * @return String decrypted input
	 */
	public String decrypt(String input);

	/**
	 * encrypt string using externalKey
	 * 
	 * @param input
	 * @param externalKey
	 * @return String encrypted input
	 */
	public String encrypt(String input, byte[] externalKey);

	/**
	 * decrypt string using externalKey
	 * 
	 * @param input
	 * @param externalKey
	 * @return String decrypted input
	 */
	public String decrypt(String input, byte[] externalKey);

	/**
	 * encrypt a password using key from SecurityToken
	 * 
	 * @param incomingInput
	 * @return char[] encryptedPassword
	 */
	public char[] encryptPassword(char[] incomingInput);

	/**
	 * decrypt a password using key from SecurityToken
	 * 
	 * @param incomingInput
	 * @return char[] decryptedPassword
	 */
	public char[] decryptPassword(char[] incomingInput);

	/**
	 * validatePassword, compare the incoming unencrypted password against an expected encrypted password based on the same
	 * SecurityToken
	 * 
	 * @param incomingPassword
	 * @param compareAgainstPassword
	 * @return boolean true, password is valid String cipherText, return value but only if application wants to change the
	 *         database to store the NEW implementaion password, A null return means do not change it, otherwise return the
	 *         same input if you want it in the database form for the new implementation
	 */
	public PasswordValidation validatePassword(char[] incomingPassword, char[] compareAgainstPassword);
}
