/*
 * Logs in to a remote system by requesting its status.jsp page and turns the cookies that page
 * sets into a name-to-value map that later requests can send back. initiateSession builds the URL
 * and, when proxy credentials are given, installs a default Authenticator for them. It then runs
 * one GET through HttpAccess and reads Set-Cookie headers only when the reply status is 200.
 * Failures are logged, never thrown, so callers always receive a map, though it may be empty.
 */
package com.ralbevex.realtime.util;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.HttpAccessException;
import com.ralbevex.cs.core.http.Response;

import java.io.IOException;
import java.net.Authenticator;
import java.net.HttpCookie;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/*
 * Realtime Utility helper method class. 
 */

public class HttpPubUtil {
	
	/**
	 * Returns an empty map when the URL is malformed, the request fails or the status is anything
	 * but 200, so callers cannot tell these cases apart from a reply that sets no cookies.
	 */
	public static Map initiateSession(String remoteUrl, String proxyserver, String proxyport, 
			String proxyuser, String proxypassword, ICS ics){
		//Log in remote system for initiating session
		Map cookieHeaderMap = new HashMap();
				
		try {
			// The prefix is read before the request and is later put in front of every cookie name
			// except JSESSIONID.
			String sessionIdPrefix = ics.GetProperty("sessionid.cookie.prefix");
			
			if(remoteUrl.endsWith("/")){
				remoteUrl = remoteUrl + "status.jsp";				
			}
			else {
				remoteUrl = remoteUrl + "/status.jsp";
			}
			
			URL url = new URL(remoteUrl);
						
			// User and password must both be non-blank; otherwise no authenticator is installed
			// and any earlier default stays in place.
			if(StringUtils.isNotBlank(proxyuser) && StringUtils.isNotBlank(proxypassword)){
				 Authenticator authenticator = new Authenticator() {
					 @Override
					  protected PasswordAuthentication getPasswordAuthentication() {
					    return (new PasswordAuthentication(proxyuser, proxypassword.toCharArray()));
					  }
					};
					// setDefault replaces the default for the whole JVM, so these credentials
					// remain in force for later connections anywhere in the process until another
					// default is set.
					Authenticator.setDefault(authenticator);								
			}			

            Response getResponse = null;
            HttpAccess access = null;
			Get getRequest;
            String outResponse ="";
            // -1 means no reply. If execute throws, the value stays -1 and the cookie parsing
            // below is skipped, so headerFields is never read while it is null.
            int statusCode = -1;

            Map<String, List<String>> headerFields = null;
            try {
                URI uri = url.toURI();
                 HostConfig config = new HostConfig(uri);
                 access = new HttpAccess(config);
                 getRequest = new Get();
                 getRequest.setUrl(uri.toString());
                 getRequest.setHeader("User-Agent", "Apache-HttpClient");
                 if (Util.pubLogger.isTraceEnabled())
                     Util.pubLogger.trace("logging get request :" + getRequest);
                 getResponse = access.execute(getRequest);


                 statusCode = getResponse.getStatusCode();
                 headerFields = getResponse.getResponseHeaders();
                 if (Util.pubLogger.isTraceEnabled())
                     Util.pubLogger.trace("Got the status code :" + statusCode);
                 outResponse = getResponse.getResponseBodyAsString();

            }catch (HttpAccessException | URISyntaxException e)
            {
                 Util.pubLogger.error("Failed to execute get request!!", e);
            } finally {
                 if(getResponse!=null)
                     getResponse.close();
                 if(access!=null)
                     access.close();
            }

            if (statusCode == 200)
            {
                 Util.pubLogger.debug("Headers: " + headerFields.keySet());
                 for (Map.Entry<String, List<String>> entries: headerFields.entrySet()) {
                     String key = entries.getKey();
                     String values = "";
                     for (String value : entries.getValue()) {
                         values += value + ", ";
                     }
                     if ("Set-Cookie".equalsIgnoreCase(key)) {
                         for (String value : entries.getValue()) {
                             // One header value may hold several cookies, which is why parse
                             // returns a list.
                             List<HttpCookie> cookiesList = HttpCookie.parse(value);
                             for (HttpCookie c : cookiesList) {
                                 String cName = c.getName();
                                 // A cookie named foo is stored twice, under the prefix followed
                                 // by foo and under plain foo, while JSESSIONID is stored once
                                 // under its own name. A later cookie with the same key overwrites
                                 // an earlier one.
                                 if (!"JSESSIONID".equalsIgnoreCase(cName)) {
                                     cName = sessionIdPrefix + cName;
                                     cookieHeaderMap.put(cName, c.getValue());
                                     cookieHeaderMap.put(c.getName(), c.getValue());
                                 } else {
                                     cookieHeaderMap.put(cName, c.getValue());
                                 }

                                 if (Util.pubLogger.isDebugEnabled()) {
                                     Util.pubLogger.debug(" Found the cookie " + cName);
                                 }
                             }
                         }
                     }
                 }
            }
			
		} catch (IOException e) {
			// Catches MalformedURLException from new URL and any other IOException; the map built
			// so far is still returned.
			Util.pubLogger.error(" Error initiating session ", e);			
		}	
		
		return cookieHeaderMap;
	}
	
}
