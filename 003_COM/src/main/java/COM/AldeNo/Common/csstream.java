/*
 * Output stream whose bytes go straight to the response of a request.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IFTRequest;

import java.io.OutputStream;

class csstream extends OutputStream
{
	private final IFTRequest m_request;

	csstream(IFTRequest request)
	{
		m_request = request;
	}

	public void write(int b)
	{
		m_request.StreamResultBinary(new byte[] { (byte) b }, 0, 1);
	}

	public void write(byte[] b, int off, int len)
	{
		m_request.StreamResultBinary(b, off, len);
	}

	public void flush()
	{
		m_request.FlushPipe();
	}
}
