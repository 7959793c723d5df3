/*
 * The DES block cipher in electronic-codebook mode, with a Padding that fills the data up to whole
 * 8-byte blocks. The key is the first 8 bytes of the SymmetricKey.
 */
package talletix;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DES {

	private static final int BLOCK_SIZE = 8;

	private Padding padding;

	private SecretKeySpec key;

	/**
	 * @throws GeneralSecurityException if the runtime has no DES cipher
	 */
	public DES() throws GeneralSecurityException {
		Cipher.getInstance("DES/ECB/NoPadding");
	}

	public void setPadding(Padding padding) {
		this.padding = padding;
	}

	public void setKey(SymmetricKey key) {
		this.key = new SecretKeySpec(Arrays.copyOf(key.getKey(), BLOCK_SIZE), "DES");
	}

	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(padding.pad(data, BLOCK_SIZE));
	}

	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		return padding.unpad(cipher.doFinal(data), BLOCK_SIZE);
	}
}
