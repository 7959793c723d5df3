package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTVAL;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

import javax.activation.DataSource;

/**
 * Mail attachment read from an FTVAL: the data is read into memory once and served from there;
 * the content type follows from the file name.
 */
public class BufferedDataSource implements DataSource
{
	private final String m_sName;
	private final byte[] m_abData;

	public BufferedDataSource(String sName, FTVAL value) throws IOException
	{
		m_sName = sName;
		try (InputStream in = value.getStream())
		{
			m_abData = in.readAllBytes();
		}
		catch (IOException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IOException("Unable to read attachment " + sName, e);
		}
	}

	public String getName()
	{
		return m_sName;
	}

	public String getContentType()
	{
		String sType = URLConnection.guessContentTypeFromName(m_sName);
		return sType != null ? sType : "application/octet-stream";
	}

	public InputStream getInputStream()
	{
		return new ByteArrayInputStream(m_abData);
	}

	public OutputStream getOutputStream() throws IOException
	{
		throw new IOException("Attachment " + m_sName + " is read-only");
	}
}
