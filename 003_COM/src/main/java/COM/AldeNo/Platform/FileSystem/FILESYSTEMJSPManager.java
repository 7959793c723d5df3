/*
 * Deploys JSP pages onto the file system and runs them. deployJSPData turns either in-memory bytes
 * or a source file into a page name under the configured root, wraps it in a cJspData or cJspFile
 * object, and writes it to disk only when the disk copy is missing or differs. Those objects count
 * their users through use and done, so a write or release that arrives while a page is running is
 * deferred and replayed by a later done. All disk writes share one lock, the m_sSubfolder string
 * constant, across every instance. Failures surface as cJspStub objects and negative codes that
 * getError maps to messages.
 */
package COM.AldeNo.Platform.FileSystem;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Interfaces.IJSPRefresh;
import COM.AldeNo.Interfaces.INotify;
import COM.AldeNo.Platform.IFTJSPManager;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.IJSP;
import COM.AldeNo.Servlet.JSPServices;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftFile;
import COM.AldeNo.Util.ftUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FILESYSTEMJSPManager implements IFTJSPManager {
	private final Log log = LogFactory.getLog("oracle.wcsites.jsp");
	private final Log log_time = LogFactory.getLog("oracle.wcsites.time");
	private final static String m_sJspExtension = ".jsp";

	interface IJSPFile {
		byte[] getData(); // call must be synchronized with deploy, as data may
		// be changing while reading

		Path getFile();

		void clearFile();

		boolean writeFile();
	}

	/**
	 * Common base for deployed pages: holds the page URI, the target path and the optional refresh
	 * hook, plus a user count that decides whether writes and deletes run now or are deferred.
	 */
	abstract class JSPDataFile implements IJSPFile, IJSP {
		private final String m_sPageName;
        private Path m_oFile;
		private final IJSPRefresh m_oIJSPRefresh;
		/**
		 * Number of callers currently between use and done; the pending flags record work skipped
		 * while it was above zero.
		 */
		int mCount = 0;
		boolean mbPendingDelete = false;
		boolean mbPendingWrite = false;

		JSPDataFile(final String sPageName, final String sFileName, final IJSPRefresh oIJSPRefresh) {
			m_sPageName = sPageName;
			m_oFile = nioPath.get(sFileName);
			m_oIJSPRefresh = oIJSPRefresh;
		}

		@Override
		public void clearFile() {
			m_oFile = null;
		}

		@Override
		public final Path getFile() {
			return m_oFile;
		}

		@Override
		public final String getPage() {
			return m_sPageName;
		}

		@Override
		public final boolean writeFile() {
			// Forces a write only when outOfDate finds the disk copy missing or different, so an
			// identical existing file is left untouched.
			return writeJSPFile(outOfDate());
		}

		protected final boolean outOfDate() {
			boolean result = true;
			synchronized (this) {
				final Path path = getFile();
				// A missing file counts as out of date, and so does one that readByteFile cannot
				// read, since result then stays true.
				if (Files.exists(path)) {
					final byte abDeployed[] = getData();
					byte abCurrent[];
					// Equal lengths plus a match at offset 0 mean identical bytes: 10 vs 10 bytes
					// with indexOf 0 gives false, while 10 vs 12 gives true without searching.
					if ((abCurrent = ftUtil.readByteFile(path)) != null)
						result = abDeployed.length != abCurrent.length
								|| ftUtil.indexOf(abDeployed, abDeployed.length, abCurrent, abCurrent.length, 0) != 0;
				}
			}
			return result;
		}

		boolean writeJSPFile(final boolean bForce) {
			boolean result = true;
			// Locks on the shared string constant, so writes from all pages and the constructor's
			// folder clearing never overlap.
			synchronized (m_sSubfolder) {
				// While any caller is running the page the write is postponed through
				// mbPendingWrite, and done replays it with force.
				if (mCount < 1) {
					final Path oFile = getFile();
					if (bForce || !Files.exists(oFile)) {
						log.debug("Updating changed JSP page " + getPage() + " with file "
								+ oFile.toAbsolutePath().toUri().toString());
						if (ftUtil.writeFile(oFile.toAbsolutePath().toUri().toString(), getData())) {
							// The refresh hook is told only after a successful write; it is null
							// when cs.jsprefresh is unset or failed to load.
							if (m_oIJSPRefresh != null)
								m_oIJSPRefresh.refresh(getPage());
						} else
							result = false;
					}
					// A failed write leaves any pending flag set, so a later done tries again.
					if (result)
						mbPendingWrite = false;
				} else
					mbPendingWrite = true;
			}
			return result;
		}

		/**
		 * Only drops the path reference; the file on disk is not removed here. Like writes, it is
		 * deferred while the page is in use.
		 */
		final synchronized void deleteJSPFile() {
			if (mCount < 1) {
				if (getFile() != null)
					clearFile();
			} else
				mbPendingDelete = true;
		}

		@Override
        public final synchronized void use() {
			++mCount;
		}

		@Override
        public final synchronized void done() {
			// Pending delete wins over pending write; both called methods re-check the count and
			// simply defer again while other users remain.
			--mCount;
			if (mbPendingDelete)
				deleteJSPFile();
			else if (mbPendingWrite)
				writeJSPFile(true);
		}

		@Override
		public int run(final ICS ics, final StringBuffer sbError) {
			return JSPServices.runJSPObject(ics, this, sbError);
		}
	}

	/**
	 * Placeholder returned when the manager is misconfigured or a deploy fails; run always returns
	 * -3305 and getErrorMsg carries the reason.
	 */
	static class cJspStub implements IJSP {
		String mError;

		public cJspStub(String error) {
			mError = error;
		}

		@Override
        public String getErrorMsg() {
			return mError;
		}

		@Override
        public String getPage() {
			return null;
		}

		@Override
        public final void release() {
		}

		@Override
        public boolean reloadIfChanged() {
			return false;
		}

		@Override
		public int run(ICS ics, StringBuffer sbError) {
			return -3305;
		}

		@Override
		public void done() {
		}

		@Override
		public void use() {
		}
	}

	/**
	 * Page backed by a fixed byte array supplied by the caller.
	 */
	class cJspData extends JSPDataFile implements INotify {
		private final byte m_abData[];

		public cJspData(final byte abData[], final String sOutputFile, final String sPage,
				final IJSPRefresh oIJSPRefresh) {
			super(sPage, sOutputFile, oIJSPRefresh);
			m_abData = abData;
		}

		@Override
		public final byte[] getData() {
			return m_abData;
		}

		@Override
        public String getErrorMsg() {
			return null;
		}

		@Override
        public final boolean reloadIfChanged() {
			// The bytes never change, so this only rewrites when the disk copy was altered or
			// removed.
			if (outOfDate())
				return writeJSPFile(true);
			else
				return true;
		}

		@Override
        public final void reorder() {
		}

		@Override
        public final void fetched() {
		}

		@Override
        public final void release() {
			deleteJSPFile();
		}
	}

	/**
	 * Page backed by a source file that is reread when ftFile reports a change.
	 */
	class cJspFile extends JSPDataFile implements INotify {
		ftFile m_oftFile;

		public cJspFile(final String file, final String sOutputFile, final String sPage,
				final IJSPRefresh oIJSPRefresh) {
			super(sPage, sOutputFile, oIJSPRefresh);
			m_oftFile = new ftFile(file);
		}

		@Override
        public final boolean reloadIfChanged() {
			boolean bRC = true;
			// The unlocked check skips locking on the common unchanged path; it is repeated under
			// the lock so two threads do not both reread.
			if (m_oftFile.changed()) {
				synchronized (this) {
					final boolean bOutOfDate;
					if (bOutOfDate = m_oftFile.changed())
						m_oftFile.reread();
					// After rereading, the disk copy is rewritten only if its bytes differ from
					// the new source.
					if (bOutOfDate && outOfDate())
						bRC = writeJSPFile(true);
				}
			}
			return bRC;
		}

		@Override
        public byte[] getData() {
			return m_oftFile.getBytes();
		}

		@Override
        public String getErrorMsg() {
			return null;
		}

		@Override
        public final void reorder() {
		}

		@Override
        public final void fetched() {
		}

		@Override
        public final void release() {
			deleteJSPFile();
		}
	}

	@Override
	public final boolean fileCheck() {
		return mb_FileCheck;
	}

	private String m_sJSPRoot = null;
	private String m_sJSPPath = null;
	private final boolean mb_FileCheck;
	private boolean bOK = false;
	private cJspStub mStub = null;
	private IJSPRefresh m_oIJSPRefresh = null;
	public final static String USE_SHORT_JSP_NAMES_PROP = "cs.use.short.jsp.names";
	private final boolean m_JspShortNames;
	/**
	 * Static, so the deployed folder is cleared at most once per loaded class rather than once per
	 * manager.
	 */
	private static boolean m_bEmptied = false;
	protected final static String m_JspPrefix = "csX";
	protected final static String m_JspDeployed = m_JspPrefix + "*" + m_sJspExtension;
	protected final static String m_JspTemp = "*" + m_JspPrefix + "*.";
	public final static String m_sSubfolder = "cs_deployed/";

	public FILESYSTEMJSPManager(final ftAppLogic app) {
		mb_FileCheck = app.checkFiles();
		final String jsproot = app.getPathProperty("cs.jsproot");
		m_sJSPRoot = jsproot;
		m_sJSPPath = app.getProperty("cs.jsppath");

		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		m_JspShortNames = kvStore.getValue(USE_SHORT_JSP_NAMES_PROP, "false").toBoolean();
		final boolean bClear = kvStore.getValue("cs.jspclear", "false").toBoolean();
		// Setup below runs only when both cs.jsproot and cs.jsppath are set; otherwise bOK stays
		// false and every deploy returns the stub.
		if (checkProperties() == 1) {
			if (!m_sJSPRoot.endsWith("/"))
				m_sJSPRoot += "/";
			if (!m_sJSPPath.endsWith("/"))
				m_sJSPPath += "/";
			synchronized (m_sSubfolder) {
				// With cs.jspclear off the flag is set up front, so no folder is ever emptied.
				if (!bClear)
					m_bEmptied = true;
				if (!m_bEmptied) {
					final String t = m_sJSPRoot + m_sSubfolder;
					log.info("Clearing folder " + t + " of JSP files");
					ftUtil.emptyfolder(t, m_JspDeployed, false, false);
					String sJSPWork = kvStore.getValue("cs.jspwork", "").toString();
					if (ftUtil.goodString(sJSPWork)) {
						if (!sJSPWork.endsWith("/"))
							sJSPWork += "/";
						log.info("Clearing folder " + sJSPWork + " of JSP work files");
						ftUtil.emptyfolder(sJSPWork, m_JspTemp + "class", false, true);
						ftUtil.emptyfolder(sJSPWork, m_JspTemp + "java", false, true);
					}
					m_bEmptied = true;
				}
				final String sRefreshClass = kvStore.getValue("cs.jsprefresh", "").toString();
				if (ftUtil.goodString(sRefreshClass))
					try {
						// The refresh class needs a constructor taking one String, which receives
						// the request object's disk root; any failure is logged and refresh is
						// skipped.
						final Class oClass = Class.forName(sRefreshClass);
						final Constructor oConstructor = oClass.getDeclaredConstructor(new Class[] { String.class });
						m_oIJSPRefresh = (IJSPRefresh) oConstructor
								.newInstance(new Object[] { app.iRequestObject.getDiskRoot() });
						log.debug("JSP refresh class " + sRefreshClass + " was successfully loaded.");
					} catch (final Exception exception) {
						log.error("Exception constructing JSP refresh class " + sRefreshClass, exception);
					}
			}
			bOK = true;
		}
	}

	/**
	 * Returns 1 when both settings are usable, else -3300 for the root or -3301 for the path,
	 * matching the first two entries of errors.
	 */
	private final int checkProperties() {
		final int nRC;
		if (!ftUtil.goodString(m_sJSPRoot)) {
			log.error("Error in value for property cs.jsproot: " + m_sJSPRoot);
			nRC = -3300;
		} else if (ftUtil.goodString(m_sJSPPath))
			nRC = 1;
		else {
			log.error("Error in value for property cs.jsppath: " + m_sJSPPath);
			nRC = -3301;
		}

		return nRC;
	}

	@Override
	public final int runJSP(IFTRequest oIFTRequest, IJSPObject iPage, StringBuffer sbError) {
		int result;
		try {
			result = JSPServices.runJSP(oIFTRequest, iPage, sbError);
		} catch (final Exception exception) {
			log.error("Exception running JSP", exception);
			result = -904;
			// The trace goes into the caller's buffer only while it holds fewer than 1024000
			// chars; beyond that it is logged, which keeps the buffer bounded.
			if (sbError.length() < 1024000)
				sbError.append("Exception running JSP: ").append(_captureThrowable(exception));
			else
				log.error("Exception running JSP: " + _captureThrowable(exception));
		} catch (final Error error) {
			log.error("Error running JSP", error);
			// Errors are caught as well as exceptions and reported as -3308.
			result = -3308;
			if (sbError.length() < 1024000)
				sbError.append("Exception running JSP: ").append(_captureThrowable(error));
			else
				log.error("Exception running JSP: " + _captureThrowable(error));
		}
		return result;
	}

	private final String _captureThrowable(final Throwable t) {
		final StringWriter writer = new StringWriter();
		final PrintWriter pw = new PrintWriter(writer);
		if (t.getMessage() != null)
			writer.write(t.getMessage());
		t.printStackTrace(pw);
		pw.flush();
		writer.flush();
		final String result = writer.toString();
		pw.close();
		return result;
	}

	/**
	 * Normalises the zone to forward slashes with a trailing slash; an empty zone maps to
	 * cs_deployed/.
	 */
	private final String safeJSPDir(final String sDirectory) {
		String sDirectoryToUse;
		if (ftUtil.goodString(sDirectory)) {
			sDirectoryToUse = sDirectory;
			sDirectoryToUse = sDirectoryToUse.replace('\\', '/');
			if (!sDirectoryToUse.endsWith("/"))
				sDirectoryToUse += "/";
		} else
			sDirectoryToUse = m_sSubfolder;
		return sDirectoryToUse;
	}

	private final String safeJSPPage(final String sDirectory, final String sName) {
		final FStringBuffer bf = new FStringBuffer(sDirectory);
		if (ftUtil.goodString(sName)) {
			// Short names use csX, the name's hash code, then the file part of the spec, so deep
			// paths collapse to one folder level.
			if (m_JspShortNames) {
				bf.append(m_JspPrefix);
				bf.append(sName.hashCode());
				final String sFile = ftUtil.fileFromSpec(sName);
				bf.append(sFile);
				if (!sFile.endsWith(m_sJspExtension))
					bf.append(m_sJspExtension);
			} else {
				bf.append(sName);
				if (!sName.endsWith(m_sJspExtension))
					bf.append(m_sJspExtension);
			}
		} else {
			bf.append(m_JspPrefix);
			// With no name, a generated id gives a distinct csX page.
			bf.append(ftUtil.genID());
			bf.append(m_sJspExtension);
		}
		// Replacement covers the whole buffer, directory included: zone null and name Site:Page-1
		// give cs_deployed/Site_Page_1.jsp, and a negative hash such as -42 becomes csX_42 in
		// short mode.
		bf.replaceAll(":", "_");
		bf.replaceAll(",", "_");
		bf.replaceAll("-", "_");
		return bf.toString();
	}

	@Override
	public final IJSPObject deployJSPFile(final String sPath, final String sZone, final IntStatus is) {
		return deployJSPData(null, sPath, sZone, is);
	}

	@Override
	public final IJSPObject deployJSPData(final byte[] abData, final String sInputFilePath, final String sZone,
			final IntStatus is) {
		final boolean bTimeDebug = log_time.isTraceEnabled();
		final long startTime = bTimeDebug ? System.currentTimeMillis() : 0;
		// Misconfigured managers share one lazily created stub, and is is left unchanged.
		if (!bOK) {
			if (mStub == null) {
				mStub = new cJspStub("Bad parameter");
			}
			return mStub;
		}
		is.value = 1;
		final String sDir = safeJSPDir(sZone);

		String sPage = safeJSPPage(sDir, sInputFilePath);
		// The disk target is built from the JSP root, while sPage becomes the URI under cs.jsppath
		// with forward slashes.
		String sJSPOutputFile = ftUtil.fileName(m_sJSPRoot, sPage);
		sJSPOutputFile = ftUtil.osSafeSpec(sJSPOutputFile);
		sPage = sPage.replace('\\', '/');
		sPage = m_sJSPPath + sPage;
		final JSPDataFile iobj;
		// A null array means sInputFilePath names a source file to be read from disk.
		if (abData == null)
			iobj = new cJspFile(sInputFilePath, sJSPOutputFile, sPage, m_oIJSPRefresh);
		else
			iobj = new cJspData(abData, sJSPOutputFile, sPage, m_oIJSPRefresh);
		IJSPObject result;
		try {
			// The return value is ignored; only an exception turns the result into a stub with
			// -3303.
			iobj.writeFile();
			result = iobj;
		} catch (final Exception exception) {
			log.error("Exception writing or refreshing JSP page " + sPage, exception);
			result = new cJspStub("Unable to create jsp file.");
			is.value = -3303;
		} finally {
			if (bTimeDebug) {
				final StringBuilder bf = new StringBuilder("Deployed JSP ").append(sPage).append(" in ");
				bf.append(System.currentTimeMillis() - startTime).append("ms");
				log_time.trace(bf);
			}
		}
		return result;
	}

	static String errors[] = { "Invalid configuration for jsp root.", "Invalid configuration for jsp path.",
			"Internal error - Invalid object in template hash!", "Unable to create jsp file.",
			"Unable to get a dispatcher for ", "Error calling include: ", "Exception calling include: ",
			"Bad parameter", "No JSP support" };

	@Override
	public final String getError(final int rc) {
		try {
			// Codes count down from -3300, so -3303 gives index 3, "Unable to create jsp file.";
			// positive or out-of-range codes throw and yield Unknown plus the code.
			return errors[-3300 - rc];
		} catch (final Exception e) {
			return "Unknown " + rc;
		}
	}
}
