/*
 * Posts a form to a URL the way a browser does: text fields, files, file data and the contents of
 * other URLs are collected into a multipart body (a MIMEEncoder), and post sends them through a
 * PostConnection, over a proxy when one is set. Cookies given with setCookies go with the request;
 * cookies the server sets are collected and go with later requests of the same poster. The
 * response is kept in full, status line and headers included (getResponse), and without its
 * headers (cleanResponse). login posts the login or logout command of the catalog manager. reset
 * clears everything for a new request.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FormPoster
{
	protected final Log log = LogFactory.getLog("oracle.wcsites");

	/** 0 after a successful post, the PostConnection error code after a failed one. */
	protected int m_nLastError = 0;

	private URL m_url;
	private String m_sAction;
	private MIMEEncoder m_encoder;
	private List<String[]> m_fields;
	private int m_nTimeout;
	private String m_sProxy;
	private int m_nProxyPort;
	private String m_sProxyUser;
	private String m_sProxyPassword;
	private FTValList m_vlHeaders;
	private Map m_cookies;
	private Map<String, String> m_receivedCookies;
	private String m_sResponse;
	private LogFile m_logFile = null;
	private boolean m_bDump = false;

	public FormPoster()
	{
		reset();
	}

	/**
	 * Clears the fields, headers, cookies, proxy, timeout and response; the URL stays.
	 */
	public void reset()
	{
		m_sAction = "POST";
		m_encoder = new MIMEEncoder();
		m_fields = new ArrayList<String[]>();
		m_nTimeout = 0;
		m_sProxy = null;
		m_nProxyPort = 80;
		m_sProxyUser = null;
		m_sProxyPassword = null;
		m_vlHeaders = null;
		m_cookies = null;
		m_receivedCookies = new LinkedHashMap<String, String>();
		m_sResponse = null;
		m_nLastError = 0;
	}

	/**
	 * @return false if the URL is not an http or https URL
	 */
	public boolean setURL(String sURL)
	{
		try
		{
			URL url = new URL(sURL);
			if (!"http".equalsIgnoreCase(url.getProtocol()) && !"https".equalsIgnoreCase(url.getProtocol()))
				return false;
			m_url = url;
			return true;
		}
		catch (Exception e)
		{
			log.debug("Invalid URL " + sURL, e);
			return false;
		}
	}

	/**
	 * @param sAction POST, or GET to send the text fields in the query string
	 * @throws Exception for any other action
	 */
	public void setAction(String sAction) throws Exception
	{
		if ("POST".equalsIgnoreCase(sAction) || "GET".equalsIgnoreCase(sAction))
			m_sAction = sAction.toUpperCase();
		else
			throw new Exception("Unsupported action " + sAction);
	}

	public boolean addTextValue(String sName, String sValue)
	{
		m_encoder.addParam(sName, sValue);
		return m_fields.add(new String[] { sName, sValue });
	}

	/**
	 * Adds the file on disk; its MIME type follows from its name.
	 */
	public boolean addFile(String sParamName, String sValue, String sFileName)
	{
		return m_encoder.addFile(sParamName, sValue, sFileName);
	}

	public boolean addFile(String sParamName, String sValue, String sFileName, String sMIMEType)
	{
		return m_encoder.addFile(sParamName, sValue, sFileName, sMIMEType);
	}

	public boolean addFileData(String sParamName, String sFileName, byte[] byData)
	{
		return m_encoder.addFile(sParamName, sFileName, byData);
	}

	public boolean addFileData(String sParamName, String sFileName, byte[] byData, String sMIMEType)
	{
		return m_encoder.addFile(sParamName, sFileName, byData, sMIMEType);
	}

	public boolean addFileData(String sParamName, String sFileName, InputStream is, String sMIMEType)
	{
		try
		{
			return addFileData(sParamName, sFileName, is.readAllBytes(), sMIMEType);
		}
		catch (IOException e)
		{
			log.error("Unable to read data for " + sParamName, e);
			return false;
		}
	}

	public boolean addFileData(String sParamName, String sFileName, InputStream is)
	{
		return addFileData(sParamName, sFileName, is, null);
	}

	/**
	 * Adds the contents of the URL as a file named after the last part of its path.
	 */
	public boolean addURL(String sParamName, String sURL)
	{
		try (InputStream is = new URL(sURL).openStream())
		{
			String path = new URL(sURL).getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			return addFileData(sParamName, name.length() > 0 ? name : sParamName, is.readAllBytes());
		}
		catch (IOException e)
		{
			log.error("Unable to read " + sURL, e);
			return false;
		}
	}

	/**
	 * @param nTimeout connect and read timeout in milliseconds, 0 for none
	 */
	public void setTimeout(int nTimeout)
	{
		m_nTimeout = nTimeout;
	}

	public void setProxy(String sProxy)
	{
		m_sProxy = sProxy;
	}

	public void setProxyPort(int nPort)
	{
		m_nProxyPort = nPort;
	}

	public void setProxyUser(String sUser)
	{
		m_sProxyUser = sUser;
	}

	public void setProxyPassword(String sPassword)
	{
		m_sProxyPassword = sPassword;
	}

	/**
	 * @param vlHeaders request headers, name to value
	 */
	public void setHeaderInformation(FTValList vlHeaders)
	{
		m_vlHeaders = vlHeaders;
	}

	/**
	 * @param cookies cookie name to value, sent with every request
	 */
	public void setCookies(Map cookies)
	{
		m_cookies = cookies;
	}

	/**
	 * @return the cookies sent and received, name to value
	 */
	public FTValList getCookies()
	{
		FTValList result = new FTValList();
		for (Map.Entry<String, String> e : cookiesToSend().entrySet())
			result.setValString(e.getKey(), e.getValue());
		return result;
	}

	/**
	 * @return the cookies the server set, or null if it set none
	 */
	public Cookie[] getServletCookies()
	{
		if (m_receivedCookies.isEmpty())
			return null;
		List<Cookie> result = new ArrayList<Cookie>();
		for (Map.Entry<String, String> e : m_receivedCookies.entrySet())
			result.add(new Cookie(e.getKey(), e.getValue()));
		return result.toArray(new Cookie[result.size()]);
	}

	/**
	 * @param logFile file to which each post and its outcome are written, or null
	 */
	public void setLog(LogFile logFile)
	{
		m_logFile = logFile;
	}

	/**
	 * @param bDump true to print each request and response on standard output
	 */
	public void setDump(boolean bDump)
	{
		m_bDump = bDump;
	}

	public int getLastError()
	{
		return m_nLastError;
	}

	/**
	 * @return a description of getLastError
	 */
	public String getLastErrorStr()
	{
		switch (m_nLastError)
		{
			case 0: return "No error";
			case -1: return "Unexpected error";
			case -2: return "Timeout";
			case -3: return "Out of memory";
			case -4: return "I/O error";
			case -5: return "Unable to connect";
			case -106: return "No URL set";
			default: return "Error " + m_nLastError;
		}
	}

	/**
	 * @return the response of the last post, status line and headers included, or null
	 */
	public String getResponse()
	{
		return m_sResponse;
	}

	/**
	 * @return the body of the last response, without status line and headers, or null
	 */
	public String cleanResponse()
	{
		if (m_sResponse == null)
			return null;
		int i = m_sResponse.indexOf("\r\n\r\n");
		return i < 0 ? m_sResponse : m_sResponse.substring(i + 4);
	}

	/**
	 * Reads the response headers and takes the cookies they set.
	 *
	 * @return the headers, lower-case name to value
	 */
	public FTValList postProcessMIMEHeader(String sHeader)
	{
		FTValList headers = new FTValList();
		if (sHeader == null)
			return headers;
		int end = sHeader.indexOf("\r\n\r\n");
		for (String line : (end < 0 ? sHeader : sHeader.substring(0, end)).split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				headers.setValString(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
		}
		FTValList cookies = findAllCookies(sHeader);
		if (cookies != null)
			for (Iterator it = cookies.keySet().iterator(); it.hasNext();)
			{
				String name = (String)it.next();
				m_receivedCookies.put(name, cookies.getValString(name));
			}
		return headers;
	}

	/**
	 * @return the cookies set by the last response, name to value, or null if there are none
	 */
	public FTValList findAllCookies()
	{
		return findAllCookies(m_sResponse);
	}

	/**
	 * @param sResponse a response with its headers
	 * @return the cookies of its Set-Cookie headers, name to value, or null if there are none
	 */
	public static FTValList findAllCookies(String sResponse)
	{
		if (sResponse == null)
			return null;
		int end = sResponse.indexOf("\r\n\r\n");
		String head = end < 0 ? sResponse : sResponse.substring(0, end);
		FTValList result = null;
		for (String line : head.split("\r\n"))
		{
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Set-Cookie"))
			{
				String cookie = line.substring(colon + 1).trim();
				int semi = cookie.indexOf(';');
				String pair = semi < 0 ? cookie : cookie.substring(0, semi);
				int eq = pair.indexOf('=');
				if (eq > 0)
				{
					if (result == null)
						result = new FTValList();
					result.setValString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		return result;
	}

	/**
	 * Sends the fields to the URL.
	 *
	 * @return true if a response was received; otherwise getLastError tells why
	 */
	public boolean post()
	{
		m_sResponse = null;
		if (m_url == null)
		{
			m_nLastError = -106;
			return false;
		}
		boolean bGet = "GET".equals(m_sAction);
		String path = m_url.getPath().length() > 0 ? m_url.getPath() : "/";
		PostConnection pc = new PostConnection(path, m_url.getHost(), m_url.getPort() > 0 ? Integer.toString(m_url.getPort()) : "");
		pc.setURLParameters(query(bGet));
		pc.setMethod(m_sAction);
		if ("https".equalsIgnoreCase(m_url.getProtocol()))
			pc.setSecureProtocol();
		if (ftUtil.goodString(m_sProxy))
		{
			pc.setProxyServer(m_sProxy, Integer.toString(m_nProxyPort));
			if (m_sProxyUser != null)
			{
				String credentials = m_sProxyUser + ":" + (m_sProxyPassword == null ? "" : m_sProxyPassword);
				pc.setProxyAuthorization("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
			}
		}
		pc.setTimeout(m_nTimeout);
		pc.setHeaderInformation(m_vlHeaders);
		pc.setCookies(cookiesToSend());
		pc.m_FormPoster = this;
		if (m_bDump)
			System.out.println("FormPoster " + m_sAction + " " + m_url);
		boolean ok = pc.connect() && pc.postData(bGet ? null : m_encoder);
		m_nLastError = pc.getLastError();
		m_sResponse = pc.getResponse();
		if (ok)
			postProcessMIMEHeader(m_sResponse);
		if (m_bDump)
			System.out.println(ok ? m_sResponse : "FormPoster post failed with error " + m_nLastError);
		if (m_logFile != null)
			m_logFile.write("Post to " + m_url + (ok ? " succeeded" : " failed with error " + m_nLastError));
		return ok;
	}

	/**
	 * Posts the login command with the user's credentials, or the logout command, to the URL,
	 * starting a new set of fields.
	 *
	 * @param status receives the status the server answers with; may be null
	 * @return true if the server answered
	 */
	public boolean login(boolean bLogin, ftStatusCode status, String sUser, String sPassword)
	{
		m_encoder = new MIMEEncoder();
		m_fields = new ArrayList<String[]>();
		addTextValue("ftcmd", bLogin ? "login" : "logout");
		if (bLogin)
		{
			addTextValue("username", sUser);
			addTextValue("password", sPassword);
		}
		else
		{
			addTextValue("killsession", "true");
		}
		boolean ok = post();
		if (ok && status != null)
			status.setFromData(cleanResponse());
		return ok;
	}

	private Map<String, String> cookiesToSend()
	{
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		if (m_cookies != null)
			for (Iterator it = m_cookies.keySet().iterator(); it.hasNext();)
			{
				Object name = it.next();
				Object value = m_cookies.get(name);
				if (value != null)
					cookies.put(name.toString(), value.toString());
			}
		cookies.putAll(m_receivedCookies);
		return cookies;
	}

	private String query(boolean bGet)
	{
		StringBuilder sb = new StringBuilder();
		if (m_url.getQuery() != null)
			sb.append(m_url.getQuery());
		if (bGet)
			for (String[] field : m_fields)
			{
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(field[0], StandardCharsets.UTF_8)).append('=')
						.append(URLEncoder.encode(field[1] == null ? "" : field[1], StandardCharsets.UTF_8));
			}
		return sb.toString();
	}
}
