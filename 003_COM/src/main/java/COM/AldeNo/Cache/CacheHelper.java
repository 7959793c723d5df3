/*
 * Builds and parses the small text formats used to pass page, blob and cookie cache entries and
 * flush requests between the server and Satellite Server engines. It renders tag strings for
 * pages, blobs and cookies and derives blob keys from argument maps. It adds, detects and strips
 * the ft_ss client marker, checks page arguments against the page's cache criteria and posts flush
 * requests to each Satellite Server. It also joins dependency lists and embeds a params block in a
 * body string, then extracts it again. All state is static and constant, so every method is
 * independent and can be called in any order.
 */
package COM.AldeNo.Cache;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.IItemList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;
import com.ralbevex.cs.core.uri.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.servlet.http.Cookie;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheHelper {

	private final static Log log = LogFactory.getLog("oracle.wcsites.cache.page");
	
	private final static Log lognd = LogFactory.getLog("oracle.wcsites.cache.page.nodeps");
	
	/**
	 * Read once when the class loads: any value of cs.useEhcache other than "false" (in any case),
	 * including no value at all, leaves this true.
	 */
	public static final boolean USEEHCACHE = ! "false".equalsIgnoreCase(System.getProperty("cs.useEhcache"));
	
	// ====================================
	// Constants
	// ====================================

	public static final String sVariables = "Variables.";
	public static final String ssVariables = "SessionVariables.";
	/**
	 * The wildcard "*" (length 1), which blobArgsFromMap treats as a prefix match at the end of a
	 * blobstrs entry.
	 */
	public static final String wild = new String(new Character('*').toString());
	public static final int wildlen = wild.length();
	public static final String space = " ";
	public static final String sEqualsQuote = "=\"";
	public static final String sQuote = "\"";
	/**
	 * Shared header list, filled once in the static block below; postRefresh copies it into a
	 * fresh FTValList for each server instead of handing over this instance.
	 */
	final static FTValList vlHTTP_CONNECTION_close = new FTValList();

	static {
		vlHTTP_CONNECTION_close.setValString("HTTP_CONNECTION", "close");
	}
	/**
	 * 60000 ms, used as the per-server timeout for each flush post.
	 */
	static final int iMinuteMillis = 1000 * 60;
	public static final String sTags = "tags";
	public static final String sDeps = "deps";
	public static final String ssBlobTag = "com.ralbevex.satellite.blob";
	public static final String ssPageTag = "com.ralbevex.satellite.page";
	public static final String ssCookieTag = "com.ralbevex.satellite.cookie";
	public static final String sCacheControl = "cachecontrol";
	public static final String sImmediate = "immediate";
	public static final String sNever = "never";
	public static final String sDefault = "default";
	public static final String sServletPath = "/servlet/";

	// keys for page tables
	public static final String sSatellite = "Satellite";
	public static final String sInventory = "Inventory";
	public static final String sBasic = "basic";
	public static final String sDetail = "detail";
	public static final String sNames = "names";
	public static final String sKeys = "keys";
	public static final String sDebug = "debug";
	public static final String sSnapshot = "snapshot";

	// keys Satellite Server attributes
	public static final String sReload = "reload";
	public static final String sHost = "host";
	public static final String sPort = "port";
	public static final String sProtocol = "protocol";
	public static final String sService = "service";

	// keys tags
	public static final String sImg = "img";
	public static final String sSrc = "src";
	public static final String sAlt = "alt";
	public static final String sImgSrc = "img src";

	// blob hints
	public static final String sBHint = "ssbinary";
	public static final String sLHint = "ssUnqualifiedLink";

	// session or refresh
	public static final String sSession = "session:";
	public static final int nSession = sSession.length();
	public static final String sRefresh = ":refresh";
	public static final int nRefresh = sRefresh.length();

	// new markers
	public static final String sBegin = "<!--OMKT-->\n";
	
	public static final String sEnd = "\n<!--/OMKT-->\n";
	
	// cookies
	public static final String sCookie = "CookieServer";

	// comments
	public static final String sCommentStart = "<!--";
	public static final String sCommentEnd = "-->";

	// return values for flush
	public static final String sInserted = "inserted";
	public static final String sFailed = "failed";

	// string ids for form tags
	public static final String m_sAction = "action";
	public static final String m_sMethod = "method";
	public static final String m_sEncType = "enctype";
	public static final String m_sAcceptCharset = "accept-charset";
	public static final String m_sAccept = "accept";
	public static final String m_sName = "name";
	public static final String m_sOnSubmit = "onsubmit";
	public static final String m_sOnReset = "onreset";
	public static final String m_sTarget = "target";
	public static final String m_sId = "id";
	public static final String[] m_asAttribute = { m_sAction, m_sMethod, m_sEncType,
			m_sAcceptCharset, m_sAccept, m_sName, m_sOnSubmit, m_sOnReset,
			m_sTarget, m_sId };
	public static final String m_sFormTagStart = "<form";
	public static final String m_sFormTagEnd = "</form>";
	
	
	/**
	 * This is a new parameter we send to the SS for asynch caching
	 */
	public static final String SS_CLIENT_INDICATOR = "ft_ss";
	
	/**
	 * This is a new parameter we send to the SS for asynch caching
	 */
	public static final String SS_PAGEDATA_REQUEST = "please_send_pagedata_to_ft_ss";
	
	/**
	 * This is a new header we send to the SS for expiration date assertions
	 */
	public static final String PAGECACHE_EXPIREDATE = "com.ralbevex.page.cache.expiredate";
	
	/**
	 * This is a new header we send to the SS for last modified assertions
	 */
	public static final String PAGECACHE_LASTMODTIME = "com.ralbevex.page.cache.lastmodtime";
	
	/**
	 * Pattern used by getDateHeader; the seconds are followed by a literal '.' and then the zone
	 * name.
	 */
	public static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss.z";
	
	public static final String DB_DATE_FORMAT = "EEE MMM dd hh:mm:ss z yyyy";
	
	// we negotiate with a CS ftcs tag to indicate:
	// - server wants only a front end cache key
	// - server wants a both a front and back end cache key
	// - server wants to handle caching itself ("existing" key given by client)
		
	public static final int _cs = 0; // server wants only a front end cache key
	public static final int _ss = 1; // client is Satellite Server
	public static final int _both = 2; // server wants both a front and back end cache key.
	public static final int _existing = 3; // server already has/wants a key.
	/**
	 * Same text as SS_CLIENT_INDICATOR, so the cookie name, the query marker and the context map
	 * key all share one name.
	 */
	public static final String ssCookie = "ft_ss";
	static final String ssDelim = "%";
	public static final String tagNotSent = "page tag invalid; entire tag not sent to server";
	public static final String paramsNotSent = "page tag invalid; bad params not sent to server";
	public static final String paramsDropped = "bad params ignored";
	public static final String undefinedVarInSS = "Undefined or null variable in Satellite tag: ";
	public static final String fpPostFailed = "FormPoster post failed";
	public static final String fpFlushFailed = "Flush failed for URL ";
	public static final String fpSSFlushed = "SS Page successfuly flushed";
	public static final String illegalParamsForSS = "ERROR! Illegal params in satellite.page tag for ";
	public static final String invalidParam = "INVALID PARAM: ";
	public static final String paramNotPC = "Parameter(s) not PageCriteria";
	public static final String satellitePage = "satellite.page";
	public static final String pagenotfound = "ERROR! Page not found";
	public static final String noPages =  "No pages found matching criteria";
	public static final String noSSEngines = "No Satellite Server engines configured";
	public static final String noBlobs =  "No blobs found matching criteria";
	public static final String sRefreshSSEngines = "Refresh SS Engines";
	public static final String sFlushCSEngine = "Flush CS Engines";
	public static final String sRefreshCSEngine = "Refresh CS Engines";
	public static final String sFlushSSEngines = "Flush SS Engines";
	 // CacheMgr ids
	static int CM_NOOP = 0;
	static int CM_SETPAGESBYID = 1;
	static int CM_SETPAGESBYARG = 2;
	static int CM_SETPAGESBYDATE = 3;
	static int CM_FLUSHCSENGINE = 4;
	static int CM_FLUSHSSENGINE = 5;
	static int CM_REFRESHCSENGINE = 6;
	static int CM_REFRESHSSENGINE = 7;
	static int CM_GETCSINVENTORY = 8;
	static int CM_GETSSINVENTORY = 9;
	static int CM_SETCACHEBYPAGEDATE = 10;
	static int CM_SETCACHEBYITEMDATE = 11;

	// blob stuff
	public final static String blobstrs[] = { 
		"blobtable",
		"blobcol",
		"blobwhere",
		"blobkey",
		"blobnocache",
		"csblobid",
		"blobopt",
		"blobattr",
		"mainblobname",
		"WEBROOTNAME",
		"c",
		"cid",
		"deviceid",
		"blobheader" + wild,
		"host",
		"port",
		"protocol",
		"ADDSESSION",
	};

	// ========================
	
	public static void pruneArgs(Map vList) {
		// Drops every key listed in ftMessage.ARG_ARGS so that only page arguments are left to go
		// into a tag.
		for (int i = 0; i < ftMessage.ARG_ARGS.length; i++) {
			vList.remove(ftMessage.ARG_ARGS[i]);
		}
	}
	
	/**
	 * Each entry in pages is a query-style string; it is parsed, its pagename is pulled out and
	 * the rest become attributes, and the resulting tags are joined with '\n' and no trailing
	 * newline.
	 */
	public static String genPageTags(ICS ics, String[] pages) {
		String pagename;
		StringBuilder tagList = new StringBuilder();
		for (int i = 0; i < pages.length; i++) {
			if (i > 0)
				tagList.append('\n');
			Map params = Utilities.getParams(pages[i]);
			// Removed rather than read so that pagename is not written a second time among the
			// attributes by genPageTag.
			pagename = (String) params.remove("pagename");
			pruneArgs(params);
			tagList.append(genPageTag(pagename, params));
		}
		String tags = tagList.toString();
		return tags;
	}

	/**
	 * A null url becomes "/" and a null timeout becomes "-1"; domain is left out when null, but
	 * secure is always stored, even as null, and genTag skips null values.
	 */
	public static Map cookieArgsToMap(String name, String value, String timeout, String url, String domain, String secure) {
		if (url == null)
			url = "/";
		if (timeout == null)
			timeout = "-1";
		Map m = new HashMap();
		m.put("name", name);
		m.put("value", value);
		m.put("timeout", timeout);
		m.put("url", url);
		if (domain != null)
			m.put("domain", domain);
		m.put("secure", secure);
		return m;
	}
	
	/**
	 * Generic routine to generate a tag
	 * 
	 * @param tagName
	 *            The tag itself
	 * @param attributes
	 *            List of properties for tag
	 * @param bTerminate
	 *            Add a '/' at the end of the tag before the termination
	 * @return the full tag with properties
	 */
	public static String genTag(String tagName, Map attributes,
			boolean bTerminate) {
		// Values go in through toString() between double quotes, with no escaping. Example: tag
		// "img" with {src=a.gif} and bTerminate true gives <img src="a.gif" />. Attributes appear
		// in the map's own iteration order.
		StringBuilder tag = new StringBuilder();
		tag.append('<').append(tagName);
		if (attributes != null) {
			for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				Object value = attributes.get(key);
				if (value == null)
					continue;
				tag.append(' ');
				tag.append(key);
				tag.append('=');
				tag.append('"').append(value.toString()).append('"');
			}
		}
		if (bTerminate) {
			tag.append(' ').append('/');
		}
		tag.append('>');
		return tag.toString();
	}

	public static ftStatusCode postRefresh(Satellite[] si, String tags, ICS ics) {
		// No dependencies are sent in this case: the deps field is posted as an empty string.
		return postRefresh(si, tags, "", ics);
	}
	
	/**
	 * Posts one flush request per Satellite entry, in array order, and waits for each post before
	 * moving on, with a one-minute timeout per post. A failure on one server does not stop the
	 * loop; each server gets its own status line. An empty array makes no posts and returns a
	 * status built from an empty string.
	 */
	public static ftStatusCode postRefresh(Satellite[] si, String tags, String deps, ICS ics) 
	{
		if (log.isDebugEnabled() || log.isTraceEnabled()) {
			log.debug("Flushing " + si.length + " Satellite Servers");
			log.trace("Tags: " + tags);
		}
		int nServers = si.length;
		StringBuilder codeStrings = new StringBuilder();
		// A single FormPoster is reused; reset() at the end of each pass clears it before the next
		// server's URL and fields are set.
		FormPoster fp = new FormPoster();
		for (int i = 0; i < nServers; i++) {
			String url = si[i].flushServerUrl();
			fp.setURL(url);
			fp.addTextValue("username", si[i].username());
			fp.addTextValue("password", si[i].password());
			// tags is only posted when non-null, while deps is always posted.
			if (null != tags) {
				fp.addTextValue("tags", tags);
			}
			fp.addTextValue(sDeps, deps);
			try {
				fp.setAction("POST");
			} catch (Exception e) {
				//swallow?
			}
			FTValList headers = new FTValList();
			headers.putAll(vlHTTP_CONNECTION_close);
			fp.setHeaderInformation(headers);
			fp.setTimeout(iMinuteMillis);
			if (log.isDebugEnabled())
				log.debug("Begin flush for " + url);
			boolean fpSuccess = fp.post();
			if (log.isDebugEnabled())
				log.debug("End flush for" + url);
			// Success sets error 1 and failure sets -100, and the reason carries the URL, so each
			// server's outcome can be told apart in the combined result.
			ftStatusCode ftStatus = new ftStatusCode();
			ftStatus.setCommand(sFlushSSEngines);
			if (fpSuccess) {
				ftStatus.setError(1);
				ftStatus.setResult("success");
				ftStatus.setReason("Successfully refreshed SS for " + url);
			} else {
				ftStatus.setError(-100);
				ftStatus.setResult("failure");
				ftStatus.setReason("FormPoster post failed flushing URL " + url);
			}
			// When an ICS is given, each status is also streamed to the response as soon as that
			// server finishes.
			if (ics != null)
				ics.StreamEvalBytes(ftStatus.getString());
			codeStrings.append(ftStatus.getString());
			fp.reset();
		}
		ftStatusCode result = new ftStatusCode();
		// The returned status is parsed back from every per-server status string joined in order.
		result.setFromData(codeStrings.toString());
		return result;
	}

	// if true, we're in Satellite Server world
	public static boolean ssContext(Map map) {
		return "true".equals(map.get(SS_CLIENT_INDICATOR));
	}

	// put the ss indicator in a context carrier (Map)
	public static void setSSContext(Map map, boolean ss) {
		map.put(SS_CLIENT_INDICATOR, ss ? "true" : "false");
	}

	// create a bare cookie, for use in flags-only situations
	public static Cookie cookie(String scheme) {
		// The cookie is named ft_ss with value "true"; it is marked secure only when scheme is
		// exactly "https" (case-sensitive), and a null scheme throws.
		Cookie cookie = new Cookie(CacheHelper.ssCookie, "true");
		if (scheme.equals("https"))
			cookie.setSecure(true);
		return cookie;
	}

	public static boolean appendSSMarker(StringBuffer bf, boolean b) {
		// true maps to the _ss mode and false to _cs.
		return appendSSMarker(bf, b ? CacheHelper._ss : CacheHelper._cs);
	}


	public static boolean appendSSMarker(StringBuilder bf, boolean b) {
		return appendSSMarker(bf, b ? CacheHelper._ss : CacheHelper._cs);
	}

	/**
	 * Appends ft_ss=<mode> as the last query-style pair, with '&' only when the buffer is not
	 * empty. Example: "a=1" with _ss becomes "a=1&ft_ss=true", and an empty buffer with _both
	 * becomes "ft_ss=%". Returns false and leaves the buffer untouched when a marker is already
	 * there or the mode is _existing or unknown.
	 */
	public static boolean appendSSMarker(StringBuffer bf, int i) {
		boolean bRes = false;
		String appendme = null;
		if (! isSSMarker(bf)) {
			bRes = true;
			switch(i) {
			case CacheHelper._cs:
				appendme = "false";
				break;
			case CacheHelper._ss:
				appendme = "true";
				break;
			case CacheHelper._both:
				appendme = ssDelim;
				break;
			default:
				bRes = false;
				break;
			}
			if (bRes) {
				if (bf.length() > 0)
					bf.append('&');
				bf.append(ssCookie).append('=');
				bf.append(appendme);
			}
		}

		return bRes;
	}


	/**
	 * Same logic as the StringBuffer version; keep the two in step when changing either.
	 */
	public static boolean appendSSMarker(StringBuilder bf, int i) {
		boolean bRes = false;
		String appendme = null;
		if (! isSSMarker(bf)) {
			bRes = true;
			switch(i) {
			case CacheHelper._cs:
				appendme = "false";
				break;
			case CacheHelper._ss:
				appendme = "true";
				break;
			case CacheHelper._both:
				appendme = ssDelim;
				break;
			default:
				bRes = false;
				break;
			}
			if (bRes) {
				if (bf.length() > 0)
					bf.append('&');
				bf.append(ssCookie).append('=');
				bf.append(appendme);
			}
		}

		return bRes;
	}

	/**
	 * Truncates the buffer at the first ft_ss, and at the '&' just before it if there is one, so
	 * anything after the marker is removed too. Example: "a=1&ft_ss=true" becomes "a=1".
	 * appendSSMarker always places the marker at the end.
	 */
	public static boolean removeSSMarker(StringBuffer bf) {
		// anything to do?
		if (! isSSMarker(bf))
			return false;

		String s = bf.toString();
		int index = s.indexOf(ssCookie);
		if (index > -1) {
			bf.setLength(0);
			// When the marker starts at index 0, charAt(-1) throws; the exception is swallowed, so
			// the buffer simply ends up empty.
			try  {
				if (s.charAt(index - 1) == '&')
					index--;
			} catch (Exception e) { /* swallow */ }
			bf.append(s.substring(0, index));
			return true;
		}
		return false;
	}


	/**
	 * Same logic as the StringBuffer version; keep the two in step when changing either.
	 */
	public static boolean removeSSMarker(StringBuilder bf) {
		// anything to do?
		if (! isSSMarker(bf))
			return false;

		String s = bf.toString();
		int index = s.indexOf(ssCookie);
		if (index > -1) {
			bf.setLength(0);
			try  {
				if (s.charAt(index - 1) == '&')
					index--;
			} catch (Exception e) { /* swallow */ }
			bf.append(s.substring(0, index));
			return true;
		}
		return false;
	}


	public static boolean isSSMarker(StringBuffer bf) {
		// This is a plain substring search, so ft_ss anywhere in the text counts, including inside
		// another key or value.
		return bf.indexOf(ssCookie) > -1;
	}

	public static boolean isSSMarker(StringBuilder bf) {
		return bf.indexOf(ssCookie) > -1;
	}


	public static boolean isSSMarker(String str) {
		return str.indexOf(ssCookie) > -1;
	}


	/**
	 * A value is accepted only if it is an FTVAL or a String, is non-empty and does not start with
	 * "Variables." or "SessionVariables.". Any other type, including null, is rejected.
	 */
	public static boolean cleanParam(Object o) {
		String s;
		if (o instanceof FTVAL)
			s = o.toString();
		else if (o instanceof String)
			s = (String) o;
		else return false;
		return s.length() > 0 && ! s.startsWith(sVariables) && ! s.startsWith(ssVariables);
	}

	/**
	 * This method validates all of the passed in params against a given pagename. Non-pagecriteria
	 * params are culled when debug logging is enabled.
	 * 
	 * @param ics
	 *            SystemContext ICS
	 * @param page
	 *            pagename
	 * @param inputArgs
	 *            raw args from the dom tag or page pointer
	 * @return true if there were no bad params.
	 */
	public static boolean validatePageCriteria(ICS ics, String page, Map inputArgs) {
		// Each page criterion is moved out of inputArgs, and only the clean ones are kept;
		// anything still left in inputArgs afterwards is not a criterion.
		String[] pageCriteria = ics.pageCriteriaKeys(page);
		// For this errno the method returns at once and inputArgs is left exactly as it came in.
		if (ics.GetErrno() == -30) {
			return false;
		}
		int numPC = pageCriteria.length;
		Map cleanArgs = new HashMap();
		String k, v;
		for (int i = 0; i < numPC; i++) {
			k = pageCriteria[i];
			// A criterion whose value fails cleanParam is removed and not restored, even when the
			// call succeeds.
			v = (String) inputArgs.remove(k);
			if (cleanParam(v)) {
				cleanArgs.put(k, v);
			}
		}
		// Example: criteria {c, cid} and args {c=Page, cid=1} leave args empty, so they are
		// refilled with {c=Page, cid=1} and the method returns true.
		if (inputArgs.isEmpty()) {
			// copy clean args back into inputArgs
			inputArgs.putAll(cleanArgs);
			return true;
		}
		ics.SetErrno(-106); // let's give back a meaningful error code!
		if (log.isDebugEnabled())
			log.debug(paramNotPC + " " + page + " " + paramsDropped);
		else
			log.debug(paramNotPC + " " + page);
		// Example: args {c=Page, cid=1, x=y} leave {x=y}. That entry is logged as an error in both
		// modes, and the method returns false with errno -106. Without debug logging, args end up
		// as {c, cid, x}; with debug logging, x is dropped and only {c, cid} remain.
		for (Iterator it = inputArgs.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			k = (String) me.getKey();
			v = me.getValue().toString();
			if (!log.isDebugEnabled()) // if debugging, our authors don't care. it's a test or a mistake
				cleanArgs.put(k, v);
			log.error(invalidParam + k + "=" + v);
		}
		// copy clean args back into inputArgs
		inputArgs.clear(); 
		inputArgs.putAll(cleanArgs);
		return false;
	}

	/**
	 * Generate a pagedata tag from the page and arguments
	 * 
	 * @param page
	 *            name of the page
	 * @param params
	 *            the args as they would be used to find the page
	 * @return the tag
	 */
	public static String genPageTag(String page, Map params) {
		// Example: page "Home" with {c=Page} gives <com.ralbevex.satellite.page pagename="Home"
		// c="Page" /com.ralbevex.satellite.page>. The closing form repeats the tag name after '/'.
		StringBuilder sb = new StringBuilder();
		sb.append('<');
		sb.append(ssPageTag);
		sb.append(' ');
		sb.append("pagename").append(sEqualsQuote);
		sb.append(page).append(sQuote);
		sb.append(' ');
		String k, val;
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			k = (String) me.getKey();
			sb.append(k).append(sEqualsQuote);
			val = me.getValue().toString();
			// Only the attribute values go through Util.encodeUTF8; pagename and the keys are
			// written as given.
			val = Util.encodeUTF8(val);
			sb.append(val).append(sQuote);
			sb.append(' ');
		}
		sb.append('/');
		sb.append(ssPageTag);
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Builds blobtable=..&blobcol=..&blobwhere=..&blobkey=.., in this fixed order, then adds
	 * WEBROOTNAME when present. When blobopt is "true" (in any case), it also adds blobopt,
	 * blobattr, mainblobname, c, cid and, if present, deviceid. Absent optional values are written
	 * as "null".
	 */
	public static String blobKeyFromMap(Map blobArgs) throws IllegalArgumentException {
		Object blobtable = blobArgs.get("blobtable");
		Object blobcol = blobArgs.get("blobcol");
		Object blobwhere = blobArgs.get("blobwhere");
		Object blobkey = blobArgs.get("blobkey");
		Object blobwebrootname = blobArgs.get("WEBROOTNAME");
		// FTVAL values are turned into their string form first, so the "true" test below works on
		// text.
		if (blobwebrootname instanceof FTVAL) {
			blobwebrootname = ((FTVAL)blobwebrootname).getString();
		}
		Object optimize = blobArgs.get("blobopt");
		if (optimize instanceof FTVAL) {
			optimize = ((FTVAL)optimize).getString();
		}
		StringBuilder buf = new StringBuilder();
		buf.append("blobtable");
		buf.append('=');
		buf.append(blobtable);
		buf.append('&');
		buf.append("blobcol");
		buf.append('=');
		buf.append(blobcol);
		buf.append('&');
		buf.append("blobwhere");
		buf.append('=');
		buf.append(blobwhere);
		buf.append('&');
		buf.append("blobkey");
		buf.append('=');
		buf.append(blobkey);
		if (blobwebrootname != null) {
			buf.append('&');
			buf.append("WEBROOTNAME");
			buf.append('=');
			buf.append(blobwebrootname);
		}
		// The string cast assumes blobopt is either an FTVAL (already converted above) or a
		// String.
		if (optimize != null && "true".equalsIgnoreCase((String) optimize))
		{
			Object blolbAttrAssetType = blobArgs.get("blobattr");
			Object blobMainImageName = blobArgs.get("mainblobname");
			buf.append('&');
			buf.append("blobopt");
			buf.append('=');
			buf.append(optimize);
			buf.append('&');
			buf.append("blobattr");
			buf.append('=');
			buf.append(blolbAttrAssetType);
			buf.append('&');
			buf.append("mainblobname");
			buf.append('=');
			buf.append(blobMainImageName);
			Object c = blobArgs.get("c");
			Object cid = blobArgs.get("cid");
			buf.append('&');
			buf.append("c");
			buf.append('=');
			buf.append(c);
			buf.append('&');
			buf.append("cid");
			buf.append('=');
			buf.append(cid);
			Object deviceid = blobArgs.get("deviceid");
			if (deviceid != null) {
				buf.append('&');
				buf.append("deviceid");
				buf.append('=');
				buf.append(deviceid);
			}
		}
		// The required-field checks run after the key has been built, so each exception message
		// includes the partial key for diagnosis.
		if (blobtable == null) {
			throw new IllegalArgumentException("Required param missing: blobtable in " + buf.toString());
		}
		if (blobcol == null) {
			throw new IllegalArgumentException("Required param missing: blobcol in " + buf.toString());
		}
		if (blobwhere == null) {
			throw new IllegalArgumentException("Required param missing: blobwhere in " + buf.toString());
		}
		if (blobkey == null) {
			throw new IllegalArgumentException("Required param missing: blobkey in " + buf.toString());
		}
		return buf.toString();
	}


	/**
	 * Generate a blobdata tag from the url args. Bad params are left out of the tag.
	 * 
	 * @param cacheControl
	 *            string indicator of how to flush this tag
	 * @param params
	 *            the args as they would be used to find the blob
	 * @return the tag
	 */

	public static String genBlobTag(String cacheControl, Map params) {
		// A null, empty or variable-prefixed cacheControl falls back to "default".
		if (!cleanParam(cacheControl))
			cacheControl = sDefault;
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(ssBlobTag).append(' ');
		String k, v;
		for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
			Map.Entry me = (Map.Entry) it.next();
			k = (String) me.getKey();
			v = me.getValue().toString();
			// Unclean values are left out of the tag entirely rather than written empty;
			// cachecontrol is always written last.
			if (cleanParam(v)) {
				sb.append(k).append(sEqualsQuote);
				sb.append(v.toString()).append(sQuote);
				sb.append(' ');
			}
		}
		sb.append(sCacheControl).append(sEqualsQuote);
		sb.append(cacheControl).append(sQuote);
		sb.append(' ');
		sb.append('/');
		sb.append(ssBlobTag);
		sb.append('>');
		return sb.toString();
	}

	/**
	 * Serialize cookie to XML String. Parameters are valid Strings - this method does no validation of parameters.
	 * 
	 * @param name
	 * @param value
	 * @param timeout
	 * @param url
	 * @param domain
	 * @param secure
	 * @return cookie in form of XML String e.g. <com.ralbevex.satellite.cookie name="zulu" value="1" timeout="-1" url="/"
	 *         secure="false"/>
	 */
	public static String genCookieTag(String name, String value, String timeout,
			String url, String domain, String secure) {
		StringBuilder bf = new StringBuilder();
		bf.append('<');
		bf.append(ssCookieTag);
		bf.append(' ');
		bf.append("name").append(sEqualsQuote);
		bf.append(name).append(sQuote);
		bf.append(' ');
		bf.append("value").append(sEqualsQuote);
		bf.append(value).append(sQuote);
		bf.append(' ');
		bf.append("timeout").append(sEqualsQuote);
		bf.append(timeout).append(sQuote);
		bf.append(' ');
		bf.append("url").append(sEqualsQuote);
		bf.append(url).append(sQuote);
		bf.append(' ');
		if (domain != null) {
			bf.append("domain").append(sEqualsQuote);
			bf.append(domain).append(sQuote);
			bf.append(' ');
		}
		bf.append("secure").append(sEqualsQuote);
		bf.append(secure).append(sQuote);
		bf.append(' ');
		bf.append('/');
		bf.append(ssCookieTag);
		bf.append('>');
		return bf.toString();
	}

	/*
	 * Copies the blob args named in blobstrs from args into blobArgs and removes them from args. Only clean
	 * params are copied. A key in blobstrs ending in the wildcard character, #wild, matches every arg key
	 * starting with that prefix, as in blobheader*.
	 */

	public static void blobArgsFromMap(Map args, Map blobArgs) {
		// Fixed keys are copied when clean and always removed from args. For a wildcard key such
		// as blobheader*, every args key that starts with "blobheader" is handled the same way.
		int sz = blobstrs.length;
		String k;
		Object v;
		for (int i = 0; i < sz; i++) {
			k = blobstrs[i];
			if (k.endsWith(wild)) { 
				String looksLike = k.substring(0, k.length() - wildlen);
				for (Iterator it = args.entrySet().iterator(); it.hasNext();) {
					Map.Entry me = (Map.Entry) it.next();
					String argKey = (String) me.getKey();
					if (argKey.startsWith(looksLike)) {
						v = args.get(argKey);
						if (cleanParam(v))
							blobArgs.put(argKey, v.toString());
						// Removal goes through the iterator because removing from args directly
						// during the entrySet walk would break the iteration.
						it.remove();
					}
				}
			} else {
				v = args.get(k);
				if (cleanParam(v))
					blobArgs.put(k, v.toString()); // put cleaned string in blobargs map
				// Even a rejected value is removed, so blob arguments never stay among the
				// satellite args.
				args.remove(k); // remove from satellite args
			}
		}
	}

	public static String sortedStringFromArgs(Map params) {
		return sortedStringFromArgs(params, false);
	}

	public static String sortedStringFromArgs(Map params, boolean bUrlEncode) {
		// Copying into a TreeMap sorts the keys, so the same arguments in any order give the same
		// string; a null key would make the TreeMap throw.
		return Utilities.stringFromValList(new TreeMap(params), bUrlEncode);
	}

	/**
	 * Take a set of dependencies and turn it into a comma separated list
	 * 
	 * @param list
	 * @return
	 */
	public static String depsToString(Collection<String> list) {
		// Example: [a, b, c] gives "a,b,c"; null or empty gives "".
		StringBuilder items = new StringBuilder(); 
		if (list != null) {
			Iterator<String> iter = list.iterator();
			while(iter.hasNext()) {
				String item = iter.next();
				items.append(item);
				if (iter.hasNext()) {
					items.append(",");
				}
			}
		}
		return items.toString();
	}

	/**
	 * Each item's getID() becomes one dependency string; a null list gives an empty list.
	 */
	private static List<String> depsToList(IItemList iitemlist) {
		List<String> list = new ArrayList<String>();
		if (iitemlist != null) {
			Iterator iter = iitemlist.getList();
			while(iter.hasNext()) {
				String item = ((IItem) iter.next()).getID();
				list.add(item);
			}
		}
		return list;
	}
	
	/**
	 * Take a set of strings and convert them into a set of dependency keys in the form
	 * of e.g. assettype:assetid. 
	 * @param depStrs
	 * @return
	 */
	public static List<String> stringToDeps(List<String> depStrs) {
		// Results from all strings are concatenated in input order, and duplicates are kept.
		List<String> retval = new ArrayList<String>();
		if (null!=depStrs) {
			for (String depStr : depStrs) {
				retval.addAll(stringToDeps(depStr));
			}
		}
		return retval;		
	}
	/**
	 * Take a string representing a key or a list of keys of the form assettype:assetid
	 * and create a list of key strings out of it. The string may be a comma
	 * separated list
	 * 
	 * @param depStr
	 *            a comma separated list of keys
	 * @return
	 */
	public static List<String> stringToDeps(String depStr) {
		List<String> retval = new ArrayList<String>();
		if (Utilities.goodString(depStr)) {
			// Pieces are not trimmed, and split drops trailing empties. Example: "t:1,t:2," gives
			// [t:1, t:2], while "t:1,,t:2" keeps an empty middle entry.
			String[] depsSplit = depStr.split(",");
			for (String d : depsSplit) {
				retval.add(new String(d));
			}
		}
		return retval;
	}

	/**
	 * Create a date header. Always return a date header string in UTC. Caution: SimpleDateFormat is NOT
	 * thread-safe. We return a date string ready for setting in the response header because we want the server
	 * and cacheserver to have identical representations.
	 * 
	 * @param expireDate
	 *            the date to represent
	 * @return date formatted with DATE_FORMAT, in UTC
	 */

	public static String getDateHeader(Date expireDate) {
		// A new formatter is made on each call, so callers on different threads never share one.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat.format(expireDate);
	}

	public static String getCacheKeyFor(ICS ics, String pagename, FTValList params) {
		// The ICS has to be a CS whose manager is a ContentServer; the page's PageData from the
		// site catalog computes the key.
		ContentServer cs = (ContentServer)((CS)ics).getManager();
		SiteCatalog sc = cs.getSiteCatalog();
		PageData pd = sc.get(pagename);
		// Unlike ssContext, this match ignores case, so "TRUE" also counts as a Satellite Server
		// client.
		boolean clientIsSS = "true".equalsIgnoreCase((String)params.get("ft_ss")); 
		return pd.getCacheKey(params, clientIsSS);
	}

	// ================================
	// Data cache methods
	// ================================
	/**
	 * 
	 * Utility method for returning the dependencies invalidated since the given time as a comma separated list
	 * 
	 */
	public static String getInvalidatedItemsAsStringList(ICS ics, long since) {
		List<String> list = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		// Invalidations are read through the page-cache wrapper around the Ehcache-backed memory
		// for this ICS's manager.
		InvalidationMemory invalMem = new PageCacheInvalidationMemory(new EHCacheInvalidationMemory(((CS)ics).getManager()));
		for (InvalidationData data : invalMem.getInvalidationsSince(since)) {
			list.addAll(data.getDeps());
		}
		for (String item : list) {
			sb.append(item+",");
		}
		// Strips the trailing comma from the last item. Example: deps a, b give "a,b"; no
		// invalidations give "". Duplicates across invalidations are kept.
		if (sb.length() > 0) sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	public static void writeDependencies(ftAppLogic cs, IItemList itemList, Map<String, String> ssParams) {

		// Does nothing unless Ehcache is enabled and the client is a Satellite Server.
		if (USEEHCACHE && cs.clientIsSS()) {
			List<String> depsList = depsToList(itemList);
			// Treat end of includes as key
			// If the system is perfectly well behaved this should never occur
			if (depsList.size() == 0) {
				// A null or empty item list still yields one dependency, "_NODEP_", so a
				// dependency value is always written.
				depsList.add("_NODEP_");
			}
			StringBuilder allDepsStr = new StringBuilder();
			for (String s : depsList) {
				if (allDepsStr.length() > 0) {
					allDepsStr.append(",");
				}
				allDepsStr.append(s);
			}
			// Check if we are in cosite
			if (cs.clientIsCoResidentSS()) {
				// A co-resident Satellite Server gets the list as the ICS object fwcs_deps;
				// otherwise it travels in ssParams under the same name.
				cs.getICS().SetObj("fwcs_deps", allDepsStr.toString());
			} else {
				// Using ssParams to fwcs deps to SS
				ssParams.put("fwcs_deps", allDepsStr.toString());
			}	
		}
	}
	
	/**
	 * Begin and end markers that enclose the params block inside an HTML comment; they are fixed
	 * strings with no regex metacharacters, so String.split matches them literally.
	 */
	private final static String PARAMS_SEP_BEGIN = "<!--rss params start selur eriWtaF 3209872534";
	
	private final static String PARAMS_SEP_END = "rss params end selur eriWtaF 32474893457-->";
	
	/**
	 * ROWSEP never occurs inside FIELDSEP, so extractParams can split rows first and fields second
	 * without mis-cutting.
	 */
	public final static String ROWSEP = ":_:_:";
	
	private final static String FIELDSEP = ":::___:::";
	
	/**
	 * Example: {a=1, b=2} becomes BEGIN + "a:::___:::1:_:_:b:::___:::2" + END, with rows in the
	 * map's iteration order. An empty map gives just the two markers.
	 */
	public static String serializeParams(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			if (sb.length() > 0 ) sb.append(ROWSEP);
			String val = params.get(key);
			sb.append(key + FIELDSEP + val);
		}
		return PARAMS_SEP_BEGIN + sb.toString() + PARAMS_SEP_END;
	}
	
	/**
	 * Returns str with the first params block cut out and puts that block's pairs into params. A
	 * null str gives "", and a str without the begin marker is returned unchanged with params
	 * untouched.
	 */
	public static String extractParams(String str, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		if (null != str) {
			// Only the text before the first begin marker and the text after the end marker that
			// follows it are kept as the body.
			String[] first = str.split(PARAMS_SEP_BEGIN);
			if (first.length > 1) {
				String[] second = first[1].split(PARAMS_SEP_END);
				String paramsStrs = second[0];
				body.append(first[0]);
				// split drops a trailing empty part when nothing follows the end separator
				if (second.length > 1)
					body.append(second[1]);
				if (Utilities.goodString(paramsStrs)) {
					for (String paramStr : paramsStrs.split(ROWSEP)) {
						// A row without FIELDSEP is stored with an empty value; a later duplicate
						// key overwrites an earlier one.
						String[] nameVal = paramStr.split(FIELDSEP);
						params.put(nameVal[0], nameVal.length > 1 ? nameVal[1] : "");
					}
				}
			} else {
				body.append(str);
			}
		}
		return body.toString();
	}
}
