/*
 * Reads XML files named by a source argument (one file, a directory filtered by a configured
 * file-name filter, or a ".lst" properties list), picks out the elements enabled in a properties
 * configuration file, and posts their text as form fields to a configured URL. doIt parses the
 * -s/-c/-u/-p arguments, loads the configuration into postProperties and decides whether two-name
 * lookups use the "xmlpost." names or the older names. xmlPostFromSource then copies URL, proxy,
 * timeout, log and delete settings into fields and dispatches by source kind. For each file,
 * xmlPostFile parses the document, addElementToPost fills postData with SavedElement entries, and
 * postSavedElements builds a FormPoster request, logs in through a secure login servlet, posts,
 * and checks the response text. Session cookies are kept in m_valCookies across posts, the last
 * file of a batch adds a killsession field, and failures surface as XMLPostException with a
 * numeric code.
 */
package COM.AldeNo.XML.Post;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.LogFile;
import COM.AldeNo.Util.ftStatusCode;
import COM.AldeNo.XML.Template.XMLEval;

import com.ralbevex.security.common.SecurityBasis;
import com.ralbevex.security.common.SecurityLogin;
import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

/**
 * Encapsulates the various functions necessary for parsing XML files and
 * posting their data to a server URL.
 */
@Exported
public class XMLPost 
{
    /**
     * Prefix for the current-style names; for example m_sPropertyUrl is "xmlpost.url". doIt uses
     * the presence of that one key to choose between these names and the deprecated ones.
     */
    private static final String m_sPropertyPrefix                 = "xmlpost.";
    public static final String  m_sPropertyFileNameFilter         = m_sPropertyPrefix + "xmlfilenamefilter";
    public static final String  m_sPropertyUrl                    = m_sPropertyPrefix + "url";
    /**
     * Timeout in seconds, multiplied by 1000 in xmlPostFromSource. It has no deprecated
     * counterpart and is read with the single-name getIntProperty, so it is honored under either
     * naming style.
     */
    public static final String  m_sPropertyTimeout                = m_sPropertyPrefix + "timeout";

    public static final String  m_sPropertyProxyHost              = m_sPropertyPrefix + "proxyhost";
    public static final String  m_sPropertyProxyPort              = m_sPropertyPrefix + "proxyport";
    /**
     * Extra fields: numargs N, then argname1..argnameN and argvalue1..argvalueN read as pairs in
     * postSavedElements.
     */
    public static final String  m_sPropertyArgumentCount          = m_sPropertyPrefix + "numargs";
    public static final String  m_sPropertyArgumentNamePrefix     = m_sPropertyPrefix + "argname";
    public static final String  m_sPropertyArgumentValuePrefix    = m_sPropertyPrefix + "argvalue";
    public static final String  m_sPropertySuccess                = m_sPropertyPrefix + "success";
    public static final String  m_sPropertyFailure                = m_sPropertyPrefix + "failure";
    public static final String  m_sPropertyLogFile                = m_sPropertyPrefix + "logfile";
    public static final String  m_sPropertyDeleteFile             = m_sPropertyPrefix + "deletefile";
    /**
     * Sent as the cs.contenttype field when the key-value store gives no usable value.
     */
    public static final String  m_sDefaultContentType             = "text/html; charset=UTF-8";
    
    private static final String  m_sPropertyPrefixDeprecated                 = "post";
    /**
     * Older names, read instead of the "xmlpost." ones when the configuration has no
     * "xmlpost.url". Note the old URL key is "posturl" and the old filter key is plain
     * "xmlfilenamefilter".
     */
    private static final String  m_sPropertyFileNameFilterDeprecated         = "xmlfilenamefilter";
    private static final String  m_sPropertyUrlDeprecated                    = "posturl";
    private static final String  m_sPropertyProxyHostDeprecated              = "proxyhost";
    private static final String  m_sPropertyProxyPortDeprecated              = "proxyport";
    private static final String  m_sPropertyArgumentCountDeprecated          = "postnumargs";
    private static final String  m_sPropertyArgumentNamePrefixDeprecated     = "postargname";
    private static final String  m_sPropertyArgumentValuePrefixDeprecated    = "postargvalue";
    private static final String  m_sPropertySuccessDeprecated                = "postsuccess";
    private static final String  m_sPropertyFailureDeprecated                = "postfailure";
    private static final String  m_sPropertyLogFileDeprecated                = "postlogfile";
    private static final String  m_sPropertyDeleteFileDeprecated             = "postdeletefile";
    
    /**
     * Fixed text whose presence in the server response marks success; the failure text is tested
     * before it.
     */
    private static final String  successResponse                  = "Success";
    /**
     * Flag value for yes/no properties, always compared with equalsIgnoreCase, so "Y" enables as
     * well.
     */
    public static final String  m_sYes                            = "y";

    /**
     * Set from the "-c" argument by parseParameters; sourceName, username and password come from
     * "-s", "-u" and "-p" the same way.
     */
    String configFile;
    String sourceName;
    String username;
    String password;
    /**
     * Loaded once in doIt and read by every property helper below; nothing else fills it, so doIt
     * must run before any other method.
     */
    Properties postProperties;
    /**
     * True when the configuration lacks "xmlpost.url"; it switches every two-name lookup to the
     * deprecated key.
     */
    boolean m_bDeprecatedPrefix;
    /**
     * SavedElement entries for the current file, in first-seen order; replaced with a new Vector
     * for each file.
     */
    Vector postData;
    /**
     * Accumulator shared by the recursive getElementData calls; saveElementData resets it before
     * each element.
     */
    String elementData;
    String postURL          = null;
    String proxyHost        = null;
    String successReturn    = null;
    String errorReturn      = null;
    LogFile postLogFile     = null;
    boolean postDeleteFile = false;
    /**
     * Cookies captured from the first response that carries them and sent with every later
     * request, so all files of a run share one session.
     */
    FTValList m_valCookies = null;
    /**
     * -1 means no proxy port was configured, so none is passed to FormPoster.
     */
    int proxyPort    = -1;
    /**
     * Milliseconds; 0 when no timeout property was given.
     */
    int postTimeout  =  0;

    /**
     * Find the value of the first command-line parameter that starts with a prefix
     * 
     * @param sPrefix
     *            Parameter prefix
     * @param args
     *            Command-line parameter array
     * @return the text after the prefix, or <code>null</code> if not found
     */

    @Concealed
    protected String lookForParam(String sPrefix, String args[])
    {
        // Scans in order and stops at the first match, so "-sa -sb" gives "a". Matching is a plain
        // prefix test, so "-s" alone gives an empty string and any argument merely starting with
        // the prefix also matches.
        String sRC = null;
        for (int ni = 0; ni < args.length; ni++)
        {
            if (args[ni].startsWith(sPrefix))
            {
                sRC = args[ni].substring(sPrefix.length());
                break;
            }
        }
        return sRC;
    }

    @Concealed
    protected boolean parseParameters(String args[])
    {
        sourceName = lookForParam("-s", args);
        configFile = lookForParam("-c", args);
        username   = lookForParam("-u", args);
        password   = lookForParam("-p", args);
        // All four arguments are required; if any is missing the usage text is printed and false
        // is returned, and doIt then returns without posting or throwing.
        if ((sourceName == null) || (configFile == null)
            || (username == null) || (password == null))
        {
            System.out
                .println("usage: xmlpost -ssource(directory or file) -cconfigfile -uusername -ppassword");
            return false;
        }
        return true;
    }

    /**
     * Build a string for an XML element's attributes
     * 
     * @param e
     *            XML element
     * @return String containing all attributes for element
     */

    @Concealed
    protected String attributeString(Element e)
    {
        // Each attribute adds a leading space, name, and double-quoted value; for id="7" and
        // lang="en" the result is ` id="7" lang="en"`. An element with no attributes yields "".
        String s = "";
        Enumeration attributes = e.getAttributes();
        while (attributes.hasMoreElements())
        {
            Attribute a = (Attribute)attributes.nextElement();
            s = s + " " + a.getName().getName() + "=\"" + a.getValue().toString() + "\"";
        }
        return s;
    }

    /**
     * Build a string for an XML element's start tag
     * 
     * @param e
     *            XML element
     * @return String containing start tag
     */

    @Concealed
    protected String tagStartString(Element e)
    {
        Name tagName = e.getTagName();
        // Attributes are appended only when present, so an element without them renders as
        // "<name>" with no trailing space.
        String s = "<" + tagName.getName();
        if (e.numAttributes() != 0)
            s = s + attributeString(e);
        s = s + ">";
        return s;
    }

    /**
     * Build a string for an XML element's end tag
     * 
     * @param e
     *            XML element
     * @return string containing the end tag
     */

    @Concealed
    protected String tagEndString(Element e)
    {
        Name tagName = e.getTagName();
        String s = "</" + tagName.getName() + ">";
        return s;
    }

    /**
     * Parse an XML object and append element values to elementData
     * 
     * @param e
     *            Element to parse
     * @param doWrap
     *            Flag indicating whether to add tags to data
     */

    @Concealed
    protected void getElementData(Element e, boolean doWrap)
    {
        // Rebuilds an element's content as text. Called with doWrap false for the top element, so
        // only its inner content is kept, while children are always wrapped; for
        // <body><b>x</b></body> the result is "<b>x</b>". Recursion depth follows the document
        // depth.
        int type = e.getType();
        int numChildren = e.numElements();

        // Node types whose text is taken as is
        if (type == 6 || type == 1 || type == 12)
        {
            // For these node types the text is appended whatever doWrap is; such nodes are not
            // descended into.
            elementData = elementData + e.getText();
        }
        else if (numChildren == 0 && doWrap)
        {
            // Empty element
            elementData = elementData + tagStartString(e) + tagEndString(e);
        }
        else if (numChildren != 0)
        { // Add element tags and process children
            if (doWrap)
                elementData = elementData + tagStartString(e);
            Enumeration children = e.getElements();
            while (children.hasMoreElements())
            {
                Element child = (Element)children.nextElement();
                getElementData(child, true);
            }
            if (doWrap)
                elementData = elementData + tagEndString(e);
        }
    }

    /**
     * Find a saved element by name, ignoring case
     * 
     * @param name
     *            element name
     * @return the saved element, or <code>null</code> if none
     */
    @Concealed
    protected SavedElement findElement(String name)
    {
        // Linear, case-insensitive scan, so <Title> and <title> share one entry, named by
        // whichever occurred first in the document.
        int i;
        for (i = 0; i < postData.size(); i++)
        {
            SavedElement se = (SavedElement)postData.elementAt(i);
            if (se.name.equalsIgnoreCase(name))
                return se;
        }
        return null;
    }

    /**
     * Add an XML element to the data vector
     * 
     * @param e
     *            Element to add
     */

    @Concealed
    protected void saveElementData(Element e)
    {
        SavedElement se;
        Vector v;
        String tagName;

        tagName = e.getTagName().getName();
        // Reset here because getElementData only appends to the shared field.
        elementData = "";
        getElementData(e, false);
        // Repeated tag names append to the existing entry's vector in document order;
        // postSavedElements later turns multiple values into combined or numbered fields.
        if ((se = findElement(tagName)) != null)
        {
            v = se.value;
            v.addElement(elementData);
        }
        else
        {
            v = new Vector();
            v.addElement(elementData);
            se = new SavedElement(tagName, v);
            postData.addElement(se);
        }
    }

    /**
     * Parses the file model and adds relevant elements to the post
     * 
     * @param e
     *            Contains the file model
     */

    @Concealed
    protected void addElementToPost(Element e)
    {
        String tagName = e.getTagName().getName();
        // The enabling key is "post" plus the tag name, for example "posttitle=y", and it is read
        // by exact name regardless of the naming style chosen in doIt.
        String p = "post" + tagName;
        p = getTrimmedProperty(p);
        if (m_sYes.equalsIgnoreCase(p))
            saveElementData(e);
        // Children are walked even when the parent was saved, so an enabled element nested inside
        // another enabled one is posted both inside the parent's text and on its own.
        int numChildren = e.numElements();
        if (numChildren == 0)
            return;
        Enumeration children = e.getElements();
        while (children.hasMoreElements())
        {
            Element child = (Element)children.nextElement();

            // Only descend into element nodes
            if (child.getType() == 0)
                addElementToPost(child);
        }
    }

    /**
     * If we're to log, write a message to the log file.
     * 
     * @param s
     *            message to write to log
     */

    @Concealed
    void logMessage(String s)
    {
        // Does nothing when no log file was configured or it failed to open.
        if (postLogFile != null)
            postLogFile.write(s);
    }

    /**
     * Trim input value prior to add to post
     * 
     * @param name
     *            name of field being added
     * @param value
     *            value currently
     * @return updated value
     */

    @Concealed
    protected String trimValue(String name, String value)
    {
        // Reads per-field "notrim<name>" and "trunc<name>"; trimming happens before truncation.
        // With trunctitle=5, "  Hello World " trims to "Hello World" and truncates to "Hello". The
        // name is the posted field name, so seeded fields need keys such as "trunctitle0".
        boolean trim = true;
        String p = "notrim" + name;
        p = getTrimmedProperty(p);
        if (m_sYes.equalsIgnoreCase(p))
            trim = false;
        if (trim) value = value.trim();

        p = "trunc" + name;
        // A non-integer trunc value is logged and ignored by the single-name getIntProperty,
        // leaving the value untruncated.
        Integer val = getIntProperty(p);

        if (val != null)
        {
            int len = val;
            if (value.length() > len)
                value = value.substring(0, len);
        }

        return (value);
    }

    /**
     * Generate post from data vector
     *
     * @param baseDir base directory for fileRef upload
     * @param bLastPost flag indicating last post of multiple
     * @throws XMLPostException if an error occurs
     */

    @Concealed
    protected void postSavedElements(String baseDir, boolean bLastPost) throws XMLPostException
    {
        // Builds one request in a fixed order: content type, timeout and proxy, extra arguments,
        // element fields, killsession, secure login and cookies, credentials, then the post and
        // the response check.
        FormPoster fp = new FormPoster();
        SavedElement se;
        Integer intVal;
        String propValue;
        boolean skipExternalAuthProvider = false;
    	for (StackTraceElement ste : Thread.currentThread().getStackTrace())
    	{
    		if(ste.getClassName().startsWith("COM.AldeNo.Common"))
    		{
    			String method = ste.getMethodName();
    			if(method.equals("processElement") || method.equals("CallElement"))
    				skipExternalAuthProvider = true;
    		}
    	}
        try
        {
            fp.setAction("POST");
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Impossible error setting method in FormPoster: " + e);
        }

        // The content type comes from the "cs.contenttype" key of the simplified key-value store;
        // a blank or missing value falls back to m_sDefaultContentType.
        KeyValueStore kvStore = KeyValueStoreProvider.getSimplifiedStore();
        String postContentType = kvStore.getValue("cs.contenttype","").toString();
        if (Utilities.goodString(postContentType)) {
        	fp.addTextValue("cs.contenttype", postContentType);
        } else {
        	logMessage("No Response Content-Type specified. Using default of : " + m_sDefaultContentType);
        	fp.addTextValue("cs.contenttype", m_sDefaultContentType);
        }
        
        // 0 is passed when no timeout was configured.
        fp.setTimeout(postTimeout);

        if (proxyHost != null)
            fp.setProxy(proxyHost);
        if (proxyPort != -1)
            fp.setProxyPort(proxyPort);
        if (postLogFile != null)
            fp.setLog(postLogFile);
        String authUsername   = username;
        String authPassword   = password; 

        // Add the configured extra arguments
        intVal = getIntProperty(m_sPropertyArgumentCount,
        						m_sPropertyArgumentCountDeprecated);
        // numargs is read with the throwing two-name getIntProperty, so a non-integer count aborts
        // the post with code -106. Pairs are numbered from 1; numargs=2 reads argname1/argvalue1
        // and argname2/argvalue2.
        if (intVal != null)
        {
            int numArgs = intVal;
            for (int i = 1; i <= numArgs; i++)
            {
                propValue = getProperty(m_sPropertyArgumentNamePrefix + i,
                						m_sPropertyArgumentNamePrefixDeprecated + i);
                String argName = propValue;
                propValue = getProperty(m_sPropertyArgumentValuePrefix + i,
                						m_sPropertyArgumentValuePrefixDeprecated + i);
                String argValue = propValue;
                // These two names are skipped case-insensitively, so the credential fields come
                // only from the "-u" and "-p" values added after the login step.
                if(argName != null && (argName.equalsIgnoreCase("authusername") || argName.equalsIgnoreCase("authpassword")))
                {
                    continue;
                } 	
                // A pair missing either its name or its value is skipped without a message.
                if (argName != null && argValue != null)
                    fp.addTextValue(argName, argValue);
            }
        }

        // Now added the element data
        int numElements = postData.size();
        for (int i = 0; i < numElements; i++)
        {
            se = (SavedElement)postData.elementAt(i);
            boolean bFileRef = false;

            // "file<name>=y" sends the values as files or URLs through addFile instead of as text.
            String fileRef = getTrimmedProperty("file" + se.name);
            if (m_sYes.equalsIgnoreCase(fileRef))
                bFileRef = true;

            Vector v = se.value;
            String s = getTrimmedProperty("multi" + se.name);
            // "multi<name>" absent or equal to "combine" joins all values into one field; any
            // other value posts each value as its own numbered field.
            boolean bCombine = s == null || s.equalsIgnoreCase("combine");

            // Numbered fields start at "seed<name>" or 0. For tag with values ["a","b"],
            // multitag=separate and seedtag=1, the fields are tag1=a and tag2=b; without a seed
            // they are tag0 and tag1.
            if (bFileRef || !bCombine)
            {
                int seed = 0;
                Integer seedValue = getIntProperty("seed" + se.name);
                if (seedValue != null)
                    seed = seedValue;
                int nSize = v.size();
                for (int j = 0; j < nSize; j++)
                {
                    String name = se.name + seed;
                    ++seed;
                    String value = trimValue(name, (String)v.elementAt(j));

                    if (bFileRef)
                    {
                        // A single value with combining enabled keeps the plain element name.
                        if (nSize == 1 && bCombine)
                            name = se.name;

                        // File references take this path in both modes; only a single value in
                        // combine mode keeps the unnumbered name.
                        addFile(fp, baseDir, name, value);
                    }
                    else
                    {
                        logMessage("Added Text for Name: " + name + " Value: " + value);
                        fp.addTextValue(name, value);
                    }
                }
            }
            else
            {
                // Values are joined with commas in document order and then trimmed or truncated
                // once as a whole; ["x ", " y"] becomes "x , y", since only the ends are trimmed.
                String value = "";
                for (int j = 0; j < v.size(); j++)
                {
                    value = j > 0 ? value + "," + v.elementAt(j) : (String)v.elementAt(j);
                }
                value = (trimValue(se.name, value));
                logMessage("Added Text for Name: " + se.name + " Value: " + value);

                fp.addTextValue(se.name, value);
            }
        }

        // If this is the last post, we indicate that we should kill the session
        if (bLastPost)
            fp.addTextValue("killsession", "true");
        
        // Cookies from an earlier file are attached before the login step; the login below may
        // supply them when none exist yet.
        if (m_valCookies != null)
        	fp.setCookies(m_valCookies);

        // Log in through the secure login servlet first
        if(authUsername != null)
        { 
            // Expected URL form: scheme://host/contextroot/...
            // tokens: 0-scheme, 2-host, 3-context root
            try{
            String[] tokens = postURL.split("/");
            String baseUrl= tokens[0]+"//"+tokens[2]+"/"+tokens[3]+"/cssl";
	        FormPoster fpx = new FormPoster();
	        fpx.setAction("POST");
	        fpx.setURL(baseUrl);
	        // Each returned map value is cast to String and added as a login field; a non-String
	        // value throws ClassCastException, which also ends in the -608 error.
	        Map<String,Object> secureParms = new SecurityLogin().secureLogin(baseUrl,"cse.public_key.pem", authUsername.toCharArray(), authPassword.toCharArray(),false,false);
	        for (Map.Entry<String,Object> entry: secureParms.entrySet())
	        	fpx.addTextValue(entry.getKey(), (String)entry.getValue());
	        boolean status= fpx.post(); 
	        // This XMLPostException is itself caught by the catch (Exception) below and rethrown
	        // with its text embedded, so callers see only the outer message.
	        if(!status)
	        {
	            logMessage("Failure executing post operation! Consult aldeno.txt for details.");
	            throw new XMLPostException("Failure executing post operation!  Consult aldeno.txt & xmlpost log file for details.", -608);
	        }
            // Only the first login in a run captures cookies; later files reuse them.
            if (m_valCookies == null)
                m_valCookies = FormPoster.findAllCookies(fpx.getResponse());
            }catch(Exception ex)
            {
            	logMessage("Failure executing post operation! Consult aldeno.txt for details.");
            	throw new XMLPostException("Failure executing post operation! " + ex + " Consult aldeno.txt & xmlpost log file for details.", -608);
            }

        }
        
        // Applied again so the main post carries the session cookies obtained by the login step.
        if (m_valCookies != null)
        	fp.setCookies(m_valCookies);

       // Add the credentials to the post
       fp.addTextValue("authusername", authUsername);
       // The password is sent encrypted by SecurityBasis, while the username goes as plain text.
       SecurityBasis basis = SecurityBasis.getInstance();
       fp.addTextValue("authpassword", basis.encryptAuthpassword(authPassword));
             
        // Now we're going to post it
        fp.setURL(postURL);
        // A false result means the request itself failed, reported as code -608; response content
        // is checked only after a successful post.
        if (!fp.post())
        {
            logMessage("Failure executing post operation! Consult aldeno.txt for details.");
            throw new XMLPostException("Failure executing post operation!  Consult aldeno.txt & xmlpost log file for details.", -608);
        }
        String s = fp.getResponse();
        // Captures cookies from the main response when neither an earlier file nor the login step
        // supplied any.
        if (m_valCookies == null)
            m_valCookies = FormPoster.findAllCookies(s);
        // The failure text is tested first, so a response containing both it and "Success" counts
        // as a failure. Code 1 with the response lets callers read parsed status codes.
        if (s.indexOf(errorReturn) != -1)
        {
            logMessage("File data post failed! Consult aldeno.txt for details.");
            logMessage(s);
            throw new XMLPostException("Post response indicates failure.  Consult aldeno.txt & xmlpost log file for details.", 1, s);
        }
        else if (s.indexOf(successResponse) != -1)
        {
            logMessage("File data successfully posted");
            // Trimmed only for the log; nothing is returned to the caller.
            s = s.trim();
            logMessage(s);
        }
        else
        {
            logMessage("Post response indicates neither success nor failure." + " Consult aldeno.txt for details.");
            logMessage(s);
            throw new XMLPostException("Post response indicates neither success nor failure." + "  Consult aldeno.txt & xmlpost log file for details.", 1, s);
        }
    }

    /**
     * Add a file to the post
     *
     * @param fp post handler
     * @param baseDir base directory for post content
     * @param name name of file in post
     * @param value current filename
     * @throws XMLPostException if an error occurs
     */

    @Concealed
    protected void addFile(final FormPoster fp, final String baseDir, final String name, String value) throws XMLPostException
    {
        String lowerValue = value.toLowerCase();
        if (lowerValue.startsWith("http://") || lowerValue.startsWith("https://"))
        {
            logMessage("Added URL for Name: " + name + " Value: " + value);
            fp.addURL(name, value);
        }
        else
        {
            logMessage("Added File for Name: " + name + " Value: " + value);

            File uploadFile = new File(value);
            // Relative paths are resolved against baseDir and canonicalized; "img/a.png"
            // referenced from /data/in/x.xml becomes "/data/in/img/a.png". Absolute paths are
            // passed unchanged. When baseDir is null, File treats the value as relative to the
            // working directory.
            if (!uploadFile.isAbsolute())
            {
                uploadFile = new File(baseDir, value);
                try
                {
                    value = uploadFile.getCanonicalPath();
                }
                catch (IOException e)
                {
                    throw new XMLPostException("Unable to add file for post", e, -300);
                }
            }
            fp.addFile(name, value, value);
        }
    }

    /**
     * Read & parse an xml file. Add values to the post
     * 
     * @param fileName
     *            File to post
     * @param bLastPost
     *            flag indicating last post of multiple
     * @throws XMLPostException if an error occurs
     */

    @Concealed
    protected void xmlPostFile(String fileName, boolean bLastPost) throws XMLPostException
    {
        // Checks that the file exists, parses it, collects enabled elements into a fresh postData,
        // posts them, and only then optionally deletes the file; any failure throws before
        // deletion.
        InputStream oInputStream;
        File postFile = new File(fileName);
        // Used by addFile to resolve relative file references against the XML file's own
        // directory; null when the name has no parent part.
        final String baseDir = postFile.getParent();

        if (!postFile.exists())
        {
            logMessage("Source file not found: " + fileName);
            logMessage("usage: xmlpost -ssource(directory or file) -cconfigfile");
            throw new XMLPostException("File not found: " + fileName, -300);
        }
        logMessage("Start file post: " + fileName);

        try
        {
            // The input goes through XMLEval.getInputStream before parsing rather than straight to
            // the parser.
            oInputStream = XMLEval.getInputStream(new FileInputStream(fileName),
                                                  null, false,
                                                  false);
        }
        catch (Exception e)
        {
            logMessage("Problem reading file: " + fileName + "\r\n" + e.toString());
            throw new XMLPostException("Failure reading file: " + fileName, e, -304);
        }
        Document parsedFile = new Document();
        try
        {
            parsedFile.load(oInputStream);
        }
        catch (ParseException e)
        {
            // Parse errors are printed to standard output as well as the log, and the stream is
            // still closed by the finally block.
            parsedFile.reportError(e, System.out);
            logMessage("Problem parsing file: " + fileName + "\r\n" + e.toString());
            throw new XMLPostException("Failed to parse XML file " + fileName, e, -403);
        }
        finally
        {
            if (oInputStream != null)
            {
                try
                {
                    oInputStream.close();
                }
                catch (IOException e)
                { System.err.println(e); e.printStackTrace(System.err); }
            }
        }
        Element e = parsedFile.getRoot();
        // A new vector per file keeps elements from earlier files out of this post.
        postData = new Vector();
        addElementToPost(e); // Parse the file model and find elements to add
        // to post.
        postSavedElements(baseDir, bLastPost); // Now post them.
        // Reached only after postSavedElements returned, so a file is never deleted after a failed
        // post.
        if (postDeleteFile)
        {
            logMessage("Deleting file: " + fileName);
            Utilities.deleteFile(fileName);
        }
        logMessage("End file post: " + fileName);
    }

    /**
     * Read & parse a list of xml files stored in a file with extension lst
     * 
     * @param fileList
     *            That contains a list prefixed with a numfiles attribute.
     *            Example:
     * 
     * <pre>
     *  &quot;numfiles=2&quot;
     *  file1=c:\MyFiles\File1.xml
     *  file2=c:\MyFiles\File2.xml
     * 
     * </pre>
     * 
     * Each of the files will be posted
     * 
     * @throws XMLPostException if an error occurs
     */
    @Concealed
    protected void xmlPostFileList(String fileList) throws XMLPostException
    {
        // The list is a properties file. A missing numfiles posts nothing and raises no error,
        // while a non-numeric numfiles raises NumberFormatException, which this catch does not
        // handle.
        Properties list;
        FileInputStream f = null;
        String s;

        try
        {
            f = new FileInputStream(new File(fileList));
            list = new Properties();
            list.load(f);
            s = list.getProperty("numfiles");
            logMessage("Need to check for: " + s + " files");
            if (s != null)
            {
                s = s.trim();
                int numfiles = Integer.parseInt(s);
                for (int i = 1; i <= numfiles; ++i)
                {
                    String fn = "file" + i;
                    // A missing fileN entry is logged and skipped; the last-post flag is tied to i
                    // == numfiles, so if that final entry is missing no killsession field is sent.
                    s = list.getProperty(fn);
                    if (s != null)
                        xmlPostFile(s, i == numfiles);
                    else
                        logMessage("Filename for property: " + fn + " not found");
                }
            }
        }
        catch (IOException e)
        {
            logMessage("Unable to load file list: " + fileList);
            throw new XMLPostException("Unable to load file list: " + fileList, e, -304);
        }
        finally
        {
            try
            {
                if (f != null)
                    f.close();
            }
            catch (IOException ioe)
            { System.err.println(ioe); ioe.printStackTrace(System.err); }
        }
        return;
    }

    /**
     * Process xml files in a directory
     * 
     * @param directory name
     * @throws XMLPostException if an error occurs
     */

    @Concealed
    protected void xmlPostDirectory(String directory) throws XMLPostException
    {
        File dir = new File(directory);
        // The ".xml" default applies only under deprecated naming; with "xmlpost." naming a
        // missing filter returns null and leads to the -106 error below.
        String filenameFilter = getProperty(	m_sPropertyFileNameFilter,
        										m_sPropertyFileNameFilterDeprecated,
        										".xml");
        if (filenameFilter != null && filenameFilter.length() > 0)
        {
            String[] files = dir.list(new XMLPostFilenameFilter(filenameFilter));
            // Files are posted in the order File.list returns them, and only the last one in that
            // order adds killsession.
            for (int i = 0; i < files.length; i++)
            {
                String fileName = directory + System.getProperty("file.separator") + files[i];
                xmlPostFile(fileName, i == files.length-1);
            }
        }
        else
        {
            logMessage("You must specify the value of " + 
            		   m_sPropertyFileNameFilter + " in the configuration file");
            throw new XMLPostException(m_sPropertyFileNameFilter
                                       + " is not set", -106);
        }
    }

    /**
     * Make sure the source is available. If so process appropriately
     * 
     * @param source
     *            Directory or file to process, must adhere to usage rules
     * @throws XMLPostException if an error occurs
     */

    @Concealed
    protected void xmlPostFromSource(String source) throws XMLPostException
    {
        String s;
        Integer intVal;

        // A URL is required; without one nothing is read further and code -106 is thrown.
        if ((s = getProperty(m_sPropertyUrl, m_sPropertyUrlDeprecated)) == null)
        {
            throw new XMLPostException("No URL specified", -106);
        }
        postURL = s;

        // Set all the property values
        if ((s = getProperty(m_sPropertyProxyHost, m_sPropertyProxyHostDeprecated)) != null)
            proxyHost = s;
        
        // A non-integer proxy port throws -106 through the two-name getIntProperty.
        intVal = getIntProperty(m_sPropertyProxyPort, m_sPropertyProxyPortDeprecated);
        if (intVal != null)
            proxyPort = intVal;
        
        // Seconds become milliseconds, so 30 gives 30000. The log file is opened only further
        // down, so an invalid value here is dropped to null without a logged message on a first
        // run.
        intVal = getIntProperty(m_sPropertyTimeout);
        if (intVal != null)
        	postTimeout = intVal * 1000;
        else postTimeout = 0;
        
        successReturn = getProperty(m_sPropertySuccess, m_sPropertySuccessDeprecated,		successResponse);
        // Only the failure text is taken from configuration for the response check, with "Error"
        // as the default under deprecated naming.
        errorReturn = getProperty(m_sPropertyFailure,  m_sPropertyFailureDeprecated, "Error");
        String logFile = getProperty(m_sPropertyLogFile, m_sPropertyLogFileDeprecated);

        if (logFile != null)
        {
            // If the log cannot be created the run continues unlogged, and logMessage becomes a
            // no-op.
            postLogFile = new LogFile(logFile);
            if (postLogFile.isError())
            {
                System.out.println("Failed to create logfile: session will not be logged!");
                postLogFile = null;
            }
        }
        
        s = getProperty(m_sPropertyDeleteFile, m_sPropertyDeleteFileDeprecated);
        if (m_sYes.equalsIgnoreCase(s))
            postDeleteFile = true;

        // Directories post every matching file, a name ending in ".lst" (case-sensitive) is read
        // as a file list, and any other file is posted alone as the last post.
        File f = new File(source);
        if (f.exists())
        {
            if (f.isDirectory())
            {
                logMessage("Posting from directory: " + source);
                xmlPostDirectory(source);
            }
            else
            {
                if (source.endsWith(".lst"))
                {
                    logMessage("Posting from file list: " + source);
                    xmlPostFileList(source);
                }
                else
                    xmlPostFile(source, true);
            }
            return;
        }
        logMessage("Source file/folder not found: " + source);
        logMessage("usage: xmlpost -ssource(directory or file) -cconfigfile");
        throw new XMLPostException("File not found: " + source, -300);
    }

    /**
     * Load the configuration file and post the source.
     * 
     * @param args
     *         The command-line parameters
     * @throws XMLPostException if an error occurs
     */
    @Exported
    public void doIt(final String args[]) throws XMLPostException
    {

        // Bad arguments return quietly after the usage message, without an exception.
        if (!parseParameters(args))
            return;
        FileInputStream fis = null;

        postProperties = new Properties();
        try
        {
            fis = new FileInputStream(new File(configFile));
            postProperties.load(fis);
        }
        catch (IOException ioe)
        {
            throw new XMLPostException("Unable to load property file: " + configFile, ioe, -304);
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            }
            catch (IOException ioe)
            { System.err.println(ioe); ioe.printStackTrace(System.err); }
        }
        // The naming style is decided once from "xmlpost.url" alone; if it is absent, all two-name
        // lookups use the old keys even when other "xmlpost." keys exist.
        m_bDeprecatedPrefix = postProperties.getProperty(m_sPropertyUrl)==null;
        if (null != sourceName) xmlPostFromSource(sourceName);

    }

    /**
     * Read a property value, returning a default value if the property is not defined. Any leading or trailing
     * whitespace is removed.
     *
     * @param property name of property to read
     * @param def default value in case the property is not defined
     * @return property value. <code>null</code> only if not defined and <code>def</code> is <code>null</code>
     */
    @Concealed
    protected String getTrimmedProperty(final String property, final String def)
    {
        // The default is trimmed too, since trimming happens after getProperty substitutes it.
        String value = postProperties.getProperty(property, def);
        if (null != value) value = value.trim();
        return value;
    }

    /**
     * Read a property value. Any leading or trailing
     * whitespace is removed.
     *
     * @param property name of property to read
     * @return property value. Can be <code>null</code>
     */
    @Concealed
    protected String getTrimmedProperty(final String property)
    {
        String value = postProperties.getProperty(property);
        if (null != value) value = value.trim();
        return value;
    }

    /**
     * Read an integer property value. Any leading or trailing whitespace is removed. If the value does not represent
     * an integer, an error message is written to the log and <code>null</code> is returned.
     *
     * @param property property to read
     * @return trimmed value or <code>null</code>.
     */
    @Concealed
    protected Integer getIntProperty(final String property)
    {
        // Unlike the two-name version, a bad integer here is logged and yields null instead of
        // throwing.
        final String value = getTrimmedProperty(property);
        if (null == value) return null;
        try
        {
            return new Integer(value);
        }
        catch (NumberFormatException e)
        {
            logMessage("Illegal property value. Integer expected. [" + property + "] = [" + value + "].");
            return null;
        }
    }

    /**
     * The default is used only under deprecated naming; under "xmlpost." naming a missing key
     * returns null, so callers must handle null either way.
     */
    private String getProperty(final String sName, final String sNameDeprecated, final String def)
    {
    	String result;
    	
        if (m_bDeprecatedPrefix)
        {
	        if (null != (result = postProperties.getProperty(sNameDeprecated, def)))
	            result = result.trim();
        }
        else if (null != (result = postProperties.getProperty(sName)))
            result = result.trim();

        return result;
    }

    private String getProperty(final String sName, final String sNameDeprecated)
    {
    	String result;
    	
        if (m_bDeprecatedPrefix)
        {
	        if (null != (result = postProperties.getProperty(sNameDeprecated)))
	            result = result.trim();
        }
        else if (null != (result = postProperties.getProperty(sName)))
            result = result.trim();
        
        return result;
    }

    /**
     * A non-integer value is logged and thrown as code -106, aborting the current operation.
     */
    private Integer getIntProperty(final String sName, final String sNameDeprecated) throws XMLPostException
    {
        final String value = getProperty(sName, sNameDeprecated);
        if (null == value) return null;
        try
        {
            return new Integer(value);
        }
        catch (NumberFormatException e)
        {
            String msg = "Illegal property value. Integer expected. ["+sName+" or " + sNameDeprecated + "] = [" + value + "].";
            logMessage(msg);
            throw new XMLPostException(msg, e, -106);
        }
    }

    /**
     * XMLPost specific exception
     */
    @Exported
    public static class XMLPostException extends Exception
    {
        /**
         * Negative values mark local failures such as a missing file (-300), read errors (-304),
         * parse errors (-403), bad configuration (-106) and failed posts (-608); 1 marks a
         * response judged unsuccessful.
         */
        private final int errno;
        private final String response;
        /**
         * Parsed from the response when one is supplied, otherwise null.
         */
        private final ftStatusCode codes;

        /**
         * Constructors are private, so only XMLPost creates these exceptions; callers only read
         * them.
         */
        private XMLPostException(final String msg, final int errno)
        {
            this(msg, null, errno, null);
        }

        private XMLPostException(final String msg, final Throwable cause, final int errno)
        {
            this(msg, cause, errno, null);
        }

        private XMLPostException(final String msg, final int errno, final String response)
        {
            this(msg, null, errno, response);
        }

        private XMLPostException(final String msg, final Throwable cause, final int errno, final String response)
        {
            super(msg, cause);
            this.errno = errno;
            this.response = response;
            if (null == response)
            {
                codes = null;
            }
            else
            {
                // The response text is parsed into status codes here, when the exception is built,
                // so getStatusCodes does no parsing.
                codes = new ftStatusCode();
                codes.setFromData(response);
            }
        }

        public int getErrno()
        {
            return errno;
        }

        public String getResponse()
        {
            return response;
        }

        public ftStatusCode getStatusCodes()
        {
            return codes;
        }
    }
}
