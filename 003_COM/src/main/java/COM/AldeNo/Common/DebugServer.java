/*
 * Runs a request in debug mode and streams element source and break events to a debug client over
 * a socket that connects back to the requesting address. execute gets the connection through the
 * listener thread, runs the request, then writes a done marker and closes the socket. Element
 * names sit on a stack: they are pushed before an element runs and popped after it, and the top
 * names the element in all output. At a break it writes an event, reads a command word, optionally
 * dumps all variables, and a done command or an I/O error turns off later breaks. An instance
 * built from another DebugServer shares its socket, streams, stack and done flag.
 */
package COM.AldeNo.Common;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftTimedHashtable;
import COM.AldeNo.Util.ftUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;
import java.util.Vector;

public class DebugServer extends WebDAVServer {
	// Debugging info
	private static final String m_sElementPrefix = "debug";
	/**
	 * Fallback port, used when ft.debugport is unset or 0; the listener reads it with a default of
	 * "0".
	 */
	private static final int dbport = 1025;
	protected DebugSocketListener mListener = null;
	protected Socket mDbgSocket = null;
	protected InputStreamReader mInStream = null;
	protected OutputStreamWriter mOutWriter = null;
	protected OutputStream mOutStream = null;
	/**
	 * Each push must be matched by a pop, since getDebugElement peeks the top to label DebugSource
	 * and DebugBreak output.
	 */
	protected Stack mElementStack = new Stack();
	/**
	 * Held by reference and copied to peers, so a done command seen by one instance stops breaks
	 * in all of them.
	 */
	protected BoolStatus mBDone = new BoolStatus(false);

	// WebDAV requests bypass the debug element handling
	private boolean m_bWebDAV = false;
	/**
	 * Request parameter naming an element that evalPage runs directly when the page is not
	 * registered.
	 */
	private static final String m_strDebugElement = "debugelementname";

	public DebugServer(IFTRequest rqo, boolean bWebDAV) {
		super(rqo);
		m_bWebDAV = bWebDAV;
	}

	/**
	 * Copies references, not new streams, so a peer built from a DebugServer writes to the same
	 * socket and stack.
	 */
	public DebugServer(ContentServer app) {
		super(app);
		if (app instanceof DebugServer) {
			DebugServer debugPeer = (DebugServer) app;
			mListener = debugPeer.mListener;
			mDbgSocket = debugPeer.mDbgSocket;
			mInStream = debugPeer.mInStream;
			mOutWriter = debugPeer.mOutWriter;
			mOutStream = debugPeer.mOutStream;
			mElementStack = debugPeer.mElementStack;
			mBDone = debugPeer.mBDone;
		}
	}

	@Override
	public final String alias() {
		return "DebugServer";
	}

	@Override
	public void execute() throws ContentServerException {
		// Shared instances keep the listener copied from their peer, so they reuse its connection.
		if (!isShared)
			mListener = new DebugSocketListener();

		super.init();
		// A null stream means the listener never connected, so the request is not executed and
		// only the message is streamed.
		if (getDebugOutputStream() == null) { // this will initiate connection
			iRequestObject
					.StreamResult("<font color='red'><b><br>Unable to connect to Debug Listener! Be sure client is running and the port specified matches the server's configured debug port.</font></b>");
		} else {
			try {
				super.execute();
			} finally {
				// Only the instance that owns the listener writes DebugDone and closes the socket
				// that it shares with its peers.
				if (!isShared && mDbgSocket != null)
					_writeDebugEnd();
			}
		}
	}

	private void _writeDebugEnd() {
		// Once the connection is accepted this returns at once; it also blocks if the connection
		// is still pending.
		if (mListener.WaitForSocket()) {
			try {
				if (mOutWriter != null) {
					mOutWriter.write("\n<DebugDone/>\n");
					mOutWriter.flush();
					mOutWriter.close();
				}
				mInStream.close();
				mDbgSocket.close();
			} catch (IOException e) {
				getGenericLog().error("IOException :" + e.getMessage(), e);
			}
		}
	}

	@Override
	public boolean isDebugging() {
		return true;
	}

	boolean m_bPushed = false;

	@Override
	protected boolean prepareElement(String element, boolean msg, FTValList vList) {
		// Paired with the pop in evalTemplate's finally block, so the stack stays balanced even
		// when evaluation throws.
		pushDebugElement(element);
		return super.prepareElement(element, msg, vList);
	}

	public boolean evalTemplate(String sName, boolean bExecute) throws ContentServerException {
		try {
			return super.evalTemplate(sName, bExecute, null);
		} finally {
			popDebugElement();
		}
	}

	@Override
	protected byte getJsp(String sName)[] {
		ftTimedHashtable oftTimedHashtable = mElems.getXMLHash(true);
		FStringBuffer bytes = (FStringBuffer) oftTimedHashtable.get(sName);
		if (bytes == null) {
			String sElement = sName;
			// strip prefix!
			if (sElement.startsWith(m_sElementPrefix))
				sElement = sElement.substring(m_sElementPrefix.length());
			FStringBuffer origbytes = new FStringBuffer(super.getJsp(sElement));
			bytes = JSPServices.enableDebug(origbytes);
		}
		// need to break streaming execution up into blocks for debug purposes
		// so get translated code bytes and generate heading
		PrintWriter debugWriter = new PrintWriter(getDebugOutputStream());
		debugWriter.println("<DebugSource ELEMENT=\"" + getDebugElement() + "\">");
		debugWriter.flush();

		// write out the source and break tags
		int i, nextIndex; // check for break tags
		for (i = 0; (nextIndex = bytes.indexOf("<cs:debugbreak", i)) != -1; i = nextIndex + 14) {
			// 14 is the length of "<cs:debugbreak", so each break tag becomes a newline plus
			// "<DebugCode" with its attributes kept. For example, "A<cs:debugbreak id=1/>B" is
			// sent as "A", newline, "<DebugCode id=1/>B".
			debugWriter.println(bytes.substring(i, nextIndex));
			debugWriter.print("<DebugCode");
		}
		debugWriter.print(bytes.substring(i));
		debugWriter.flush();
		// write out the source tail
		debugWriter.println("</DebugSource>");
		debugWriter.flush();
		oftTimedHashtable.put(sName, bytes);
		byte[] result = bytes.toString().getBytes();
		return result;
	}

	@Override
	protected int jspExecute(String sName) {
		// The prefix keys the debug translation apart from the plain one; getJsp strips it again
		// before loading the source.
		return super.jspExecute((m_sElementPrefix + sName));
	}

	@Override
	public String evalElementString(String element) {
		// XML filter strings are not named elements, so a pseudo-name built from the hash code
		// gives any breaks inside a label.
		pushDebugElement("XMLFilter Element " + element.hashCode());
		try {
			return super.evalElementString(element);
		} finally {
			popDebugElement(); // pop the pseudo-element from the stack
		}
	}

	/**
	 * This is read as (registered page) or (no debug element parameter). Either case, like WebDAV,
	 * takes the normal path; only an unregistered page with a debugelementname runs that element
	 * directly.
	 */
	protected void evalPage(PageData page) throws ContentServerException {
		forceNoCache();
		String debugElement = param(m_strDebugElement);

		Map<String, String> rssParams = new HashMap<String, String>();
		if (m_bWebDAV) {
			super.evalPage(page, rssParams);
		} else if (page != null && page.isRegistered() || !ftUtil.goodString(debugElement)) {
			super.evalPage(page, rssParams);
		} else {
			FTValList vIn = new FTValList();
			boolean result = prepareElement(debugElement, true, vIn);
			if (result) {
				addInputVariables(vIn, false);
				try {
					evalTemplate(debugElement, false, null);
				} catch (Exception exception) {
					// Any evaluation failure collapses into the single DebugServer error below.
					result = false;
				}
			}
			if (!result) {
				throw new ContentServerException(ContentServerException.ErrorCode.GENERAL_DEBUGSERVER_ERROR, "DebugServer error", null);
			}
		}
	}

	@Override
	protected String pagenameFromPathInfo(String pathInfo) {
		if (m_bWebDAV)
			return super.pagenameFromPathInfo(pathInfo);
		String pagename = pathInfo;
		if (ftUtil.goodString(pathInfo)) {
			if (pagename.charAt(0) == '/')
				pagename = pagename.substring(1);
			pagename = partial(pagename);
		}
		return pagename;
	}

	/**
	 * Retry count for the listener. join waits NTIME * 12000 = 120000 ms.
	 */
	static final int NTIME = 10;
	static final String stupidMsg = "<font color='red'><b><br>Unable to connect to Debug Listener! Be sure client is running and the port specified matches the server's configured debug port.</font></b>";

	@Override
	public OutputStream getDebugOutputStream() {
		// have client, let him know we are there!
		// start() in case we are not already threaded
		if (!mListener.WaitForSocket()) {
			getGenericLog().error("Failed to create debugging socket");
			return null;
		}
		return mOutStream;
	}

	public void pushDebugElement(String debugElement) {
		mElementStack.push(debugElement);
	}

	public void popDebugElement() {
		mElementStack.pop();
	}

	@Override
	public String getDebugElement() {
		return (String) mElementStack.peek();
	}

	@Override
	public void doDebugBreak(String strBreakID) {
		doDebugBreak(strBreakID, null);
	}

	/**
	 * Returns at once after DebugDone or an earlier I/O error. Otherwise it blocks on the socket
	 * until the client sends a command word. QueryVariables dumps all variables and then reads one
	 * more word. Any word other than DebugDone simply resumes execution.
	 */
	public void doDebugBreak(String strBreakID, DebugVariables otherVars) {
		if (mBDone.value)
			return;
		
		if (!mListener.WaitForSocket()) {
		   getGenericLog().error("Failed to create debugging socket");
			return;
		}
		
		try {
			// The buffered wrapper sends nothing until flush, which is why every section ends with
			// a flush.
			Writer mmOutWriter = new BufferedWriter(mOutWriter);
			mmOutWriter.write("\n<DebugBreak ELEMENT=\"" + getDebugElement() + "\" ID=\"" + strBreakID + "\"/>\n");
			mmOutWriter.flush();
			StringBuilder fromDebuger = new StringBuilder();
			// Read first word from stream
			int nextInt = mInStream.read();
			// Reads up to the first whitespace, which is consumed and dropped. For example,
			// "<QueryVariables/> " gives "<QueryVariables/>". At end of stream the word is empty
			// and execution resumes.
			while (nextInt != -1 && !Character.isWhitespace((char) nextInt)) {
				fromDebuger.append((char) nextInt);
				nextInt = mInStream.read();
			}
			String debugCommand = fromDebuger.toString();
			if (debugCommand.startsWith("<QueryVariables/>")) {
				mmOutWriter.write("\n<DebugVariables ELEMENT=\"" + getDebugElement() + "\" ID=\"" + strBreakID + "\">\n");
				mmOutWriter.flush();
				String name, value;
				// variables
				Enumeration enoom = paramKeys();
				while (enoom.hasMoreElements()) {
					name = ftUtil.safeString((String) enoom.nextElement());
					if (ftUtil.goodString(name)) {
						value = ftUtil.safeString(param(name));
						mmOutWriter.write("<DebugVariable LIST=\"Variables\" NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
					}
				}
				mmOutWriter.flush();
				// ss variables
				enoom = ssvariables.keys();
				while (enoom.hasMoreElements()) {
					name = ftUtil.safeString((String) enoom.nextElement());
					if (ftUtil.goodString(name)) {
						value = ftUtil.safeString(ssparam(name));
						mmOutWriter.write("<DebugVariable LIST=\"SSVariables\" NAME=\"" + name + "\" VALUE=\"" + value
								+ "\"/>\n");
					}
				}
				mmOutWriter.flush();
				// counters
				Iterator iterator = getCounters().iterator();
				while (iterator.hasNext()) {
					name = (String) iterator.next();
					value = getCounter(name).toString();
					mmOutWriter.write("<DebugVariable LIST=\"Counters\" NAME=\"" + name + "\" VALUE=\"" + value + "\"/>\n");
				}
				mmOutWriter.flush();
				// Objects pool
				CS oCS = (CS) getICS();
				iterator = oCS.getObjects().iterator();
				while (iterator.hasNext()) {
					name = (String) iterator.next();
					Object obj = oCS.GetObj(name);
					mmOutWriter.write("<DebugVariable LIST=\"ObjectPool\" NAME=\"" + name + "\" VALUE=\"" + obj.toString()
							+ "\"/>\n");
				}
				mmOutWriter.flush();
				// Caller-supplied variables
				if (otherVars != null) {
					Vector[] vars = otherVars.getVariables();
					if (vars != null) {
						// The three vectors are parallel: list name, variable name and value at
						// the same index.
						for (int i = 0; i < vars[0].size(); i++)
							mmOutWriter.write("<DebugVariable LIST=\"" + vars[0].elementAt(i) + "\" NAME=\""
									+ vars[1].elementAt(i) + "\" VALUE=\"" + vars[2].elementAt(i) + "\"/>\n");
						mmOutWriter.flush();
					}
				}
				// Lists (and their columns)
				iterator = getLists().iterator();
				while (iterator.hasNext()) {
					try {
						String queryname = (String) iterator.next();
						IList qry = getList(queryname);
						int colcount, cnum;
						// Pass 0 walks the indirect columns and pass 1 the regular columns.
						for (int colIndex = 0; colIndex < 2; colIndex++) {
							try {
								colcount = ((colIndex == 0) ? qry.numIndirectColumns() : qry.numColumns());
								for (cnum = 0; cnum < colcount; cnum++) {
									try {
										name = ((colIndex == 0) ? qry.getIndirectColumnName(cnum) : qry.getColumnName(cnum));
										value = getQueryCol(qry, name);
										if (value != null)
											mmOutWriter.write("<DebugVariable LIST=\"" + queryname + "\" NAME=\"" + name
													+ "\" VALUE=\"" + value + "\"/>\n");
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}

						}
						// Each entry of specials is also queried on every list.
						int len = specials.length;
						for (int k = 0; k < len; k++) {
							try {
								name = specials[k];
								value = ftUtil.safeString(getQueryCol(qry, name));
								if (value != null)
									mmOutWriter.write("<DebugVariable LIST=\"" + queryname + "\" NAME=\"" + name
											+ "\" VALUE=\"" + value + "\"/>\n");
							} catch (Exception e) {
							}
						}
					} catch (Exception e) {
					} // Eat all exceptions if we can't access a list, etc.
					mmOutWriter.flush();
				}
				mmOutWriter.write("</DebugVariables>\n");
				mmOutWriter.flush();
				fromDebuger = new StringBuilder();
				// Read string
				nextInt = mInStream.read();
				while (nextInt != -1 && !Character.isWhitespace((char) nextInt)) {
					fromDebuger.append((char) nextInt);
					nextInt = mInStream.read();
				}
				debugCommand = fromDebuger.toString();
			}
			// Sets the shared flag, so every later break on this or a peer instance returns
			// without talking to the client.
			if (debugCommand.startsWith("<DebugDone/>"))
				mBDone.value = true;
		} catch (IOException e) {
			getGenericLog().error("Exception in DebugBreak " + e.getMessage(), e);
			mBDone.value = true;
		}
	}

	/**
	 * Connects outward to the request's remote address, so the debug client must already be
	 * listening on that port.
	 */
	class DebugSocketListener extends Thread {
		boolean m_bAccepted = false;
		boolean m_bStarted = false;

		@Override
		public void run() {
			int retry = 0;
			m_bStarted = true;
			getGenericLog().info("DebugServer waiting for connection...");
			while (!m_bAccepted) {
				try {
					KeyValueStore kvStore = KeyValueStoreProvider.getStore();
					int port = kvStore.getValue("ft.debugport", "0").toInteger();
					if (port == 0) {
						port = dbport;
					}
					mDbgSocket = new Socket(iRequestObject.getRemoteAddr(), port);
					mInStream = new InputStreamReader(mDbgSocket.getInputStream());
					mOutStream = mDbgSocket.getOutputStream();
					mOutWriter = new OutputStreamWriter(mOutStream);
					m_bAccepted = true;
					getGenericLog().info("Connection established.");
				} catch (Exception e) {
				}
				// retry++ > NTIME lets the loop sleep 1 s after each of the first 11 failures and
				// give up on the 12th, leaving the connection unaccepted.
				if (mDbgSocket == null) {
					if (retry++ > NTIME)
						return;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		/**
		 * Starts the thread only once and waits up to 120 s for it to finish connecting. When the
		 * thread has already ended without a connection, this returns false at once, and an
		 * interrupt while waiting also gives false.
		 */
		boolean WaitForSocket() {
			if (!m_bAccepted) {
				if (!m_bStarted)
					start();
				try {
					// if started, but not accepted,
					// do not do this if not yet started!
					if (isAlive()) {
						join(NTIME * 12000); // very long time...
					}
				} catch (InterruptedException e) {
					m_bAccepted = false;
				}
			}
			return m_bAccepted;
		}
	}
	
	/**
	 * Supplies three parallel vectors (list names, variable names, values) for doDebugBreak to add
	 * to the variable dump.
	 */
	public interface DebugVariables {
        public Vector[] getVariables();
}
}
