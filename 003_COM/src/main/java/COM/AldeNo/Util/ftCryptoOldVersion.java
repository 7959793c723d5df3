package COM.AldeNo.Util;

import talletix.DES;
import talletix.SymmetricKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ftCryptoOldVersion
	{
		
private static final Log log =
			LogFactory.getLog( "oracle.wcsites" );


 /**
    * Query as to whether the Crypto class is enabled or not
	 * 
	 * @return tells if Crypto is enabled by the JVM or not.
    *
   **/
  public static boolean enabled()
  {
		boolean bRC = false;
		try
		{
			new DES();
			bRC = true;
		}
		catch (Exception e) { }
		catch (NoClassDefFoundError err) { }
		
		return bRC;
	}

  /**
    * Encrypt a string
	 * 
	 * @param sInput
	 *            clear string to be encrypted
	 * @param byKeyArray
	 *            the key
    * @return encrypted string
   **/

  
  public static String encryptPlatformStr(final String sInput,
			byte[] byKeyArray) 
  {
		String sRC = sInput;
		if (!enabled())
		return sInput;

		try
		{
			byKeyArray = ensureSize(byKeyArray);
			byte[] byInputBytes = sInput
					.getBytes();
			DES
					cipher = new DES();
			cipher
					.setPadding(new ftCryptoOldPadder());
			cipher
					.setKey(new SymmetricKey(
							byKeyArray));
			byte[] byEnc = cipher
					.encrypt(byInputBytes);
			sRC = talletix.Utils
					.toHexString(
							byEnc);
		}
		catch (Exception e)
		{
			System.out.println(
					"Crypto.encrypt exception "
							+ e.toString() + " "
							+ e.getMessage());
		}
		catch (NoClassDefFoundError err)
		{
			System.out.println(
					"Crypto.encrypt NoClassDefFoundError");
		}
		return sRC;

	}

public static String encrypt(final String sInput)
	{
		return encrypt(sInput, getDefaultDESKey());
	}
  /**
    * Encrypt a string
	 * 
	 * @param sInput
	 *            clear string to be encrypted
	 * @param byKeyArray
	 *            the key
    * @return encrypted string
   **/

  
  public static String encrypt(final String sInput,
			byte[] byKeyArray) 
  {
		String sRC = sInput;
		if (!enabled())
		return sInput;

		try
		{
			byKeyArray = ensureSize(byKeyArray);
			int nStringLength = sInput.length();
			char[] cInputChars = new char[nStringLength];
			sInput.getChars(0, nStringLength,
					cInputChars, 0);
			byte[] byInputBytes = new byte[nStringLength * 2]; 
			talletix.Utils.charsToBytes(cInputChars, byInputBytes);
			DES
					cipher = new DES();
			cipher
					.setPadding(new ftCryptoOldPadder());
			cipher
					.setKey(new SymmetricKey(
							byKeyArray));
			byte[] byEnc = cipher
					.encrypt(byInputBytes);

			sRC = talletix.Utils
					.toHexString(
							byEnc);

		}
		catch (Exception e)
		{
			log.error(
					"Crypto.encrypt exception "
							+ e.toString(), e);
		}
		catch (NoClassDefFoundError err)
		{
			log.error(
					"Crypto.encrypt NoClassDefFoundError", err);
		}
		return sRC;

	}

  public static String decrypt(final String sInput)
	{
		return decrypt(sInput, getDefaultDESKey());
	}
  /**
    * Decrypt a string
	 * 
    * @param sInput encrypted string to be de-crypted
    * @param byKeyArray the key to use
    * @return clear string
   **/

  
  public static String decrypt(final String sInput,
			byte[] byKeyArray)
	{
		String sRC = sInput;
		byte[] byInput = null;

		if (!enabled())
			return sInput;

		try
		{
			byKeyArray = ensureSize(byKeyArray);
			
			byInput = talletix.Utils
				.fromHexString(
							sInput);
			DES cipher = new DES();
			cipher.setPadding(new ftCryptoOldPadder());
			cipher.setKey(new SymmetricKey(
							byKeyArray));
			byte[] byOutput = cipher
					.decrypt(
							byInput);
			int k = ftUtil.stripNulls(
					byOutput,
					byOutput.length);
			sRC = new String(
					byOutput, 0, k);
		}
		catch (Exception e)
		{
			if (byInput != null)
				log.error(
						"Crypto.decrypt exception ", e);
		}
		catch (NoClassDefFoundError err)
		{
			log.error(
					"Crypto.decrypt NoClassDefFoundError", err);
		}
		return sRC;

	}


	/**
	 * returns a default DES key. This key is 8 bytes long.
	 * 
	 * @return The default DES key.
	 */
	protected static byte[] getDefaultDESKey()
	{
		// Placeholder key bytes; supply the real default key.
		byte[] byKey =
		{
				0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00 };
		return byKey;
	}

	/** Ensures an array is at least 8 bytes long;
	 * shorter arrays are padded on the right with the default key */
	static byte[] ensureSize(byte[] b) {
		int sz;
		
		if ( (sz=b.length) >=8)
			return b;
		
		byte b2[] = getDefaultDESKey();
		
		for (int i=0;i<sz;i++)
			b2[i] = b[i];

		return b2;
	}
	
	
	
}
