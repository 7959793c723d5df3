/*
 * Sends one HTTP request over a socket and reads the response through a PostResponseReader. The
 * request goes to a servlet path on a host and port, directly or through a proxy, over TLS when
 * setSecureProtocol was called. The body of a post is the multipart form a MIMEEncoder built; its
 * first part carries the Content-type and Content-length headers. The response is kept in memory
 * (status line and headers included), or written to a temporary file in the output directory or
 * to a caller's stream, without the headers. Failures leave a negative code in m_nLastError: -1
 * unexpected, -2 timeout, -3 out of memory, -4 I/O error, -5 connect failure.
 */
package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.FTValList;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PostConnection
{
	private static final Log log = LogFactory.getLog("oracle.wcsites");

	private static final String CRLF = "\r\n";

	/** Where a filtered response goes instead of memory; read by PostResponseReader. */
	OutputStream m_OutputStream = null;
	String m_sOutputFileDirectory = null;
	/** The response headers, set when the response is filtered. */
	String m_sHeader = null;
	/** The poster that is told of the response headers, if any. */
	FormPoster m_FormPoster = null;
	int m_nLastError = 0;
	boolean m_bTimedOut = false;

	private final String m_sServer;
	private final String m_sHost;
	private final int m_nPort;
	private String m_sURLParameters = null;
	private String m_sHTTPVersion = "HTTP/1.0";
	private String m_sProxyHost = null;
	private int m_nProxyPort = -1;
	private String m_sProxyAuthorization = null;
	private boolean m_bSecure = false;
	private int m_nTimeout = 0;
	private FTValList m_vlHeaders = null;
	private Map m_cookies = null;
	private String m_sMethod = "POST";

	private Socket m_socket = null;
	private byte[] m_abResponse = null;
	private String m_sOutputFileName = null;

	/**
	 * @param sServer the path of the servlet on the host, for example /cs/CatalogManager
	 * @param sHost the host
	 * @param sPort the port; empty for the default port of the protocol
	 */
	public PostConnection(String sServer, String sHost, String sPort)
	{
		m_sServer = ftUtil.goodString(sServer) ? sServer : "/";
		m_sHost = sHost;
		m_nPort = ftUtil.goodString(sPort) ? Integer.parseInt(sPort.trim()) : -1;
	}

	/**
	 * @param vlHeaders request headers, name to value
	 */
	public void setHeaderInformation(FTValList vlHeaders)
	{
		m_vlHeaders = vlHeaders;
	}

	/**
	 * @param sParameters the query string of the request, without '?'
	 */
	public void setURLParameters(String sParameters)
	{
		m_sURLParameters = sParameters;
	}

	/**
	 * @param nVersion 11 (or 1) for HTTP/1.1, anything else for HTTP/1.0
	 */
	public void setHTTPVersion(int nVersion)
	{
		m_sHTTPVersion = (nVersion == 11 || nVersion == 1) ? "HTTP/1.1" : "HTTP/1.0";
	}

	public void setProxyServer(String sHost, String sPort)
	{
		m_sProxyHost = sHost;
		m_nProxyPort = ftUtil.goodString(sPort) ? Integer.parseInt(sPort.trim()) : 80;
	}

	/**
	 * @param sAuthorization value of the Proxy-Authorization header, or null
	 */
	void setProxyAuthorization(String sAuthorization)
	{
		m_sProxyAuthorization = sAuthorization;
	}

	/**
	 * Sends the request over TLS.
	 */
	public void setSecureProtocol()
	{
		m_bSecure = true;
	}

	/**
	 * @param cookies cookie name to value, sent with the request
	 */
	public void setCookies(Map cookies)
	{
		m_cookies = cookies;
	}

	/**
	 * @param nTimeout connect and read timeout in milliseconds, 0 for none
	 */
	void setTimeout(int nTimeout)
	{
		m_nTimeout = nTimeout;
	}

	/**
	 * @param sMethod POST or GET
	 */
	void setMethod(String sMethod)
	{
		m_sMethod = sMethod;
	}

	/**
	 * Opens the connection to the host, or to the proxy, which for TLS is asked to tunnel to the
	 * host.
	 *
	 * @return true if connected
	 */
	public boolean connect()
	{
		m_nLastError = 0;
		m_bTimedOut = false;
		int port = m_nPort > 0 ? m_nPort : (m_bSecure ? 443 : 80);
		try
		{
			Socket s = new Socket();
			boolean bProxy = ftUtil.goodString(m_sProxyHost);
			s.connect(bProxy ? new InetSocketAddress(m_sProxyHost, m_nProxyPort) : new InetSocketAddress(m_sHost, port),
					m_nTimeout);
			s.setSoTimeout(m_nTimeout);
			if (m_bSecure)
			{
				if (bProxy)
					tunnel(s, port);
				SSLSocket ssl = (SSLSocket)((SSLSocketFactory)SSLSocketFactory.getDefault()).createSocket(s, m_sHost, port, true);
				ssl.startHandshake();
				s = ssl;
			}
			m_socket = s;
			return true;
		}
		catch (IOException e)
		{
			log.error("Unable to connect to " + m_sHost + ":" + port, e);
			m_nLastError = -5;
			return false;
		}
	}

	private void tunnel(Socket s, int port) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CONNECT ").append(m_sHost).append(':').append(port).append(" HTTP/1.0").append(CRLF);
		if (m_sProxyAuthorization != null)
			sb.append("Proxy-Authorization: ").append(m_sProxyAuthorization).append(CRLF);
		sb.append(CRLF);
		OutputStream out = s.getOutputStream();
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		InputStream in = s.getInputStream();
		StringBuilder reply = new StringBuilder();
		int c;
		while ((c = in.read()) != -1)
		{
			reply.append((char)c);
			if (reply.length() >= 4 && reply.substring(reply.length() - 4).equals("\r\n\r\n"))
				break;
		}
		String status = reply.toString();
		if (!status.matches("(?s)HTTP/1\\.[01] 2\\d\\d.*"))
			throw new IOException("Proxy refused the tunnel: " + status.split("\r\n")[0]);
	}

	/**
	 * Sends the request with the encoder's form as its body and reads the response.
	 *
	 * @param encoder the body of a post; null for a request without body
	 * @return true if the response was read
	 */
	public boolean postData(MIMEEncoder encoder)
	{
		if (m_socket == null && !connect())
			return false;
		try
		{
			OutputStream out = new BufferedOutputStream(m_socket.getOutputStream());
			out.write(requestHead().getBytes(StandardCharsets.ISO_8859_1));
			if (encoder == null)
			{
				out.write(CRLF.getBytes(StandardCharsets.ISO_8859_1));
			}
			else
			{
				int n = encoder.bodyPartCount();
				String charset = ftUtil.goodString(encoder.getCharacterEncoding()) ? encoder.getCharacterEncoding()
						: ftUtil.getDefaultCharacterEncoding();
				if (n <= 1)
					out.write(("Content-Length: 0" + CRLF).getBytes(StandardCharsets.ISO_8859_1));
				for (int i = 0; i < n; i++)
				{
					Object part = encoder.bodyPart(i);
					if (part instanceof ByteArrayOutputStream)
						((ByteArrayOutputStream)part).writeTo(out);
					else
						out.write(((String)part).getBytes(i == 0 ? StandardCharsets.ISO_8859_1.name() : charset));
				}
			}
			out.flush();
			new PostResponseReader(this, m_socket.getInputStream()).read();
			return m_nLastError == 0;
		}
		catch (IOException e)
		{
			log.error("Unable to send request to " + m_sHost, e);
			m_nLastError = -4;
			return false;
		}
		finally
		{
			close();
		}
	}

	private String requestHead()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(m_sMethod).append(' ');
		if (ftUtil.goodString(m_sProxyHost) && !m_bSecure)
		{
			sb.append("http://").append(m_sHost);
			if (m_nPort > 0)
				sb.append(':').append(m_nPort);
		}
		sb.append(m_sServer);
		if (ftUtil.goodString(m_sURLParameters))
			sb.append('?').append(m_sURLParameters);
		sb.append(' ').append(m_sHTTPVersion).append(CRLF);
		sb.append("Host: ").append(m_sHost);
		if (m_nPort > 0)
			sb.append(':').append(m_nPort);
		sb.append(CRLF);
		sb.append(MIMEEncoder._sBrowserID).append(CRLF);
		sb.append("Connection: close").append(CRLF);
		if (m_sProxyAuthorization != null && !m_bSecure)
			sb.append("Proxy-Authorization: ").append(m_sProxyAuthorization).append(CRLF);
		if (m_cookies != null && !m_cookies.isEmpty())
		{
			sb.append("Cookie: ");
			boolean first = true;
			for (Iterator it = m_cookies.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry)it.next();
				if (!first)
					sb.append("; ");
				sb.append(e.getKey()).append('=').append(e.getValue());
				first = false;
			}
			sb.append(CRLF);
		}
		if (m_vlHeaders != null)
		{
			for (Iterator it = m_vlHeaders.keySet().iterator(); it.hasNext();)
			{
				String name = (String)it.next();
				sb.append(name).append(": ").append(m_vlHeaders.getValString(name)).append(CRLF);
			}
		}
		return sb.toString();
	}

	/**
	 * Closes the connection.
	 */
	public void close()
	{
		if (m_socket != null)
		{
			try
			{
				m_socket.close();
			}
			catch (IOException e)
			{
				log.debug("Error closing connection to " + m_sHost, e);
			}
			m_socket = null;
		}
	}

	/**
	 * @return the response kept in memory, status line and headers included, or null
	 */
	public String getResponse()
	{
		return m_abResponse == null ? null : new String(m_abResponse, StandardCharsets.UTF_8);
	}

	/**
	 * @return the temporary file the response was written to, or null
	 */
	public String getOutputFileName()
	{
		return m_sOutputFileName;
	}

	public int getLastError()
	{
		return m_nLastError;
	}

	void setOutputFileName(String sFileName)
	{
		m_sOutputFileName = sFileName;
	}

	void setResponse(ByteArrayOutputStream baData)
	{
		m_abResponse = baData == null ? null : baData.toByteArray();
	}
}
