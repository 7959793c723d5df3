/*
 * Static helpers for file and folder handling through java.nio, URL fetching, zip archiving and
 * extraction, string and date formatting, and small parsing tasks. Most of the code is stateless;
 * only a few static fields are shared. File operations first pass names through osSafeSpec and
 * nioPath.get. They then report the outcome as a boolean, a null result or a negative status code
 * instead of throwing, logging failures to LOG_GENERIC and timings to FILE_LOG and fileTimeLog.
 * Temporary files live under m_sTempFolder, in a per-thread subfolder keyed by the ThreadLocal
 * context id. Every zip extraction routes entry names through resolveArchiveEntryPath and stops
 * with -305 when a name resolves outside the target folder. Two static blocks near the end fill
 * the percent-escape table used by deBabble, choose the URL reader and may install a process-wide
 * URL stream handler factory, all when the class is initialized.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IDirectoryObserver;
import COM.AldeNo.Interfaces.ISortAgent;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Https.HttpsURLStreamHandlerFactory;

import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Request;
import com.ralbevex.cs.core.http.Response;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.Charset;
import java.nio.file.DirectoryStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ftUtil contains many methods that are either duplicates of methods already in
 * the java.io.File class or are generally useful utility and formatting methods
 */
public class ftUtil {

	/**
	 * Logger for fileExists tracing; it uses the same category name as FILE_LOG, so one logging
	 * setting controls both.
	 */
	private static final Log filelog = LogFactory
			.getLog("oracle.wcsites.file");

	/**
	 * Timing logger: when debug is on, methods write their elapsed milliseconds here whatever
	 * LOG_TIME_THRESHOLD says.
	 */
	private static Log fileTimeLog = LogFactory
			.getLog("oracle.wcsites.file.time");

	/**
	 * Counter behind genID, seeded with the class-load time in milliseconds; incrementAndGet gives
	 * every call a distinct value, even across threads.
	 */
	static private AtomicLong lastid = new AtomicLong(Calendar.getInstance()
			.getTime().getTime()); // seeded with the current time

	/**
	 * Root folder for temporary files, built once in the static initializer as java.io.tmpdir plus
	 * "fwcs-tmp". It always ends in a separator, so tempFolder can append to it directly.
	 */
	public static final String m_sTempFolder;

	/**
	 * cleanupTempFiles combines this prefix and TEMP_FILE_SUFFIX into the pattern dcs*.tmp, so the
	 * files made by createTempFile are the ones it deletes.
	 */
	private static final String TEMP_FILE_PREFIX = "dcs";
	private static final String TEMP_FILE_SUFFIX = ".tmp";
	/**
	 * Upper bound on the read buffer when readByteFile sizes the buffer from the file length.
	 */
	private static final int BUFFER_MAX = 65535;
	/**
	 * Name prefix of the per-thread temp folders; tempFolder appends the context id, giving temp0,
	 * temp1 and so on.
	 */
	private static final String TEMPDIR_PREFIX = "temp";
	private static final char m_cUrlPathSeparator = '/';
	private static final String m_sUrlPathSeparator = "/";

	/**
	 * Delegates to ApplicationRoot so callers can reach the root through ftUtil.
	 */
	public static String getWebRoot() {
		return ApplicationRoot.getRoot();
	}

	/**
	 * Wraps another directory filter and forwards accept to it; LocalFilter.asFileFilter hands out
	 * one of these around itself.
	 */
	private static class FilenameFilterBridge implements
			DirectoryStream.Filter<Path> {
		final DirectoryStream.Filter<Path> ff;

		FilenameFilterBridge(final DirectoryStream.Filter<Path> ff) {
			this.ff = ff;
		}

		public boolean accept(final Path entry) throws IOException {
			return ff.accept(entry);
		}
	}

	/**
	 * Accepts only directory entries; emptyFolder uses it for its second, recursive pass over
	 * subfolders.
	 */
	private static class DirectoryFilter implements
			DirectoryStream.Filter<Path> {
		public boolean accept(final Path entry) throws IOException {
			return Files.isDirectory(entry);
		}
	}

	/**
	 * Wildcard filter for DirectoryStream built from a DOS-style pattern such as "*.txt" or
	 * "dcs*.tmp". The pattern is split at its last dot, and the name and extension parts are
	 * matched separately. '*' and '?' are the only wildcards.
	 */
	private static class LocalFilter implements DirectoryStream.Filter<Path> {
		final String sNameFilter;
		final String sTypeFilter;
		final boolean bWild;
		final boolean bCaseSensitive;

		/**
		 * Blank or "*.*" patterns set bWild and accept everything. Otherwise, on case-insensitive
		 * systems, the pattern is lowered here and names are lowered in accept. Example:
		 * "dcs*.tmp" gives name filter "dcs*" and type filter "tmp", while "readme" gives name
		 * filter "readme" and a null type filter, which match treats as accepting any extension.
		 */
		public LocalFilter(final String f) {
			String nameFilter = null;
			String typeFilter = null;
			boolean wild = false;
			boolean caseSensitive = true;

			if (!emptyString(f) && !f.equals("*.*")) {
				String sFilter = f;

				if (osIgnoreFileCase()) {
					caseSensitive = false;
					sFilter = sFilter.toLowerCase();
				}
				int nIndex = sFilter.lastIndexOf('.');

				if (nIndex == -1) {
					nameFilter = sFilter; // all file types allowed
				} else {
					nameFilter = sFilter.substring(0, nIndex);
					typeFilter = sFilter.substring(nIndex + 1);
				}
			} else {
				wild = true;
			}
			sNameFilter = nameFilter;
			sTypeFilter = typeFilter;
			bWild = wild;
			bCaseSensitive = caseSensitive;
		}

		/**
		 * match matches file names with wildcard expressions
		 */
		protected boolean match(final String sName, final String sFilter) {
			// Compares char by char up to the shorter length; '?' accepts any one char, and a '*'
			// that is the filter's last char accepts the rest. A '*' in the middle searches the
			// name for the next filter char and recurses on both remainders. Example:
			// match("abc","a*c") matches 'a', then at '*' looks for 'c' from index 2, finds it and
			// returns match("c","c"), which is true.
			boolean bRC = true;
			if (!emptyString(sFilter)) {
				final int nNameLength = sName.length();
				final int nFilterLength = sFilter.length();
				boolean bDone = false;
				int i;
				int j;
				final int nMax;

				// nMax is the shorter length, so the loop never indexes past either string; the
				// leftover part of the longer one is judged after the loop.
				if (nNameLength > nFilterLength) {
					nMax = nFilterLength;
				} else {
					nMax = nNameLength;
				}
				for (int ni = 0; ni < nMax; ni++) {
					char cFilter = sFilter.charAt(ni);

					if (cFilter == '*') {
						if (ni != nFilterLength - 1) {
							// A name of at most one char is accepted here without looking at the
							// filter text that follows the '*'.
							if (nNameLength <= 1) { // there's stuff left (since
													// * wasn't last char in
													// filter) even though
													// file name is shorter
								bRC = true;
								break;
							}
							// tFilter starts at the char after '*'. bRC stays false unless some
							// later position in the name holds that char and the rest of the name
							// also matches tFilter recursively.
							final String tFilter = sFilter.substring(ni + 1);

							cFilter = tFilter.charAt(0);
							bRC = false;
							i = ni + 1;
							while (i < nNameLength) {
								if (sName.charAt(i) == cFilter) {
									bRC = match(sName.substring(i), tFilter);
									if (bRC) {
										break;
									}
								}
								i++;
							}
						}
						// bDone records that the '*' branch already decided the result, so the
						// length checks after the loop are skipped.
						bDone = true;
						break;
					} else if (cFilter == '?') {
						// OK for one char & more
					} else if (cFilter != sName.charAt(ni)) {
						bDone = true;
						bRC = false;
						break;
					}
				}
				// Reached only when every compared char agreed. A longer name fails. A longer
				// filter passes only if its extra chars are '?' or begin with a '*': name "ab"
				// passes with filter "ab??" or "ab*x", and "abc" fails with "ab".
				if (!bDone && bRC) {
					if (nNameLength > nFilterLength) {
						bRC = false; // strings equal for length of shorter, but
										// longer is longer
					} else if (nFilterLength > nNameLength) {
						j = nNameLength;
						while (j < nFilterLength) {
							final char cFilter = sFilter.charAt(j);

							if (cFilter == '*') {
								break;
							}
							if (cFilter != '?') {
								bRC = false;
								// filter was longer than file name, and
								// extension char other than * or ?
								break;
							}
							j++;
						}
					}
				}
			}
			return bRC;
		}

		/**
		 * Wild filters accept everything, including names with no dot. Otherwise the name is
		 * lowered when needed, split at its last dot, and both halves must match. Example: filter
		 * "*.txt" against "notes.txt" runs match("notes","*") and match("txt","txt"), both true.
		 * Against "README" the type "" fails against "txt", because 't' is neither '?' nor '*'.
		 */
		public boolean accept(final Path path) {
			String name = path.getFileName().toString();
			final boolean bRC;

			// handle the *.* case
			if (bWild) {
				// some OS's won't find a file with no extension if the search
				// is
				// *.* so we handle that case for real here
				bRC = true;
			} else {
				String sFileName;
				String sFileType = "";

				if (!bCaseSensitive) {
					name = name.toLowerCase();
				}
				final int nIndex = name.lastIndexOf('.');

				if (nIndex == -1) {
					sFileName = name; // no extension
				} else {
					sFileName = name.substring(0, nIndex);
					sFileType = name.substring(nIndex + 1);
				}
				bRC = (!match(sFileName, sNameFilter)) ? false : match(
						sFileType, sTypeFilter);
			}
			return bRC;
		}

		/**
		 * Returns the filter wrapped in a FilenameFilterBridge for use with
		 * Files.newDirectoryStream.
		 */
		public DirectoryStream.Filter<Path> asFileFilter() {
			return new FilenameFilterBridge(this);
		}
	}

	/**
	 * Returns this thread's id from _contextId; the first call on a thread assigns it the next
	 * value of _counter.
	 */
	public static Integer getContextId() {
		return (Integer) _contextId.get();
	}

	/**
	 * osSafeSpec deals with switching between \ and / characters in file names
	 */
	public static final String osSafeSpec(String s) {
		// Blank strings and names that nioUtil.isNIO accepts are returned unchanged. All others
		// have both '\' and '/' turned into the platform separator, so "a\b/c" becomes "a/b/c"
		// where the separator is '/'.
		if (StringUtils.isNotBlank(s) && !nioUtil.isNIO(s)) {
			s = s.replace('\\', File.separatorChar);
			s = s.replace('/', File.separatorChar);
		}
		return s;
	}

	/**
	 * appendTrailingFileSeperator makes sure that the path provided ends in a
	 * separator character, so that it may be suffixed with a filename
	 * @param dir
	 * @return
	 */
	public static final String appendTrailingFileSeperator(String dir) {
		// Blank input is returned as is, possibly null. Either slash counts as a trailing
		// separator, so "dir\" is not given a second one on a '/' system.
		if (StringUtils.isNotBlank(dir)) {
			if (!dir.endsWith("/") && !dir.endsWith("\\")) {
				dir += File.separator;
			}
		}
		return dir;
	}

	/*
	 * fileName joins a folder and a file name
	 */
	public static final String fileName(final String base, String spec) {
		// The whole body is inside a try, so a null spec fails at trim, is logged, and comes back
		// as null.
		try {
			spec = spec.trim();
			spec = osSafeSpec(spec);
			// With a null base the normalized spec is returned on its own.
			if (base != null) {
				Path path = nioPath.get(spec);
				boolean fileExists = false;
				// The spec is kept as given only when it names an existing path that does not also
				// exist relative to the working directory; in every other case it is joined to the
				// base.
				if (Files.exists(path) && !isRelativeToCurrentWorkingDir(spec)) fileExists = true;
				if (!goodString(spec) || !fileExists) {
					String useBase = base.trim();
					useBase = osSafeSpec(useBase);
					// and if we do have both, append spec to base
					if (goodString(useBase)) {
						// One leading separator is dropped from the spec before joining, so
						// exactly one separator sits between the parts. For example, base "/b" and
						// a missing spec "/x.txt" give "/b/x.txt" on a '/' system.
						useBase = appendTrailingFileSeperator(useBase);
						if (StringUtils.isNotBlank(spec)) {
							spec = spec.startsWith(File.separator) ? spec
									.substring(1) : spec;
						}
						spec = useBase + spec;
					}
				}
			}
		}
		catch (Exception exception) {
			LOG_GENERIC.error("Exception generating a file path from " + base
					+ " and " + spec, exception);
		}
		return (spec);
	}

	/**
	 * True when the path, joined to the normalized absolute working directory, exists; any failure
	 * while building the path counts as false.
	 */
	public static boolean isRelativeToCurrentWorkingDir(String path) {
		boolean retValue = false;
		try {
			String currentWorkingDir = Paths.get(".").toAbsolutePath()
					.normalize().toString();
			Path combinedPath = nioPath.get(currentWorkingDir, path);
			if (Files.exists(combinedPath)) {
				retValue = true;
			}
		} catch (Exception ex) {
			retValue = false;
		}
		return retValue;
	}

	/**
	 * Too often is a test for a string as follows <code>
	 * <pre>
	 *   if ((sString.length() > 0) ...
	 *   if ((sString != null) && (sString.length() > 0)) ...
	 * </pre>
	 * <p>
	 * </code> This method is used to shorten the test for a string
	 * 
	 * @param s
	 *            the string to test for null or zero-length
	 * @return true if s is not null and s has a length greater than zero
	 */
	public static final boolean goodString(final String s) {
		// Unlike emptyString, whitespace counts as content here: " " is good for this method but
		// empty for emptyString.
		return (s != null) && (s.length() > 0);
	}

	/**
	 * Checks the headers for something which may allow CRLF injection when the
	 * header string is created, e.g. <code>
	 * 	<pre>
	 *  name\r\nOther-Header: value
	 *  </pre>
	 * </code>
	 * 
	 * @param headerStr
	 * @return true if there are no injection followups in the header
	 *         attribute/keys
	 */
	public static final boolean isAllowedHeader(String headerStr) {
		// The pattern matches when a line feed, optionally preceded by a carriage return, is
		// followed by a char other than space or tab, or ends the string; the method returns the
		// negation. Example: "a\r\nB: c" is rejected, the folded continuation "a\r\n b" is
		// allowed, and a trailing "a\n" is rejected. (?s) lets .* span line breaks, and the
		// pattern is compiled again on every call.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("(?s).*\\r?\\n([^ \\t]|$).*");
		return !pattern.matcher(headerStr).matches();
	}

	/**
	 * Usually to avoid exceptions one must test each string for null:
	 * 
	 * <pre>
	 * String x = foo.bar();
	 * if (x == null)
	 *   return null; // no further processing for now
	 * </pre>
	 * 
	 * or at least
	 * 
	 * <pre>
	 * int len = (x != null) ? x.length() : 0;
	 * </pre>
	 * 
	 * This method is used instead to get a valid string no matter what.
	 * 
	 * @param x
	 *            the string to test
	 * @return "" if x was null, x otherwise
	 * 
	 */
	public static final String safeString(final String x) {
		return (x == null) ? "" : x;
	}

	/**
	 * This method is used to determine whether or not a string is blank (short
	 * test than: s.length()==0;)
	 * 
	 * @param x
	 * @return ((x == null) || (x.trim().length() == 0))
	 */
	public static final boolean emptyString(final String x) {
		// Only chars that Character.isWhitespace accepts are skipped, so null, "" and " \t" are
		// empty. A string with any other char is not empty, including a non-breaking space, which
		// isWhitespace rejects.
		if (x == null) {
			return true;
		}
		final int len = x.length();

		for (int i = 0; i < len; i++) {
			if (!Character.isWhitespace(x.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cleanup any temporary files that might be lying around in the system
	 * temporary file location. This method can be called before this system is
	 * shutdown but not while it is going to be used
	 */
	public static final void cleanupTempFiles(boolean bThread)
			throws IOException {
		// With bThread, the calling thread's own folder from tempFolder is deleted along with
		// everything in it. Otherwise only files matching dcs*.tmp are deleted, from the shared
		// root and, through emptyFolder's second pass, from its subfolders; the folders themselves
		// stay.
		if (bThread) {
			emptyfolder(tempFolder(), true);
		} else {
			emptyfolder(m_sTempFolder, TEMP_FILE_PREFIX + '*' + TEMP_FILE_SUFFIX);
		}
	}

	/**
	 * Create a temporary file and return a File object
	 * 
	 * @return Path
	 */
	public static final Path createTempFile(final boolean bManageDelete)
			throws IOException {
		// With bManageDelete the file goes into this thread's folder under m_sTempFolder, which
		// cleanupTempFiles(true) removes. Otherwise it goes to the JVM default temp folder, and
		// nothing in this class deletes it.
		final Path result;
		final long start = System.currentTimeMillis();
		if (bManageDelete) {
			Path folder = nioPath.get(tempFolder());
			// Creation is tried up to five times because another thread or process may be creating
			// the same directories. Failures are swallowed, and only the final existence check
			// decides whether to throw.
			if (!Files.exists(folder)) {
				int i = 5;
				while (i > 0) {
					try {
						Files.createDirectories(folder);
						break;
					} catch (Exception e) {
					}
					i--;
				}

				if (!Files.exists(folder))
					throw new IOException(
							"Unable to create temporary folders for "
									+ folder.toString());
			}
			result = Files.createTempFile(folder, TEMP_FILE_PREFIX,
					TEMP_FILE_SUFFIX);
			if (result != null) {
			}
		} else {
			// create the temporary file in the default temporary folder
			result = Files.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_SUFFIX);
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("Creating a temp file, took "
					+ (System.currentTimeMillis() - start) + "ms");
		}

		return result;
	}

	/**
	 * Return the folder to use to store temporary files
	 * 
	 * @return String
	 */
	public static final String tempFolder() {
		// Example: with m_sTempFolder "/tmp/fwcs-tmp/" and context id 3, the result is
		// "/tmp/fwcs-tmp/temp3/". The context id is per thread, so each thread gets its own temp
		// folder.
		final StringBuilder oStringBuffer = new StringBuilder(m_sTempFolder);

		oStringBuffer.append(TEMPDIR_PREFIX).append(_contextId.get()).append(
				File.separator);

		return oStringBuffer.toString();
	}

	/**
	 * readFile reads a file and returns it as a string
	 * 
	 */
	public static final String readFile(String spec, final String sEncoding) {
		String sRC = null;

		// With a blank encoding, readFile(spec) decodes with the platform default charset. An
		// unknown encoding name is logged and yields null.
		if (goodString(sEncoding)) {
			byte[] b = readByteFile(spec);

			if (b != null) {
				try {
					sRC = new String(b, sEncoding);
				} catch (Exception exception) {
					LOG_GENERIC.error("Exception reading file " + spec
							+ " with encoding " + sEncoding, exception);
				}
			}
		} else {
			sRC = readFile(spec);
		}
		return sRC;
	}

	/**
	 * readFile reads a file and returns it as a string
	 * 
	 */
	public static final String readFile(String spec) {
		// Converts the name with osSafeSpec and nioPath.get, then decodes the bytes with the
		// platform default charset; null when the read fails.
		return readFile(nioPath.get(osSafeSpec(spec)));
	}

	/**
	 * readFile reads a file and returns it as a string
	 * 
	 */
	public static final String readFile(Path spec) {
		// A null byte array is passed on as null, so callers can tell a failed read from an empty
		// file, which yields "".
		byte[] b = readByteFile(spec);

		if (b != null) {
			return new String(b);
		}
		return null;
	}

	/**
	 * readByteFile reads a file and returns it as a byte array
	 * 
	 */
	public static final byte[] readByteFile(String spec) {
		return readByteFile(nioPath.get(osSafeSpec(spec)));
	}

	/**
	 * readByteFile reads a file and returns it as a byte array
	 * 
	 */
	public static final byte[] readByteFile(Path path) {
		// Collects the whole file in memory; 1024 is only the starting capacity. Null comes back
		// on any failure, while an empty file yields a zero-length array.
		try (final ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);  
				final DataOutputStream dos = new DataOutputStream(bos);) {
			if (readByteFile(path, dos, false)) {
				return bos.toByteArray();
			}
		} catch (IOException ex) {
			LOG_GENERIC
					.error("Exception reading file "
							+ path.toAbsolutePath().toUri().toString(), ex);
		}
		return null;
	}

	/**
	 * readFile reads a file and writes it into an output stream
	 * 
	 */
	public static final boolean readFile(String spec, OutputStream os) {
		// Streams into the caller's OutputStream with the small 1000-byte buffer; the caller's
		// stream is not closed here.
		return readByteFile(nioPath.get(osSafeSpec(spec)), os, true);
	}

	/**
	 * readByteFile reads a file and writes it as a byte stream into an output
	 * stream
	 * 
	 */
	private static final boolean readByteFile(final Path path,
			final OutputStream os, final boolean bDownsize) {
		// Shared worker for the read methods. A missing file, a directory or an open failure is
		// turned into an exception inside the try, so the single catch logs it and returns false.
		final long start = System.currentTimeMillis();
		long stop = start;
		int readByteSize = 0;
		boolean success = true;

		InputStream is = null;

		try {
			if (!Files.exists(path)) {
				throw new Exception("File not found ");
			}
			if (Files.isDirectory(path)) {
				throw new Exception("Path is a directory -- " + path.toString());
			}
			try {
				is = Files.newInputStream(path);

			} catch (Exception e) {
				throw new Exception("File not found ");
			}
			final int bz;
			// With bDownsize the buffer is 1000 bytes; otherwise it is the file size capped at
			// BUFFER_MAX. So a 200-byte file is read in one 200-byte chunk and a 1 MB file in
			// 65535-byte chunks. A zero-length file gives a zero-size buffer, the first read
			// returns 0, and the call succeeds with nothing written.
			if (bDownsize) {
				bz = 1000;
			} else {
				final long bsz = (int) Files.size(path);

				if (bsz > BUFFER_MAX) {
					bz = BUFFER_MAX;
				} else {
					bz = (int) bsz;
				}
			}

			// readFromInStream closes is itself. The finally block closes it again, which
			// Closeable.close defines as having no effect on an already closed stream.
			readByteSize = readFromInStream(is, bz, os);
			if (readByteSize < 0) {
				return false;
			}
			return true;
		} catch (Exception exception) {
			success = false;
			LOG_GENERIC.error("Exception reading file "
					+ path.toAbsolutePath().toUri().toString(), exception);
			return false;
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (Exception e) {
					LOG_GENERIC.error("Exception while closing InputStream:", e);
				}
			}
			// FILE_LOG gets a line with the size and outcome, and the duration only above
			// LOG_TIME_THRESHOLD; fileTimeLog always gets the duration.
			if (FILE_LOG.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Read ").append(readByteSize).append(" bytes of file ").
						append(success ? "successfully" : "unsuccessfully").
						append(" from ").append(path.toAbsolutePath().toUri().toString());
				if (stop - start > LOG_TIME_THRESHOLD) {
					sb.append(" in ").append(stop - start).append(" ms");
				}

				FILE_LOG.debug(sb.toString());
			}
			if (fileTimeLog.isDebugEnabled()) {
				fileTimeLog.debug("Reading file " + fileName(path.toAbsolutePath().toUri().toString(),path.getFileName().toString())
								+ " took " + (stop - start) + "ms");
			}
		}
	}

	/**
	 * Method readURL
	 * 
	 * @param base
	 * @param spec
	 * 
	 */
	public static final String readURL(String base, String spec) {
		// Same as readURL(base, spec, true, false, false): a GET with base joined to spec.
		return readURL(base, spec, true);
	}

	/**
	 * Method readURL
	 * 
	 * @param base
	 * @param spec
	 * @param check
	 * 
	 */
	public static final String readURL(String base, String spec, boolean check) {
		return readURL(base, spec, check, false);
	}

	/**
	 * Method readURL
	 * 
	 * @param base
	 * @param spec
	 * @param check
	 * @param usePost
	 * 
	 */
	public static final String readURL(String base, String spec, boolean check,
			boolean usePost) {
		return readURL(base, spec, check, usePost, false);
	}

	/**
	 * Method readURL
	 * <p>
	 * Reads a url into a string
	 * 
	 * @param base
	 *            the base url for the spec
	 * @param spec
	 *            the url
	 * @param check
	 * @param usePost
	 * @param secure
	 * 
	 */
	public static final String readURL(String base, String spec, boolean check,
			boolean usePost, boolean secure) {
		// Bytes are decoded with the platform default charset, whatever charset the response
		// declares.
		byte[] b = readByteURL(base, spec, check, usePost, secure);

		if (b != null) {
			return new String(b);
		}
		return null;
	}

	/**
	 * Method readByteURL
	 * 
	 * @param base
	 * @param spec
	 * 
	 */
	public static final byte[] readByteURL(String base, String spec) {
		return readByteURL(base, spec, true);
	}

	/**
	 * Method readByteURL
	 * 
	 * @param base
	 * @param spec
	 * @param check
	 * 
	 */
	public static final byte[] readByteURL(String base, String spec,
			boolean check) {
		return readByteURL(base, spec, check, false, false);
	}

	/**
	 * Method readByteURL
	 * 
	 * @param base
	 * @param spec
	 * @param check
	 * @param usePost
	 * @param secure
	 * 
	 * @return byte[]
	 * 
	 */
	public static final byte[] readByteURL(String base, String spec,
			boolean check, boolean usePost, boolean secure) {
		// The reader is chosen once per JVM by useHttpAccessForURLRead, which the static block
		// reads from the system property "useHttpAccessForUrlRead" (default true). Both readers
		// log and rethrow; here the failure becomes a null result.
		final long start = System.currentTimeMillis();
		long stop = start;
		boolean success = true;
		byte[] ret = null;

		try {
			if (useHttpAccessForURLRead)
				ret = _readUsingHttpAccess(base, spec, check, usePost);
			else
				ret = _readFromInputStream(base, spec, check, usePost);
			stop = System.currentTimeMillis();
		} catch (Exception ex) {
			success = false;
			return ret;
		} finally {
			if (FILE_LOG.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Read ").append((ret == null ? "0" : String.valueOf(ret.length))).append(" bytes ").
						append(success ? "successfully" : "unsuccessfully");
				sb.append(" from base=").append(base).append(" and spec=").append(spec);
				if (stop - start > LOG_TIME_THRESHOLD) {
					sb.append(" in ").append(stop - start).append(" ms");
				}
				FILE_LOG.debug(sb.toString());
			}
		}
		return ret;
	}

	private static byte[] _readUsingHttpAccess(String base, String spec,
			boolean check, boolean usePost) throws Exception {
		final StringBuilder buf = new StringBuilder();
		byte[] ret = null;
		HttpAccess access = null;
		Response res = null;

		try {
			if (check && (null != base)) {
				buf.append(base.replace('\\', '/'));
				if (!base.endsWith("/") && !spec.startsWith("/"))
					buf.append("/");
			}
			buf.append(spec);

			// A Post replaces the Get when usePost is set; only the URL is sent, with no request
			// body.
			Request req = new Get();
			if (usePost)
				req = new Post();
			req.setUrl(buf.toString());
			// Host, port and protocol are taken from the final joined URL, so the HostConfig
			// always matches the address actually requested.
			access = new HttpAccess(_getHostConfigFromUrl(buf.toString()));
			res = access.execute(req);
			ret = res.getResponseBody();
		} catch (Exception ex) {
			LOG_GENERIC.error("Exception reading url from " + buf.toString(),
					ex);
			throw ex;
		} finally {
			// The connection holder and the response are both closed, even when execute throws.
			if (null != access)
				access.close();

			if (null != res)
				res.close();
		}
		return ret;
	}

	private static byte[] _readFromInputStream(String base, String spec,
			boolean check, boolean usePost) throws Exception {
		byte[] ret = null;
		URL url = null;
		DataInputStream is;
		try {
			// With check, urlExists probes base plus spec by opening and closing a stream, and the
			// URL is then opened a second time to read it. Without check, the base is ignored and
			// spec alone is parsed as the URL.
			if (check) {
				spec = spec.replace('\\', '/');
				url = urlExists(base, spec);
				if (url == null) {
					throw new Exception("URL not found ");
				}
			} else {
				url = new URL(spec);
			}
			// GET goes through URL.openStream; POST goes through HttpURLConnection with no body
			// and a constant X-CSRF-Token header. readFromInStream closes the stream in both
			// cases.
			if (!usePost) {
				is = new DataInputStream(url.openStream());
				ret = readFromInStream(is, blocksize);
			} else {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setDoInput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("X-CSRF-Token", "X-CSRF-Token");
				conn.connect();
				is = new DataInputStream(conn.getInputStream());
				ret = readFromInStream(is, blocksize);
				conn.disconnect();
			}
		} catch (Exception ex) {
			LOG_GENERIC
					.error(
							"Exception reading url from "
									+ ((url != null) ? url.toString() : spec),
							ex);
			throw ex;
		}
		return ret;
	}

	private static HostConfig _getHostConfigFromUrl(String url)
			throws MalformedURLException {
		// java.net.URL reports -1 as the port when the URL has none, so HostConfig receives -1 for
		// such URLs, together with the protocol.
		URL ur = new URL(url);
		return new HostConfig(ur.getHost(), ur.getPort(), ur.getProtocol());
	}

	/**
	 * writeFile writes an entire file
	 */
	public static final boolean writeFile(String fname, String str) {
		// Encodes with the platform default charset and writes every byte.
		byte[] b = str.getBytes();
		return writeFile(fname, b, b.length);
	}

	/**
	 * Same contract as writeFile(String, byte[], int), but it copies through
	 * writeFile(OutputStream, InputStream), which reads the array to its end; len is used only in
	 * the log line. Files.newOutputStream without options creates the file or truncates an
	 * existing one.
	 */
	public static final boolean writeFile2(String fname, byte[] bits, int len) {
		OutputStream os = null;
		final ByteArrayInputStream bais = new ByteArrayInputStream(bits);

		long start = System.currentTimeMillis();
		long stop = start;
		boolean success = true;

		try {
			fname = osSafeSpec(fname);
			ensureFolder(pathFromSpec(fname));

			final Path path = nioPath.get(fname);

			os = Files.newOutputStream(path);

			writeFile(os, bais);

			stop = System.currentTimeMillis();

		} catch (Exception exception) {
			success = false;
			LOG_GENERIC.error("Exception writing to file " + fname, exception);
			return false;
		} finally {
			try {
				bais.close();
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}

			if (FILE_LOG.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Wrote ").append(len).append(" bytes of ").append(fname).append((success ? " successfully" : " unsuccessfully"));
				if (stop - start > LOG_TIME_THRESHOLD) {
					sb.append(" in ").append(stop - start).append(" ms");
				}
				sb.append(". The size of data attempted to write is ")
				.append(bits.length).append(" bytes");

				FILE_LOG.debug(sb.toString());
			}
		}
		return true;
	}

	/**
	 * True only when a file existed and was removed. A missing file gives false without logging;
	 * errors such as a non-empty directory are logged and also give false.
	 */
	public static final boolean deletefile(String fname) {
		try {
			fname = osSafeSpec(fname);

			final Path path = nioPath.get(fname);

			return Files.deleteIfExists(path);
		} catch (Exception e) {
			LOG_GENERIC.error("Exception deleting file " + fname, e);
			return false;
		}
	}

	/**
	 * Delete all files in the given folder.
	 * 
	 * @param sPath
	 */
	public static final int emptyfolder(final String sPath, final String sPattern) {
		// Deletes files matching sPattern in sPath and, through emptyFolder's second pass, in its
		// subfolders; the folders themselves stay.
		return (emptyfolder(sPath, sPattern, false, false));
	}

	/**
	 * Deletes everything under sPath, subfolders included, and then sPath itself when bDeleteSelf
	 * is set.
	 */
	public static final int emptyfolder(final String sPath, final boolean bDeleteSelf) {
		return (emptyfolder(sPath, "*.*", bDeleteSelf, true));
	}

	public static final int emptyfolder(final String path, final String pattern,
			final boolean bDeleteSelf, final boolean bRecurse) {
		// "*.*" maps to a null filter, which tells emptyFolder to handle directories in the same
		// pass instead of in a filtered second pass.
		final Path file = nioPath.get(path);
		final DirectoryStream.Filter<Path> filter = ("*.*".equals(pattern)) ? null
				: new LocalFilter(pattern).asFileFilter();
		return (emptyFolder(file, filter, bDeleteSelf, bRecurse));
	}

	/**
	 * Depth-first delete: each subfolder is emptied before its entry is removed, and the folder
	 * itself is removed after its stream is closed. An IO error stops the walk, is logged, and
	 * returns false, possibly leaving part of the tree behind.
	 */
	private static boolean deleteDirectory(final Path path) {
		DirectoryStream<Path> stream = null;
		try {
			stream = Files.newDirectoryStream(path);
			boolean result = true;
			for (final Path p : stream) {
				if (Files.isDirectory(p)) {
					result = deleteDirectory(p);
					if (!result) {
						stream.close();

						return false;
					}
				}
				Files.deleteIfExists(p);
			}
			stream.close();
			Files.deleteIfExists(path);
			return true;
		} catch (final IOException ioe) {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
			}

			LOG_GENERIC.error( "Attempted to empty a folder an IO error prevented it: " + ioe);
			return false;
		}
	}

	public static final int emptyFolder(final Path path,
			DirectoryStream.Filter<Path> filter, final boolean bDeleteSelf,
			boolean bRecurse) {
		// Status codes: 0 on success, -310 when path is not a directory, -302 when a matching
		// regular file was not deleted, -311 when the final self-delete throws, or a code passed
		// up from a subfolder. IO errors while listing are swallowed, and the run goes on.
		long start = System.currentTimeMillis();
		if (!Files.isDirectory(path))
			return (-310);// tried to empty a folder that was not a directory

		// A null filter means everything: directories are handled in the first pass and the second
		// pass is skipped. With a filter, the first pass touches only matching regular files.
		final boolean bDirectoriesNow = (filter == null);

		try {
			final DirectoryStream<Path> stream = (filter == null) ? Files
					.newDirectoryStream(path) : Files.newDirectoryStream(path,
					filter);

			for (final Path f : stream) {
				// In a null-filter run, subfolders are deleted whole only when bRecurse is set;
				// otherwise they fall to the else branch, where isRegularFile skips them.
				if (bDirectoriesNow && Files.isDirectory(f) && bRecurse) {
					deleteDirectory(f);
				} else {
					// Files.deleteIfExists returns false only when the file no longer exists, so
					// -302 reports a file that vanished between listing and deleting. A delete
					// that fails throws instead and ends this pass through the IOException catch.
					if (Files.isRegularFile(f) && !Files.deleteIfExists(f)) {
						LOG_GENERIC.error( "Attempted to empty a folder but the file "
												+ f
												+ " could not be deleted (other files may have been deleted), the file now is marked as deleteOnExit so that it would be deleted when app server shutting down");
						stream.close();
						return (-302);// could not delete file
					}
				}
			}
			stream.close();
		} catch (final java.lang.NullPointerException npe) {
			System.out.println("path=" + path + ", filter=" + filter);
		} catch (IOException e) {
		}

		// Second pass, for filtered runs only: every subfolder is processed with the same filter,
		// and bRecurse is passed as both flags, so subfolders are themselves deleted only when
		// bRecurse is set. The first non-zero code stops the walk.
		if (!bDirectoriesNow) {
			try {
				final DirectoryStream<Path> stream = Files
						.newDirectoryStream(path, new DirectoryFilter());
				for (final Path f : stream) {
					int err;

					err = emptyFolder(f, filter, bRecurse, bRecurse);
					if (err != 0) {
						stream.close();
						return (err);
					}
				}
				stream.close();
			} catch (final IOException e) {
			}
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("Empty folder for folder " + path.toAbsolutePath().toUri().toString() + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}

		// if we want to get rid of the actual folder that we just cleaned out
		if (bDeleteSelf) {
			// Deleting a folder fails while it still holds entries, such as files the filter did
			// not match, and that failure becomes -311.
			try {
				Files.deleteIfExists(path);
			} catch (Exception ex) {
				return (-311);// tried to self delete folder but could not
			}
		}
		return (0);
	}

	public static final boolean writeFile(final String fname, final byte[] bits) {
		// Writes the whole array.
		return writeFile(fname, bits, bits.length);
	}

	/**
	 * writeFile writes an entire file
	 */
	public static final boolean writeFile(String fname, final byte[] bits,
			final int len) {
		// Missing parent folders are created through pathFromSpec and ensureFolder first. The file
		// is then opened with CREATE, TRUNCATE_EXISTING and WRITE, so older, longer contents are
		// cut off. Only bits[0..len) is written; a len larger than the array fails with an
		// exception that is logged and gives false.
		OutputStream os = null;
		DataOutputStream dos = null;
		long start = System.currentTimeMillis();
		long stop = start;
		boolean success = true;
		try {
			if (null == fname) {
				throw new Exception("file name cannot be null");
			}
			fname = osSafeSpec(fname);
			ensureFolder(pathFromSpec(fname));
			final Path path = nioPath.get(fname);
			os = Files.newOutputStream(path, StandardOpenOption.CREATE,
					StandardOpenOption.TRUNCATE_EXISTING,
					StandardOpenOption.WRITE);
			dos = new DataOutputStream(os);
			dos.write(bits, 0, len);

			stop = System.currentTimeMillis();
		} catch (Exception exception) {
			success = false;
			LOG_GENERIC.error("Exception writing to file " + fname, exception);
			return false;
		} finally {
			// Closing dos also closes os, so the second close has no further effect. Both closes
			// are guarded because either stream is still null when the open failed.
			try {
				dos.close();
			} catch (Exception e) {
			}
			try {
				os.close();
			} catch (Exception e) {
			}

			if (FILE_LOG.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Wrote ").append(len).append(" bytes of file ").append(fname).append((success ? " successfully" : " unsuccessfully"));
				if (stop - start > LOG_TIME_THRESHOLD) {
					sb.append(" in ").append(stop - start).append(" ms");
				}
				sb.append(". The size of data attempted to write is ")
						.append(bits.length).append(" bytes");

				FILE_LOG.debug(sb.toString());
			}

			if (fileTimeLog.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Wrote ").append(len).append(" bytes of file ").append(fname).append((success ? " successfully" : " unsuccessfully"));
				sb.append(" in ").append(stop - start).append(" ms.");
				fileTimeLog.debug(sb.toString());
			}
		}
		return true;
	}

	public static final boolean writeFile(final OutputStream oOutputStream,
			final InputStream oInputStream) {
		// Copies until the input ends; Long.MAX_VALUE stands for no limit.
		return writeFile(oOutputStream, oInputStream, Long.MAX_VALUE);
	}

	public static final boolean writeFile(final OutputStream oOutputStream,
			final InputStream oInputStream, long lLength) {
		boolean result = true;
		final long start = System.currentTimeMillis();
		long stop = start;
		final long inputSize = lLength;

		try {
			final byte[] abData = new byte[4096];
			int iCount;

			do {
				if ((iCount = oInputStream.read(abData, 0,
						lLength > abData.length ? abData.length : (int) lLength)) != -1) {
					oOutputStream.write(abData, 0, iCount);

					lLength -= iCount;
				}
			} while ((iCount != -1) && (lLength > 0));

			stop = System.currentTimeMillis();
		} catch (Exception exception) {
			LOG_GENERIC.error(
					"Exception moving data from input stream to output stream",
					exception);
			System.out.println("Error in ftUtil.writeFile: " + exception);
			result = false;
		} finally {
			// With no limit, the attempted size in the log is the count actually copied, because
			// Long.MAX_VALUE is not a real size.
			if (FILE_LOG.isDebugEnabled()) {
				final StringBuilder sb = new StringBuilder();
				sb.append("Wrote ").append((inputSize - lLength)).append(" bytes of data ").append((result ? "successfully" : "unsuccessfully"));
				if (stop - start > LOG_TIME_THRESHOLD) {
					sb.append(" in ").append(stop - start).append(" ms");
				}
				sb.append(". The size of data attempted to write is ")
						.append((inputSize == Long.MAX_VALUE ? inputSize - lLength
								: inputSize)).append(" bytes");

				FILE_LOG.debug(sb.toString());
			}
		}
		return result;
	}

	/*
	 * isDirectory determines if a path is a folder
	 */
	public static final boolean isDirectory(final String spec) {
		// null or "" gives false without touching the file system.
		if (!goodString(spec)) {
			return false;
		}

		final Path path = nioPath.get(osSafeSpec(spec));

		return Files.isDirectory(path);
	}

	/**
	 * isFile determines if a path is a file
	 */
	public static final boolean isFile(String spec) {
		// True only for regular files, so directories and missing paths give false.
		if (!goodString(spec)) {
			return false;
		}
		spec = osSafeSpec(spec);

		final Path path = nioPath.get(spec);

		return Files.isRegularFile(path);
	}

	/**
	 * ensurefolder makes sure that a folder exists create the directory
	 * structure if necessary
	 */
	public static final void ensureFolder(final String spec) {
		Path path;

		// Normalizes the separators and defers to ensureFolder(Path).
		path = nioPath.get(osSafeSpec(spec));
		ensureFolder(path);
	}

	public static final void ensureFolder(final Path path) {
		final long start = System.currentTimeMillis();

		// A fast path without the lock. Two threads may both pass it, so creation is serialized on
		// mkdirLock, and createDirectories accepts a folder that already exists. Failures become
		// an unchecked RuntimeException, which callers such as writeFile catch as Exception.
		if (Files.exists(path))
			return;

		synchronized (mkdirLock) {
			try {
				Files.createDirectories(path);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("Ensure folder for folder "
					+ path + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
	}

	/**
	 * Appends a string to a file, creating the file if necessary
	 * 
	 * @param fname
	 *            the path to the file
	 * @param str
	 *            a string to append to the file
	 * @return true if the data was successfully written
	 */
	public static final boolean appendFile(final String fname, final String str) {
		// Encodes with the platform default charset before appending.
		byte[] b = str.getBytes();
		return appendFile(fname, b, b.length);
	}

	/**
	 * Appends a byte array of a given length to a file, creating the file if
	 * necessary
	 */
	public static final boolean appendFile(String fname,
			final byte[] bits, final int size) {
		// A missing file and its missing parent folders are created. APPEND places every write at
		// the end of the file, so the explicit position calls do not change where the data land.
		final long start = System.currentTimeMillis();

		boolean notExists = false;
		SeekableByteChannel f = null;
		try {
			if (null == fname) {
				throw new Exception("file name cannot be null");
			}
			fname = osSafeSpec(fname);
			final Path path = nioPath.get(fname);
			if (Files.notExists(path)) {
				final Path parentDir = path.getParent();
				if (parentDir != null && Files.notExists(parentDir))
					Files.createDirectories(parentDir);
				notExists = true;
			}

			f = Files.newByteChannel(path, StandardOpenOption.CREATE,
					StandardOpenOption.WRITE, StandardOpenOption.APPEND);
			if (notExists)
				f.position(0L);
			else
				f.position(Files.size(path));
			// Only bits[0..size) is copied into a buffer of exactly size bytes; flip then sets the
			// limit to size and the position to 0, so write sends exactly those bytes.
			final ByteBuffer buf = ByteBuffer.allocate(size);

			buf.put(bits, 0, size);
			buf.flip();
			f.write(buf);
		} catch (Exception exception) {
			LOG_GENERIC.error("Exception appending to file " + fname, exception);
			return false;
		} finally {
			// f is null when the name was null or the open failed; the guarded close swallows that
			// case.
			try {
				f.close();
			} catch (Exception e) {
			}
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("Append to file " + fname + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return true;
	}

	/**
	 * Is there a file for this path? returns true if either a directory or a
	 * file exists; the name is passed through osSafeSpec first
	 */
	public static final boolean fileExists(String name) {
		// Any exception, including a name that nioPath.get cannot parse, gives false.
		try {
			if (filelog.isDebugEnabled()) {
				filelog.debug("In fileExists, name before osSafeSpec is "
						+ name);
			}
			name = osSafeSpec(name);
			final Path path = nioPath.get(name);

			final boolean exist = Files.exists(path);
			if (filelog.isDebugEnabled()) {
				filelog.debug("In fileExists, file.exists() for " + name
						+ " returned " + exist);
			}

			return exist;
		} catch (final Exception e) {
			return false;
		}
	}

	/**
	 * Finds the length of a file
	 */
	public static final long fileLength(final String sFile) {
		// Returns 0 both for an empty file and for a missing or unreadable one, so callers cannot
		// tell these apart from the result.
		long result;

		try {
			final Path oFile = nioPath.get(osSafeSpec(sFile));

			result = Files.size(oFile);
		} catch (final Exception exception) {
			result = 0;
		}

		return (result);
	}

	/**
	 * Method urlExists
	 * 
	 * @param base
	 * @param url
	 */
	private static final URL urlExists(String base, String url) {
		// Both parts are normalized to '/', and one '/' is inserted when neither has it. The URL
		// is opened and closed at once as an existence probe, so the server sees one extra
		// request. Any failure, including a null argument, is logged at debug level and gives
		// null.
		try {
			url = url.replace('\\', '/');
			base = base.replace('\\', '/');
			if (!base.endsWith("/") && !url.startsWith("/")) {
				base = base + "/";
			}
			final URL u = new URL(base + url);
			final InputStream is = u.openStream();

			is.close();

			return u;
		} catch (final Exception exception) {
			LOG_GENERIC.debug(new StringBuilder("Exception checking for url ")
					.append(base).append(url).append(" ").append(exception
					.toString()));
			return null;
		}
	}

	// eliminate any HTTP % escape sequences
	public static final String deBabble(final String s) {
		// The table is applied only when '%' occurs. Replacements run in the order of m_aEscape,
		// and "%25" comes last, so a percent sign it produces is never decoded again: "%2520"
		// becomes "%20", not a space. Escapes not in the table pass through, and a pair whose
		// replacement throws is skipped.
		String result = s;

		if (s.indexOf(delimc) >= 0) {
			boolean bChanged = false;
			final FStringBuffer bf = new FStringBuffer(s);
			for (final String[] stringses : m_aEscape) {
				try {
					final String[] asEscape = stringses;

					bChanged |= bf.replaceAll(asEscape[0], asEscape[1]);
				} catch (final Exception e) {
				}
			}

			if (bChanged) {
				result = bf.toString();
			}
		}

		return (result);
	}

	/**
	 * replaceString changes the first occurrence of replaceme in source to
	 * replacewith
	 * 
	 * @param source
	 * @param replaceme
	 * @param replacewith
	 */
	public static final String replaceString(final String source,
			final String replaceme, final String replacewith) {
		// Replaces only the first occurrence: ("a-b-c", "-", "+") gives "a+b-c". A null argument
		// is caught and logged, and source is given back.
		try {
			if (replaceme.equals(replacewith)
					|| (source.length() < replaceme.length())) {
				return source;
			}
			final int i = source.indexOf(replaceme);

			if (i < 0) {
				return source;
			}

			final String front = source.substring(0, i);
			final String tail = source.substring(i + replaceme.length());

			return front + replacewith + tail;
		} catch (Exception exception) {
			LOG_GENERIC.error("Exception replacing string " + replaceme + " in "
					+ source, exception);
			return source;
		}
	}

	/**
	 * Replaces all occurrences in a String via an FStringBuffer.
	 * 
	 * @see FStringBuffer
	 */
	public static final String replaceAll(final String src, final String what,
			final String to) {
		// When what equals to, no work is done. FStringBuffer.replaceAll reports whether anything
		// changed, and when nothing did, the original reference comes back.
		String result = src;

		if (!what.equals(to)) {
			final FStringBuffer bf = new FStringBuffer(src);

			if (bf.replaceAll(what, to)) {
				result = bf.toString();
			}
		}

		return (result);
	}

	/**
	 * Generate an id that is reasonably unique. Increments an in memory counter
	 * that was seeded with the current time
	 */
	public static final String genID() {
		return String.valueOf(lastid.incrementAndGet());
	}

	/**
	 * argNamesFromList -- returns the keys of the map as a comma separated
	 * list
	 */
	public static final String argNamesFromList(final Map input) {
		// Keys appear in the map's iteration order.
		return stringFromList(input.keySet());
	}

	/**
	 * This method will remove the password param values and replace it with
	 * "<hidden password value>" Can be used on URL's before logging them.
	 * 
	 * @param url
	 *            The input url
	 * @return Will return null only if the input is null itself else will return
	 *         the updated URL will with the value of the 'password' param
	 *         replaced by '<hidden password value>' string
	 */
	public static final String suppressPasswords(String url) {
		// Splits on '&' and each part on '='. Only parts with exactly one '=' and a name of
		// password, passwd or pwd, in any case, get their value masked. Example: "user=a&PWD=x"
		// becomes "user=a&PWD=<hidden password value>". Other parts are kept as they are, so
		// "a=1&b" stays "a=1&b".
		if (null == url)
			return null;
		StringBuilder res = new StringBuilder();
		String[] str = url.split("&");
		for (int i = 0; i < str.length; i++) {
			String s = str[i];
			String[] nameVal = s.split("=");
			if (null != nameVal && nameVal.length == 2) {
				String name = nameVal[0];
				if ("password".equalsIgnoreCase(name)
						|| "passwd".equalsIgnoreCase(name)
						|| "pwd".equalsIgnoreCase(name)) {
					s = new StringBuilder().append(name).append("=").append(
							"<hidden password value>").toString();
				}
			}
			res.append(s);
			if (i + 1 < str.length)
				res.append("&");
		}
		return res.toString();
	}

	/**
	 * stringFromList -- joins the items of a collection with commas
	 */
	public static final String stringFromList(final Collection oCollection) {
		// Elements are appended through StringBuilder.append(Object), so null shows as "null"; an
		// empty collection gives "".
		final StringBuilder oStringBuffer = new StringBuilder();
		Iterator iterator = oCollection.iterator();

		while (iterator.hasNext()) {
			oStringBuffer.append(iterator.next());
			if (iterator.hasNext()) {
				oStringBuffer.append(',');
			}
		}
		return (oStringBuffer.toString());
	}

	/**
	 * Return a vector containing every item in a given list that is delimited
	 * by the given character
	 * 
	 * @param cmd
	 * @param sep
	 * 
	 */
	public static final Vector arguments(final String cmd, final int sep) {
		// The int is cast to a byte and decoded with the default charset into a one-char
		// delimiter, so values above 255 lose their high bits.
		final byte[] data = { 0 };
		data[0] = (byte) sep;

		final String str = new String(data);
		return arguments(cmd, str);
	}

	/**
	 * Return a vector containing every item in a given list that is delimited
	 * by the given character
	 * 
	 * @param cmd
	 * @param sep
	 * 
	 */
	public static final Vector arguments(final String cmd, final String sep) {
		// 4 is only the starting capacity.
		final Vector v = new Vector(4);

		arguments(v, cmd, sep);
		return v;
	}

	/**
	 * Return a vector containing every item in a given list that is delimited
	 * by the given character
	 * 
	 * @param cmd
	 * @param sep
	 * 
	 */
	public static final Collection arguments(final Collection v,
			final String cmd, final String sep) {
		try {
			// Each char of sep is a separate delimiter. Blank tokens are dropped and the rest are
			// trimmed: "a, b,,c " with "," gives [a, b, c]. Results are added to the caller's
			// collection, which is also returned.
			final StringTokenizer tokenizer = new StringTokenizer(cmd, sep,
					false);

			while (tokenizer.hasMoreTokens()) {
				final String s = tokenizer.nextToken().trim();

				if (!emptyString(s)) {
					v.add(s);
				}
			}
		} catch (final NoSuchElementException exception) {
			LOG_GENERIC.error(
					"NoSuchElementException creating a list from " + cmd,
					exception);
		} catch (final StringIndexOutOfBoundsException exception) {
			LOG_GENERIC.error("StringIndexOutOfBoundsException creating a list from " + cmd, exception);
		}
		return (v);
	}

	public static int stripNulls(final byte[] b, final int len) {
		// Compacts b in place, keeping bytes whose char value Character.isIdentifierIgnorable
		// rejects, and returns the kept count; bytes past that count keep their old values.
		// Example: {'a', 0, 'b'} with len 3 becomes {'a', 'b', 'b'} and returns 2. Negative bytes
		// widen to chars at U+FF80 and above.
		int k = 0;

		for (int j = 0; j < len; j++) {
			final char c = ((char) (b[j]));

			if (!Character.isIdentifierIgnorable(c)) {
				b[k++] = b[j];
			}
		}
		return (k);
	}

	/**
	 * ItemInList determines if a string is in a List. Instead of creating an
	 * array of strings or a StringTokenizer, loop through the strings in the
	 * list and break comparison by some external delimiter.
	 * 
	 * @param item
	 *            an argument we want to search for
	 * @param oCollection
	 *            the list of proposed arguments from some filter, property or
	 *            something such as NotEscapingVars
	 * @return true if item is in list
	 */
	public static final boolean ItemInList(final String item,
			final Collection oCollection) {
		// Case-sensitive search.
		return (ItemInList(item, oCollection, false));
	}

	public static final boolean ItemInList(final String item,
			final Collection oCollection, final boolean bIgnoreCase) {
		// Elements are cast to String. A non-String element throws inside the try; the exception
		// is logged and the result is false. A null item also gives false.
		boolean bFound = false;

		try {
			for (final Iterator iterator = oCollection.iterator(); iterator
					.hasNext(); ) {
				final String sValue = (String) (iterator.next());

				if (bIgnoreCase) {
					if (item.equalsIgnoreCase(sValue)) {
						bFound = true;
						break;
					}
				} else {
					if (item.equals(sValue)) {
						bFound = true;
						break;
					}
				}
			}
		} catch (final Exception exception) {
			LOG_GENERIC.error("Exception in looking for item " + item
					+ " in a list", exception);
		}

		return bFound;
	}

	/**
	 * makeRelative determines the relative url mapping between 2 file (or url)
	 * names
	 */
	public static final String makeRelative(String strBase, String strDest) {
		// Both names are split on either slash and compared token by token, ignoring case, up to
		// the first difference. Each base token left after that adds "../", then the differing
		// destination token and the rest follow. Example: base "a/b/c" and dest "a/d/e" give
		// "../d/e". Base "a/b" and dest "a/b/c" give "b/c", because the last matching token is
		// repeated.
		try {
			strBase = osSafeSpec(strBase);
			strDest = osSafeSpec(strDest);

			final StringBuilder relPath = new StringBuilder();
			final StringTokenizer baseTokenizer = new StringTokenizer(strBase,
					"\\/", false);
			final StringTokenizer destTokenizer = new StringTokenizer(strDest,
					"\\/", false);
			String lastDest = null;

			while (baseTokenizer.hasMoreTokens() && destTokenizer.hasMoreTokens()) {
				String lastBase = baseTokenizer.nextToken();
				lastDest = destTokenizer.nextToken();

				if (!lastBase.equalsIgnoreCase(lastDest)) {
					break;
				}
			}

			// for each base token left, we need a "../"
			while (baseTokenizer.hasMoreTokens()) {
				relPath.append("../");
				baseTokenizer.nextToken();
			}

			// append the last dest token
			relPath.append(lastDest);

			// now attach the remaining dest tokens
			while (destTokenizer.hasMoreTokens()) {
				relPath.append('/');
				relPath.append(destTokenizer.nextToken());
			}

			return (relPath.toString());
		} catch (NoSuchElementException|StringIndexOutOfBoundsException e) {
			return (null); // no common path
		}
	}

	/**
	 * getLongTimeString converts a date to its millisecond value as a string
	 * 
	 * @param d
	 */
	public static final String getLongTimeString(final Date d) {
		// Milliseconds since the epoch as decimal text; the epoch itself gives "0".
		final long t = d.getTime();
		return Long.toString(t);
	}

	/**
	 * Method getTimeFromLongString
	 * 
	 * @param t
	 * 
	 */
	public static final Date getTimeFromLongString(final String t) {
		// An unparsable string leaves d at the current time instead of signalling a failure.
		final Date d = new Date();

		try {
			d.setTime(Long.parseLong(t));
		} catch (final Exception e) {
		}

		return d;
	}

	/**
	 * dbDate formats a GregorianCal into dbParams
	 */
	public static final String dbDate(final Calendar cal) {
		// Builds "yyyy-MM-dd HH:mm:ss", padding fields to two digits, and adds ".SSS" when
		// Util.USEMILLISECONDS is set. Calendar.MONTH counts from 0, hence the +1: month index 0
		// prints "01". Milliseconds get up to two leading zeros, so 5 becomes "005" and 45 becomes
		// "045". The year is not padded.
		final StringBuilder bp = new StringBuilder();
		int ii;

		bp.append(cal.get(Calendar.YEAR));
		bp.append("-");
		ii = (cal.get(Calendar.MONTH)) + 1;
		if (ii < 10) {
			bp.append('0');
		}
		bp.append(ii);
		bp.append("-");
		ii = (cal.get(Calendar.DAY_OF_MONTH));
		if (ii < 10) {
			bp.append('0');
		}
		bp.append(ii);
		bp.append(" ");
		ii = (cal.get(Calendar.HOUR_OF_DAY));
		if (ii < 10) {
			bp.append('0');
		}
		bp.append(ii);
		bp.append(":");
		ii = (cal.get(Calendar.MINUTE));
		if (ii < 10) {
			bp.append('0');
		}
		bp.append(ii);
		bp.append(":");
		ii = (cal.get(Calendar.SECOND));
		if (ii < 10) {
			bp.append('0');
		}
		bp.append(ii);
		if (Util.USEMILLISECONDS) {
			bp.append(".");
			ii = (cal.get(Calendar.MILLISECOND));
			if (ii < 100) {
				bp.append('0');
			}
			if (ii < 10) {
				bp.append('0');
			}
			bp.append(ii);
		}
		return (bp.toString());
	}

	/**
	 * Method timeFromCalendar
	 * 
	 * @param cal
	 * 
	 */
	public static final String timeFromCalendar(final Calendar cal) {
		// Uses the 12-hour HOUR field with no padding and no AM/PM marker, so 15:05:09 prints as
		// "3:5:9".
		final StringBuilder bp = new StringBuilder();

		bp.append(cal.get(Calendar.HOUR));
		bp.append(":");
		bp.append(cal.get(Calendar.MINUTE));
		bp.append(":");
		bp.append(cal.get(Calendar.SECOND));
		return bp.toString();
	}

	/**
	 * dbDateFromDate converts dbParams into a GregorianCal
	 */
	public static final Calendar dbDateFromDate(final String s) {
		// Parses the dbDate layout: the text before the first space is split on '-', the text
		// after it on ':', and the seconds on '.'. The month is stored back as 0-based. A one- or
		// two-digit fraction is padded on the right, so ".5" means 500 ms and ".25" means 250 ms;
		// the fraction is ignored when Util.USEMILLISECONDS is off. Malformed input is logged at
		// debug level and gives null.
		try {
			final int ii = s.indexOf(' ');
			final String d = s.substring(0, ii);
			Vector v = arguments(d, '-');

			final int year = Integer.parseInt((String) v.elementAt(0), 10);
			final int month = Integer.parseInt((String) v.elementAt(1), 10) - 1;
			final int day = Integer.parseInt((String) v.elementAt(2), 10);
			final String timePart = s.substring(ii).trim();

			v = arguments(timePart, ':');
			final int hour = Integer.parseInt((String) v.elementAt(0), 10);
			final int min = Integer.parseInt((String) v.elementAt(1), 10);
			final String s1 = (String) v.elementAt(2);
			final StringTokenizer st = new StringTokenizer(
					s1, ".");
			final int sec = Integer.parseInt(st.nextToken(), 10);
			int millis = 0;
			if (st.hasMoreTokens() && Util.USEMILLISECONDS) {
				String strMillis = st.nextToken();
				if (strMillis.length() == 1) {
					strMillis = strMillis + "00";
				} else if (strMillis.length() == 2) {
					strMillis = strMillis + "0";
				}
				millis = Integer.parseInt(strMillis, 10);
			}
			final GregorianCalendar ret = new GregorianCalendar(year, month,
					day, hour, min, sec);
			ret.set(Calendar.MILLISECOND, millis);
			return ret;
		} catch (Exception exception) {
			LOG_GENERIC.debug("Exception converting timestamp " + s, exception);
			return null;
		}
	}

	/**
	 * sqlDate formats a GregorianCal into sqlParams
	 */
	public static final String sqlDate(final Calendar cal) {
		// Both parts use the JVM default time zone, as yyyy-mm-dd and hh:mm:ss; milliseconds are
		// dropped.
		final java.sql.Date jdate = new java.sql.Date(cal.getTime().getTime());
		final Time jtime = new Time(cal.getTime().getTime());
		return jdate.toString() + " " + jtime.toString();
	}

	/**
	 * number2 is the basis for uniform date formatting
	 * 
	 * @param i
	 * 
	 */
	protected static final String number2(final int i) {
		String s = Integer.toString(i);

		// Pads single digits: 7 gives "07", and 12 stays "12".
		if (i < 10) {
			s = "0" + s;
		}
		return s;
	}

	/**
	 * PartFromDate returns a string from a time calendar in english format
	 * Currently Support: FORMAT_DATE, FORMAT_DAY, FORMAT_DAY_OF_MONTH,
	 * FORMAT_HOUR_OF_DAY, FORMAT_HOUR_OF_DAY24, FORMAT_MINUTE, FORMAT_AMPM,
	 * FORMAT_MONTH, FORMAT_YEAR,
	 * 
	 */
	public static final String partFromDate(final Date d, final int part) {
		// Text parts use SimpleDateFormat with the default locale and time zone; numeric parts
		// come from a GregorianCalendar in the default zone. Unknown part codes give "????".
		final Calendar now = new GregorianCalendar();
		now.setTime(d);

		switch (part) {
		case (FORMAT_DATE): {
			final SimpleDateFormat formater = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss zzz yyyy");
			return (formater.format(now.getTime()));
		}
		case (FORMAT_DAY): {
			final SimpleDateFormat formater = new SimpleDateFormat("EEE");
			return (formater.format(now.getTime()));
		}
		case (FORMAT_MONTH): {
			final SimpleDateFormat formater = new SimpleDateFormat("MMM");
			return (formater.format(now.getTime()));
		}
		case (FORMAT_DAY_OF_MONTH):
			return (Integer.toString(now.get(Calendar.DATE)));
		case (FORMAT_YEAR):
			return (Integer.toString(now.get(Calendar.YEAR)));
		case (FORMAT_HOUR_OF_DAY): {
			// HOUR_OF_DAY modulo 12, with 0 shown as 12: hour 0 gives "12", 13 gives "01" and 12
			// gives "12".
			int i = now.get(Calendar.HOUR_OF_DAY); // US with mid = 0 and noon =
													// 12

			i %= 12;
			if (i == 0) {
				i = 12;
			}
			return (number2(i));
		}
		case (FORMAT_HOUR_OF_DAY24):
			return (number2(now.get(Calendar.HOUR_OF_DAY)));
		case (FORMAT_MINUTE):
			return (number2(now.get(Calendar.MINUTE)));
		case (FORMAT_AMPM): {
			final SimpleDateFormat formater = new SimpleDateFormat("a");
			return (formater.format(now.getTime()));
		}
		default:
			return ("????");
		}
	}

	/**
	 * For speed, some code doesn't want to create a map from the seed string. A
	 * class could just keep seedTo around and use getEntry(name) or getString
	 * 
	 * @param inputParam
	 * @param map
	 * @param bDecode
	 */
	public static final void seedTo(final String inputParam, final Map map,
			final boolean bDecode) {
		// Scans name=value pairs separated by '&', trims both sides, optionally URL-decodes them,
		// and puts each into map, where a repeated name overwrites the earlier one. Example:
		// "a=1&b=2" stores a→1 and b→2, and "a=&b=2" stores a→"" and b→2. A segment without '=' is
		// folded into the next name: "a=1&x&b=2" stores "x&b"→2. If decoding throws, the pair is
		// stored partly or wholly undecoded.
		if (emptyString(inputParam)) {
			return;
		}

		int startAt = 0;
		final int inlen = inputParam.length();
		int iequal;
		boolean bDone = false;

		while (!bDone && (iequal = inputParam.indexOf('=', startAt)) != -1) {
			final int iamper = inputParam.indexOf('&', iequal);
			String n = inputParam.substring(startAt, iequal).trim();
			String v;

			// The pre-increment moves past '='; when '=' is the last char there is no value, and
			// scanning ends without storing that name.
			if (++iequal >= inlen) {
				break;
			}

			if (iamper == -1) {
				v = inputParam.substring(iequal);
			} else {
				v = inputParam.substring(iequal, iamper);
			}

			if (iamper != -1) {
				startAt = iamper + 1;
			} else {
				bDone = true;
			}
			v = v.trim();

			if (bDecode) {
				try {
					n = com.ralbevex.cs.core.uri.Util.decode(n);
					v = com.ralbevex.cs.core.uri.Util.decode(v);
				} catch (final Exception e) {
				}
			}
			map.put(n, v);
		}
	}

	/**
	 * Method pathFromSpec
	 * 
	 * @param spec
	 * 
	 */
	public static final String pathFromSpec(String spec) {
		// Returns everything before the last separator, or null when there is none:
		// "dir/sub/f.txt" gives "dir/sub", "/f.txt" gives "" and "f.txt" gives null. Both slash
		// kinds are searched because osSafeSpec leaves some names unchanged.
		try {
			spec = osSafeSpec(spec);
			int index = spec.lastIndexOf('/');
			int index2 = spec.lastIndexOf('\\');

			if (index2 > index) {
				index = index2;
			}
			if (index < 0) {
				return null;
			} else {
				return spec.substring(0, index);
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Method fileFromSpec
	 * 
	 * @param spec
	 * 
	 */
	public static final String fileFromSpec(String spec) {
		// Counterpart of pathFromSpec: returns the part after the last separator, or the whole
		// name when there is none; "dir/" gives "". A null spec fails inside the try and comes
		// back as null.
		try {
			spec = osSafeSpec(spec);
			int index = spec.lastIndexOf('/');
			int index2 = spec.lastIndexOf('\\');

			if (index2 > index) {
				index = index2;
			}
			if (index < 0) {
				return spec;
			} else {
				return spec.substring(index + 1);
			}
		} catch (Exception e) {
			return spec;
		}
	}

	/**
	 * Method getFolderNameFromFilePath This method will extract dir name from
	 * the given file path. eg: for /abc/xyz, "/abc" would be returned.
	 * 
	 * 
	 * @param filePath
	 * @return folderName if the given filepath has a separator else null is
	 *         returned
	 */
	public static String getFolderNameFromFilePath(final String filePath) {
		// Only the platform separator is searched, after osSafeSpec has converted both slashes:
		// "/abc/xyz" gives "/abc" and "xyz" gives null.
		String folderName = null;
		if (goodString(filePath)) {
			final String tunedFilePath = osSafeSpec(filePath);
			final int lastFileSeparator = tunedFilePath
					.lastIndexOf(File.separator);
			folderName = (lastFileSeparator == -1) ? null : tunedFilePath
					.substring(0, lastFileSeparator);
		}
		return folderName;
	}

	/**
	 * Method getFileNameWithoutExtension
	 * <p>
	 * This method will extract file name from the given file path. eg: for
	 * /abc/xyz.txt, "xyz" would be returned.
	 * </p>
	 * 
	 * @param filePath
	 * @return fileName (without extension) if the given filepath has a
	 *         separator else null is returned
	 */
	public static final String getFileNameWithoutExtension(final String filePath) {
		// A dot counts as the start of the extension only after the last separator: "/a.b/c" gives
		// "c" and "/x/f.tar.gz" gives "f.tar". A name without a separator gives null.
		String fileName;
		if (filePath != null) {
			final String tunedFilePath = osSafeSpec(filePath);
			final int lastFileSeparator = tunedFilePath
					.lastIndexOf(File.separator);
			final int lastDotSeparator = tunedFilePath.lastIndexOf('.');
			fileName = (lastFileSeparator == -1) ? null : tunedFilePath
					.substring(lastFileSeparator + 1,
							lastDotSeparator > lastFileSeparator ? lastDotSeparator
									: tunedFilePath.length());
		} else {
			fileName = null;
		}
		return fileName;
	}

	/**
	 * Method extFromFile
	 * 
	 * @param file
	 * 
	 */
	public static final String extFromFile(final String file) {
		// The dot is included: "a.b.c" gives ".c" and "abc" gives "". A null name gives "".
		try {
			final int index = file.lastIndexOf('.');
			if (index < 0) {
				return "";
			} else {
				return file.substring(index);
			}
		} catch (final Exception e) {
			return "";
		}
	}

	/**
	 * Method nameMinusExtension
	 * 
	 * @param file
	 * 
	 */
	public static final String nameMinusExtension(final String file) {
		// A leading dot marks the whole name as an extension: ".profile" gives "", "a.txt" gives
		// "a" and "abc" gives "abc".
		try {
			final int index = file.lastIndexOf('.');
			if (index > 0) {
				return file.substring(0, index);
			} else if (index != 0) {
				return file;
			} else {
				return "";
			}
		} catch (final Exception e) {
			return file;
		}
	}

	/**
	 * if we have a file name, increment the designated counter
	 * 
	 * @param name
	 * @param number
	 */
	public static final String nextName(final String name, final int number) {
		// Inserts newmarker and the number before the extension: ("file.txt", 3) gives
		// "file,3.txt" and ("file", 3) gives "file,3". rawName reverses this.
		String num = "";

		try {
			num = Integer.toString(number);
		} catch (final Exception e) {
		}

		try {
			final String base = nameMinusExtension(name);
			final String ext = extFromFile(name);

			return base + newmarker + num + ext;
		} catch (final Exception e) {
			return name + num;
		}
	}

	/**
	 * Cut point that rawName recognizes; nextName never writes it.
	 */
	public static final String marker = "$";
	/**
	 * Separator that nextName writes before the counter and rawName removes.
	 */
	public static final String newmarker = ",";

	public static final String rawName(final String name) {
		// Drops the extension, cuts at the last '$', removes a trailing ",<digits>", then adds the
		// extension back. "file,3.txt" gives "file.txt", "a$b.txt" gives "a.txt", and "file,x.txt"
		// is unchanged because "x" is not all digits.
		try {
			String base = nameMinusExtension(name);
			final String ext = extFromFile(name);
			int i = base.lastIndexOf(marker.charAt(0));

			if (i >= 0) {
				base = base.substring(0, i);
			}
			i = base.lastIndexOf(newmarker.charAt(0));

			if (i >= 0) {
				if (i + 1 < base.length()) {
					final String remaining = base.substring(i + 1);
					if (isInteger(remaining)) {
						base = base.substring(0, i);
					}
				}
			}

			return base + ext;
		} catch (final Exception e) {
			return name;
		}
	}

	/**
	 * Determines if the supplied string is an integer or not.
	 * 
	 * @param string
	 * @return true if the supplied string is an integer. false otherwise
	 */
	private static boolean isInteger(final String string) {

		// Digits only, with no sign, so "-1" gives false; "" and null give false too.
		boolean isInt = true;
		if (string == null || string.length() == 0) {
			isInt = false;
		} else {

			for (int i = 0; i < string.length(); i++) {
				final char current = string.charAt(i);
				if (current < '0' || current > '9') {
					isInt = false;
					break;
				}
			}

		}
		return isInt;
	}

	/**
	 * GetTime String takes a gregorian calendar and produces a human readable
	 * time difference
	 */
	public static final String timeDiff(final Calendar before, final Calendar after) {
		// The difference is after minus before, formatted by timeDiff(long).
		return (timeDiff(deltaTime(before, after)));
	}

	/**
	 * timeDiff formats a time difference (in milliseconds) as a human readable
	 * time
	 * 
	 * @param lDiff
	 * @return
	 */
	public static final String timeDiff(long lDiff) {
		// Splits milliseconds into hours, minutes, seconds and a three-digit remainder. Example:
		// 3723004 gives " Hours: 1 Minutes: 2 Seconds: 3:004". Hours do not wrap at 24, and the
		// leading space is part of the result.
		int hours = 0;
		int minutes = 0;
		int seconds = 0;
		int mili = 0;

		// calculate the time difference
		hours = (int) (lDiff / (long) (1000 * 60 * 60));
		lDiff = lDiff - (1000 * 60 * 60 * hours);
		minutes = (int) (lDiff / (long) (1000 * 60));
		lDiff = lDiff - (1000 * 60 * minutes);
		seconds = (int) (lDiff / (long) (1000));

		lDiff = lDiff - (1000 * seconds);

		mili = (int) lDiff;

		String milistr = Integer.toString(mili);

		if (mili < 10) {
			milistr = "00" + milistr;
		} else if (mili < 100) {
			milistr = "0" + milistr;
		}

		final String strElapsed = new String(" Hours: "
				+ Integer.toString(hours) + " Minutes: "
				+ Integer.toString(minutes) + " Seconds: "
				+ Integer.toString(seconds) + ":" + milistr);

		return strElapsed;
	}

	/**
	 * deltaTime determines the millisecond difference between two GregorianCal
	 * objects
	 */
	public static final long deltaTime(final Calendar before, final Calendar after) {
		// Positive when after is later. The values come from getTime as instants, so the
		// calendars' time zones do not affect the difference.
		final long lBefore = before.getTime().getTime();
		final long lAfter = after.getTime().getTime();

		return (lAfter - lBefore);
	}

	/**
	 * Reads from the given InputStream and returns the data as byte array.
	 * 
	 * @param is
	 *            InputStream
	 * @param sz
	 *            int -- indicate the chunk size
	 * @return byte[] -- returns null if not able to read the data.
	 */
	public static final byte[] readFromInStream(final InputStream is, final int sz) {
		// Wraps the counting overload with an in-memory stream and returns its bytes. The input
		// stream is always closed. A read error is logged inside the worker, and only the bytes
		// read before it are returned.
		try (final ByteArrayOutputStream bos = new ByteArrayOutputStream(sz);  
				final DataOutputStream dos = new DataOutputStream(bos);) {
			if (readFromInStream(is, sz, dos) >= 0) {
				return bos.toByteArray();
			}
		} catch (IOException ex) {
			LOG_GENERIC.error("Exception reading from  InputStream", ex);
		}
		return null;
	}

	/**
	 * Reads the data from the given InputStream and writes it into the output
	 * stream
	 * 
	 * @param is
	 *            InputStream to read from
	 * @param sz
	 *            int -- indicate the chunk size
	 * @param os
	 *            - OutputStream in which the data needs to be written.
	 * @return int -- The received data size
	 */
	public static final int readFromInStream(final InputStream is, final int sz,
			final OutputStream os) {
		// Reads chunks of up to sz bytes, writes each to os, and returns the total. Errors are
		// logged, not thrown, and the total then counts only the bytes copied before the error.
		// The buffered wrapper and is are both closed; os is left open. sz must be at least 1 to
		// copy anything, because a zero-length read returns 0 and ends the loop.
		int iReceivedSize = 0;
		BufferedInputStream bis = null;
		final byte[] b = new byte[sz];
		try {
			bis = new BufferedInputStream(is);
			int i;
			while ((i = bis.read(b, 0, sz)) >= 1) {
				iReceivedSize = iReceivedSize + i;
				os.write(b, 0, i);
			}
		} catch (final Exception exception) {
			LOG_GENERIC.error("Exception reading from input stream", exception);
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return iReceivedSize;
	}

	/**
	 * Method directoryList
	 * 
	 * @param path
	 * @param filter
	 * @param recurse
	 * @param maxcount
	 * 
	 */
	public static final Vector<String> directoryList(final String path,
			final String filter, final boolean recurse, final int maxcount) {
		// Same listing with no observer.
		return (directoryList(path, filter, recurse, maxcount, null));
	}

	/**
	 * Method directoryList
	 * <p>
	 * Lists the files matching the filter, optionally notifying an observer
	 * 
	 * @param path
	 * @param filter
	 * @param recurse
	 * @param maxcount
	 * @param ido
	 * 
	 */
	public static final Vector<String> directoryList(final String path,
			final String filter, final boolean recurse, final int maxcount,
			final IDirectoryObserver ido) {
		// Fills a new Vector and returns it.
		final Vector<String> list = new Vector<String>();

		directoryList(list, path, filter, recurse, maxcount, ido);
		return (list);
	}

	/**
	 * Method directoryList
	 * <p>
	 * Same as the versions returning a Vector, but this will take any
	 * collection object
	 * 
	 * @param oCollection
	 * @param path
	 * @param filter
	 * @param recurse
	 * @param maxcount
	 * @param ido
	 * @returns the given collection with the matching file names added
	 */
	public static final Collection<String> directoryList(
			final Collection<String> oCollection, String path, String filter,
			final boolean recurse, final int maxcount, final IDirectoryObserver ido) {
		if (goodString(filter) && !goodString(path)) {
			final String sTemp = filter.replace('\\', '/');
			int n = sTemp.lastIndexOf((int) '/');
			final int xlen = sTemp.length() - 1;

			if ((n != -1) && (n != xlen)) {
				n++;
				path = sTemp.substring(0, n);
				filter = sTemp.substring(n);
			}
		}

		if (path == null) {
			path = ".";
		}
		// A blank filter becomes a wild LocalFilter that accepts every entry.
		final LocalFilter lf = new LocalFilter(osSafeSpec(filter));

		getFileNames(lf, oCollection, osSafeSpec(path), recurse, maxcount,
				ido);
		return oCollection;
	}

	/**
	 * Method getFileNames
	 * <p>
	 * Adds the names of the matching files to the collection, returns false
	 * when the listing was stopped early
	 * 
	 * @param lf
	 * @param v
	 * @param path
	 * @param recurse
	 * @param maxcount
	 * @param ido
	 * 
	 */
	private static final boolean getFileNames(final LocalFilter lf,
			final Collection<String> v, final String path, final boolean recurse,
			final int maxcount, final IDirectoryObserver ido) {
		// Lists the matching entries of one folder as full path strings, then, when recurse is
		// set, does the same for each subfolder, parents before children. A maxcount of 0 or less
		// means no limit. Returns false when the limit is hit or the observer's more call returns
		// false. The parent does not read a subfolder call's result; it only checks the limit
		// after each entry. Listing errors end this folder quietly.
		final long start = System.currentTimeMillis();
		if ((path.length() <= 0) || ((maxcount > 0) && (v.size() >= maxcount))) {
			return false;
		}

		final String sPath = path.trim();
		
		try {
			final Path root = nioPath.get(sPath);
			// The name filter also applies to folders, so a subfolder whose name matches is added
			// as an entry too; the recursion pass below walks all subfolders without the filter.
			try (final DirectoryStream<Path> dsFiltered = Files.newDirectoryStream(
					root, lf);) {
				for (final Path filtered : dsFiltered) {
					final String fname = filtered.toString();
					v.add(fname);
					if (maxcount > 0 && v.size() >= maxcount) {
						return false;
					}
					if (ido != null)
						if (!ido.more(fname)) {
							return false;
						}
				}
			}
			if (recurse) {

				try (DirectoryStream<Path> ds = Files.newDirectoryStream(root);) {
					for (final Path rootDirEntry : ds) {
						if (Files.isDirectory(rootDirEntry)) {
							getFileNames(lf, v, rootDirEntry.toString(),
									recurse, maxcount, ido);
						}
						if (maxcount > 0 && v.size() >= maxcount) {
							return false;
						}
					}
				}
			}
		} catch (final IOException | RuntimeException e) {
			// Skipping I/O errors allows us to continue processing folder
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("getFileNames for folder "
					+ sPath + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return true;
	}

	/** Case ignore flag for most of filesystem operations. */
	static boolean bDone = false;
	/**
	 * Cache for osIgnoreFileCase; bDone records whether os.name was already read.
	 */
	static boolean bIgnore = false;

	/**
	 * Method osIgnoreFileCase
	 * <p>
	 * File names are compared case insensitively on Windows
	 * 
	 */
	public static final boolean osIgnoreFileCase() {
		// Reads os.name once and treats any name containing "Windows" as case-insensitive; the
		// result stays cached in bIgnore while the class is loaded.
		if (!bDone) {
			final String s = System.getProperty("os.name");

			bIgnore = (s.indexOf("Windows") > -1);
			bDone = true;
		}
		return (bIgnore);
	}

	/*
	 * isFieldUpload returns true if a field name starts with "url" and is not
	 * one of the related fields ending with _type, _file, _size or _folder.
	 */
	public static final boolean isFieldUpload(final String f) {
		// Example: "urlimage" is an upload field; "urlimage_file" and "url_folder" are not, and
		// neither is "image", which lacks the prefix.
		return ((f != null)
				&& (f.startsWith("url"))
				&& (!f.endsWith("_type")
						&& (!f.endsWith("_file")) && (!f.endsWith("_size")) && (!f
						.endsWith("_folder"))));
	}

	/**
	 * unzip simply calls the unzip below with an override flag
	 * 
	 * @param ZipFileName
	 * @param pfile
	 */
	public static int unzip(final String ZipFileName, final String pfile) {
		// Extracts and writes every entry to disk.
		return (unzip(ZipFileName, pfile, true));
	}

	/**
	 * unzip unzips a zip file into the given folder, calls unzipFile
	 * 
	 * @param ZipFileName
	 * @param pFolder
	 * @param bWrite
	 * 
	 */
	public static int unzip(final String ZipFileName, String pFolder,
			final boolean bWrite) {
		// Reads entries one at a time through unzipFile, which keeps the open ZipFile in pEnum
		// between calls, and writes each into pFolder. Returns 0; -305 when an entry name resolves
		// outside pFolder or its data came back null; or -306 on an IO error. With bWrite false
		// the archive is only read through, which still reports unreadable entries.
		byte[] b;
		final enumPointer pEnum = new enumPointer();
		final IntStatus is = new IntStatus();
		final long start = System.currentTimeMillis();
		// pFolder first gets a trailing slash so osSafeSpec turns it into a platform separator;
		// the base is then made absolute and normalized, the same form resolveArchiveEntryPath
		// compares against.
		if (!pFolder.endsWith("/") && !pFolder.endsWith("\\")) {
			pFolder += "/";
		}
		pFolder = osSafeSpec(pFolder);
		ensureFolder(pFolder);

		final Path basePath = nioPath.get(pFolder).toAbsolutePath().normalize();

		while ((b = unzipFile(ZipFileName, pEnum, is)) != null) {
			if (bWrite) { // Write the files in filesystem
				final Path safeDestination = resolveArchiveEntryPath(basePath,
						pEnum.zname);
				if (safeDestination == null) {
					LOG_GENERIC.error("Unsafe zip entry " + pEnum.zname
							+ " encountered during unzip of file "
							+ ZipFileName);
					return (-305);
				}
				// Parent folders are created for each entry just before it is written, because
				// unzipFile skips directory entries.
				ensureFolder(safeDestination.getParent());
				writeFile(safeDestination.toString(), b, b.length);
			}
		}

		if (is.value != 0) {
			LOG_GENERIC.error("Invalid file " + pEnum.zname
					+ " encountered during unzip of file " + ZipFileName);

			return is.value; // stops on exception
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("unzip " + ZipFileName + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return 0;
	}

	/**
	 * Streams entries straight to disk through unzipLargeFile instead of holding each one in
	 * memory; the status codes are those of unzip.
	 */
	public static int unarchive(final String ZipFileName, String pFolder) {
		if (!pFolder.endsWith("/") && !pFolder.endsWith("\\")) {
			pFolder += "/";
		}

		final IntStatus is = new IntStatus();
		final boolean done = unzipLargeFile(ZipFileName, pFolder, is);
		// Non-zero status, -305 or -306, when extraction stopped early; otherwise 0.
		if (!done && is.value != 0) {
			return is.value;
		}
		return 0;

	}

	/**
	 * zip a directory
	 */
	public static boolean zipDirectory(final String ZipFileName,
			final String sDirectory) {
		// Recurses into subfolders and includes every file.
		return zipDirectory(ZipFileName, sDirectory, true, null);
	}

	/**
	 * zip a directory
	 */
	public static boolean zipDirectory(final String ZipFileName,
			final String sDirectory, final String sFileTypesToZip) {
		return zipDirectory(ZipFileName, sDirectory, true, sFileTypesToZip);
	}

	/**
	 * zip a directory
	 */
	public static boolean zipDirectory(final String ZipFileName,
			final String sDirectory, final boolean bRecurseFolders,
			String sFileTypesToZip) {
		// Lists matching files under sDirectory and writes each as an entry named by its path
		// relative to sDirectory, with '/' separators. A failing file sets the result to false,
		// and the loop continues with the rest. Example: sDirectory "/d" and file "/d/sub/a.txt"
		// give entry "sub/a.txt".
		boolean nRC = true;
		String sFullFileName;
		int i;
		int n;
		byte[] rgb;

		if (!goodString(sFileTypesToZip)) {
			sFileTypesToZip = "*.*";
		}

		// list the files using the file type filter
		final Vector vFiles = directoryList(sDirectory, sFileTypesToZip,
				bRecurseFolders, -1);
		final int nSize = vFiles.size();

		try {
			final OutputStream zipFOS = Files.newOutputStream(nioPath
					.get(ZipFileName));
			final ZipOutputStream zos = new ZipOutputStream(zipFOS);

			for (i = 0; i < nSize; i++) {
				sFullFileName = (String) vFiles.elementAt(i);
				// directoryList also returns folders whose names match the pattern; they are
				// skipped here.
				if (Files.isDirectory(nioPath.get(sFullFileName))) {
					continue;
				}
				// entry names are relative to the zipped directory
				String sStubFileName = sFullFileName
						.substring(sDirectory.length() + 1);

				sStubFileName = sStubFileName.replace('\\', '/');
				final Path f = nioPath.get(sFullFileName); // getting the file
															// reference
				ZipEntry entry = new ZipEntry(sStubFileName);
				InputStream fis = null;
				// Size, time and CRC are set on the entry before it is written, so each file is
				// read twice: once for the CRC and once for the data.
				final CRC32 crc32 = new CRC32();

				rgb = new byte[1024];

				try {
					fis = Files.newInputStream(f);
					while ((n = fis.read(rgb)) > -1) // something to write
					{
						crc32.update(rgb, 0, n);
					}
				} catch (Exception exception) {
					nRC = false;
					LOG_GENERIC.error(
							"Exception in computing CRC during zip of folder "
									+ sDirectory, exception);
				} finally {
					if (fis != null) {
						fis.close();
						fis = null;
					}
				}

				entry.setSize(Files.size(f));
				entry.setTime(Files.getLastModifiedTime(f).toMillis());
				entry.setCrc(crc32.getValue());

				try {
					zos.putNextEntry(entry);
					fis = Files.newInputStream(f);

					while ((n = fis.read(rgb)) > -1) // something to write
					{
						zos.write(rgb, 0, n);
					}
					zos.closeEntry();
				} catch (Exception exception) {
					nRC = false;
					LOG_GENERIC
							.error(
									"Exception in writing data creating zip file "
											+ ZipFileName + " from folder "
											+ sDirectory, exception);
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
			}

			// finish writes the archive's central directory, and close then closes the file stream
			// as well.
			zos.finish();
			zos.close();
		} catch (Exception exception) {
			nRC = false;
			LOG_GENERIC.error("Exception creating zip file " + ZipFileName + " from folder "
							+ sDirectory, exception);
		}

		return nRC;
	}

	/**
	 * zip zips the hashtable passed in as a Map
	 * 
	 * @param htZIP
	 * @param sOutputFile
	 * @throws Exception
	 */
	public static boolean zip(final Map htZIP, final String sOutputFile) throws Exception {
		// Keys are entry names and values must be byte arrays. If zip(Map, ZipOutputStream) fails
		// partway, the archive is still finished and closed with the entries already written, and
		// false is returned.
		final Path f = nioPath.get(sOutputFile);
		boolean bRC;

		try {
			final ZipOutputStream zos = new ZipOutputStream(
					Files.newOutputStream(f));
			bRC = zip(htZIP, zos);
			zos.finish();
			zos.close();
		} catch (Exception e) {
			bRC = false;
		}

		return bRC;
	}

	/**
	 * Keys are entry names and values are the files to copy. Closing zos also closes out, so the
	 * caller cannot write to out afterwards.
	 */
	public static boolean zip2(Map<String, Path> paths, OutputStream out)
			throws Exception {
		final ZipOutputStream zos = new ZipOutputStream(out);
		for (Map.Entry<String, Path> entry : paths.entrySet()) {
			final ZipEntry ze = new ZipEntry(entry.getKey());
			zos.putNextEntry(ze);
			final InputStream in = new BufferedInputStream(Files
					.newInputStream(entry.getValue()));
			IOUtils.copy(in, zos);
			IOUtils.closeQuietly(in);
		}
		zos.close();
		return true;
	}

	/**
	 * zip zips the hashtable passed in as a Map
	 * 
	 * @param htZIP
	 * @param zos
	 * @throws Exception
	 */
	public static boolean zip(final Map htZIP, final ZipOutputStream zos) throws Exception {
		// Each putNextEntry closes the previous entry, so no explicit closeEntry is needed. The
		// stream is left open for the caller to finish. A failure, such as a value that is not a
		// byte array, stops at that entry and returns false.
		final long start = System.currentTimeMillis();
		boolean bRC = true;

		try {
			final Iterator it = htZIP.entrySet().iterator();
			ZipEntry ze = null;
			if (it != null) {
				while (it.hasNext()) {
					final Map.Entry me = (Map.Entry) it.next();
					final String sEntryName = (String) me.getKey();
					final byte[] b = (byte[]) me.getValue();
					ze = new ZipEntry(sEntryName);
					zos.putNextEntry(ze);
					zos.write(b);
				}
			}
		} catch (Exception e) {
			bRC = false;
		}
		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("zip took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return bRC;
	}

	/**
	 * Method appendZipToStream
	 * 
	 * @param ZipFileName
	 * @param zout
	 */
	public static boolean appendZipToStream(final String ZipFileName,
			final ZipOutputStream zout) {
		// Copies every non-directory entry of the named archive into zout, recompressed with
		// zout's settings; entry names are copied as they are. Any exception gives false, and zout
		// may then hold only some of the entries.
		byte[] b;
		final enumPointer pEnum = new enumPointer();
		final IntStatus is = new IntStatus();

		try {
			// copy each entry into the output stream
			while ((b = unzipFile(ZipFileName, pEnum, is)) != null) {
				final ZipEntry ze = new ZipEntry(pEnum.zname);
				zout.putNextEntry(ze);
				zout.write(b, 0, b.length);
				zout.closeEntry();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * unzip unzips a zip file returns it as a Hashtable name,data
	 * 
	 * @param ZipFileName
	 * @param is
	 * 
	 */
	public static Hashtable unzip(final String ZipFileName, final IntStatus is) {
		// The status is stored in the caller's IntStatus, and the table is returned even when it
		// is partial.
		final Hashtable result = new Hashtable();

		is.value = unzip(result, ZipFileName);
		return result;
	}

	/**
	 * unzip2 unzips a zip file stored in to an output directory
	 **/
	public static int unzip2(final String basedir, final InputStream in)
			throws IOException {
		// Streams entries from in, skipping directory entries and creating parent folders for each
		// file. An entry name that resolves outside basedir closes the stream and returns -305;
		// files already written stay in place. The caller's stream is closed at the end, through
		// zin.
		final Path basePath = nioPath.get(osSafeSpec(basedir)).toAbsolutePath().normalize();
		final ZipInputStream zin = new ZipInputStream(in);
		ZipEntry ze = null;
		while ((ze = zin.getNextEntry()) != null) {
			if (ze.isDirectory())
				continue;
			final Path file = resolveArchiveEntryPath(basePath, ze.getName());
			if (file == null) {
				IOUtils.closeQuietly(zin);
				LOG_GENERIC.error("Unsafe zip entry " + ze.getName()
						+ " encountered during unzip2 of base dir " + basedir);
				return (-305);
			}
			Files.createDirectories(file.getParent());
			final OutputStream out = new BufferedOutputStream(Files
					.newOutputStream(file));
			IOUtils.copy(zin, out);
			IOUtils.closeQuietly(out);
		}
		IOUtils.closeQuietly(zin);
		return 0;
	}

	/**
	 * unzip unzips a zip file and stores the files in a Hashtable calls
	 * unzipFile
	 * 
	 * @param oMap
	 * @param ZipFileName
	 * 
	 */
	public static int unzip(final Map oMap, final String ZipFileName) {
		// Stops at the first entry whose data or name is null. The result is unzipFile's last
		// status, which is 0 when the archive was read to its end.
		byte[] b;
		final IntStatus status = new IntStatus();
		final enumPointer pEnum = new enumPointer();
		boolean bDone = false;

		do {
			// simply add each file to the hashtable
			if (((b = unzipFile(ZipFileName, pEnum, status)) != null)
					&& (pEnum.zname != null)) {
				oMap.put(pEnum.zname, b);
			} else {
				bDone = true;
			}
		} while (!bDone);

		return (status.value);
	}

	/**
	 * unzipFile unzips a zip file into a byte array The enumeration argument is
	 * for succesive calls
	 * 
	 * @param ZipFileName
	 * @param pEnum
	 * @param is
	 * 
	 */
	final static byte[] unzipFile(final String ZipFileName,
			final enumPointer pEnum, final IntStatus is) {
		// Iterates an archive through state kept in pEnum. The first call opens the ZipFile and
		// its entry enumeration. Each call returns the next non-directory entry's bytes and puts
		// its name in pEnum.zname. The call that finds no more entries closes the file and returns
		// null with status 0. Status -305 means an entry's data came back null; -306 means an IO
		// error.
		final long start = System.currentTimeMillis();
		ZipEntry ze;
		byte[] b = null;
		boolean bDone = false;

		is.value = 0;
		try {
			// initialize the enumeration
			if (pEnum.enumeration == null) {
				pEnum.zf = new ZipFile(osSafeSpec(ZipFileName));
				pEnum.enumeration = pEnum.zf.entries();
			}
			while (!bDone) {
				if ((pEnum.enumeration != null)
						&& (pEnum.enumeration.hasMoreElements())) {
					ze = (ZipEntry) pEnum.enumeration.nextElement();
					// skip past directories
					if (ze.isDirectory()) {
						continue;
					}
					InputStream ios = pEnum.zf.getInputStream(ze);

					pEnum.zname = ze.getName();
					b = readFromInStream(ios, blocksize);
					if (ios != null) {
						ios.close();
					}

					if (b == null) { // if we get a null signal stop the loop
						is.value = -305;
					}
					return (b);
				} else {
					bDone = true;
				}
			}
		} catch (IOException exception) {
			LOG_GENERIC.error("Exception unzipping file " + ZipFileName,
					exception);
			is.value = -306;
		} finally {
			// The file is closed only after the last entry, because earlier returns must leave it
			// open for the next call.
			if (bDone && (pEnum.zf != null)) {
				try {
					pEnum.zf.close();
				} catch (final Exception e) {
				}
			}
		}

		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("unzip " + ZipFileName + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return (b);
	}

	/**
	 * Extracts the zip file into the folder
	 * 
	 * @param ZipFileName
	 * @param folder
	 * @param is
	 * @return
	 */
	private final static boolean unzipLargeFile(
			final String ZipFileName, final String folder, final IntStatus is) {
		// Works like the unzipFile loop, but copies each entry straight from the archive to its
		// file with IOUtils.copyLarge, so memory use does not grow with entry size. The first name
		// that resolves outside the folder sets -305 and ends the loop; files already extracted
		// stay.
		final long start = System.currentTimeMillis();
		byte[] b = null;
		boolean bDone = false;
		boolean status = true;
		final enumPointer pEnum = new enumPointer();
		final Path basePath = nioPath.get(osSafeSpec(folder)).toAbsolutePath().normalize();

		is.value = 0;
		try {
			// initialize the enumeration
			if (pEnum.enumeration == null) {
				pEnum.zf = new ZipFile(osSafeSpec(ZipFileName));
				pEnum.enumeration = pEnum.zf.entries();
			}

			while (!bDone) {
				if ((pEnum.enumeration != null)
						&& (pEnum.enumeration.hasMoreElements())) {
					final ZipEntry ze = (ZipEntry) pEnum.enumeration
							.nextElement();

					// skip past directories
					if (ze.isDirectory())
						continue;

					final InputStream ios = pEnum.zf.getInputStream(ze);

					pEnum.zname = ze.getName();
					final Path destination = resolveArchiveEntryPath(basePath,
							pEnum.zname);
					if (destination == null) {
						is.value = -305;
						LOG_GENERIC.error("Unsafe zip entry " + pEnum.zname + " encountered during unarchive of file " + ZipFileName);
						status = false;
						bDone = true;
						IOUtils.closeQuietly(ios);
						// bDone is already true, so this continue leaves the while loop.
						continue;
					}
					ensureFolder(destination.getParent());

					final Path f = destination;
					final OutputStream os = Files.newOutputStream(f);
					final long m = IOUtils.copyLarge(ios, os);
					ios.close();
					os.flush();
					os.close();
					if (m == -1) {
						is.value = -305;
						LOG_GENERIC.error("Invalid file " + pEnum.zname + " encountered during unzip of file " + ZipFileName);
						status = false;
						bDone = true;
					}
				} else {
					bDone = true;
				}
			}
		} catch (IOException exception) {
			status = false;
			LOG_GENERIC.error("Exception unzipping file " + ZipFileName,exception);
			is.value = -306;
		} finally {
			if (bDone && (pEnum.zf != null)) {
				try {
					pEnum.zf.close();
				} catch (final Exception e) {
				}
			}
		}

		if (fileTimeLog.isDebugEnabled()) {
			fileTimeLog.debug("unzipLargeFile " + ZipFileName + " took "
					+ (System.currentTimeMillis() - start) + "ms");
		}
		return (status);
	}

	/**
	 * Resolves a zip entry path against the extraction base folder and ensures
	 * the final path is contained within that base path.
	 * 
	 * @param baseDir
	 *            the extraction base folder
	 * @param rawEntryName
	 *            the zip entry name as stored in the archive
	 * @return safe absolute file path under baseDir
	 * @throws IOException
	 *             if entry path is invalid or escapes baseDir
	 */
	public static Path resolveSafeZipEntryPath(String baseDir,
			String rawEntryName) throws IOException {
		// Public form that builds the base from a string and throws IOException instead of
		// returning null.
		Path basePath = nioPath.get(osSafeSpec(baseDir)).toAbsolutePath()
				.normalize();
		Path entryPath = resolveArchiveEntryPath(basePath, rawEntryName);
		if (entryPath == null) {
			throw new IOException("Unsafe zip entry path: " + rawEntryName);
		}
		return entryPath;
	}

	private static Path resolveArchiveEntryPath(final Path basePath,
			final String rawEntryName) {
		// Returns the absolute target for an entry name, or null when the name is blank, absolute,
		// drive-qualified or resolves outside basePath. Backslashes are turned into slashes first.
		if (!goodString(rawEntryName)) {
			return null;
		}
		String entryName = rawEntryName.replace('\\', '/').trim();
		if (!goodString(entryName)) {
			return null;
		}

		// Reject absolute and Windows-drive based paths before resolution.
		if (entryName.startsWith("/") || entryName.startsWith("\\")
				|| entryName.startsWith("//") || entryName.startsWith("\\\\")) {
			return null;
		}
		// Names starting with a drive letter and colon, such as "C:x" or "d:/y", are rejected
		// outright.
		if (entryName.matches("^[A-Za-z]:.*")) {
			return null;
		}

		final Path candidate;
		try {
			// normalize removes "." and ".." segments, so the string test below sees the final
			// location: base "/data" with entry "a/../b" gives "/data/b", while "../data2/f" gives
			// "/data2/f".
			candidate = basePath.resolve(osSafeSpec(entryName)).normalize();
		} catch (Exception e) {
			return null;
		}

		String base = basePath.toString();
		String path = candidate.toString();
		// On Windows both strings are lowered, so differences in case alone do not reject an
		// entry.
		if (osIgnoreFileCase()) {
			base = base.toLowerCase(Locale.ENGLISH);
			path = path.toLowerCase(Locale.ENGLISH);
		}

		if (path.equals(base)) {
			return candidate;
		}
		// The separator is added to the prefix so that "/data2/f" does not count as inside
		// "/data". An entry that normalizes to the base itself, such as ".", is returned as the
		// base.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix) ? candidate : null;
	}

	/**
	 * Removes the elements that are in the exclusion list
	 * 
	 * @param vIn
	 *            Vector
	 * @param vExclusions
	 *            Vector
	 * @param bIgnoreCase
	 *            boolean
	 * @return Vector -- returns vIn if no change
	 */
	public static Vector removeExclusionsFromVector(final Vector vIn,
			final Vector vExclusions, final boolean bIgnoreCase) {
		// Builds a new Vector of the elements of vIn whose values, lowered for strings when
		// bIgnoreCase is set, are not among the exclusions; the order and duplicates of vIn are
		// kept. vIn itself is returned when either argument is null or the exclusion list is
		// empty. Only the key set of ht is consulted, and null elements of vIn are always kept.
		Vector vRC = vIn;
		int nSize;
		final HashMap ht;

		if ((vIn != null) && (vExclusions != null)) {
			nSize = vExclusions.size();
			if (nSize > 0) {
				ht = new HashMap();
				for (int ni = 0; ni < nSize; ni++) {
					Object obj = vExclusions.elementAt(ni);

					if (bIgnoreCase && (obj != null)
							&& (obj instanceof String)) {
						final String sTemp = (String) obj;

						obj = sTemp.toLowerCase();
					}
					if (obj != null) {
						ht.put(obj, vIn);
					}
				}
				vRC = new Vector();
				final int nInSize = vIn.size();
				for (int ni = 0; ni < nInSize; ni++) {
					final Object obj = vIn.elementAt(ni);
					Object objCompare = obj;

					if (bIgnoreCase && (objCompare != null)
							&& (objCompare instanceof String)) {
						final String sTemp = (String) objCompare;

						objCompare = sTemp.toLowerCase();
					}
					if (ht.containsKey(objCompare) == false) {
						vRC.addElement(obj);
					}
				}
			}
		}
		return vRC;
	}

	/**
	 * create a data string from the contents of a hash table
	 * 
	 * @param map
	 * @param bEncode
	 */
	public static String stringFromMap(final Map map, final boolean bEncode) {
		// Joins entries as key=value with '&', skipping null values and values whose toString is
		// empty; the order follows the map's iteration. With bEncode, both key and value go
		// through the uri Util encoder. Keys are cast to String.
		final StringBuilder buffer = new StringBuilder();
		for (final Object o : map.entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			String sKey = (String) entry.getKey();
			Object oValue = entry.getValue();

			if (oValue != null) {
				final String sValue = oValue.toString();
				if (sValue.length() > 0) {
					if (buffer.length() > 0) {
						buffer.append('&');
					}
					if (bEncode) {
						buffer.append(com.ralbevex.cs.core.uri.Util.encode(sKey));
						buffer.append('=');
						buffer.append(com.ralbevex.cs.core.uri.Util
								.encode(sValue));
					} else {
						buffer.append(sKey);
						buffer.append('=');
						buffer.append(sValue);
					}
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * Builds a temporary file name in the given folder from the current thread
	 * name and context id
	 * 
	 * 
	 * @param sPath
	 * @param sExtension
	 */
	public static String getTempFileName(final String sPath,
			final String sExtension) {
		// Example: thread "worker-1", context id 2, sPath "tmp\out" and extension "xml" give
		// "tmp/out/worker-12.xml"; an extension that already starts with '.' is used as is. The
		// name depends only on the thread, so repeated calls on one thread return the same name.
		String sName = Thread.currentThread().getName()
				+ String.valueOf(_contextId.get());
		String sNewPath;

		if (goodString(sExtension)) {
			if (sExtension.charAt(0) != '.') {
				sName += ".";
			}
			sName += sExtension;
		}
		sNewPath = sPath.replace('\\', '/');
		if (!sNewPath.endsWith("/")) {
			sNewPath += "/";
		}
		return sNewPath + sName;
	}

	/**
	 * indexOf() but with byte array
	 * 
	 * @param bySubstring
	 * @param nSubstringLength
	 * @param bySource
	 * @param nSourceLength
	 * @param nFromOffset
	 */
	public static int indexOf(byte[] bySubstring, int nSubstringLength,
			byte[] bySource, int nSourceLength, int nFromOffset) {
		return indexOf(bySubstring, nSubstringLength, bySource, nSourceLength,
				nFromOffset, true);
	}

	/**
	 * indexOf() but with byte array
	 * 
	 * @param bySubstring
	 * @param nSubstringLength
	 * @param bySource
	 * @param nSourceLength
	 * @param nFromOffset
	 * @param bCaseSensitive
	 */
	public static int indexOf(byte[] bySubstring, int nSubstringLength,
			byte[] bySource, int nSourceLength, int nFromOffset,
			boolean bCaseSensitive) {
		int i, j, k, n, nSubstringChar, nSourceChar;
		// Plain search from nFromOffset up to nSourceLength minus nSubstringLength, returning the
		// first match or -1. A negative offset starts the search at 0. An empty substring matches
		// at the start offset if that offset is within the limit.
		int max = nSourceLength - nSubstringLength; // source is the string that
													// we are searching in

		if (nFromOffset < 0)
			nFromOffset = 0;

		if (!bCaseSensitive) {
			for (i = nFromOffset; i <= max; i++) {
				n = nSubstringLength;
				j = i;
				k = 0;
				while (n-- != 0) {
					nSubstringChar = (int) bySubstring[k++];
					nSourceChar = (int) bySource[j++];
					// Bytes that differ still match only when both are letters with the same
					// lowercase form, like 'A' and 'a'; all other bytes must be equal.
					if ((nSubstringChar != nSourceChar)
							&& (!Character.isLetter((char) nSubstringChar)
									|| !Character.isLetter((char) nSourceChar)
									|| (Character.toLowerCase((char) nSubstringChar) != Character
											.toLowerCase((char) nSourceChar)))) {
						break;
					}
				}
				// n drops below zero only when all nSubstringLength bytes matched, because a break
				// leaves n at 0 or above.
				if (n < 0)
					return i;
			}
		} else {
			for (i = nFromOffset; i <= max; i++) {
				n = nSubstringLength;
				j = i;
				k = 0;
				while (n-- != 0)
					if (bySubstring[k++] != bySource[j++]) {
						break;
					}
				if (n < 0)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Method lastIndexOf
	 * <p>
	 * use the same algorithm as indexOf in String, but using a byte array
	 * representation instead of String.
	 * </p>
	 * 
	 * @param bySubstring
	 * @param nSubstringLength
	 * @param bySource
	 * @param nSourceLength
	 * 
	 */
	public static int lastIndexOf(byte[] bySubstring, int nSubstringLength,
			byte[] bySource, int nSourceLength) {
		// Scans right to left, starting at nSourceLength minus nSubstringLength. Example: looking
		// for "bc" in "abcabc" starts at 4, matches 'b' and 'c' there, and returns 4. An empty
		// substring returns nSourceLength.
		int rightIndex = nSourceLength;
		int k = nSourceLength - nSubstringLength;

		if (rightIndex > k) {
			rightIndex = k;
		}

		if (nSubstringLength == 0) {
			return rightIndex;
		}

		int i;
		for (i = rightIndex; i >= 0; i--) {
			int n = nSubstringLength;
			int thisIndex = i;
			int strIndex = 0;

			while (bySource[thisIndex++] == bySubstring[strIndex++]) {
				if (--n <= 0) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Quicksort the items handled by the sort agent between the given indexes
	 */
	public static final void quickSort(final int nMinBase, final int nMaxBase,
			final ISortAgent agent) {
		// Recursion end
		Object oMidObject;
		// Hoare-style partition through the agent, where moveInFront(a, b) true means a belongs
		// before b. The pivot object is read once from the middle index, so it stays fixed while
		// swaps move elements around it. Both scans stop at the range edges, and the two halves
		// are then sorted recursively.
		int nMin = nMinBase;
		int nMax = nMaxBase;

		if (nMax > nMin) {
			oMidObject = agent.getObject((nMin + nMax) / 2);

			// Split the array in subsets
			do {
				// From left
				while ((nMin < nMaxBase)
						&& agent.moveInFront(agent.getObject(nMin), oMidObject)) {
					nMin++;
				}

				// From right
				while ((nMax > nMinBase)
						&& agent.moveInFront(oMidObject, agent.getObject(nMax))) {
					nMax--;
				}

				if (nMin <= nMax) {
					agent.swap(nMin, nMax);
					nMin++;
					nMax--;
				}
			} while (nMin <= nMax);
			if (nMinBase < nMax) {
				quickSort(nMinBase, nMax, agent);
			}
			if (nMin < nMaxBase) {
				quickSort(nMin, nMaxBase, agent);
			}
		}
	}

	private static void sortStrings(final List<String> oList, final boolean bAlpha) {
		// Sorts an array copy, then clears and refills the list, so the list must be modifiable.
		// bAlpha selects natural String order; otherwise StringLengthComparator.COMPARATOR is
		// used. Lists of size 0 or 1 are left untouched.
		final int nSize = oList.size();

		if (nSize > 1) {
			final String[] saTemp = new String[nSize];

			oList.toArray(saTemp);
			if (bAlpha) {
				Arrays.sort(saTemp);
			} else {
				Arrays.sort(saTemp, StringLengthComparator.COMPARATOR);
			}
			oList.clear();
			for (int ni = 0; ni < nSize; ni++) {
				oList.add(saTemp[ni]);
			}
		}
	}

	/**
	 * Sorts the given list in place with StringLengthComparator.
	 */
	public static void sortStringsByLength(List<String> oList) {
		sortStrings(oList, false);
	}

	/**
	 * Returns a copy sorted with StringLengthComparator, not in alphabetical order; vIn is
	 * unchanged.
	 */
	public static Vector sortStrings(Vector<String> vIn) {
		final Vector<String> result = new Vector<String>(vIn);

		ftUtil.sortStrings(result, false);
		return result;
	}

	/**
	 * Returns an alphabetically sorted copy; vIn is unchanged.
	 */
	public static Vector sortAlpha(final Vector<String> vIn) {
		final Vector<String> result = new Vector<String>(vIn);

		ftUtil.sortStrings(result, true);
		return result;
	}

	/**
	 * Returns an alphabetically sorted ArrayList copy of any collection.
	 */
	public static List sortAlpha(final Collection<String> vIn) {
		final List<String> result = new ArrayList<String>(vIn);

		ftUtil.sortStrings(result, true);
		return result;
	}

	/**
	 * Lowercase digit table used by toHexString.
	 */
	private static final String m_sHexDigits = "0123456789abcdef";

	/**
	 * Returns the hexadecimal representation of a byte array.
	 * 
	 * @return the hexadecimal representation of the byte array argument
	 */
	public static final String toHexString(final byte[] abData) {
		// Writes two lowercase digits per byte, high nibble first. Masking with 0xf undoes sign
		// extension, so byte -1 gives "ff" and 0x3A gives "3a".
		final StringBuilder oStringBuffer = new StringBuilder();

		for (final byte anAbData : abData) {
			oStringBuffer.append(m_sHexDigits.charAt((anAbData >> 4) & 0xf));
			oStringBuffer.append(m_sHexDigits.charAt((anAbData >> 0) & 0xf));
		}

		return (oStringBuffer.toString());
	}

	/**
	 * Returns the default character encoding.
	 * 
	 * @return the name of the default <tt>Charset</tt>, never <tt>null</tt>
	 */
	public static final String getDefaultCharacterEncoding() {
		return Charset.defaultCharset().name();
	}

	/**
	 * Returns the {@code Properties} file indicated by {@code name}.
	 * 
	 * @param name
	 * 
	 * 
	 */
	public static Properties getResourceAsProperties(final String name) {
		final Log log = LOG_GENERIC;
		Properties result = null;
		// The resource is looked up through the thread's context class loader inside doPrivileged,
		// so the lookup runs with this class's permissions rather than its callers'. The result is
		// null when the resource is missing or fails to load.
		final InputStream is = (InputStream) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						final ClassLoader threadCL = Thread.currentThread()
								.getContextClassLoader();
						return threadCL.getResourceAsStream(name);
					}
				});
		if (is != null) {
			try {
				result = new Properties();
				result.load(is);
			} catch (IOException e) {
				log.error("Failure loading properties file '" + name
						+ "' from InputStream: " + e.toString());
				result = null;
			}
			try {
				is.close();
			} catch (IOException e) {
				try {
					is.close();
				} catch (IOException e2) {
					log.error("Failure closing InputStream on property file '"
							+ name + "': " + e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * This method will copy the file from the source war file to the destination
	 * folder.
	 * 
	 * @param warSrcPath
	 *            - war source path to be taken as input
	 * @param destinationFolder
	 *            -destination where unzipping should happen
	 * @param filterFolder
	 *            -filter folder to select files(ie any file which starts with
	 *            filterFolder will selected to unzip)
	 * @param filterFileTypeList
	 * @return return true/false, true meaning unzip is success or false if
	 *         failed to unzip.
	 * 
	 */
	public static boolean copyFromWAR(final String warSrcPath,
			String destinationFolder, final String filterFolder,
			List<String> filterFileTypeList) {
		// For each archive entry whose name starts with filterFolder and ends with one of the
		// given suffixes, the bytes are read into memory and written under destinationFolder at
		// the entry's full name. Names that resolve outside that folder are logged and skipped.
		// Any exception ends the copy and gives false; entries already written stay.
		boolean result = false;
		final Log log = LOG_GENERIC;
		try {
			InputStream is = null;
			final Path basePath = nioPath.get(osSafeSpec(destinationFolder))
					.toAbsolutePath().normalize();
			final ZipFile zipfile = new ZipFile(warSrcPath);
			byte[] b = null;
			String entryString = null;
			final Enumeration e = zipfile.entries();
			while (e.hasMoreElements()) {
				final ZipEntry entry = (ZipEntry) e.nextElement();
				entryString = entry.toString();
				if (entryString.startsWith(filterFolder)) {
					for (Iterator iterator = filterFileTypeList.iterator(); iterator
							.hasNext();) {
						String filetype = (String) iterator.next();
						if (entryString.endsWith(filetype)) {
							final Path destination = resolveArchiveEntryPath(
									basePath, entryString);
							if (destination == null) {
								log.error("Invalid zip entry " + entryString
										+ " encountered during copy from "
										+ warSrcPath);
								continue;
							}
							is = zipfile.getInputStream(entry);

							b = readFromInStream(is, blocksize);

							writeFile(destination.toString(), b,
									b.length);
							is.close();
						}

					}
				}
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Masks used by getBLOBDir, replaced once from the cs.parentfoldercount and
	 * cs.childfoldercount properties.
	 */
	private static int parentfoldercount = 1023;

	private static int childfoldercount = 1023;

	private static boolean foldercountset = false;

	public static String getBLOBDir(String seed) {
		// On the first call both properties are read through a new ICS. A failure keeps the
		// defaults and is not retried, because foldercountset is set either way.
		if (!foldercountset) {
			try {
				ICS ics = null;
				ics = Factory.newCS();

				String sParentFolderCount = ics
						.GetProperty("cs.parentfoldercount");
				String sChildFolderCount = ics
						.GetProperty("cs.childfoldercount");

				if (sParentFolderCount != null)
					parentfoldercount = Integer.parseInt(sParentFolderCount);
				if (sChildFolderCount != null)
					childfoldercount = Integer.parseInt(sChildFolderCount);

			} catch (Exception e) {
				LOG_GENERIC
						.info("could not read the properties  cs.parentfoldercount and cs.childfoldercount");
			}
			foldercountset = true;
		}
		// The seed's hash is masked for the first level, and shifted right by 10 bits and masked
		// for the second. Example with the defaults: hash 5000 gives 5000 & 1023 = 904 and (5000
		// >> 10) & 1023 = 4, so the result is "904/4".
		int hashcode = seed.hashCode();

		return String.valueOf(hashcode & parentfoldercount) + "/"
				+ String.valueOf((hashcode >> 10) & childfoldercount);
	}

	public static long available(String pathDir) throws IOException {
		// Usable space on the store that holds pathDir, in whole megabytes rounded down; throws
		// when the store cannot be found.
		long avail = -1;
		final Path filepath = nioPath.get(pathDir);

		final FileStore store = Files.getFileStore(filepath);
		// in megabytes
		avail = store.getUsableSpace() / (1024 * 1024);
		return avail;
	}

	/**
	 * This method can be used to check whether the given request is allowed or
	 * not on a page.
	 * 
	 * @param method
	 *            The REQUEST method of the current request.
	 * @param pageArgs
	 *            The arguments passed to the context
	 * @return true if the current request method is allowed else will return
	 *         false
	 */
	public static boolean isMethodAllowed(final String method,
			final Map pageArgs) {
		// A missing or blank "methods" argument allows every method. Otherwise the list is split
		// on commas and compared trimmed and case-insensitively, so "GET, post" allows "POST".
		final String allowedMethodsForPage = (String) pageArgs
				.get("methods");
		// If no restriction just allow
		if (null == allowedMethodsForPage
				|| allowedMethodsForPage.trim().isEmpty())
			return true;
		final String[] methods = allowedMethodsForPage
				.split(",");
		for (final String allowedMethod : methods) {
			if (method.equalsIgnoreCase(allowedMethod.trim())) {
				return true;
			}
		}
		return false;
	}

	public static String getBaseUrl(final HttpServletRequest request) {
		// The configured protocol, host and port are used when all three are set and
		// wcsites.use.requesturl is "false"; otherwise the request's own scheme, host and port are
		// used. Port 80 or 443 is left out whatever the scheme, so "https" with port 80 also gets
		// no port.
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		final String protocol = kvStore.getValue("wcsites.app.protocol")
				.toString();
		final String host = kvStore.getValue("wcsites.app.host").toString();
		final String port = kvStore.getValue("wcsites.app.port").toString();
		final String fallback = kvStore.getValue("wcsites.use.requesturl",
				"false").toString();
		if (Utilities.goodString(protocol) && Utilities.goodString(host)
				&& Utilities.goodString(port) && "false".equals(fallback)) {
			final StringBuilder url = new StringBuilder(protocol);
			url.append("://").append(host);
			if (!"80".equals(port) && !"443".equals(port))
				url.append(":").append(port);
			return url.toString();
		} else {
			final StringBuilder url = new StringBuilder(request.getScheme());
			url.append("://").append(request.getServerName());
			if (80 != request.getServerPort() && 443 != request.getServerPort())
				url.append(":").append(request.getServerPort());
			return url.toString();
		}
	}

	/**
	 * General logger for errors across the class.
	 */
	private static final Log LOG_GENERIC = LogFactory.getLog("oracle.wcsites");

	/**
	 * Logger for per-operation IO summaries.
	 */
	private static final Log FILE_LOG = LogFactory
			.getLog("oracle.wcsites.file");
	/**
	 * Durations are added to FILE_LOG lines only above this many milliseconds.
	 */
	private static final long LOG_TIME_THRESHOLD = 300L;

	/**
	 * static initializer methods
	 */
	static {
		// Runs at class initialization; m_sTempFolder is final and set only here.
		String base = System.getProperty("java.io.tmpdir");
		final StringBuilder sb = new StringBuilder(base);
		if (!base.endsWith(File.separator)) {
			sb.append(File.separator);
		}
		sb.append("fwcs-tmp").append(File.separator);
		m_sTempFolder = sb.toString();
	}

	/**
	 * Holds the double quote used to build quotecstr.
	 */
	public static char[] quote = { '"' };
	public static String quotecstr = new String(quote);

	/**
	 * int form of '%', used with indexOf(int) in deBabble.
	 */
	static final int delimc = '%';
	static final String delim = "%";

	/**
	 * Replacement for "%20": a single space.
	 */
	static final String emptystr = " ";
	/**
	 * Lock for folder creation. It is a private boxed 0 made with new Integer, so it is a distinct
	 * object that only this class can lock on.
	 */
	private static final Integer mkdirLock = new Integer(0);

	/**
	 * Handler factory installed by the static block; it stays null when java.protocol.handler.pkgs
	 * is set or the install failed.
	 */
	static HttpsURLStreamHandlerFactory sh = null;
	/**
	 * Percent-escape table for deBabble, as {escape, replacement} pairs applied in list order.
	 */
	static final Collection<String[]> m_aEscape = new ArrayList<String[]>();
	static boolean useHttpAccessForURLRead;

	static {
		m_aEscape.add(new String[] { delim + "22", quotecstr });
		m_aEscape.add(new String[] { delim + "20", emptystr });
		m_aEscape.add(new String[] { delim + "3c", "<" });
		m_aEscape.add(new String[] { delim + "3e", ">" });
		m_aEscape.add(new String[] { delim + "26", "&" });
		m_aEscape.add(new String[] { delim + "0a", "\n" });
		m_aEscape.add(new String[] { delim + "0d", "\r" });
		m_aEscape.add(new String[] { delim + "09", "\t" });
		// "%25" stays last so that percent signs it produces are not decoded again.
		m_aEscape.add(new String[] { delim + "25", "%" });
		try {
			// Default "true"; any other value selects the java.net.URL reader.
			useHttpAccessForURLRead = "true".equals(System.getProperty(
					"useHttpAccessForUrlRead", "true"));

			// do not create HttpsURLStreamFactory if
			// java.protocol.handler.pkgs is set
			if (System.getProperty("java.protocol.handler.pkgs") == null) {
				// URL.setURLStreamHandlerFactory may be called only once per JVM and throws an
				// Error on a later call; that Error is caught below so class initialization
				// continues.
				sh = new HttpsURLStreamHandlerFactory();
				URL.setURLStreamHandlerFactory(sh);
			}
		} catch (Error e) {
			// a stream handler factory was already set
		} catch (Exception exception) {
			LOG_GENERIC.error("HttpsURLStreamHandlerFactory exception",
					exception);
		}
	}

	public static final String dash = "-";

	public static final String colon = ":";

	/**
	 * Next context id; it is read and advanced only inside initialValue.
	 */
	private static int _counter = 0;

	/**
	 * Each thread gets an id on its first get: the first thread to ask gets 0, the next 1, and so
	 * on. initialValue is synchronized on the single ThreadLocal instance, so no two threads
	 * receive the same value.
	 */
	private static ThreadLocal _contextId = new ThreadLocal() {
		protected synchronized Object initialValue() {
			return new Integer(ftUtil._counter++);
		}
	};

	/**
	 * Default chunk size for stream reads in URL, zip and WAR handling.
	 */
	public static final int blocksize = 32*1024; //32KB

	/**
	 * Part codes accepted by partFromDate.
	 */
	public static final int FORMAT_DATE = 1;

	public static final int FORMAT_DAY = 2;

	public static final int FORMAT_MONTH = 3;

	public static final int FORMAT_DAY_OF_MONTH = 4;

	public static final int FORMAT_YEAR = 5;

	public static final int FORMAT_HOUR_OF_DAY = 6;

	public static final int FORMAT_HOUR_OF_DAY24 = 7;

	public static final int FORMAT_MINUTE = 8;

	public static final int FORMAT_AMPM = 9;
}
