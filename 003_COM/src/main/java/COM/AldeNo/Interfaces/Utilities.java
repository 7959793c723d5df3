package COM.AldeNo.Interfaces;

import COM.AldeNo.Access.ftUsers;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.IPSRegistry;
import COM.AldeNo.Util.CaseInsensitiveStringComparator;
import COM.AldeNo.Util.Popmail;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import oracle.javatools.annotations.Exported;

import org.apache.commons.lang3.StringUtils;

/**
This is a collection of methods for use or implementation
by other code implemented via ICS_API_Interfaces
 <br>
 */
@Exported
public class Utilities
{
	/** default key used by the string encryption methods */
	private static final byte[] userkey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	public static String product = "Oracle WebCenter Sites";
	public static String msgbody = "body";

	/** return application root directory (install directory), with or without servlet engine <br>
	 */
	public static String getWebRoot()
	{
		return ftUtil.getWebRoot();
	}
	/** return an OS-safe form of the spec <br>
	 */
	public static final String osSafeSpec(String spec)
	{
		return ftUtil.osSafeSpec(spec);
	}
	/** get path portion of spec <br>
	 */
	public static final String pathFromSpec(String spec)
	{
		return ftUtil.pathFromSpec(spec);
	}
	/** get file name portion of spec <br>
	 */
	public static final String fileFromSpec(String spec)
	{
		return ftUtil.fileFromSpec(spec);
	}
	/**
	 *
	 * Creates a temporary file
	 * @param deleteOnExit Indicates whether the file should manage it's own deletion or not
	 * @return Path object of the newly created temporary file
	 * @throws IOException
	 */
	public static final Path createTempFile(boolean deleteOnExit) throws IOException
	{
        return ftUtil.createTempFile( deleteOnExit );
	}
	/** get string from local or remote file, using the given encoding <br>
	 */
	public static final String readFile(String spec, String sEncoding)
	{
		return ftUtil.readFile(spec, sEncoding);
	}
	/** get string from local or remote file <br>
	 */
	public static final String readFile(String spec)
	{
		return ftUtil.readFile(spec);
	}
	/** get string from file <br>
	 */
	public static final String readFile(Path spec)
	{
		return ftUtil.readFile(spec);
	}
	/** get byte array from local or remote file <br>
	 */
	public static final byte[] readByteFile(String spec)
	{
		return ftUtil.readByteFile(spec);
	}

	/** does file exist? local or remote <br>
	 */
	public static final boolean fileExists(String name)
	{
		return ftUtil.fileExists(name);
	}
	/** write local or remote file to output stream <br>
	 */
	public static final boolean readFile(String spec, OutputStream os)
		throws IOException
	{
		return ftUtil.readFile(spec, os);
	}
	/** get string from URL <br>
	 */
	public static final String readURL(String url)
	{
		return ftUtil.readURL(null, url, false);
	}
	/** get bytes from URL <br>
	 */
	public static final byte[] readByteURL(String spec)
	{
		return ftUtil.readByteURL(null, spec, false);
	}
	/** get string from URL <br>
	 */
	public static final String readURL(String url, boolean secure)
	{
		return ftUtil.readURL(null, url, false, false, secure);
	}
	/** get bytes from URL <br>
	 */
	public static final byte[] readByteURL(String spec, boolean secure)
	{
		return ftUtil.readByteURL(null, spec, false, false, secure);
	}
	/** compose fully qualified local file name <br>
	 */
	public static final String fileName(String folder,
		String fname)
	{
		return ftUtil.fileName(folder, fname);
	}
	/** write string to local file <br>
	 */
	public static final boolean writeFile(String fname, String str)
	{
		return ftUtil.writeFile(fname, str);
	}
	/**
	 * Unzip a zipfile into folder <br>
	 * return 0 on success <br>
	 */
	public static final int unzipFile(String zip, String folder)
	{
		return ftUtil.unzip(zip, folder);
	}
    /**
     * Creates a zip archive based on the given Map of files to include
     *
     * @param files Map containing <String, Path> values which represent the individual files to be zipped. The Path is the file to include, the String is the filename that will
     * be associated
     * @param out - OutputStream to write to
     * @return Boolean which indicates whether successful or not
     * @throws Exception
     */
    public static boolean zip2( Map<String, Path> files, OutputStream out ) throws Exception
    {
        return ftUtil.zip2( files, out );
    }
    /**
     * Extracts a zip archive to the given outputDirectory
     *
     * @param outputDirectory - outputDirectory to store the results
     * @param in - Input stream to read from
     * @return result code of the extraction
     * @throws IOException
     */
    public static int unzip2( String outputDirectory, InputStream in ) throws IOException
    {
        return ftUtil.unzip2( outputDirectory, in );
    }
	/**
	 * write the entries of map to a zip file <br>
	 */
	public static final boolean zip(Map map, String file) throws Exception
	{
		return ftUtil.zip(map, file);
	}
	/**
	 * zip files in a dir to a file
	 */
	public static final boolean zipDirectory(String zipfile, String dirname, boolean recursive,
		String files) throws Exception
	{
		return ftUtil.zipDirectory(zipfile, dirname, recursive, files);
	}
	/**
	 * validate zip file <br>
	 * return true if the zip file can be read without error <br>
	 */
	public static final boolean validateZip(String zip)
	{
		int rc = ftUtil.unzip(zip, "/", false);
		return (rc == 0);
	}
	/** write byte array to local file <br>
	 * see also writeFile2(...) <br>
	 */
	public static final boolean writeFile(String fname, byte[] bytes, int len)
	{
		return ftUtil.writeFile(fname, bytes, len);
	}
	/** write byte array to local file <br>
	 * see also writeFile(...) <br>
	 */
	public static final boolean writeFile2(String fname, byte[] bytes, int len)
	{
		return ftUtil.writeFile2(fname, bytes, len);
	}
	/**
	 * returns zero if spec is a folder,
	 * returns -303 if not
	 */
	public static final int isFolder(String p)
	{
		if(ftUtil.isDirectory(p))
		{
			return 0;
		}
		return -303;
	}
	/**
	 * returns zero if spec is a file,
	 * returns -303 if not
	 * see also isFolder
	 */
	public static final int isFile(String p)
	{
		if(ftUtil.isFile(p))
		{
			return 0;
		}
		return -303;
	}
	/** delete local file <br>
	 */
	public static final boolean deleteFile(String fname)
	{
		return ftUtil.deletefile(fname);
	}
	/** empty local folder + subfolders <br>
	 * bDelete - delete folder, too boolean <br>
	 */
	public static final int emptyFolder(String path, boolean bDelete)
	{
		return ftUtil.emptyfolder(path, bDelete);
	}
	/**
	 * ensures that folder path exists,
	 * returns true if it exists
	 * or at the end of this call,
	 * successfully created
	 */
	public static final boolean ensureFolder(String path)
	{
		ftUtil.ensureFolder(path);
		return ftUtil.isDirectory(path);
	}
	/**
	 * ensures that folder path exists,
	 * returns true if it exists
	 * or at the end of this call,
	 * successfully created
	 */
	public static final boolean ensureFolder(Path path)
	{
        ftUtil.ensureFolder( path );
		return Files.isDirectory( path );
	}

	/** delete files in folder according to the given wildcard pattern (*, ?) <br>
	 */
	public static final int emptyfolder(String path, String pattern)
	{
		return ftUtil.emptyfolder(path, pattern);
	}
	/** append string to local file <br>
	 */
	public static final boolean appendFile(String fname, String str)
	{
		return ftUtil.appendFile(fname, str);
	}
	/** append byte array to local file <br>
	 */
	public static final boolean appendFile(String fname,
		byte[] bytes, int numBytes)
	{
		return ftUtil.appendFile(fname, bytes, numBytes);
	}
	/** return string without java escape characters <br>
	 */
	public static final String deBabble(String s)
	{
		return ftUtil.deBabble(s);
	}
	/** return string with all occurences of what replaced with withWhat <br>
	 * source is returned unchanged if it or what is empty <br>
	 */
	public static final String replaceAll(String source,
		String what, String withWhat)
	{
		if(ftUtil.goodString(what) && ftUtil.goodString(source))
		{
			if(!ftUtil.goodString(withWhat))
			{
				withWhat = "";
			}
			return ftUtil.replaceAll(source, what,
				withWhat);
		}
		return source;
	}
	public static final String genID(ICS icsThread)
	{
		return icsThread.genID(true);
	}
	public static final String genID()
	{
		try
		{
			return ftUtil.genID();
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/** split string into words based on separator char <br>
	 */
	public static final Vector words(String str, int sep)
	{
		return ftUtil.arguments(str, sep);
	}
	/**
	 * sort a vector of strings
	 */
	public static final Vector sortWords(Vector words)
	{
		return ftUtil.sortStrings(words);
	}
	/**
	 * sort a vector of strings alphabetically
	 */
	public static final Vector sortWordsAlpha(Vector words)
	{
		return ftUtil.sortAlpha(words);
	}
	/** split string into words based on separator string <br>
	 */
	public static final Vector words(String cmd, String sep)
	{
		return ftUtil.arguments(cmd, sep);
	}
	/** determine if string is good -- not null and not zero-length <br>
	 */
	public static final boolean goodString(String s)
	{
		return ftUtil.goodString(s);
	}
	/** determine if string is good -- not null and not zero-length <br>
	 */
	public static final boolean goodString(char[] s)
	{
		return ftUtil.goodString(new String(s));
	}
	public static final String stringFromList(List list)
	{
		return ftUtil.stringFromList(list);
	}
	/** parse query string and put into FTValList
	 */
	public static FTValList getParams(String in)
	{
		FTValList vl = new FTValList();
		getParams(in, vl, false);
		return vl;
	}
	/** put parameters (keys/values) from the input into a Map (FTValList or Properties),
	 * optionally decoding them; errors are ignored <br>
	 */
	public static void getParams(String sInput,
		Map map, boolean bDecode)
	{
		try
		{
			ftUtil.seedTo(sInput, map,
				bDecode);
		}
		catch(Exception e)
		{
		}
	}
	/**
	 * Return JDBC date string for the calendar <br>
	 */
	public static final String jdbcDateFromCal(Calendar c)
	{
		return ftUtil.dbDate(c);
	}
	/** return JDBC time string for the calendar <br>
	 */
	public static final String jdbcTimeFrom(Calendar cal)
	{
		return ftUtil.timeFromCalendar(cal);
	}
	/**
	 * get SQL date string for the calendar <br>
	 */
	public static final String sqlDate(Calendar cal)
	{
		return ftUtil.sqlDate(cal);
	}
	/**
	 * Return calendar from the JDBC date string
	 */
	public static Calendar calendarFromJDBCString(String s)
	{
		return ftUtil.dbDateFromDate(s);
	}
	/**
	 * true if list contains item,
	 * c true for case-sensitive compare <br>
	 */
	public static final boolean itemIsInList(Vector l, String s, boolean c)
	{
		return ftUtil.ItemInList(s, l, c);
	}

	/** obtain list of files on local filesystem <br>
     * path - the folder to list
     * filter - pattern the file names are matched against <br>
     * recurse - recur into subfolders? <br>
     * maxcount - maximum count of files allowed back
     */
	public static Vector directoryList(String path, String filter,
		boolean recurse, int maxcount)
	{
		return ftUtil.directoryList(path, filter, recurse,
			maxcount);
	}
	/** obtain list of files on local filesystem <br>
     * path - the folder to list
     * filter - pattern the file names are matched against <br>
     * recurse - recur into subfolders? <br>
     * maxcount - maximum count of files allowed back <br>
	 * ido - observer of the listing <br>
	 */
	public static Vector directoryList(String path, String filter, boolean recurse,
		int maxcount, IDirectoryObserver ido)
	{
		return ftUtil.directoryList(path, filter, recurse, maxcount, ido);
	}
	/**
	 * send mail through the given SMTP server <br>
	 */
	public static final boolean sendMail(String from, String to, String sub,
		String replyto, String messagestr, String server, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, null, null, err);
	}
	/** send mail through the given SMTP server <br>
	 * contenttype example text/HTML <br>
	 */
	public static final boolean sendMail(String from, String to, String sub,
		String replyto, String messagestr, String server, String contenttype, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, contenttype, null, err);
	}

	/** send mail through the given SMTP server <br>
	 * contenttype example text/HTML <br>
	 * charset example SJIS <br>
	 */
	public static final boolean sendMail(String from, String to, String sub, String replyto,
		String messagestr, String server, String contenttype, String charset, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, contenttype, charset, err);
	}
	/**
	 * send mail to several recipients through the given SMTP server <br>
	 */
	public static final boolean sendMail(String from, String[] to, String sub, String replyto,
		String messagestr, String server, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, null, null, err);
	}
	/**
	 * send mail to several recipients through the given SMTP server <br>
	 * contenttype example text/HTML <br>
	 */
	public static final boolean sendMail(String from, String[] to, String sub, String replyto,
		String messagestr, String server, String contenttype, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, contenttype, null, err);
	}

	/**
	 * send mail to several recipients through the given SMTP server <br>
	 * contenttype example text/HTML <br>
	 * charset example SJIS <br>
	 */
	public static final boolean sendMail(String from, String[] to, String sub, String replyto,
		String messagestr, String server, String contenttype, String charset, StringBuffer err)
	{
		return SMTP.sendMail(from, to, sub, replyto, messagestr, server, contenttype, charset, err);
	}

	/**
	 * receive mail from a POP3 server <br>
	 */
	public static Vector getPOP3Messages(String host, String user,
		String password, boolean bRemove)
	{
		return fetchPOP3Messages(host, user, password != null ? password.toCharArray() : null, bRemove);
	}
	/**
	 * receive mail from a POP3 server, password as char array <br>
	 * @param host
	 * @param user
	 * @param password
	 * @param bRemove
	 * @return the messages, or null on error
	 */
	public static Vector fetchPOP3Messages(String host, String user,
		char[] password, boolean bRemove)
	{
		try
		{
			Popmail pm = new Popmail();
			return pm.fetchMessages(host, user, password, bRemove);
		}
		catch(Exception e)
		{
        		return null;
		}
	}
	/**
	 * receive mail from a POP3 server <br>
	 */
	public static Vector getPOP3Messages(String host, String user,
		String password, boolean bRemove, int httpTimeout)
	{
		return fetchPOP3Messages(host, user, password != null ? password.toCharArray() : null, bRemove, httpTimeout);
	}
	/**
	 * receive mail from a POP3 server, password as char array
	 * @param host
	 * @param user
	 * @param password
	 * @param bRemove
	 * @param httpTimeout
	 * @return the messages, or null on error
	 */
	public static Vector fetchPOP3Messages(String host, String user,
		char[] password, boolean bRemove, int httpTimeout)
	{
		try
		{
			Popmail pm = new Popmail();
			pm.setTimeout(httpTimeout);
			return pm.fetchMessages(host, user, password, bRemove);
		}
		catch(Exception e)
		{
        		return null;
		}
	}

	/** returns true if encryption is available <br>
	 */
	public static final boolean cryptoEnabled()
	{
		return ftCrypto.enabled();
	}
	/** returns platform-encrypted string, using the default key <br>
	 */
	public static final String encryptPlatformString(String s)
	{
		return ftCrypto.encryptPlatformStr(s, userkey);
	}
	/** same as encryptPlatformString(...), but with the caller-provided key <br>
	 */
	public static final String encryptPlatformString(String s, byte[] key)
	{
		return ftCrypto.encryptPlatformStr(s, key);
	}

	/** encrypt string with the default key <br>
	 */
	public static final String encryptString(String s)
	{
		return ftCrypto.encrypt(s, userkey);
	}
	/** the same as encryptString, but with the caller-supplied key <br>
	 */
	public static final String encryptString(String s, byte[] key)
	{
		return ftCrypto.encrypt(s, key);
	}
	/** decrypt string with the default key <br>
	 */
	public static String decryptString(String s)
	{
		return ftCrypto.decrypt(s, userkey);
	}
	/** the same as decryptString(...), but with the provided key <br>
	 */
	public static String decryptString(String s, byte[] key)
	{
		return ftCrypto.decrypt(s, key);
	}
	/**
	 * locks a file, true success
	 * @param file
	 * @return true if locked
	 */
	public static boolean lockFile(String file)
	{
		return (ftFileLock.lockFileName(file, true) == 1);
	}
	/**
	 * unlocks a file, true success
	 * @param file
	 * @return true if unlocked
	 */
	public static boolean unlockFile(String file)
	{
		return (ftFileLock.lockFileName(file, false) == 1);
	}
	/**
	 * if file case is ignored when comparing
	 * @return true if case makes no difference,
	 * false if platform cares about file name case
	 */
	public static boolean osIgnoreFileCase()
	{
		return ftUtil.osIgnoreFileCase();
	}
	/**
	 * @param map any map
	 * @return args string, un-encoded
	 */
	public static String stringFromValList(Map map)
	{
		return ftUtil.stringFromMap(map, false);
	}
	/**
	 * @param map any map
	 * @return args string, optionally encoded
	 */
	public static String stringFromValList(Map map, boolean bEncode)
	{
		return ftUtil.stringFromMap(map, bEncode);
	}
	public static String keysFromMap(Map map)
	{
		return ftUtil.argNamesFromList(map);
	}
	/**
	 * @return true if the file lock support loaded correctly
	 */
	public static boolean fileLockLoadOK()
	{
		return ftFileLock.checkLoadOk();
	}
	/**
	 * @param seed
	 * @return blob path
	 */
	public static String getBLOBDir(String seed)
	{
		return ftUtil.getBLOBDir(seed);
	}
	/** Removes the appended number in the filename <br>
	 * for e.g. an input of "test,234.jsp" would return test.jsp <br>
	 * @param fileName - filename with the appended number
	 * @return filename without the number appended before the extension
	 */
	public static String getNameNoTrailingNumber(String fileName)
	{
		return fileName.replaceFirst(",\\d+(\\.[^\\.]*)$", "$1");
	}
	/**
	 * Generate a random UUID string.
	 *
	 * @return UUID string
	 */
	public static String generateUUID()
	{
		return UUID.randomUUID().toString();
	}

	//Checks whether the new or updated header is allowed or not from the request header security feature.
    public static final boolean isAllowedHeader(String headerStr) {
        return ftUtil.isAllowedHeader(headerStr);
    }

    /**
	 * @return the temp folder
	 */
    public static final String tempFolder() {

        return ftUtil.tempFolder();
    }

    /**
    * This method replaces '\', '/', ':', '*', '?', '"', '<', '>' and '|' with '__'
    * This is to handle the characters which are not allowed in file names
    * @param input the string to be handled
    * @return the string for which all specific characters are replaced with '__'
    */
    public static String handleOSCharacters(String input) {

    	return input.replaceAll(REGEX_OS_RESERVED_CHARACTERS, OS_SMART_REPLACEMENT);
    }
	
    private static final String REGEX_OS_RESERVED_CHARACTERS = "[\\\\/:*?\"<>|]";
    private static final String OS_SMART_REPLACEMENT = "__";

	/**
	 * Returns a case insensitive String {@link Comparator}
	 */
	public static final Comparator<String> getCaseInSensitiveStringComparator() {
		return CaseInsensitiveStringComparator.getInstance();
	}



	/**
	 * this method checks
	 * if email address is proper
	 * or not; a blank address is accepted
	 * @param email
	 * @return true if the address is blank or well-formed
	 */
	public static final boolean isValidEmail(String email){
	      String emailRegex = "[a-zA-Z0-9._%-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}";
	      if(StringUtils.isBlank(email)) {
	    	  	return true;
	      }
	      try{
	          Pattern pat = Pattern.compile(emailRegex);
	          return pat.matcher(email).matches();
	      }catch(Exception ex){
	          return false;
	      }
	}

	private static final String TEXT_RESPONSE_REGEX = "(^text/.*)|(^application/(atom\\+xml|ecmascript|json|javascript|postscript|rdf\\+xml|soap\\+xml|xhtml\\+xml|xml|xml-dtd|x-javascript|x-latex|x-json).*)";
	public static final boolean isText(String sContentType) {
		Pattern pattern = Pattern.compile(TEXT_RESPONSE_REGEX);
		Matcher matcher = pattern.matcher(sContentType);
		return matcher.matches();
	}

	/**
	 * true if createddate contains updateddate without its last character,
	 * or if either value is missing
	 */
	public static final boolean equals(final String createddate,final String updateddate){
		if(createddate==null || updateddate==null || updateddate.length()==0 )return true;
		return createddate.contains(updateddate.substring(0, updateddate.length()-1));
	}
	/**
	 * @param pathDir
	 * @return available disk space at pathDir
	 * @throws IOException
	 */
	public static long availableDisk(String pathDir) throws IOException {
		return ftUtil.available(pathDir);
	}
	/**
	 * @param value
	 * @return value as char array, or null if value is null
	 */
	public static char[] getCharArray(String value){
		return value==null?null:value.toCharArray();
	}
	private static String baseUrl = null;
	private static String restBaseUrl = null;
	public static StringBuffer getRequestUrl(HttpServletRequest request) {
		StringBuffer requestUrl = new StringBuffer();
		// base url configured in the store is cached after the first call
		if(baseUrl!=null){
		   return requestUrl.append(baseUrl).append(request.getRequestURI());
		}else{
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			String protocol = kvStore.getValue("wcsites.app.protocol").toString();
			String host = kvStore.getValue("wcsites.app.host").toString();
			String port = kvStore.getValue("wcsites.app.port").toString();
			String fallback = kvStore.getValue("wcsites.use.requesturl", "false").toString();
			if (goodString(protocol) && goodString(host) && goodString(port) && "false".equals(fallback)) {								
				StringBuilder url = new StringBuilder(protocol);
				url = url.append("://").append(host);
			    if(!"80".equals(port) && !"443".equals(port)) {	
			    	   url = url.append(":").append(port);
			    }
			    baseUrl = url.toString();
			    requestUrl.append(baseUrl).append(request.getRequestURI());
			}else {	    
				requestUrl.append(request.getRequestURL().toString());
			}
		}
		return requestUrl; 
	}
		
	public static String getBaseUrl() {
		if(restBaseUrl !=null){
		  return restBaseUrl.toString();
		}else{
			KeyValueStore kvStore = KeyValueStoreProvider.getStore();
			String protocol = kvStore.getValue("wcsites.app.protocol").toString();
			String host = kvStore.getValue("wcsites.app.host").toString();
			String port = kvStore.getValue("wcsites.app.port").toString();
			String fallback = kvStore.getValue("wcsites.use.requesturl", "false").toString();
			if (goodString(protocol) && goodString(host) && goodString(port) && "false".equals(fallback)) {			
				StringBuilder url = new StringBuilder(protocol);
				url = url.append("://").append(host);
			    if(!"80".equals(port) && !"443".equals(port)) {	
			    	   url = url.append(":").append(port);
			    }
			    restBaseUrl = url.toString();
			}else {
				restBaseUrl = ""; 
			}
		}
		return restBaseUrl;
	}
	/**
	 * @return the id under which the user's sites are kept (CCUserPub): the user's id in
	 *         SystemUsers, read with the ICS of the request this thread serves; null when there is
	 *         no such request or user
	 */
	public static String getUserPubUsername(String username)
	{
		IPS ips = IPSRegistry.getInstance().get();
		ICS ics = ips == null ? null : ips.GetICSObject();
		if (ics == null || !goodString(username))
			return null;
		String saved = ics.GetVar(ftUsers.username());
		ics.SetVar(ftUsers.username(), username);
		try {
			IList list = ics.SelectTo(ftMessage.sysUsers, ftUsers.id(), ftUsers.username(), null, 1, null, false, new StringBuffer());
			return list != null && list.hasData() ? list.getValue(ftUsers.id()) : null;
		} catch (NoSuchFieldException e) {
			return null;
		} finally {
			if (saved == null)
				ics.RemoveVar(ftUsers.username());
			else
				ics.SetVar(ftUsers.username(), saved);
		}
	}
    protected Utilities(){}
}
