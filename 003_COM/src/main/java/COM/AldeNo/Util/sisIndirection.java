package COM.AldeNo.Util;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletInputStream;

import org.apache.commons.logging.LogFactory;

/**
 * Copies posted content from a servlet input stream. It is kept apart from MIMEEncoder so that
 * MIMEEncoder loads where the servlet classes are missing.
 */
class sisIndirection
{
	/**
	 * Copies length bytes of the servlet input stream sis to dos.
	 */
	void repackageContent(Object sis, int length, DataOutputStream dos)
	{
		ServletInputStream in = (ServletInputStream) sis;
		byte[] buffer = new byte[8192];
		try
		{
			int remaining = length;
			while (remaining > 0)
			{
				int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
				if (n < 0)
					break;
				dos.write(buffer, 0, n);
				remaining -= n;
			}
		}
		catch (IOException e)
		{
			LogFactory.getLog("oracle.wcsites").error("Error copying posted content", e);
		}
	}
}
