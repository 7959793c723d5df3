/*
 * The content server as seen through WebDAV: a WebDAV client names a resource by its full path,
 * so the path info is taken as the page name as it stands (leading '/' removed, URL-decoded)
 * instead of being cut back to the longest registered page.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Util.ftUtil;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class WebDAVServer extends ContentServer
{
	public WebDAVServer(IFTRequest rqo)
	{
		super(rqo);
	}

	public WebDAVServer(ContentServer app)
	{
		super(app);
	}

	public String alias()
	{
		return "WebDAVServer"; //NON-NLS-1$
	}

	protected String pagenameFromPathInfo(String pathInfo)
	{
		String pagename = pathInfo;
		if (ftUtil.goodString(pathInfo)) {
			if (pagename.charAt(0) == '/')
				pagename = pagename.substring(1);
			pagename = URLDecoder.decode(pagename, StandardCharsets.UTF_8);
		}
		return pagename;
	}
}
