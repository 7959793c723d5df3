/*
 * Posts the entries of an FTValList to a server as an HTTP form through FormPoster and returns an
 * integer result code. The first PostToServer works on a copy of the caller's list: it applies the
 * URL and proxy settings, moves the two auth fields into the form, then posts every remaining
 * entry as a text field and can append the response to a StringBuffer. The second overload creates
 * its own FormPoster and calls login on it only after a zero result.
 */
package com.zalralix.visitor.util;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;

import java.util.Enumeration;

/**
 *
 * Utility methods
 */

public class Util
{

    public static int PostToServer(FormPoster fp, FTValList pin, StringBuffer sb)
	{
		// put params in a new list, because we are removing params in some cases.
		FTValList in = pin.copy();
		
		// URL
		if (!fp.setURL(in.getValString("URL")))
						return -106; // invalid URL
		// URL is removed here so the loop below does not post it as a field; PROXYSERVER and
		// PROXYPORT stay in the list and so are posted as fields too.
		in.removeVal("URL");

		// Proxy server for outgoing http requests will use
		String sProxyServer = in.getValString("PROXYSERVER");
		if (Utilities.goodString(sProxyServer))
			{			
				fp.setProxy(sProxyServer);
				int nProxyPort=-1;
				try
					{
						// A missing or non-numeric PROXYPORT makes parseInt throw, which is
						// caught, so setProxyPort is never called and the proxy server is still
						// set.
						nProxyPort = Integer.parseInt(in.getValString("PROXYPORT"));
						if (nProxyPort!= -1)
								fp.setProxyPort(nProxyPort);
					}
				catch(Exception e)
					{
						// ignore; the proxy port isn't set in this case.
					}
			}

		// Authentication info
		addTextToFP(fp, "authusername", in);
		// addTextToFP removes each auth value it adds, so the loop below does not add it a second
		// time; an absent value is skipped.
		addTextToFP(fp, "authpassword", in);


		// All other params are posted as form params
		Enumeration keys = in.keys();
		if (keys != null)
			{
				while (keys.hasMoreElements())
						{
								String key = (String) keys.nextElement();
               	String value = null;
                try {
                    FTVAL fv = in.getVal(key);
                    // 65 is the blob value type
                    if (fv.GetType() == 65) {
	                    // Blob bytes become text through the platform default charset.
	                    value = new String(in.getValBLOB(key));
    	            } else {
        	            value = in.getValString(key);
            	    }
                } catch (Exception ex) { }

								// A key whose read threw, or whose value is null, is not posted.
								if (value!=null)
									fp.addTextValue(key, value);
						}
			}
				
		// do the posting
		if (!fp.post())
			return fp.getLastError();

		// notify success, optionally passing the response back
		// to caller via sb
		if (sb != null)
			{
				String sTemp = fp.getResponse();
				if (sTemp != null)
						sb.append(sTemp);
			}
			
		// Callers get 0 on success, -106 when setURL rejects the URL, or FormPoster's last error
		// when post fails.
		return 0;
	}



	public static int PostToServer(FTValList pin, StringBuffer sb)
	{
			// Post the vals to the server and return the result code
			FormPoster fp = new FormPoster();
			int res = PostToServer(fp, pin, sb);
			if (res == 0)
				fp.login(false, null, null, null);
			return res;
	}

		
  private static void addTextToFP(FormPoster fp, String s, FTValList vl)
	{
		  String v = vl.getValString(s);
		  if (v != null)
			{
            fp.addTextValue(s, v);
            vl.removeVal(s);
			}
	}
	
}
