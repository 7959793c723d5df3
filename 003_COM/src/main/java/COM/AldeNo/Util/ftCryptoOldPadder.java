package COM.AldeNo.Util;

import talletix.Padding;

import java.util.Arrays;

/**
 * The padding of the old crypto format: NUL bytes up to whole blocks. Decryption leaves them in
 * place; ftCryptoOldVersion strips the trailing NULs itself.
 */
class ftCryptoOldPadder implements Padding
{
	public byte[] pad(byte[] data, int blockSize)
	{
		int n = (data.length + blockSize - 1) / blockSize * blockSize;
		return Arrays.copyOf(data, Math.max(n, blockSize));
	}

	public byte[] unpad(byte[] data, int blockSize)
	{
		return data;
	}
}
