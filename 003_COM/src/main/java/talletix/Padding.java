/*
 * Fills data up to whole cipher blocks before encryption and removes the fill after decryption.
 */
package talletix;

public interface Padding {

	/**
	 * @return the data followed by fill up to a multiple of the block size
	 */
	byte[] pad(byte[] data, int blockSize);

	/**
	 * @return the decrypted data without its fill
	 */
	byte[] unpad(byte[] data, int blockSize);
}
