/*
 * Copies catalog rows between systems. On the source, mirrorRows logs in to the target's catalog
 * manager (mirrortarget, mirrorport, cgipath, mirrorauthusername/password) and lets
 * cs.mirrorthreads MirrorThreads post the selected rows of tablename, cs.mirrorrowsperpost rows a
 * packet, as replacerows commands; each response's status blocks tell whether to go on. On the
 * target, replaceRow(s) add or replace rows by their key, createTemporaryTable makes an empty copy
 * of a table (SystemInfo kind tmp) to load into, commitTables copies such copies into their tables
 * and drops them, and rollbackTables / rollbackStrayTables drop them. The Mirror form of the ICS
 * with a list posts the list's rows to a table of the target the same way; the other forms copy
 * folders of files to the target folders.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.Access.AccessEngine;
import COM.AldeNo.Common.FResultSet;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Sql.ColumnDefinition;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.http.Post;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds both ends of catalog mirroring. On the source, mirrorRows or the list form of Mirror fills
 * the connection and row fields before postRows starts the MirrorThreads. The threads then share
 * this one instance through nextRows, addRowsToPost, finishPostPacket, processResult and the fail
 * callbacks.
 */
public class MirrorEngine
{
	/**
	 * Shared by all instances; fail logs each mirroring failure here with the table name, code and
	 * reason.
	 */
	static final Log log = LogFactory.getLog("oracle.wcsites.mirror");

	/**
	 * Kind of the temporary copies in SystemInfo.
	 */
	private static final String TEMP = ftMessage.tempCatalog;

	/**
	 * Tables whose mirroring was asked to stop.
	 */
	private static final List s_aborted = Collections.synchronizedList(new ArrayList());

	/**
	 * Gives the request parameters, the properties, the status output (dump) and errno (setError)
	 * that every command here uses.
	 */
	private final ftAppLogic app;
	/**
	 * May be null, in which case allowed grants every action without a privilege check.
	 */
	private final AccessEngine accEngine;
	private final CatalogEngine catEngine;

	/* connection to the target, read by the MirrorThreads */
	String m_sServer;
	/**
	 * Must be non-empty for mirrorRows to go on to the selection and login.
	 */
	String m_sHost;
	/**
	 * Null in the list form of Mirror when iPort is not positive.
	 */
	String m_sPort;
	/**
	 * 10 or 11 for HTTP/1.0 or 1.1. mirrorRows picks 11 only when the property equals
	 * httpversion11; the list form of Mirror takes its argument as given.
	 */
	int m_nHTTPVersion = 10;
	/**
	 * connection applies the proxy only when this is true; mirrorRows sets it from whether the
	 * proxy server property is non-empty.
	 */
	boolean m_bUseProxy = false;
	String m_sProxyServer;
	String m_sProxyPort;
	boolean m_bUseSecureProtocol = false;
	/**
	 * Cookie name to value, filled by login from Set-Cookie headers. postRows binds this same map
	 * to each thread, and login runs before postRows, so the map is complete before any post reads
	 * it.
	 */
	Map m_vlCookies = new HashMap();
	/**
	 * Set by login from an X-CSRF-Token response header; it stays null if the target sends none.
	 */
	private String m_sCsrfToken = null;

	/* the rows being posted */
	private ftDBTable m_oTable;
	/**
	 * Addressed by row number starting at 1. moveTo changes its shared current row, so every read
	 * of it here happens under the instance lock.
	 */
	private IList m_oRows;
	/**
	 * Advanced only inside the synchronized nextRows, so no two threads are handed the same row.
	 */
	private int m_iNextRow = 1;
	/**
	 * Upper bound of rows in one packet. With 25 rows and 10 a packet, nextRows yields rows 1-10,
	 * 11-20, 21-25 and then an empty list.
	 */
	private int m_iRowsPerPost = 10;
	/**
	 * Counts rows added to packets, not rows the target confirmed; the success message reports it.
	 */
	private int m_iPosted = 0;
	/**
	 * Volatile because processResult and nextRows read it in one thread while fail may set it in
	 * another.
	 */
	private volatile boolean m_bFailed = false;
	/**
	 * Keeps the code of the first failure only; later failures add report lines but leave it
	 * unchanged.
	 */
	private int m_iError = 0;
	/**
	 * One line per failure, each ended by "<br>\n"; several threads append to it through fail.
	 */
	private final StringBuffer m_sbReport = new StringBuffer();

	public MirrorEngine(ftAppLogic app, AccessEngine accEngine)
	{
		this.app = app;
		this.accEngine = accEngine;
		this.catEngine = new CatalogEngine(app, accEngine);
	}

	/*
	 * Status
	 */
	private boolean report(String sCmd, int iError, String sReason)
	{
		// Writes the command's status with its code and reason to the output.
		ftStatusCode status = new ftStatusCode(sCmd, iError, sReason);
		app.dump(status.getString());
		if (iError < 0)
			app.setError(iError);
		// True for codes zero and above, so callers can return report(...) as their own result;
		// negative codes also set errno first.
		return iError >= 0;
	}

	private boolean allowed(String sCmd, int iPriv, ftDBTable t)
	{
		// Without an access engine every action passes; a denial is reported as -3 and yields
		// false.
		if (accEngine == null || accEngine.hasprivs(iPriv, t))
			return true;
		return report(sCmd, -3, "No access allowed for requested action.");
	}

	private ftDBTable table(String sCmd, String sName)
	{
		// An empty name skips the lookup. A null or ungrabbed table is reported as -12 and
		// returned as null, so callers only test for null.
		ftDBTable t = ftUtil.goodString(sName) ? catEngine.uncachedNewTable(sName) : null;
		if (t == null || !t.isGrabbed()) {
			report(sCmd, -12, "No such catalog " + sName);
			return null;
		}
		return t;
	}

	/*
	 * Source side
	 */
	String getX_csrf_token()
	{
		// Null until login has read a token from the response headers.
		return m_sCsrfToken;
	}

	/**
	 * Posts the rows of tablename matching the request's column values to the target.
	 */
	public boolean mirrorRows()
	{
		String sCmd = ftMessage.mirrorrows;
		// Fails with -12 when tablename names no usable table and with -3 without privilege 1. The
		// assignment keeps the table in m_oTable for the threads.
		if ((m_oTable = table(sCmd, app.param("tablename"))) == null || !allowed(sCmd, 1, m_oTable))
			return false;
		m_sHost = app.param(ftMessage.mirrorTarget);
		m_sPort = app.param(ftMessage.mirrorPort);
		// Returning the report (false) stops the command before any selection or login.
		if (!ftUtil.goodString(m_sHost))
			return report(sCmd, -12, ftMessage.mirrorNoServer);
		// The cgipath request parameter wins over the application's own; "cs" and "cs/" both give
		// "cs/CatalogManager".
		String sCgi = ftUtil.goodString(app.param(ftMessage.cgipathparam)) ? app.param(ftMessage.cgipathparam) : app.cgipath();
		m_sServer = (sCgi.endsWith("/") ? sCgi : sCgi + "/") + "CatalogManager";
		m_bUseSecureProtocol = "true".equals(app.param(ftMessage.secureCommuncation));
		m_nHTTPVersion = ftMessage.httpversion11.equals(app.getProperty(ftMessage.mirrorHTTP)) ? 11 : 10;
		m_sProxyServer = app.getProperty(ftMessage.mirrorProxyServer);
		m_sProxyPort = app.getProperty(ftMessage.mirrorProxyPort);
		m_bUseProxy = ftUtil.goodString(m_sProxyServer);
		// A property value that is not a number makes intProperty throw NumberFormatException.
		m_iRowsPerPost = intProperty(ftMessage.mirrorRowsPerPost, 10);
		// Clears an earlier abort of this table so that nextRows does not stop the new run at
		// once; an abort asked after this line stops it.
		s_aborted.remove(m_oTable.getName());

		// Every request parameter except tablename becomes a condition, so the request's column
		// values choose the rows.
		IDBResult rs = m_oTable.selectTo(m_oTable.conditionFromList(requestValues()), null, false, null, null, -1, null);
		if (rs == null)
			return report(sCmd, -100, "Unable to select from " + m_oTable.getName());
		// The result is wrapped before rs is released; from here on the threads read only m_oRows.
		m_oRows = new FResultSet(app, rs, true, -1, m_oTable);
		rs.Release();
		// Login must come before postRows because it fills the cookies and token the posts carry.
		// A failed login reports -5 without posting any row.
		if (!login(app.param(ftMessage.mirrorauthusername), app.param(ftMessage.mirrorauthpassword)))
			return report(sCmd, -5, ftMessage.mirrorNoServer);
		// Returns only after every thread has ended.
		postRows();
		// Failure lines are streamed before the final status; the text is empty when nothing
		// failed.
		app.streamResult(ftUtil.safeString(m_sbReport.toString()));
		// A failure in any thread, or an interrupted wait, gives -600 even when some packets were
		// already posted.
		if (m_bFailed)
			return report(sCmd, -600, ftMessage.mirrorAbort);
		return report(sCmd, 0, ftMessage.mirrorDone + ": " + m_iPosted + " rows");
	}

	/**
	 * Posts m_oRows to the target with cs.mirrorthreads MirrorThreads.
	 */
	private void postRows()
	{
		// At least one thread, even when the property is 0 or negative.
		int nThreads = Math.max(1, intProperty(ftMessage.mirrorThreads, 1));
		List threads = new ArrayList();
		for (int i = 0; i < nThreads; i++) {
			MirrorThread t = new MirrorThread(this, "", null);
			// Bound before start, so the thread's first ContextAwarePost already finds the
			// cookies.
			ContextAwarePost.bind(t, m_vlCookies);
			threads.add(t);
			t.start();
		}
		for (Iterator it = threads.iterator(); it.hasNext();) {
			try {
				((Thread) it.next()).join();
			} catch (InterruptedException e) {
				// The restored interrupt flag makes each later join throw at once, so waiting
				// stops. The threads still end by themselves, because m_bFailed makes nextRows
				// hand out nothing more.
				Thread.currentThread().interrupt();
				m_bFailed = true;
			}
		}
	}

	private int intProperty(String sName, int iDefault)
	{
		String s = app.getProperty(sName);
		// Surrounding spaces are trimmed, so " 25 " gives 25; a missing or empty property gives
		// iDefault.
		return ftUtil.goodString(s) ? Integer.parseInt(s.trim()) : iDefault;
	}

	private FTValList requestValues()
	{
		FTValList lst = new FTValList();
		for (java.util.Enumeration e = app.paramKeys(); e.hasMoreElements();) {
			String k = (String) e.nextElement();
			// tablename is left out because it names the table, not a column; parameters whose
			// value is null are skipped too.
			if (app.param(k) != null && !"tablename".equals(k))
				lst.setValString(k, app.param(k));
		}
		return lst;
	}

	/**
	 * Logs in to the target's catalog manager and keeps its cookies and CSRF token.
	 */
	private boolean login(String sUsername, String sPassword)
	{
		// A new connection is built from the current host, port, proxy and protocol fields, so
		// these must be set before login.
		PostConnection connect = connection();
		MIMEEncoder encoder = new MIMEEncoder();
		encoder.addParam("ftcmd", "login");
		encoder.addParam("username", ftUtil.safeString(sUsername));
		encoder.addParam("password", ftUtil.safeString(sPassword));
		// Ends the encoding, so it must follow the last addParam.
		encoder.commit();
		// Returns false with no status read when the connection or post fails; callers report that
		// as -5.
		if (!connect.connect() || !connect.postData(encoder))
			return false;
		String response = ftUtil.safeString(connect.getResponse());
		connect.close();
		// Only the header block, up to the first empty line, is scanned; a response without one is
		// scanned whole.
		int iEnd = response.indexOf("\r\n\r\n");
		for (String line : (iEnd < 0 ? response : response.substring(0, iEnd)).split("\r\n")) {
			String lower = line.toLowerCase();
			// Names are compared lower-cased, while values come from the original line so their
			// case is kept; 11 is the length of "set-cookie:".
			if (lower.startsWith("set-cookie:")) {
				String c = line.substring(11).trim();
				int iSemi = c.indexOf(';');
				// Attributes after the first semicolon are dropped: "Set-Cookie: SID=ab12; Path=/"
				// stores SID as ab12.
				c = iSemi < 0 ? c : c.substring(0, iSemi);
				int iEq = c.indexOf('=');
				// A cookie with no name before '=' is skipped, and a later cookie of the same name
				// replaces an earlier one.
				if (iEq > 0)
					m_vlCookies.put(c.substring(0, iEq), c.substring(iEq + 1));
			} else if (lower.startsWith("x-csrf-token:")) {
				// 13 is the length of "x-csrf-token:".
				m_sCsrfToken = line.substring(13).trim();
			}
		}
		// Login also fails when the body carries a status block with a negative code.
		return processResult(response);
	}

	private PostConnection connection()
	{
		PostConnection connect = new PostConnection(m_sServer, m_sHost, m_sPort);
		connect.setHTTPVersion(m_nHTTPVersion);
		if (m_bUseProxy)
			connect.setProxyServer(m_sProxyServer, m_sProxyPort);
		if (m_bUseSecureProtocol)
			connect.setSecureProtocol();
		return connect;
	}

	/**
	 * @return the rows of the next packet, empty when all are posted or mirroring stopped
	 */
	private synchronized List nextRows()
	{
		List rows = new ArrayList();
		// After a failure, or an abort of this table, the empty list tells each thread there is
		// nothing left to post.
		if (m_bFailed || s_aborted.contains(m_oTable.getName()))
			return rows;
		// Stops at m_iRowsPerPost rows or past numRows. Advancing m_iNextRow under the lock gives
		// each row to exactly one packet.
		for (; rows.size() < m_iRowsPerPost && m_iNextRow <= m_oRows.numRows(); m_iNextRow++)
			rows.add(Integer.valueOf(m_iNextRow));
		return rows;
	}

	/**
	 * Adds the values of the rows to the packet, by column name with the row's number in the
	 * packet; upload columns as their files.
	 *
	 * @return false when there are no rows left
	 */
	boolean addRowsToPost(MIMEEncoder encoder)
	{
		// nextRows takes the lock itself. The lock is taken again for each row because moveTo
		// shifts the shared current row, which another thread could move between column reads.
		List rows = nextRows();
		for (int i = 0; i < rows.size(); i++) {
			synchronized (this) {
				m_oRows.moveTo(((Integer) rows.get(i)).intValue());
				for (int c = 0; c < m_oRows.numColumns(); c++) {
					String sCol = m_oRows.getColumnName(c);
					Object v = value(sCol);
					// Null values are left out. Binary values go as BLOBs, and an upload column's
					// string is a path under the table's doc base sent as a file. Names carry the
					// row's place in the packet, so the third row sends name2, matching the
					// suffixes 0, 1, 2 that replaceRows reads.
					if (v instanceof byte[])
						encoder.addBLOB(sCol + i, (byte[]) v);
					else if (v != null && m_oTable.fieldIsUpload(sCol))
						encoder.addFile(sCol + i, (String) v, ftUtil.fileName(m_oTable.getDocBase(), (String) v));
					else if (v != null)
						encoder.addParam(sCol + i, v.toString());
				}
				// Counted once the row is in the packet, before the post is sent.
				m_iPosted++;
			}
		}
		return !rows.isEmpty();
	}

	/**
	 * Builds the same packet on a Post. Byte arrays become strings in the platform charset, and
	 * upload columns go as files only when their value is not binary.
	 */
	boolean _addRowsToPost(Post post)
	{
		List rows = nextRows();
		for (int i = 0; i < rows.size(); i++) {
			synchronized (this) {
				m_oRows.moveTo(((Integer) rows.get(i)).intValue());
				for (int c = 0; c < m_oRows.numColumns(); c++) {
					String sCol = m_oRows.getColumnName(c);
					Object v = value(sCol);
					if (v != null && !(v instanceof byte[]) && m_oTable.fieldIsUpload(sCol))
						post.addMultipartData(sCol + i, (String) v, ftUtil.fileName(m_oTable.getDocBase(), (String) v));
					else if (v != null)
						post.addMultipartData(sCol + i, v instanceof byte[] ? new String((byte[]) v) : v.toString());
				}
				m_iPosted++;
			}
		}
		return !rows.isEmpty();
	}

	private Object value(String sCol)
	{
		try {
			// A column the row set does not know reads as null, so the caller leaves it out.
			return m_oRows.getObject(sCol);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Adds the command to the packet.
	 */
	boolean finishPostPacket(MIMEEncoder encoder)
	{
		// Added after the rows; commit then closes the packet, so no rows can follow this call.
		encoder.addParam("ftcmd", ftMessage.replacerows);
		encoder.addParam("tablename", m_oTable.getName());
		// An empty key makes the target fall back to its own table key, as key() does.
		encoder.addParam("tablekey", ftUtil.safeString(m_oTable.getKey()));
		encoder.commit();
		return true;
	}

	boolean _finishPostPacket(Post post)
	{
		post.addMultipartData("ftcmd", ftMessage.replacerows);
		post.addMultipartData("tablename", m_oTable.getName());
		post.addMultipartData("tablekey", ftUtil.safeString(m_oTable.getKey()));
		return true;
	}

	/**
	 * Reads the status blocks of a response.
	 *
	 * @return false (mirroring stops) if one tells of an error
	 */
	boolean processResult(String response)
	{
		ftStatusCode status = new ftStatusCode();
		// setFromData reads the first status block and setNextError each next one. The first
		// negative code records the failure and stops the read. A response without any block
		// counts as success unless another thread has already failed.
		for (boolean b = status.setFromData(response); b; b = status.setNextError()) {
			if (status.getErrorID() < 0) {
				fail(status.getErrorID(), status.getReason());
				return false;
			}
		}
		return !m_bFailed;
	}

	private synchronized void fail(int iError, String sReason)
	{
		// Only the first failure's code is kept for Mirror to return, but every failure is
		// reported and logged.
		if (!m_bFailed)
			m_iError = iError;
		m_bFailed = true;
		m_sbReport.append(iError).append(' ').append(ftUtil.safeString(sReason)).append("<br>\n");
		log.error("Mirroring of " + (m_oTable == null ? "" : m_oTable.getName()) + " failed: " + iError + " " + sReason);
	}

	void connectFailedInThread()
	{
		// -5 when a thread cannot connect; -4 when its post breaks off.
		fail(-5, ftMessage.mirrorNoServer);
	}

	void postFailedInThread()
	{
		fail(-4, ftMessage.mirrorNetAbort);
	}

	void postFailedInThread(int iError, String sReason)
	{
		fail(iError, sReason);
	}

	/**
	 * Stops the mirroring of tablename.
	 */
	public boolean mirrorAbort()
	{
		String sName = app.param("tablename");
		if (!ftUtil.goodString(sName))
			return report(ftMessage.mirrorabort, -12, "Missing tablename");
		// The name goes into the static list, so a mirrorRows of this exact table name in the same
		// process posts no further packets after its next nextRows call. Rows already handed out
		// are still sent.
		s_aborted.add(sName);
		return report(ftMessage.mirrorabort, 0, ftMessage.mirrorAbort);
	}

	/**
	 * Tells the source how this system stores data.
	 */
	public void retrieveConfigInfo()
	{
		ftStatusCode status = new ftStatusCode(ftMessage.mirrorGetConfig, 0);
		status.addParam(ftMessage.colunmsLowerCase, app.forceLower() ? "true" : "false");
		status.addParam(ftMessage.databaseType, ftUtil.safeString(app.getProperty("cs.dbtype")));
		status.addParam(ftMessage.mirrorprotocolversion, ftMessage.httpversion11);
		app.dump(status.getString());
	}

	/*
	 * Target side
	 */

	/**
	 * Adds the row, or replaces the row with the same key.
	 */
	private boolean replace(String sCmd, ftDBTable t, String sKey, FTValList row)
	{
		ConditionalExpression where = new ConditionalExpression();
		// Adds one equality comparison per column named in the comma-separated key; "id,lang"
		// gives one on id and one on lang.
		for (Iterator it = ftUtil.arguments(new ArrayList(), sKey, ",").iterator(); it.hasNext();) {
			String k = ((String) it.next()).trim();
			// A key column missing from the row fails the command with -12 before anything is
			// written.
			if (row.getValString(k) == null)
				return report(sCmd, -12, "Missing key " + k + " of the row");
			where.add(new ComparisonCondition(t.qualified(k), Operator.EQUAL, row.getValString(k)));
		}
		// At most one row is read, only to learn whether the key already exists.
		IDBResult rs = t.selectTo(where, null, false, null, null, 1, null);
		boolean bExists = rs != null && rs.HasData();
		if (rs != null)
			rs.Release();
		// An existing key updates the matching rows; otherwise the row is inserted.
		boolean b = bExists ? t.updateRow(where, row, sCmd) : t.insertRow(row);
		if (!b)
			return report(sCmd, -100, "Unable to write a row of " + t.getName());
		// Each written row is listed as replaced or added, together with its key values.
		app.addToResults((bExists ? ftMessage.replacereplaced : ftMessage.replaceadded) + where.getParameters() + "<br>\n");
		return true;
	}

	private String key(ftDBTable t, String sKey)
	{
		// An empty tablekey falls back to the table's own key.
		return ftUtil.goodString(sKey) ? sKey : t.getKey();
	}

	private FTValList row(ftDBTable t, String sSuffix)
	{
		FTValList lst = new FTValList();
		// Takes, for each column, the request value named column plus suffix and its _file
		// companion. Columns without a parameter are left out, so an empty list means the suffix
		// carries no row.
		for (int c = 0; c < t.getColumnCount(); c++) {
			String sCol = t.getColName(c);
			Object o = app.paramObject(sCol + sSuffix);
			if (o != null)
				CatalogEngine.put(lst, sCol, o);
			Object f = app.paramObject(sCol + sSuffix + "_file");
			if (f != null)
				CatalogEngine.put(lst, sCol + "_file", f);
		}
		return lst;
	}

	public boolean replaceRow(String sCmd)
	{
		ftDBTable t = table(sCmd, app.param("tablename"));
		// Privilege 6 guards both replace commands and commitTables.
		if (t == null || !allowed(sCmd, 6, t))
			return false;
		// The success status is written only when replace succeeds.
		return replace(sCmd, t, key(t, app.param("tablekey")), row(t, "")) && report(sCmd, 0, "");
	}

	public boolean replaceRows(String sCmd)
	{
		ftDBTable t = table(sCmd, app.param("tablename"));
		if (t == null || !allowed(sCmd, 6, t))
			return false;
		String sKey = key(t, app.param("tablekey"));
		// Reads suffixes 0, 1, 2, … until one carries no value, so rows after a gap are ignored.
		// The first failing row ends the command, and earlier rows stay written.
		for (int i = 0;; i++) {
			FTValList lst = row(t, Integer.toString(i));
			if (lst.isEmpty())
				break;
			if (!replace(sCmd, t, sKey, lst))
				return false;
		}
		return report(sCmd, 0, "");
	}

	/**
	 * Makes an empty copy of parenttablename to load rows into; its name is reported with status
	 * 11.
	 */
	public boolean createTemporaryTable()
	{
		String sCmd = ftMessage.createtemptable;
		ftDBTable parent = table(sCmd, app.param(ftMessage.parentTableName));
		if (parent == null || !allowed(sCmd, 4, parent))
			return false;
		// Parent name, "_mt" and the clock's milliseconds mod 1,000,000 in base 36; 123456 gives
		// "2n9c", hence "Products_mt2n9c". dropTemporaryTables matches this "_mt" form.
		String sName = parent.getName() + "_mt" + Long.toString(System.currentTimeMillis() % 1000000L, 36);
		List oList = new ArrayList();
		for (int c = 0; c < parent.getColumnCount(); c++) {
			String sCol = parent.getColName(c);
			// Each column keeps the parent's SQL type, with NOT NULL added where the parent
			// disallows nulls.
			oList.add(new ColumnDefinition(app, sCol, parent.sqlFromCol(sCol) + (parent.fieldNullsAllowed(c) ? "" : " NOT NULL")));
		}
		// The variables are set before createTable so it can take them up; the TEMP kind is what
		// dropTemporaryTables selects by.
		app.addNewVariable(ftSysInfo.systemTable(), TEMP);
		app.addNewVariable("uploadDir", ftUtil.safeString(parent.getDocBase()));
		app.addNewVariable("aclList", String.join(",", parent.getACL().keySet()));
		ftDBTable temp = new ftDBTable(app, sName);
		if (!temp.createTable(oList))
			return report(sCmd, -100, "Unable to create a copy of " + parent.getName());
		// A positive status, so not an error; the new name is returned as its tablename parameter.
		ftStatusCode status = new ftStatusCode(sCmd, 11, "");
		status.addParam("tablename", sName);
		app.dump(status.getString());
		return true;
	}

	/**
	 * Copies each childtablenameN into tablenameN (rows replaced by tablekeyN) and drops it.
	 */
	public boolean commitTables()
	{
		String sCmd = ftMessage.committables;
		// Handles tablename0 with childtablename0, then index 1, and so on, until the first index
		// without a tablename.
		for (int i = 0; ftUtil.goodString(app.param("tablename" + i)); i++) {
			ftDBTable parent = table(sCmd, app.param("tablename" + i));
			// The child is looked up only when the parent exists; either one missing ends the
			// command with -12.
			ftDBTable child = parent == null ? null : table(sCmd, app.param(ftMessage.childTableName + i));
			if (child == null || !allowed(sCmd, 6, parent))
				return false;
			String sKey = key(parent, app.param("tablekey" + i));
			IDBResult rs = child.selectTo(new ConditionalExpression(), null, false, null, null, -1, null);
			if (rs == null)
				return report(sCmd, -100, "Unable to read " + child.getName());
			try {
				// Rows are numbered from 1 until MoveTo fails.
				for (int r = 1; rs.MoveTo(r); r++) {
					FTValList row = new FTValList();
					for (int c = 0; c < child.getColumnCount(); c++) {
						String sCol = child.getColName(c);
						// Binary columns carry their BLOB and the others their string value; nulls
						// are left out of the row.
						if (child.fieldIsBinary(c) && rs.GetColumnBLOB(sCol) != null)
							row.setValBLOB(sCol, rs.GetColumnBLOB(sCol));
						else if (rs.GetColumnValueString(sCol) != null)
							row.setValString(sCol, rs.GetColumnValueString(sCol));
					}
					// A failing row ends the command, leaves the child undropped and keeps the
					// earlier rows in the parent.
					if (!replace(sCmd, parent, sKey, row))
						return false;
				}
			} finally {
				rs.Release();
			}
			// The child is dropped only after all its rows were copied.
			child.deleteTable(false);
		}
		return report(sCmd, 0, "");
	}

	private boolean dropTemporaryTables(String sCmd, String sPrefix)
	{
		ftSysInfo sysInfo = app.getSysInfo();
		if (sysInfo == null)
			return report(sCmd, -100, "No SystemInfo");
		// Selects SystemInfo rows of kind TEMP. With a prefix, only names like prefix_mt%, so
		// "Products" matches "Products_mt2n9c".
		ConditionalExpression where = new ConditionalExpression()
				.add(new ComparisonCondition(sysInfo.qualified(ftSysInfo.systemTable()), Operator.EQUAL, TEMP));
		if (sPrefix != null)
			where.add(new ComparisonCondition(sysInfo.qualified(ftSysInfo.tblname()), Operator.LIKE, sPrefix + "_mt%"));
		IDBResult rs = sysInfo.selectTo(where, ftSysInfo.tblname(), false, null, null, -1, null);
		if (rs == null)
			return report(sCmd, -100, "Unable to read SystemInfo");
		try {
			for (int r = 1; rs.MoveTo(r); r++) {
				String sName = rs.GetColumnValueString(ftSysInfo.tblname());
				// A table that cannot be dropped is skipped; only dropped ones are listed.
				if (new ftDBTable(app, sName).deleteTable(true))
					app.addToResults(ftMessage.mirrorDelTmpTable + sName + "<br>\n");
			}
		} finally {
			rs.Release();
		}
		return true;
	}

	/**
	 * Drops the temporary copies of each tablenameN.
	 */
	public boolean rollbackTables()
	{
		String sCmd = ftMessage.rollbacktables;
		for (int i = 0; ftUtil.goodString(app.param("tablename" + i)); i++) {
			ftDBTable parent = table(sCmd, app.param("tablename" + i));
			// Needs privilege 8 on each parent. The first missing table, denial or SystemInfo
			// failure stops the command, leaving later tables untouched.
			if (parent == null || !allowed(sCmd, 8, parent) || !dropTemporaryTables(sCmd, parent.getName()))
				return false;
		}
		return report(sCmd, 0, "");
	}

	/**
	 * Drops every temporary copy.
	 */
	public boolean rollbackStrayTables()
	{
		String sCmd = ftMessage.purgetemptables;
		// Privilege 8 is checked on SystemInfo itself.
		if (app.getSysInfo() == null || !allowed(sCmd, 8, app.getSysInfo()))
			return false;
		// A null prefix drops every temporary copy of every table.
		return dropTemporaryTables(sCmd, null) && report(sCmd, 0, "");
	}

	/*
	 * Copying folders of files
	 */

	/**
	 * Copies the files under source to target.
	 *
	 * @param bRecurse true to copy the sub-folders too
	 * @param bOverwrite true to replace files the target has
	 * @return the number of files copied
	 */
	private int copyTree(Path source, Path target, boolean bRecurse, boolean bOverwrite, boolean bMkDir, StringBuffer out)
			throws IOException
	{
		// The source must be an existing folder; a missing target is created only when bMkDir.
		if (!Files.isDirectory(source))
			throw new IOException(ftMessage.mirrorNoFile + source);
		if (!Files.isDirectory(target)) {
			if (!bMkDir)
				throw new IOException(ftMessage.mirrorNoFile + target);
			Files.createDirectories(target);
		}
		int n = 0;
		// walk yields the source itself and every level below it; list yields only the direct
		// children.
		try (Stream<Path> files = bRecurse ? Files.walk(source) : Files.list(source)) {
			for (Iterator it = files.iterator(); it.hasNext();) {
				Path p = (Path) it.next();
				// Keeps the layout: source/a/b.txt goes to target/a/b.txt, and the source itself
				// maps to target.
				Path to = target.resolve(source.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else if (bOverwrite || !Files.exists(to)) {
					if (to.getParent() != null)
						Files.createDirectories(to.getParent());
					// REPLACE_EXISTING lets the overwrite case succeed where copy would otherwise
					// fail on an existing file.
					Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					if (out != null)
						out.append(to).append('\n');
					n++;
				}
			}
		}
		return n;
	}

	/**
	 * Copies each source folder to each target folder.
	 *
	 * @return 1, else the error (also set as errno)
	 */
	private int mirror(List targets, List sources, int iRecurse, boolean bOverwrite, boolean bMkDir, StringBuffer out)
	{
		try {
			for (Iterator t = targets.iterator(); t.hasNext();) {
				Path target = Paths.get((String) t.next());
				for (Iterator s = sources.iterator(); s.hasNext();)
					copyTree(Paths.get((String) s.next()), target, (iRecurse & 2) != 0, bOverwrite, bMkDir, out);
			}
			return 1;
		} catch (IOException e) {
			log.error("Mirroring of files failed", e);
			app.setError(-604);
			return -604;
		}
	}

	/**
	 * @return the locations (every second element) of a list TargetName1 TargetLocation1 ...
	 */
	private static List locations(List pairs, String sSub)
	{
		List result = new ArrayList();
		// Index 1 in steps of 2: [n1, l1, n2, l2] gives [l1, l2]. A trailing unpaired name is
		// ignored, and with sSub each location gets sSub appended.
		for (int i = 1; i < pairs.size(); i += 2)
			result.add(ftUtil.goodString(sSub) ? ftUtil.fileName(String.valueOf(pairs.get(i)), sSub) : String.valueOf(pairs.get(i)));
		return result;
	}

	public int Mirror(Vector oWriteLocations, String oSource, String oUsername, String oPassword, String sRoot,
			String sLocation, int iRecurse, boolean bOverWritePub, boolean bUseCaseSource, int iDepth, StringBuffer oIList)
	{
		// The source is root/source/location and each target is its location/location, so the same
		// sub-path is mirrored.
		String sSource = ftUtil.fileName(ftUtil.fileName(sRoot, ftUtil.safeString(oSource)), ftUtil.safeString(sLocation));
		return mirror(locations(oWriteLocations, sLocation), Collections.singletonList(sSource), iRecurse, bOverWritePub, true, oIList);
	}

	public int Mirror(Vector oWriteLocations, String oSource, String oUsername, String oPassword, String oProtocol,
			String sRoot, int iRecurse, boolean bWrite, String sType, String sNodeID, String oRootID, String oFlags,
			boolean bMkDir, int iType, StringBuffer oIList)
	{
		return mirror(locations(oWriteLocations, null), Collections.singletonList(ftUtil.fileName(sRoot, ftUtil.safeString(oSource))),
				iRecurse, bWrite, bMkDir, oIList);
	}

	/**
	 * Posts the rows of the list to the table sTable of a target as mirrorRows does (the form the
	 * real-time transporter calls): logs in to http(s)://sHost:iPort/sCgiPath/CatalogManager and
	 * sends the rows as replacerows by the table's key. The ini file and the proxy's user are not
	 * used.
	 *
	 * @return 0, else the error (also set as errno); the failures are appended to oIList
	 */
	public int Mirror(IList oRows, String sHost, String sUsername, String sPassword, String sCgiPath,
			String sIniFile, int iPort, boolean bUseProxy, String sProxyServer, String sProxyPort, String sProxyUser,
			String sProxyPassword, boolean bUseHttps, int iHTTPVersion, String sTable, StringBuffer oIList)
	{
		// Returns -12 when sTable is not a usable table; the table check also writes a status.
		if ((m_oTable = table(ftMessage.mirrorrows, sTable)) == null)
			return -12;
		m_oRows = oRows;
		m_sHost = sHost;
		// A port that is not positive is passed on as null.
		m_sPort = iPort > 0 ? Integer.toString(iPort) : null;
		String sCgi = ftUtil.safeString(sCgiPath);
		m_sServer = (sCgi.endsWith("/") ? sCgi : sCgi + "/") + "CatalogManager";
		m_bUseProxy = bUseProxy;
		m_sProxyServer = sProxyServer;
		m_sProxyPort = sProxyPort;
		m_bUseSecureProtocol = bUseHttps;
		m_nHTTPVersion = iHTTPVersion;
		// Rows per packet still come from the property, unlike the other connection settings.
		m_iRowsPerPost = intProperty(ftMessage.mirrorRowsPerPost, 10);
		// When login fails without a negative status, fail records -5 so the caller still gets a
		// code and a report line.
		if (login(sUsername, sPassword))
			postRows();
		else if (!m_bFailed)
			fail(-5, ftMessage.mirrorNoServer);
		if (oIList != null)
			oIList.append(m_sbReport);
		if (m_bFailed)
			app.setError(m_iError);
		// 0 on success here, unlike the folder forms, which return 1.
		return m_bFailed ? m_iError : 0;
	}

	public int Mirror(Vector oTargets, Vector oSrcPaths, String oUsername, String oPassword, String oProtocol,
			String oLocalRoot, String oFlags, int iRecurse, boolean bWrite, boolean bMoveTree, int iDepth, StringBuffer oIList)
	{
		List sources = new ArrayList();
		for (Iterator it = oSrcPaths.iterator(); it.hasNext();)
			sources.add(ftUtil.fileName(oLocalRoot, String.valueOf(it.next())));
		int result = mirror(new ArrayList(oTargets), sources, iRecurse, bWrite, true, oIList);
		// Sources are removed only when bMoveTree is set and every copy succeeded. Reversing the
		// walk deletes contents before their folders, since deleteIfExists fails on a non-empty
		// folder. A failure on one source is logged and the others still go.
		if (result == 1 && bMoveTree) {
			for (Iterator it = sources.iterator(); it.hasNext();) {
				try (Stream<Path> files = Files.walk(Paths.get((String) it.next()))) {
					List all = new ArrayList();
					files.forEach(all::add);
					Collections.reverse(all);
					for (Iterator f = all.iterator(); f.hasNext();)
						Files.deleteIfExists((Path) f.next());
				} catch (IOException e) {
					log.error("Removing a moved folder failed", e);
				}
			}
		}
		return result;
	}

	public int Mirror(Vector oTargets, Vector oSrcPaths, String oUsername, String oPassword, String oProtocol,
			String oLocalRoot, String oFlags, int iRecurse, boolean bWrite, String oBuffer, String oID, String oLinkID,
			String oPickFile, boolean bUID, int iDepth, StringBuffer oIList)
	{
		List sources = new ArrayList();
		for (Iterator it = oSrcPaths.iterator(); it.hasNext();)
			sources.add(ftUtil.fileName(oLocalRoot, String.valueOf(it.next())));
		// Without a pick file the whole folders are copied; otherwise only that file goes from
		// each source into each target folder, which is created if needed.
		if (!ftUtil.goodString(oPickFile))
			return mirror(new ArrayList(oTargets), sources, iRecurse, bWrite, true, oIList);
		try {
			for (Iterator t = oTargets.iterator(); t.hasNext();) {
				Path target = Paths.get(String.valueOf(t.next()));
				Files.createDirectories(target);
				for (Iterator s = sources.iterator(); s.hasNext();) {
					Path p = Paths.get((String) s.next(), oPickFile);
					// Without bWrite an existing file is kept, but it is listed anyway.
					if (bWrite || !Files.exists(target.resolve(oPickFile)))
						Files.copy(p, target.resolve(oPickFile), StandardCopyOption.REPLACE_EXISTING);
					if (oIList != null)
						oIList.append(target.resolve(oPickFile)).append('\n');
				}
			}
			return 1;
		} catch (IOException e) {
			log.error("Mirroring of " + oPickFile + " failed", e);
			app.setError(-604);
			return -604;
		}
	}
}
