/*
 * Images the servers answer with when a request needs an image but has nothing to show.
 */
package COM.AldeNo.Util;

public final class Gif
{
	/**
	 * A 1x1 transparent GIF, sent where an image tag sets a cookie.
	 */
	public static final byte[] invisibleBits = {
		'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff,
		(byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0,
		';' };

	private Gif()
	{
	}
}
