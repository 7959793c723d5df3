/*
 * The raw bytes of a secret key for a block cipher.
 */
package talletix;

public class SymmetricKey {

	private final byte[] key;

	public SymmetricKey(byte[] key) {
		this.key = key.clone();
	}

	public byte[] getKey() {
		return key.clone();
	}
}
