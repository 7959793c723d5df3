/*
 * Serves the bytes of one column of one catalog table row as an HTTP response, with optional
 * caching of the result. execute hands this object, together with a fresh error factory, to
 * FTRequestCacheManager. The methods it implements as an IFTRequestGenerator supply what that
 * manager needs: the command, cache settings, criteria, privilege checks, and finally the streamed
 * or in-memory response built from CatalogEngine.getBits. Header names and values live in two
 * parallel lists, filled first by buildHeaders and then by lookup. Index i of one list pairs with
 * index i of the other. Cache settings are read once per ini file and shared in a static table.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.CatalogManager.CatalogEngine;
import COM.AldeNo.Common.RequestCaching.FTCachedResponse;
import COM.AldeNo.Common.RequestCaching.FTRequestCacheCommand;
import COM.AldeNo.Common.RequestCaching.IFTRequestGenerator;
import COM.AldeNo.Errors.RequestCacheError;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.IMobilityUtils;
import COM.AldeNo.Platform.IFTRequestCacher;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import oracle.wcsites.preview.ServiceLocator;
import com.ralbevex.cs.core.uri.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

public class BlobServer extends ftAppLogic implements IFTRequestGenerator {

	/**
	 * Set by lookup when the row's folder value starts with systemtools/sysinfo/, and read only
	 * through isSystemFile, which ignores it unless the table is MungoBlobs.
	 */
	private boolean systemFile;

	/**
	 * Tees every write to two streams, so that generateResponse can send bytes to the client and
	 * keep an identical in-memory copy for the cache. close and flush do nothing, so finishing
	 * with the tee never closes the underlying response stream.
	 */
	private static final class bsstream extends OutputStream {
		OutputStream m_streamOut1;

		OutputStream m_streamOut2;

		private bsstream(OutputStream out1, OutputStream out2) {
			m_streamOut1 = out1;
			m_streamOut2 = out2;
		}

		public void write(int b) throws IOException {
			m_streamOut1.write(b);
			m_streamOut2.write(b);
		}

		public void write(byte[] b) throws IOException {
			m_streamOut1.write(b);
			m_streamOut2.write(b);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			m_streamOut1.write(b, off, len);
			m_streamOut2.write(b, off, len);
		}

		public void close() {
		} // just redirect

		public void flush() {
		} // just redirect

	}

	private static class Props {
		int s_nCacheTimeout;
		int s_nCacheSize;
		boolean s_bCacheSecure = true;

		Props(int ct, int cs, boolean bs) {
			s_nCacheTimeout = ct;
			s_nCacheSize = cs;
			s_bCacheSecure = bs;
		}
	}

	/**
	 * Maps an ini file name to its Props, shared by all instances; Hashtable synchronizes each
	 * individual get and put.
	 */
	static Hashtable props = new Hashtable();

	/**
	 * The four request parameters that identify a cached blob; returned by getCacheCriteria and
	 * passed to listFromCC by getCriteria.
	 */
	static final String s_strCriteria = "blobtable,blobkey,blobwhere,blobcol";
	String m_strBlobTable;
	String m_strBlobCol;
	String m_strBlobKey;
	String m_strBlobWhere;
	String m_strBlobIdent;
	String m_strBlobNoCache;
	List m_aBlobHeaderNames = new ArrayList();
	List m_aBlobHeaderValues = new ArrayList();
	/**
	 * Replaced by execute before the cache manager runs; the methods that throw m_Error.* need it
	 * non-null, so they only work inside execute.
	 */
	BlobServerError m_Error = null;
	/**
	 * Matches any value holding a line break (LF with optional CR) followed by a character other
	 * than space or tab, or by the end of the text. "a\r\nSet-Cookie: x" therefore matches and is
	 * refused by _allowedHeader, while the folded "a\r\n b" does not match.
	 */
	private static Pattern _pattern = Pattern
			.compile("(?s).*\\r?\\n([^ \\t]|$).*");

	static final String sNullArgs = "Invalid arguments for ics.BlobServer";
	private Props mProps;
	/**
	 * Both defaults are strings because they pass through the key-value store and are parsed with
	 * toInteger.
	 */
	private static final String BCACHE_TIMEOUT_DEFAULT = "-1";
	private static final String BCACHE_SIZE_DEFAULT = "1000";

	public BlobServer(IFTRequest rqo) {
		super(rqo);
	}

	public BlobServer(ftAppLogic app) {
		super(app);
	}

	public final String alias() {
		return "BlobServer";
	}

	// executeTheCall
	public void execute() throws ContentServerException {
		try {
			m_Error = new BlobServerError();
			// streamCacheStatus runs only when handleRequest completes without throwing.
			FTRequestCacheManager.get(this, getIniFile()).handleRequest(this, m_Error);
			streamCacheStatus();

		} catch (RequestCacheError rce) {
			StringBuffer bf = new StringBuffer("BlobServer error");
			bf.append("\n\t").append("errno").append(": ")
					.append(rce.getError());
			bf.append("\n\t").append("errdetail").append(": ")
					.append(rce.getReason());
			// Details are numbered from 1 but indexed from 0, so two details give lines
			// "errdetail1: d0" and "errdetail2: d1" after the errno and reason lines.
			for (int i = 1; i <= rce.details(); i++) {
				bf.append("\n\t").append("errdetail").append(i).append(": ")
						.append(ftUtil.safeString(rce.detail(i - 1)));
			}
			ContentServerException.ErrorCode errcode;
			// Reasons -101, -102, -103 and -106 become BLOB_NOT_FOUND; -106 is the reason
			// getRequestCacheCommand raises for a non-numeric id. Every other reason is a generic
			// server error.
			switch (rce.getReason()) {
			case -106:
			case -103:
			case -102:
			case -101:
				errcode = ContentServerException.ErrorCode.BLOB_NOT_FOUND;
				break;
			default:
				errcode = ContentServerException.ErrorCode.GENERIC_SERVER_ERROR;
				break;
			}
			setComplexError(rce);
			throw new ContentServerException(bf.toString(), rce, errcode);
		} catch (Exception exception) {
			throw new ContentServerException(
					"Unexpected exception handling BlobServer request",
					exception,
					ContentServerException.ErrorCode.GENERIC_SERVER_ERROR);
		} finally {
			// Connections are closed on every path: success, a mapped cache error, or any other
			// exception.
			closeConnections();
		}
	}

	public void requestInit() {
	}

	public void requestExit() {
	}

	// loadProperties
	public void loadProperties() {
		// The first call for an ini file reads the store and saves the result. Later calls reuse
		// it, so store changes never reach an ini file already in the table. The security flag
		// defaults to false here; the constructor always overwrites the field's true initializer.
		String key = getIniFile();
		mProps = (Props) props.get(key);
		if (mProps == null) {
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			int cacheTimeout = kvStore.getValue("bs.bCacheTimeout",
					BCACHE_TIMEOUT_DEFAULT).toInteger();
			int cacheSize = kvStore.getValue("bs.bCacheSize",
					BCACHE_SIZE_DEFAULT).toInteger();
			boolean bsSecurity = kvStore.getValue("bs.security", "false")
					.toBoolean();
			mProps = new Props(cacheTimeout, cacheSize, bsSecurity);
			props.put(key, mProps);
		}
	}

	public IFTRequestCacher getRequestCacher() throws RequestCacheError {
		// A missing blob cacher is reported as a bad bs.cachelocation property, with that
		// property's current value.
		IFTRequestCacher cacher = iRequestObject.GetBlobRequestCacher();
		if (cacher == null) {
			throw m_Error.INIT_PROPS("bs.cachelocation",
					param("bs.cachelocation"));
		}
		return cacher;
	}

	public FTRequestCacheCommand getRequestCacheCommand()
			throws RequestCacheError {
		// Ext Mandatory Parameters
		if (ftUtil.goodString(param("flushblobtables"))) {
			return FTRequestCacheCommand.flushall("flushblobtables");
		}
		m_strBlobTable = param("blobtable");
		m_strBlobCol = param("blobcol");
		m_strBlobKey = param("blobkey");
		m_strBlobWhere = param("blobwhere");
		// Ext Optional Parameters
		m_strBlobIdent = ftUtil.safeString(param("csblobid"));
		m_strBlobNoCache = ftUtil.safeString(param("blobnocache"));

		// Headers from the request go in first, so lookup adds its default Content-Type,
		// Content-Disposition and MDT-Type only where the request gave none.
		buildHeaders();

		lookup();
		// csblobid may hold several ';'-separated values and only the last is kept: "a;b;c"
		// becomes "c", while a single value is left as is. hasServePrivs compares this value with
		// the session's csblobid.
		Vector v = ftUtil.arguments(m_strBlobIdent, ';');
		int sz = v.size();
		if (sz > 1) {
			m_strBlobIdent = (String) v.elementAt(sz - 1);
		}

		if (!ftUtil.goodString(m_strBlobCol)
				|| !ftUtil.goodString(m_strBlobWhere)
				|| !ftUtil.goodString(m_strBlobKey)) {
			throw m_Error.INIT_PARAMS(m_strBlobCol, m_strBlobWhere, m_strBlobKey);
		}

		// With key "id", the where value must parse as a long. "12a" raises SERVE with reason
		// -106, which execute maps to BLOB_NOT_FOUND.
		if ("id".equals(m_strBlobKey)) {
			try {
				Long.valueOf(m_strBlobWhere);
			} catch (NumberFormatException ex) {
				getBlobLog().error(" Error retrieving the blob ", ex);
				throw m_Error.SERVE(m_strBlobWhere, -106);
			}
		}

		// A present blobtable means serve. Otherwise flushblobtable is copied into m_strBlobTable,
		// so that hasFlushPrivs and getCriteria see the flush target. With neither, the command is
		// unknown.
		if (ftUtil.goodString(m_strBlobTable)) {
			return FTRequestCacheCommand.serve("serveblob");
		}
		if (ftUtil.goodString(m_strBlobTable = param("flushblobtable"))) {
			return FTRequestCacheCommand.flush("flushblobtable");
		}

		return FTRequestCacheCommand.unknown;
	}

	/**
	 * Runs the row query and derives a file name from the result to fill in default headers. Login
	 * failures are only logged, and the lookup still proceeds.
	 */
	private void lookup() throws RequestCacheError {
		try {
			checkLogin(); /* throws exceptions */
		} catch (Exception e) {
			getBlobLog().error(" Error checking the login for the current user ", e);
		}
		ICS ics = getICS();
		IList result = null;
		IList res = null;
		StringBuffer filename_buffer = new StringBuffer();
		// If any of the four parameters is null, no query runs and no default headers are added;
		// the mandatory check in getRequestCacheCommand then reports what is missing.
		if (m_strBlobWhere == null || m_strBlobTable == null
				|| m_strBlobCol == null || m_strBlobKey == null)
			return;
		result = processQuery(ics);
		String filename = null;
		String folderValue = null;
		try {
			if (result != null && result.numRows() > 0) {
				result.moveTo(1);
				// PubSession log files get the name "<where>.zip", e.g. where 42 gives "42.zip",
				// so the MIME lookup below sees the extension zip.
				if (m_strBlobTable.equalsIgnoreCase("PubSession")
						&& m_strBlobCol.equalsIgnoreCase("cs_logfile")) {
					filename = m_strBlobWhere + ".zip";
				} else {
					// the file name of an upload column is in <column>_file where the table has one (the
					// column itself holds the bytes when they are kept in the database)
					filename = result.getValue(m_strBlobCol + "_file");
					if (filename == null)
						filename = (String) result.getValue(m_strBlobCol);
				}

				// Only mungoblobs rows carry the fv alias, selected by the special query in
				// processQuery.
				if (m_strBlobTable.equalsIgnoreCase("mungoblobs")) {
					folderValue = (String) result.getValue("fv");
				}
				if (m_strBlobTable.equalsIgnoreCase("mungoblobs")) {
					folderValue = (String) result.getValue("fv");
				}

			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		if (null != filename) {
			// contains is case-sensitive, so only these two spellings block the default; a request
			// header named "CONTENT-TYPE" would not.
			if (!m_aBlobHeaderNames.contains("Content-Type")
					&& !m_aBlobHeaderNames.contains("content-type")) {
				try {
					// The extension is the text after the last dot, lowercased: "Report.PDF" gives
					// "pdf", matched against LOWER(extension) through a bound parameter.
					int index = filename.lastIndexOf(".");
					if (index != -1) {
						String extension = filename.substring(index + 1);
						extension = extension.toLowerCase();

						PreparedStmt stmt = new PreparedStmt(
								"SELECT mimetype FROM MimeType WHERE LOWER(extension)=?",
								Collections.singletonList("MimeType"));
						stmt.setElement(0, "MimeType", "extension");
						StatementParam stmtParam = stmt.newParam();
						stmtParam.setString(0, extension);

						res = (IList) ics.SQL(stmt, stmtParam, true);
						if (null != res && res.hasData())
						{
							IList list = res;
							IList list1 = res;
							res.moveToRow(0, 0);
						}
					}

					// A type found in the table is stored under "content-type", while the fallback
					// uses "Content-Type"; generateResponse compares names case-insensitively. A
					// name without a dot gets application/unknown.
					if (index != -1 && res != null) {
						m_aBlobHeaderNames.add("content-type");
						m_aBlobHeaderValues.add(res.getValue("mimetype"));
					} else {
						m_aBlobHeaderNames.add("Content-Type");
						m_aBlobHeaderValues.add("application/unknown");
					}
				} catch (Exception e) {
					getBlobLog()
							.error(" Error retrieving the mimetype for the file "
									+ filename + ". " + e.getMessage());
					// the user did not specified the mime type
					m_aBlobHeaderNames.add("Content-Type");
					m_aBlobHeaderValues.add("application/unknown");
				}
			}

			// convert only the File name assetname
			int a = filename.lastIndexOf(File.separator);
			filename = filename.substring(a + 1);

			if (!m_aBlobHeaderNames.contains("Content-Disposition")
					&& !m_aBlobHeaderNames.contains("content-disposition")) {
				m_aBlobHeaderNames.add("Content-Disposition");

				String filenameEnc = filename;
				try {
					// URL encoding turns "my file.pdf" into "my+file.pdf", and that value goes
					// into both parameters: "attachment;
					// filename=my+file.pdf;filename*=UTF-8''my+file.pdf". If encoding fails, the
					// raw name is used.
					filenameEnc = URLEncoder.encode(filename, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					getBlobLog().error(
							" Error encoding the file " + filename + " to UTF-8. "
									+ e.getMessage());
				}

				m_aBlobHeaderValues.add("attachment; filename=" + filenameEnc
						+ ";filename*=UTF-8''" + filenameEnc + "");
			}

			// MDT-Type gets a fixed value unless the request supplied one in either spelling.
			if (!m_aBlobHeaderNames.contains("MDT-Type")
					&& !m_aBlobHeaderNames.contains("mdt-type")) {
				m_aBlobHeaderNames.add("MDT-Type");
				m_aBlobHeaderValues.add("abinary; charset=UTF-8");
			}
			
			// blobs stored under the sysinfo folder are treated as system files
			if (folderValue != null && folderValue.toLowerCase().startsWith("systemtools/sysinfo/")) {
			setSystemFile(true);  
			}   
		}
    }
		
  /**
   * Checks that the table is in the catalog and is a plain identifier. It reads one row to learn
   * the column names and checks that the column and key exist among them, then fetches the
   * requested row with a bound key value.
   */
  public IList processQuery(ICS ics) throws RequestCacheError {

		IList result = null;
		// lookup the ft tables
		getSysTable("SystemACL");
		ftSysInfo info = getSysInfo();
		// The catalog check is skipped when getSysInfo returns null; the identifier check below
		// still applies.
		if (info != null) {
			boolean seeIftableExist = info.IsCatalog(m_strBlobTable);
			if (!seeIftableExist) {
				throw m_Error.SERVE(m_strBlobTable, m_strBlobCol,
						m_strBlobWhere, m_strBlobKey);
			}
		}
		// the table name becomes part of the query, so it must be a plain identifier
		if (!m_strBlobTable.matches("\\w+")) {
			throw m_Error.SERVE(m_strBlobTable, m_strBlobCol,
					m_strBlobWhere, m_strBlobKey);
		}
		StringBuffer errstr = new StringBuffer();

		List<String> colValues = new ArrayList<String>();
		// one row of the table gives its column names (not every table has an id column)
		String checkquery = "SELECT * FROM " + m_strBlobTable;
		// Fetches at most one row. Errno -101 is reset, so a missing or empty result leaves no
		// error behind and is judged by the checks below.
		result = ics.SQL(m_strBlobTable, checkquery, null, 1, true, errstr);
		if (ics.GetErrno() == -101) // table an columns does not exist
			ics.SetErrno(0); // check if the column and key exists, if not
		// throw the appropriate error
		if (result != null) {
			int i = 0;
			while (i < result.numColumns()) {
				colValues.add(result.getColumnName(i++));
			}
		}
		// check if the column name and key exists in that particular table
		if (result != null && colValues.size() != 0) {
			boolean col = false;
			boolean key = false;
			int i = 0;
			String colName = new String();
			while (i < colValues.size()) {
				colName = (String) colValues.get(i++);

				// The scan stops once both names are found.
				if (col && key) {
					break;
				}
			
				if (!col) {
					if (colName.equalsIgnoreCase(m_strBlobCol))
						col = true;
				}
				if (!key) {
					if (colName.equalsIgnoreCase(m_strBlobKey))
						key = true;
				}
			}
			if (col && key) {
				String fileCol = m_strBlobCol + "_file";
				// With blobcol urlimage, key id, and a table that has urlimage_file, this builds
				// "SELECT urlimage, urlimage_file FROM T WHERE id = ?"; without that column, the
				// file-name column is dropped.
				String query1 = "SELECT " + m_strBlobCol
						+ (colValues.stream().anyMatch(fileCol::equalsIgnoreCase) ? ", " + fileCol : "") + " FROM "
						+ m_strBlobTable + " WHERE " + m_strBlobKey + " = ?";
				
				// mungoblobs rows instead select foldervalue as fv, which lookup uses for the
				// system-file check; the _file column is not selected here.
				if(m_strBlobTable.equalsIgnoreCase("mungoblobs")){
					query1 = "SELECT " + m_strBlobCol + ", foldervalue as fv FROM "
					+ m_strBlobTable + " WHERE " + m_strBlobKey + " = ?";
				}
				
				PreparedStmt stmt = new PreparedStmt(query1,
						Collections.singletonList(m_strBlobTable));
				// Ties parameter 0 to the key column's definition; the where value is bound as a
				// string.
				stmt.setElement(0, m_strBlobTable, m_strBlobKey);
				StatementParam param = stmt.newParam();
				param.setString(0, m_strBlobWhere);
				result = (IList) ics.SQL(stmt, param, true);

			} else {
				throw m_Error.INIT_PARAMS(m_strBlobCol, m_strBlobWhere, m_strBlobKey);
			}

		} else {
			throw m_Error.SERVE(m_strBlobTable, m_strBlobCol, m_strBlobWhere, m_strBlobKey);
		}

		return result;
	}

	public int getCacheTimeout() {
		// mProps is set only by loadProperties, so these cache accessors need it to have run
		// first.
		return mProps.s_nCacheTimeout;
	}

	public int getCacheSize() {
		return mProps.s_nCacheSize;
	}

	public String getCacheCriteria() {
		return s_strCriteria;
	}

	public List getHeaderNames() {
		return m_aBlobHeaderNames;
	}

	public List getHeaderValues() {
		return m_aBlobHeaderValues;
	}

	public boolean useSecurity() {
		return mProps.s_bCacheSecure;
	}

	public boolean useCache() {
		// When bs.security.cache is true, the result is always cached. Otherwise it is cached only
		// when security is off and blobnocache is not exactly "true"; the test is case-sensitive,
		// so "TRUE" still caches.
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		if (!kvStore.getValue("bs.security.cache", "false").toBoolean()) {
			return !useSecurity() && !"true".equals(m_strBlobNoCache);
		} else {
			return true;
		}
	}

	public String getCriteriaKey() {
		// Joins the four criteria with colons, e.g. "MungoBlobs:urlimage:123:id".
		return m_strBlobTable + ":" + m_strBlobCol + ":" + m_strBlobWhere + ":"
				+ m_strBlobKey;
	}

	public FTValList getCriteria() throws RequestCacheError {
		FTValList vQryList = new FTValList();
		// listFromCC returns how many criteria it added; zero or fewer yields null instead of an
		// empty list.
		if (FTRequestCacheManager.listFromCC(this, s_strCriteria, vQryList, "blobtable",
				m_strBlobTable) <= 0) {
			vQryList = null;
		}
		return vQryList;
	}

	/**
	 * A named table must be grabbed successfully, or the answer is false. Without a table name,
	 * the check falls back to sysInfo. Privilege code 10 is required either way.
	 */
	public boolean hasFlushPrivs() {
		ftDBTable oftDBTable;
		if (ftUtil.goodString(m_strBlobTable)) {
			CatalogEngine ce = new CatalogEngine(this, accEngine);

			oftDBTable = ce.uncachedNewTable(m_strBlobTable);
			try {
				if (!oftDBTable.grab()) {
					return false;
				}
			} catch (Exception exception) {
				getBlobLog().warn(" Table does not exist " + oftDBTable.getName(),
						exception);
				return false;
			}
		} else {
			oftDBTable = sysInfo;
		}
		return accEngine.hasprivs(10, oftDBTable);
	}

	public boolean hasServePrivs() {
		// All four conditions must hold: not a system table, privilege code 1, and a csblobid that
		// matches the session's csblobid whenever security is on or the blob is a system file.
		// m_strBlobIdent comes from safeString, so calling equals on it is fine.
		boolean result = true;
		CatalogEngine ce = new CatalogEngine(this, accEngine);
		ftDBTable dbt = ce.uncachedNewTable(m_strBlobTable);
		result &= !dbt.systemt();
		result &= accEngine.hasprivs(1, dbt);
		result &= (!this.useSecurity() || m_strBlobIdent
				.equals(ssparam("csblobid")));
		result &= (!isSystemFile() || m_strBlobIdent
				.equals(ssparam("csblobid")));
		return result;
	}

	protected void setSystemFile(boolean sysFileFlag) {
		systemFile = sysFileFlag;
	}

	protected boolean isSystemFile() {
		// The flag counts only for MungoBlobs, compared case-insensitively; every other table is
		// never a system file.
		if(m_strBlobTable.equalsIgnoreCase("MungoBlobs")){
		return systemFile;
		}else {
			return false;
		}
	}

	/**
	 * Collects the bits into a byte array without streaming anything. A nonzero getBits status is
	 * recorded with setError and raised as RETRIVE.
	 */
	public FTCachedResponse generateResponseInMemory()
			throws RequestCacheError {
		CatalogEngine catEngine = new CatalogEngine(this, accEngine);
		int err;
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		if ((err = catEngine.getBits(m_strBlobTable, m_strBlobCol,
				m_strBlobWhere, m_strBlobKey, os)) != 0) {
			this.setError(err);
			throw m_Error.RETRIVE(m_strBlobTable, m_strBlobCol,
					m_strBlobWhere, m_strBlobKey, err);
		} else {
			return new FTCachedResponse(m_aBlobHeaderNames,
					m_aBlobHeaderValues, os.toByteArray());
		}
	}

	/**
	 * Streams the headers, then the bits. With bGetResponse true, it also returns a cacheable copy
	 * of the headers and bytes; otherwise it returns null.
	 */
	public FTCachedResponse generateResponse(IFTRequest iRequest,
			boolean bGetResponse) throws RequestCacheError {
		FTCachedResponse cachedResponse = null;
		CatalogEngine catEngine = new CatalogEngine(this, accEngine);

		// generate headers
		if (m_aBlobHeaderNames != null && m_aBlobHeaderValues != null) {
			// Stops at the shorter of the two lists, so an unpaired entry is never sent.
			for (int i = 0; i < m_aBlobHeaderNames.size()
					&& i < m_aBlobHeaderValues.size(); i++) {
				String headerName = (String) m_aBlobHeaderNames.get(i);
				String headerValue = (String) m_aBlobHeaderValues.get(i);
				// Decodes a Content-Type holding "%2B", e.g. "image/svg%2Bxml" becomes
				// "image/svg+xml".
				if ("Content-Type".equalsIgnoreCase(headerName)) {
					if ((headerValue != null) && (headerValue
							.contains("%2B"))) {
						headerValue = Util
								.decodeUTF8(headerValue);
					}
				}
				iRequest.StreamResultHeader(headerName, headerValue);
			}
		}

		// All headers have been sent before any body byte is written through this stream.
		csstream responseStream = new csstream(iRequest);
		ByteArrayOutputStream cachedStream = null;
		OutputStream outStream;

		// generate response
		if (bGetResponse) {
			cachedStream = new ByteArrayOutputStream();
			outStream = new bsstream(responseStream, cachedStream);
		} else {
			outStream = responseStream;
		}
		int iStatus;
		if ((iStatus = catEngine.getBits(m_strBlobTable, m_strBlobCol,
				m_strBlobWhere, m_strBlobKey, outStream)) != 0) {
			this.setError(iStatus);
			throw m_Error.RETRIVE(m_strBlobTable, m_strBlobCol,
					m_strBlobWhere, m_strBlobKey, iStatus);
		}

		// now we have the bits, build the fully serviced response in the cached
		// response
		if (bGetResponse) {
			byte[] bits = null;
			try {
				cachedStream.flush();
				cachedStream.close();
				bits = cachedStream.toByteArray();
				if (bits == null) {
					throw m_Error.SERVE(m_strBlobTable,
							m_strBlobCol, m_strBlobWhere, m_strBlobKey);
				}
				// The cached response reuses the same header lists together with the bytes copied
				// during streaming.
				cachedResponse = new FTCachedResponse(m_aBlobHeaderNames,
						m_aBlobHeaderValues, bits);
			} catch (IOException e) {
			}
		}
		return cachedResponse;
	}

	/**
	 * blobheader sets Content-Type after the name passes _isValidHeader and the value passes
	 * _allowedHeader. Numbered pairs follow: blobheadername1 with blobheadervalue1, then 2, and so
	 * on.
	 */
	protected void buildHeaders() {
		String name;
		String value;
		name = "Content-Type";
		value = param("blobheader");
		if (ftUtil.goodString(value)) {
			if (_isValidHeader(name)) {
				if (_allowedHeader(value)) {
					// we can safely add
					m_aBlobHeaderNames.add(name);
					m_aBlobHeaderValues.add(value);
				} else {
					getBlobLog()
							.warn(
									name
											+ " header ignored by Blob Server: invalid characters in value: "
											+ value);
				}
			}
		}

		int k = 1;
		boolean moreHeaders = true;
		do {
			name = param("blobheadername" + k);
			value = param("blobheadervalue" + k);
			// The scan ends at the first missing name, so names 1, 2 and 4 read only 1 and 2. A
			// refused or valueless header still advances k.
			if (ftUtil.goodString(name)) {
				// name got passed in, make sure all is well
				if (_isValidHeader(name)) {
					if (ftUtil.goodString(value)) {
						if (_allowedHeader(name) && _allowedHeader(value)) {
							// we can safely add
							m_aBlobHeaderNames.add(name);
							m_aBlobHeaderValues.add(value);
						} else {
							getBlobLog()
									.warn(
											name
													+ " header ignored by Blob Server: invalid characters in name or value: "
													+ value);
						}
					} else {
						getBlobLog().debug(
								name + " header has no value specified; ignoring.");
					}
				} else {
					getBlobLog().debug(
							name + " header ignored by Blob Server: unallowed header.");
				}
				k++;
			} else {
				// no more headers
				moreHeaders = false;
			}
		} while (moreHeaders);
	}

	/**
	 * When the request asks for blob optimization, replaces its blobwhere
	 * value with the id of the device-specific variant of the blob, if one
	 * exists.
	 * 
	 * @param args
	 *            The request to manipulate
	 */
	static void handleBlobOptimizationRequest(FTValList args) {

		String val = args.getValString("blobopt");
		// Only a case-insensitive "true" for blobopt triggers this; if no CS can be created, args
		// are left unchanged.
		if ("true".equalsIgnoreCase(val)) {
			ICS ics;
			try {
				ics = Factory.newCS();
			} catch (Exception e) {
				return;
			}
			String deviceid = (String) args.getValString("deviceid");
			// A device id selects preview render mode for that device; without one, the user agent
			// is passed instead.
			if(Utilities.goodString(deviceid)){
				ics.SetVar("deviceid", deviceid);
				ics.SetVar("rendermode", "preview");
			}else {
			ics.SetVar("useragent", args.getValString("user-agent"));
			}
			String flexAttrType = (String) args.getValString("blobattr");
			String mainImageAttrName = (String) args.getValString("mainblobname");
			String c = (String) args.getValString("c");
			String cid = (String) args.getValString("cid");

			String attributeId = null;
			String optimizedBlobwhere = null;

			IMobilityUtils mobilityUtils = (IMobilityUtils) ServiceLocator
					.getService("IMobilityUtils", IMobilityUtils.class);
			attributeId = mobilityUtils.getVariantAttributeId(flexAttrType,
					mainImageAttrName, ics);

			if (attributeId != null) {
				optimizedBlobwhere =  _getBlobId(ics, c, cid, attributeId);
				// blobwhere is replaced only when a non-empty variant id is found.
				if (Utilities.goodString(optimizedBlobwhere)) {
					args.setValString("blobwhere", optimizedBlobwhere);
				}

			}

		}

	}

	/**
	 * Reads rows of "<assetType>_Mungo" with the given owner and attribute, e.g. c=Product queries
	 * Product_Mungo. It returns the first row's blobvalue, or that row's id if blobvalue is null.
	 * A non-numeric assetid or attributeid makes the Long constructor throw NumberFormatException.
	 */
	private static String _getBlobId(ICS ics, String assetType, String assetid,
			String attributeid) {
		String _ret = null;
		// the asset type becomes part of a table name, so it must be a plain identifier
		if (assetType == null || !assetType.matches("\\w+")) {
			return _ret;
		}
		String BLOBVALUE = "blobvalue";
		String ID = "id";
		String attributeOwnerid = "cs_ownerid";
		String attributeAttrid = "cs_attrid";
		String sql = "select " + ID + " , " + BLOBVALUE + " from " + assetType
				+ "_Mungo" + " where " + attributeOwnerid + "=?" + " and "
				+ attributeAttrid + "=?";
		PreparedStmt stmt = new PreparedStmt(sql, Collections
				.singletonList(assetType + "_Mungo"));
		stmt.setElement(0, assetType + "_Mungo", attributeOwnerid);
		stmt.setElement(1, assetType + "_Mungo", attributeAttrid);
		StatementParam param = stmt.newParam();
		Long owid = new Long(assetid);
		param.setLong(0, owid);
		Long attid = new Long(attributeid);
		param.setLong(1, attid);
		IList result = (IList) ics.SQL(stmt, param, true);
		if (null != result && result.hasData()) {
			// Each successful read breaks out of the loop; the scan moves to the next row only
			// when getValue throws.
			for (int j = 0; j < result.numRows(); j++) {
				result.moveTo(j + 1);
				try {
					String id = result.getValue(ID);
					String blobvalue = result.getValue(BLOBVALUE);
					if (blobvalue != null) {
						_ret = (String) blobvalue;
						break;
					} else {
						_ret = (String) id;
						break;
					}

				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}
		return _ret;
	}

	/**
	 * Rules are checked in order, with the store read on every call. A deny list of "*" refuses
	 * everything. A non-empty allow list is used alone: "Content-Type,Cache-Control" admits
	 * "cache-control" and refuses "X-Foo". Otherwise the deny list refuses the names it lists, and
	 * with neither list, every name passes.
	 */
	private boolean _isValidHeader(String headername) {
		boolean valid = true;
		String invalidHeadernames = "";
		String validHeadernames = "";
		StringTokenizer tok;

		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		invalidHeadernames = kvStore.getValue("bs.invalidheadernames",
				invalidHeadernames).toString();
		validHeadernames = kvStore.getValue("bs.validheadernames",
				validHeadernames).toString();

		if ("*".equals(invalidHeadernames)) {
			// no headers allowed
			return false;
		}

		if (ftUtil.goodString(validHeadernames)) {
			// only these headers are allowed
			valid = false; // invalid unless found in the list
			String field = "";
			tok = new StringTokenizer(validHeadernames, ",");
			while (tok.hasMoreTokens()) {
				field = (String) tok.nextToken();
				if (field.equalsIgnoreCase(headername)) {
					valid = true;
					return valid;
				}
			}
			// not in the list, it's invalid
			return valid;
		} else if (ftUtil.goodString(invalidHeadernames)) {
			String field = "";
			tok = new StringTokenizer(invalidHeadernames, ",");
			while (tok.hasMoreTokens()) {
				field = (String) tok.nextToken();
				if (field.equalsIgnoreCase(headername)) {
					valid = false;
					return valid;
				}
			}
			// not in the list, it's valid
			return valid;
		}

		// by default, we should let everything pass
		return valid;
	}

	/**
	 * Accepts a value unless it has a line break followed by a non-blank character.
	 */
	private boolean _allowedHeader(String headervalue) {
		return !_pattern.matcher(headervalue).matches();
	}

}
