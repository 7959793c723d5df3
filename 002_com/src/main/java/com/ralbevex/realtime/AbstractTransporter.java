/*
 * Sends the contents of a publishing data store to a remote target in size-capped batches and
 * reports progress through the messenger. setPubsession reads the destination URL, credentials,
 * ini file and proxy factors from the session into fields, and falls back to global properties
 * when a factor is absent. These fields then drive ping and the subclass batch sender. execute
 * walks the store's keys through DSKeyIterator, loads each chunk as an IList and hands it to
 * sendBatch, stopping on cancellation or on the first non-zero error number. The context must be
 * set before the session, because both parsing and execution obtain the ICS from it.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataTransporter;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOSession;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTransporter extends RTWorkerBase implements DataTransporter {

	private DataStore<? extends Storable> ds;
	private String host;
	private String username;
	/**
	 * Stored as chars; a null string is kept as null.
	 */
	private char[] password;
	private String contextPath;
	private String targetIniFile;
	private int port;
	private String proxyserver;
	private String proxyport;
	private String proxyuser;
	private char[] proxypassword;
	private boolean useHTTPS;
	private String remoteUrl;
	private int httpVersion = 1;
	/**
	 * Byte budget for one chunk in execute, 64 * 1024 * 1024. A value of zero or less makes
	 * execute throw IllegalArgumentException before the messenger is started.
	 */
	private int maxBytesPerChunk = 67108864; // 64M;
	private static final String REMOTE_ELEMENT = "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall";
	private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	/************* BEGIN DataTransporter implementation **************/

	public int getMaxBytesPerChunk() {
		return this.maxBytesPerChunk;
	}

	public void setMaxBytesPerChunk(int maxBytesPerChunk) {
		this.maxBytesPerChunk = maxBytesPerChunk;
	}

	@Override
	public void setPubsession(IPubSession session) {
		super.setPubsession(session);
		// The parent is called first so that getPubsession returns the new session, and the
		// connection fields are then derived from it. The context must already be set, because
		// parsing needs the ICS.
		_processPubsession(getPubsession());
	}

	public void setDataStore(DataStore<? extends Storable> ds) {
		this.setDs(ds);
	}

	public DataStore getDataStore() {
		return this.getDs();
	}

	public void execute() throws DataException {
		ICS ics = Util.getICS(getContext());
		List<DSKeyInfo> keys = getDs().keys();
		int keyCount = keys.size(); // # of keys
		int currentCount = 0;
		StringBuffer sbOutput = new StringBuffer();
		// The iterator returns consecutive views of this key list, one per batch.
		Iterator iter = new DSKeyIterator(keys, getMaxBytesPerChunk());
		try {
			getMessenger().start();
			getMessenger().setLastAction(
									"Starting Transport "
											+ this.getClass().getCanonicalName() + ". MaxBytesPerChunk="
											+ getMaxBytesPerChunk());
			// Cancellation is checked only before each chunk, so a batch already being sent
			// finishes. A store with no keys never enters the loop, which also keeps the division
			// by keyCount below from seeing zero.
			while (!getMessenger().isCancelled() && iter.hasNext()) {
				List chunk = (List) iter.next();
				IList list;
				try {
					// The store must also be a MirrorTransportable. A failed cast or load is
					// wrapped in DataException, which the outer catch wraps again.
					list = ((MirrorTransportable) getDs()).getAll(chunk);
				} catch (Exception e) {
					throw new DataException(e);
				}
				try {
					int errno = this.sendBatch(ics, list, sbOutput);
					// A non-zero error number from the subclass stops the run: status F is set,
					// and the thrown DataException reaches the outer catch, which replaces the
					// last action with its stack trace.
					if (errno != 0) {
						getLog().error(
										"Transport error " + errno + ": "
												+ sbOutput);
						getMessenger().setLastAction(
												"ERROR: " + errno + " OUTPUT: "
														+ sbOutput);
						getMessenger().setStatus('F');
						throw new DataException(
												"Error transporting data, errno="
														+ errno);
					}
					currentCount += chunk.size();
					// Integer percentage of keys sent so far; for example, 200 of 450 keys gives
					// 20000 / 450 = 44.
					getMessenger().setProgress(currentCount * 100 / keyCount);
					getMessenger().setLastAction(
											"Sent " + currentCount + " / "
													+ keyCount);
				} finally {
					// Runs whether or not the batch succeeded: the list is unregistered from the
					// ICS under its name and flushed before the next chunk is loaded.
					if (null != list) {
						ics.RegisterList(list.getName(), null);
						list.flush();
					}
				}
			}

			// A cancelled run keeps its status and progress as they were instead of being marked
			// done.
			if (!getMessenger().isCancelled()) {
				getMessenger().setProgress(100);
				getMessenger().setStatus('D');
				getMessenger().setLastAction("Done");
			}

		} catch (Throwable t) {
			getLog().error("Exception occurred while mirroring ", t);
			StringWriter pw = new StringWriter();
			t.printStackTrace(new PrintWriter(pw));
			getMessenger().setLastAction("EXCEPTION: " + pw.getBuffer().toString());
			getMessenger().setStatus('F');
			throw new DataException(new Exception(t));
		} finally {
			getMessenger().stop();
		}

	}

	/**
	 * Splits the key list into consecutive sublists whose summed getSize values stay within the
	 * byte budget and hold at most 200 keys. A single key larger than the budget forms a chunk of
	 * its own. _start and _end begin at 0 and next moves both forward, so hasNext turns false once
	 * _end reaches the list size.
	 */
	private static class DSKeyIterator implements Iterator {

		private long _maxBytes;
		private List _lst;
		int _start;
		int _end;

		public DSKeyIterator(List lst, long maxBytes) {
			if (maxBytes <= 0)
				throw new IllegalArgumentException(
						"Chunk size must be greater than 0");

			_maxBytes = maxBytes;
			_lst = lst;
		}

		@Override
		public boolean hasNext() {
			return _end < _lst.size();
		}

		@Override
		public Object next() {
			// Call only while hasNext is true, because the key at _start is read unconditionally.
			// Example with a budget of 100 and sizes 60, 50, 30: the first call takes 60 and
			// stops, since 110 would exceed the budget; the second takes 50 and 30 (total 80) and
			// ends at the list size.
			int nextEndPos = _start;
			long chunkBytes = 0; // cumulative total
			boolean done = false;
			int count = 0; // cumulative count
			// while the next file, if added to the sublist, would not cause the
			// total storage of the sublist to exceed the maxbytes
			while (!done) {
				DSKeyInfo keyInfo = (DSKeyInfo) _lst.get(nextEndPos);
				// add this file IF
				// a) total size not exceeded OR
				// b) the current chunk bytes are zero (i.e., this file is
				// larger than maxBytes and we need to add it
				//
				// AND
				// c) # of files in this iteration is below the 200 file cap
				if ((((chunkBytes + keyInfo.getSize()) <= _maxBytes) || chunkBytes == 0)
						&& (count < 200)) {
					chunkBytes += keyInfo.getSize();
					count++;
					nextEndPos++;
					if (nextEndPos == _lst.size())
						done = true;
				} else
					done = true;
			}
			_end = nextEndPos > _lst.size() ? _lst.size() : nextEndPos;
			// A view into the key list, not a copy.
			List ret = _lst.subList(_start, _end);
			_start = _end;
			return ret;
		}

		@Override
		public void remove() {
			assert false : "Unsupported operation remove()";

		}

	}

	@Override
	public List<TransporterReply> remoteExecute(String command,
			Map<String, String> params) {
		ICS ics;
		// Resolves the ICS from the context and delegates to the subclass; failure to obtain it is
		// logged and rethrown unchecked.
		try {
			ics = Util.getICS(getContext());
		} catch (Exception e) {
			getLog().error("Cannot process pubsession");
			throw new RuntimeException(e);
		}
		return remoteExecute(ics, command, params);
	}

	private String removePort(ICS ics, String url) {
		boolean check = "true".equalsIgnoreCase(ics
				.GetProperty("wcsites.use.requesturl"));
		if (!check && url != null) {
			// strip the default HTTP and HTTPS ports from the destination URL
			url = url.replace(":80/", "/");
			url = url.replace(":443/", "/");
		}
		return url;
	}

	/*
	 * Utility method to set class attributes based on the passed in IPubSession
	 * object
	 */
	private void _processPubsession(IPubSession session) {
		ICS ics;
		try {
			ics = Util.getICS(getContext());
		} catch (Exception e) {
			getLog().error("Cannot process pubsession");
			throw new RuntimeException(e);
		}

		// The dest factor becomes the remote URL used by ping and toString. When it is missing, an
		// error code is set and all other fields keep their earlier values.
		setRemoteUrl(removePort(ics, session.getFactor(ics, "dest")));

		String targetText = remoteUrl;
		String remoteUser = session.getFactor(ics, "REMOTEUSER");
		String remotePass = session.getFactor(ics, "REMOTEPASS");
		String remoteIni = session.getFactor(ics, "REMOTEINI");

		if (targetText == null) {
			ErrorCode.Set(ics, -12009, "dest");
			Util.pubLogger
					.error("error form MirrorQueue create: missing factor: address");
			return;
		}

		// sets up params for REMOTEUSER, REMOTEPASS, REMOTEINI properties
		// determined by pubsesssion OR Property
		if (remoteUser == null)
			remoteUser = XcelProperties.getProperty(ics, "cs.mirroruser");
		if (remotePass == null)
			remotePass = XcelProperties.getProperty(ics, "cs.mirrorpassword");
		if (remoteIni == null)
			remoteIni = XcelProperties.getProperty(ics, "xcelerate.mirrorini");

		// Only a null factor falls back to the global property; an empty string from the session
		// is kept as given.
		setUsername(remoteUser);
		setPassword(remotePass);
		setTargetIniFile(remoteIni);

		URL targetURL;
		try {
			targetURL = new URL(targetText);
			setHost(targetURL.getHost());
			String path = targetURL.getFile();// contains context and query
												// parameters
			int lastSlash = path.lastIndexOf('/');
			// Keeps the path up to and including its last slash; for example, /cs/Satellite?x=1
			// gives /cs/.
			setContextPath(path.substring(0, lastSlash + 1));

			// get port, get https boolean
			setPort(targetURL.getPort());
			// URL reports -1 when no port is written, and it is stored as 0 instead.
			if (getPort() == -1) // default
				setPort(0);

			String protocol = targetURL.getProtocol();
			// Any protocol other than HTTP or HTTPS sets an error code and is logged, and useHTTPS
			// keeps its earlier value.
			if (protocol.equalsIgnoreCase("HTTPS")) {
				setUseHttps(true);
			} else if (protocol.equalsIgnoreCase("HTTP")) {
				setUseHttps(false);
			} else {
				ErrorCode.Set(ics, -12007, "URL: " + targetURL.toString()
						+ " Must be HTTP or HTTPS");
				Util.pubLogger.error("error from MirrorQueue create using URL: "
						+ targetURL.toString() + " Must be HTTP or HTTPS");
			}

		} catch (MalformedURLException ex) {
			ErrorCode.Set(ics, -12007, "Malformed URL," + ex.getMessage());
			Util.pubLogger
					.error("error from MirrorQueue create: Malformed URL"
							+ ex.getMessage());
			return;
		}

		// get proxy settings
		setProxyserver(session.getFactor(ics, "PROXYSERVER"));
		setProxyport(session.getFactor(ics, "PROXYPORT"));
		setProxyuser(session.getFactor(ics, "PROXYUSER"));
		setProxypassword(session.getFactor(ics, "PROXYPASSWORD"));

		// use values from global settings if no values provided in pubsession
		if (!Utilities.goodString(getProxyserver())) {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			setProxyserver(kvStore.getValue("cs.mirrorproxyserver", null)
					.toString());
			setProxyport(kvStore.getValue("cs.mirrorproxyserverport", null)
					.toString());
			setProxyuser(ics.GetProperty("cs.mirrorproxyuser"));
			setProxypassword(ics.GetProperty("cs.mirrorproxypassword"));
		}
	}

	/**
	 * The port-stripped remote URL, or null before a session with a dest factor has been
	 * processed.
	 */
	@Override
	public String toString() {
		return this.getRemoteUrl();
	}

	/************* END DataTransporter implementation **************/

	/* Protected Getters & Setters */
	protected DataStore<? extends Storable> getDs() {
		return ds;
	}

	protected void setDs(DataStore<? extends Storable> ds) {
		this.ds = ds;
	}

	protected String getHost() {
		return host;
	}

	protected void setHost(String host) {
		this.host = host;
	}

	protected String getUsername() {
		return username;
	}

	protected void setUsername(String username) {
		this.username = username;
	}

	protected String getPassword() {
		return password != null ? new String(this.password) : null;
	}

	/**
	 * Returns the stored array itself, so changes by the caller also change this transporter's
	 * password.
	 */
	protected char[] getUserPassword() {
		return this.password;
	}

	protected void setPassword(String password) {
		this.password = password != null ? password.toCharArray() : null;
	}

	protected void setUserPassword(char[] password) {
		this.password = password;
	}

	protected String getContextPath() {
		return contextPath;
	}

	protected void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	protected String getTargetIniFile() {
		return targetIniFile;
	}

	protected void setTargetIniFile(String targetIniFile) {
		this.targetIniFile = targetIniFile;
	}

	protected int getPort() {
		return port;
	}

	protected void setPort(int port) {
		this.port = port;
	}

	/**
	 * A proxy is in use exactly when the proxy server is a good string, the same test ping
	 * applies.
	 */
	protected boolean isUseProxy() {
		return Utilities.goodString(this.getProxyserver());
	}

	protected String getProxyserver() {
		return proxyserver;
	}

	protected void setProxyserver(String proxyserver) {
		this.proxyserver = proxyserver;
	}

	protected String getProxyport() {
		return proxyport;
	}

	protected void setProxyport(String proxyport) {
		this.proxyport = proxyport;
	}

	protected String getProxyuser() {
		return proxyuser;
	}

	protected void setProxyuser(String proxyuser) {
		this.proxyuser = proxyuser;
	}

	protected String getProxypassword() {
		return this.proxypassword != null ? new String(this.proxypassword)
				: null;
	}

	protected char[] getUserProxypassword() {
		return this.proxypassword;
	}

	protected void setProxypassword(String proxypassword) {
		this.proxypassword = proxypassword != null ? proxypassword.toCharArray()
				: null;
	}

	protected void setUserProxypassword(char[] proxypassword) {
		this.proxypassword = proxypassword;
	}

	protected boolean isUseHttps() {
		return useHTTPS;
	}

	protected void setUseHttps(boolean useHttps) {
		this.useHTTPS = useHttps;
	}

	protected String getRemoteUrl() {
		return this.remoteUrl;
	}

	protected void setRemoteUrl(String remoteUrl) {
		this.remoteUrl = remoteUrl;
	}

	protected int getHttpVersion() {
		return httpVersion;
	}

	protected void setHttpVersion(int httpVersion) {
		this.httpVersion = httpVersion;
	}

	protected static String getRemoteElement() {
		return REMOTE_ELEMENT;
	}

	protected static Log getLog() {
		return log;
	}

	@Override
	public boolean ping(StringBuilder sbOut) {
		// The proxy port is parsed as an int only when a proxy server is set. It must then be
		// numeric, or ping throws NumberFormatException before any request is made.
		HostConfig config = null;
		if (Utilities.goodString(this.getProxyserver())) {
			config = new HostConfig(getHost(), getPort(),
					(isUseHttps() == true ? "https" : "http"),
					getProxyserver(), Integer.parseInt(getProxyport()));
		} else {
			config = new HostConfig(getHost(), getPort(),
					(isUseHttps() == true ? "https" : "http"));
		}

		log.debug("Ping - attempting SSO login");

		HttpAccess httpAccess = new HttpAccess(config);
		Response res = null;
		String msg = "Cannot connect to server";
		boolean retval = false;
		Post request = new Post();
		// The remote URL is expected to end with a slash, so that CatalogManager is appended as a
		// path segment.
		request.setUrl(getRemoteUrl() + "CatalogManager");
		request.addMultipartData("ftcmd", "pingdb");
		try {
			SSOSession session = null;
			String ticket = null;
			String service = request.getUrl();
			// With cs.enableSecureHeader on, an SSO ticket for this service and the stored
			// credentials is encrypted into the X-CSRF-Token header, and it is invalidated after
			// the reply is read.
			if (Boolean.parseBoolean(Util.getICS(getContext()).GetProperty("cs.enableSecureHeader"))) {
				session = SSO.getSSOSession(this.getRemoteUrl());
				ticket = session
						.getTicket(service, getUsername(), getPassword());
				request.setHeader("X-CSRF-Token", CSRFUtility.encrypt(ticket));
			}
			
			res = httpAccess.execute(request);
			if ( null != res ) {
				String resBody = res.getResponseBodyAsString();
				if ( Utilities.goodString(resBody) ) {
					ftStatusCode statusCode = new ftStatusCode();
					// Success needs a body that ftStatusCode can parse and an error id of 0. A
					// parsed reason replaces the default message either way.
					if ( statusCode.setFromData(resBody)) {
						msg = statusCode.getReason(); 
						if ( statusCode.getErrorID() == 0 ) {
							retval = true;
						}
					}
				}
			}
			log.debug("Ping - invalidating ticket");
			session.invalidate(ticket, service);
		} catch(Exception e) {
		} finally {
			if (null != res) {
				res.close();
			}
			httpAccess.close();
		}

		// Reached with retval still false after a failed or unreadable pingdb reply, including any
		// swallowed exception. A second connection then posts the username and password with the
		// login command and judges the reply the same way.
		if ( !retval ) {
			log.debug("Ping - attempting legacy login");
			HttpAccess httpAccess2 = new HttpAccess(config);
			try {
				Post request2 = new Post();
				request2.setUrl(getRemoteUrl() + "CatalogManager");
				request2.addMultipartData("username", getUsername());
				request2.addMultipartData("password", getPassword());
				request2.addMultipartData("ftcmd", "login");
				res = httpAccess2.execute(request2);
				if ( null != res ) {
					String resBody = res.getResponseBodyAsString();
					if ( Utilities.goodString(resBody) ) {
						ftStatusCode statusCode = new ftStatusCode();
						if ( statusCode.setFromData(resBody)) {
							msg = "login"; msg = statusCode.getReason(); 
							if ( statusCode.getErrorID() == 0 ) {
								retval = true;
							}
						}
					}
				}
			} catch(Exception e) {
			} finally {
				if (null != res) {
					res.close();
				}
				httpAccess2.close();
			}
		}

		if (log.isDebugEnabled()) { log.debug("Ping - response msg: " + msg + " retval:" + retval); }
		// sbOut receives the last parsed reason, or Cannot connect to server when no reply could
		// be parsed.
		sbOut.append(msg);
		return (retval);

	}

	public AbstractTransporter copy() {
		AbstractTransporter trans;
		try {
			// The concrete class needs an accessible no-argument constructor.
			trans = ((AbstractTransporter) this.getClass().newInstance());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The context is cloned before the session is set, because setPubsession parses the
		// session again through the ICS from that context. The messenger is the same object,
		// shared with the original.
		if (null != this.getContext()) {
			trans.setContext(Util.cloneContext(this.getContext()));
		}
		if (null != this.getPubsession()) {
			trans.setPubsession(this.getPubsession());
		}
		trans.setMessenger(this.getMessenger());
		return trans;
	}
	
	protected String getParam(String param) {
		try {
			ICS ics = Util.getICS(getContext());
			// A null or empty parameter name returns null without a lookup, and a failure to get
			// the ICS surfaces as RuntimeException.
			return Utilities.goodString(param) ? this.getPubsession().getFactor(ics, param) : null; 
		} catch (DataException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * sendBatch - forwards the specified batch to the mirror target
	 * @param ics
	 * @param list  list containing the batch to send
	 * @param sbOutput  receives the output of the transport
	 * @return - error number, 0 on success
	 */
	protected abstract int sendBatch(ICS ics, IList list, StringBuffer sbOutput);
	
	protected abstract List<TransporterReply> remoteExecute(ICS ics, String command, Map<String, String> params);
	
	public abstract List<String> listTransports();
	
	protected final void writeLog(String msg) {
		// Without a messenger the message is dropped.
		if ( null != getMessenger() ) {
			getMessenger().setLastAction(msg);
		}
	}
	
	protected static AbstractTransporter getStandardTransporterInstance() {
		// Returns a new MirrorBasedTransporterImpl on every call.
		return new MirrorBasedTransporterImpl();
	}
	
}
