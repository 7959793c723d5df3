/*
 * Loads HTTP client settings from properties files chosen by naming convention: global, per
 * request type, per host, or per request type and host. Each file is read at most once, validated
 * key by key against fixed groups of known names, turned into typed values (String, Boolean,
 * Integer, Long, HttpVersion, headers, route limits, lists), and cached by file name. The public
 * getters only build the file name and call _propsFromFile, which goes from cache to
 * _readProperties to _readData. All state is the static cache, and the getters are synchronized on
 * the class.
 */
package com.ralbevex.cs.core.http;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.message.BasicHeader;

public final class ParameterReader {
    /**
     * Maps the requested file name, in its original case, to its parsed settings. A file that is
     * missing or unreadable is cached as an empty map, so it is not looked up again.
     */
    private static final Map<String,Map<String,Object>> _cachedProp = Collections.synchronizedMap(new HashMap<String, Map<String,Object>>());

    /**    
     * Groups of properties
     */
    private static final List _stringTypeProperties = Arrays.asList(new String[] {
            "http.useragent",
            "http.protocol.element-charset", 
            "http.protocol.content-charset", 
            "http.origin-server", 
            "http.protocol.cookie-policy", 
            "http.auth.credential-charset",
            "http.connection-manager.factory-class-name"
    });

    /**
     * Accepted only when the value is "true" or "false", ignoring case.
     */
    private static final List _booleanTypeProperties = Arrays.asList(new String[] {
            "http.protocol.single-cookie-header",
            "http.protocol.strict-transfer-encoding",
            "http.protocol.expect-continue",
            "http.tcp.nodelay", 
            "http.connection.stalecheck", 
            "http.protocol.handle-redirects",
            "http.protocol.allow-circular-redirects",
            "http.protocol.handle-authentication",
            "http.protocol.reject-relative-redirect"
    });

    /**
     * Parsed as int. A value that fails to parse, for example "10 " with a trailing space, is
     * dropped with a warning.
     */
    private static final List _integerTypeProperties = Arrays.asList(new String[] {
            "http.protocol.wait-for-continue",
            "http.socket.timeout", 
            "http.socket.buffer-size", 
            "http.socket.linger", 
            "http.connection.max-line-length", 
            "http.connection.max-header-count",
            "http.connection.timeout",
            "http.connection.max-status-line-garbage",
            "http.connection-manager.max-total",
            "http.conn-manager.max-total",
            "http.protocol.max-redirects"
    });

    /**
     * Kept as the class-name string, but only if Class.forName can load it.
     */
    private static final List _classNameProperties = Arrays.asList(new String[] {
            "http.connection-manager.factory-object",
            "http.virtual-host", 
            "http.default-host", 
            "http.route.default-proxy", 
            "http.route.local-address", 
            "http.route.forced-route"
    });

    /**
     * Each of these has its own syntax, handled in _processOtherData.
     */
    private static final List _otherProperties = Arrays.asList(new String[] {
            "http.protocol.version",
            "http.protocol.cookie-datepatterns", 
            "http.conn-manager.max-per-route",
            "http.default-headers",
            "http.conn-manager.timeout"
    });

    /**
     * Product settings, also dispatched through _processOtherData.
     */
    private static final List _csSpecificProperties = Arrays.asList(new String[] {
            "cs.SecureProtocolSocketFactory",
            "cs.RequestInterceptor",
            "cs.RequestRetryCount",
            "cs.suppressPasswordNames",
            "cs.ssl.key.store.file",
            "cs.ssl.key.store.pass",
            "cs.ssl.port"
    });

    /*
     * Patterns for parsing string
     */
    private static final Pattern _pat_delimit = Pattern.compile("(\\$\\s*\\{)|\\}");
    /**
     * _pat_delimit, declared above, splits on "${" (spaces allowed before the brace) or on "}".
     * For example, "${a}${b}" splits into "", "a", "", "b", so callers skip the empty pieces.
     */
    private static final Pattern _pat_semiCol = Pattern.compile(";");
    private static final Pattern _pat_dot = Pattern.compile("\\.");
    private static final Pattern _pat_equals = Pattern.compile("=");

    /**
     * Get the global parameters
     * @return   Map  return the default properties 
     */
    public static synchronized Map getHttpAccessParameters(){
        // Global defaults come from httpaccess.properties.
        return _propsFromFile("httpaccess.properties");
    }
    /**
     * Get the Request override parameters based on the HttpMethod [ GET/POST].
     * 
     * @param type
     * @return   Map  return the custom properties 
     */
    public static synchronized Map getRequestParameters(String type) {
        // For example, type "GET" asks for GET.properties, which is loaded from get.properties
        // because _propsFromFile lower-cases the name.
        return _propsFromFile(type+".properties");
    }
    /**
     * Returns HttpHost specific parameters based on url parameters URL:[Protocol]://[hostname]:[port]/
     * 
     * @param protocol
     * @param hostname
     * @param port
     * @return Map
     */
    public static synchronized Map getHostConfigParameters(String protocol,
            String hostname, int port) {
        // For example, ("http", "MyHost", 8080) gives http-MyHost-8080.properties, which is read
        // as http-myhost-8080.properties.
        StringBuilder buf  = new StringBuilder(protocol);
        buf.append("-").append(hostname);
        buf.append("-").append(port);
        buf.append(".properties");
        
        return _propsFromFile(buf.toString());
    }
    /**
     * Returns Request specific parameters based on url parameters URL:[Protocol]://[hostname]:[port]/[RequestType].
     * 
     * @param reqType
     * @param protocol
     * @param hostname
     * @param port
     * @return Map
     */
    public static synchronized Map getRequestParameters(String reqType,
            String protocol, String hostname, int port) {
        // For example, ("POST", "https", "myhost", 443) gives POST-https-myhost-443.properties.
        StringBuilder buf  = new StringBuilder(reqType);
        buf.append("-").append(protocol);
        buf.append("-").append(hostname);
        buf.append("-").append(port);
        buf.append(".properties");
        
        return _propsFromFile(buf.toString());
    }

    private static Map _propsFromFile(String propFileName){
        /*
         * normalize the properties file name to lowercase
         */
    	Map<String,Object> ret;
        // On a hit, every caller gets the same map instance. The cache key keeps the caller's
        // case, while the file is looked up in lower case.
        if(null == (ret = (Map<String,Object>) _cachedProp.get(propFileName))){
            Properties p;
            if(null != ( p = _readProperties(propFileName.toLowerCase()))){
                ret = _readData(p);
            }else{
                ret = Collections.EMPTY_MAP;
            }
            _cachedProp.put(propFileName,ret);
        }
        return ret;
    }

    /*
     * Reads the properties.
     * null can be returned if the loading fails for any reason.
     */
    private static Properties _readProperties (final String name) {
        Properties props = null;
       
       
        // Looks for the file as a resource of the context class loader first, inside doPrivileged
        // so that the lookup runs with this code's own permissions.
        InputStream is =  (InputStream) AccessController.doPrivileged(
                new PrivilegedAction() {
                    @Override
					public Object run() {
                        ClassLoader loader = Thread.currentThread().getContextClassLoader();
                        return loader.getResourceAsStream(name);    
                    }        
            });
            
        String sDir;
        // When the http-prop-dir system property is set, a file of that name in that directory
        // replaces the class-path resource. If the file cannot be opened, the failure is logged at
        // debug level and the class-path stream is kept.
        if(null !=( sDir = System.getProperty("http-prop-dir"))){
            try{
                is =   Files.newInputStream(nioPath.get(sDir, name));
            }catch(IOException e){
                LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").debug("File "+name+" cannot be located at "+sDir,e);
            }
        }
        
        if(null != is) {
           try{
                props = new Properties();
                props.load(is);
            } catch (IOException e) {
                // A load failure yields null, the same result as a missing file, so the caller
                // caches an empty map for it.
                props = null;
            } finally {
                try {
                    // The stream is closed whether loading succeeded or failed.
                    is.close();
                }catch (IOException e1) {
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").error("Exception closing InputStream ", e1);
                }
            }
            return props;
        } 
        return null;
    }    

    private static Map<String,Object> _readData(Properties props) {
        Log log = LogFactory.getLog("oracle.wcsites.core.http.HttpAccess");
        Map<String,Object> data = new HashMap<String,Object>();
        for (Object o: props.keySet()) {
            String key = (String)o;
            String propValue = props.getProperty(key);
            Object value = null;
            // Keys with empty values are skipped entirely, so they never reach the type checks.
            if (null != propValue &&  0 != propValue.length()) {
                /*
                 * Config params that are flat String type
                 */

                if(_stringTypeProperties.contains(key)){
                    value = propValue;
                }else if (_booleanTypeProperties.contains(key)) {

                    if("true".equalsIgnoreCase(propValue) || "false".equalsIgnoreCase(propValue)){
                        value = Boolean.valueOf(propValue);
                    }else{
                        log.warn("Invalid parameter value "+propValue+" ignored for key "+key);
                    }
                }else if (_integerTypeProperties.contains(key)) {
                    try {
                        value = new Integer(propValue);
                    } catch (NumberFormatException ex) {
                        log.warn("Invalid parameter value "+propValue+" ignored for key "+key,ex);
                    }
                }else if (_classNameProperties.contains(key)) {
                    try {
                        // Loading the class only checks that it exists. The stored value stays the
                        // string.
                        Class.forName(propValue);
                        value = propValue;
                    } catch (Exception e) {
                            log.warn("Invalid parameter value "+propValue+" ignored for key "+key);
                    }
                }
                else if (_otherProperties.contains(key)|| _csSpecificProperties.contains(key)) {
                    value = _processOtherData(key,propValue);
                }
                else {
                    // Keys outside every group are logged and left out of the result.
                    log.warn("Unknown parameter " + key);
                }

                // Invalid values are null at this point, so a bad entry is simply absent from the
                // returned map rather than stored as null.
                if (null != value){
                    data.put(key,value);
                }
            }
        }
        return data;
    }

    /**
     * This method handles properties that do not fit either flat or grouped name-value paradigm
     * @param   key   Property key
     * @param   propValue     Property value
     * @return  Object        Could be null in case of incorrect format of the paramter value,
     *                        or a valid value
     */
    private static Object _processOtherData(String key, String propValue){
        Object retVal = null;
        StringBuilder logMsg  = new StringBuilder();
        // Each key maps to its own parser, and a parser returns null when the value does not match
        // the expected syntax.
        if(key.equals("http.protocol.version")){
            retVal = _getHttpVersion(propValue);
            if(null == retVal)
                logMsg.append("Syntax: int(major).int(minor) Example: 1.1");
        }
        else if(key.equals("http.protocol.cookie-datepatterns")){
            retVal = _getDateParsers(propValue);
            if(null == retVal)
                logMsg.append("Syntax: Specify the collection with each element enclosed in ${}. "
                    +"Example: ${EEE, dd-MMM-yyyy HH-mm-ss z}${EEE, dd MMM yy HH:mm:ss z}");
        }
        else if(key.equals("http.conn-manager.max-per-route")){
            retVal = _getConnMan_MaxPerRoute(propValue);
             if(null == retVal)
                 logMsg.append("Syntax: specify ${String(host);int(port);String(protocol);int(max connections)}. "
                     +"Example: ${theserver;7001;http;100}");
        }else if(key.equals("http.default-headers")){
            retVal = _getDefaultHeaders(propValue);
            if(null == retVal)
                logMsg.append("Syntax: Specify each header in ${name=header name;value=header value}");
        }else if(key.equals("http.conn-manager.timeout")){
            retVal = _getTimeout(propValue);
            if(null == retVal)
                logMsg.append("Syntax: the value must be a parsable into long.");
        }
        else if("cs.SecureProtocolSocketFactory".equals(key)
                || "cs.ssl.key.store.file".equals(key)
                || "cs.ssl.key.store.pass".equals(key)
                || "cs.ssl.port".equals(key)){
            // These four settings are passed through as raw strings, with no checking.
            retVal = propValue;
        }
        else if("cs.RequestInterceptor".equals(key)){
            retVal = _getInterceptors(propValue);
        }
        else if("cs.RequestRetryCount".equals(key)){
            retVal = _getRetryCount(propValue);
        }
        else if("cs.suppressPasswordNames".equals(key)){
            retVal = _getPasswordVars(propValue);
        }
        
        // Any null result, including one from an unknown key in these groups, is logged as an
        // ignored value.
        if(retVal == null){
            StringBuilder logBuf = new StringBuilder();
            logBuf.append("Invalid parameter value "+propValue);
            logBuf.append(" for key "+key);
            logBuf.append(".Entry ignored.");
            logBuf.append(logMsg);

        	LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").warn("Invalid parameter value "+propValue+" ignored for key "+key);
        }

        return retVal;
    }
    
    /**
     * @param   propValue   Property value, can be null
     * @return  Collection  Collection of the strings containing the class names of the Interceptors, 
     *                      empty collection in case the value is anything but valid string
     */
    private static Object _getInterceptors(String propValue){
        // For example, "a.Foo;b.Bar" becomes ["a.Foo", "b.Bar"]. The list from Arrays.asList is
        // fixed-size.
        if(null == propValue || propValue.length() == 0)
            return Collections.EMPTY_LIST;
        
        String[] pieces = _pat_semiCol.split(propValue);
           
        return Arrays.asList(pieces);
    }
    
    /**
     * @param   propValue  String that presumably contains an integer
     * @return  Integer    typified @propValue or null in case of NumberFormatException 
     */
    private static Object _getRetryCount(String propValue){
        try {
            // For example, "3" gives Integer 3 by autoboxing. Any failure, including a null value,
            // gives null.
            return Integer.parseInt(propValue);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * @param   propValue   Property value, can be null
     * @return  Collection  Collection of the strings containing the password variables, 
     *                      empty collection in case the value is anything but valid string
     */
    private static Object _getPasswordVars(String propValue){
        if(null == propValue || propValue.length() == 0)
            return Collections.EMPTY_LIST;
        
        // Uses the same ";" splitting as _getInterceptors, so names cannot contain a semicolon.
        String[] pieces = _pat_semiCol.split(propValue);
           
        return Arrays.asList(pieces);
    }
    
    /**
     * Converts String value to the Long
     * @param   propValue String representation of the long number
     * @return  Long      Long value or null in case of incorrect format
     */
    private static Long _getTimeout(String propValue){
        try{
        	// For example, "30000" gives 30000L, while "30s" gives null.
        	return new Long(propValue);
        }catch(NumberFormatException ex){
            return null;
        }
    }
    
    /**
     * 
     * @param   propValue String containing a sequence of the Headers separated by the delimiters
     * @return  Collection of the Header instances defined by the property value
     *                    or null, in case no headers were recognized
     */
    private static Collection _getDefaultHeaders(String propValue){
        List<Header> ret = new ArrayList<Header>();
        // For example, "${name=Accept;value=text/html}" splits into "" and
        // "name=Accept;value=text/html".
        String[] pieces = _pat_delimit.split(propValue);
        for(String piece: pieces){
            if(null == piece || "".equals(piece))
                continue;
            String[] nameVal = _pat_semiCol.split(piece);
            // A piece must contain exactly one ";". A value that contains a semicolon makes the
            // piece be skipped.
            if(nameVal.length != 2)
                continue;
            
            String[] n = _pat_equals.split(nameVal[0]);
            String[] v = _pat_equals.split(nameVal[1]);
            
            // Only the text after "=" is used, so the labels "name" and "value" are not checked. A
            // value that is empty or contains "=" (for example "value=a=b") becomes "".
            if(2 == n.length){
                String val = (v.length == 2)? v[1]:"";
                ret.add(new BasicHeader(n[1],val));
            }
        }
        // An empty list is turned into null so that _processOtherData reports the setting as
        // invalid.
        return (ret.size() > 0)?ret:null;
    }
    
    private static Map _getConnMan_MaxPerRoute(String propValue){
        
        Map<String,ConnPerRouteBean> ret = new HashMap<String,ConnPerRouteBean>();
        String[] pieces = _pat_delimit.split(propValue);
        for(String piece: pieces){
            if(null == piece || "".equals(piece))
                continue;
            
            String[] data = _pat_semiCol.split(piece);
            if(data.length == 4)
            {
                try{
                    
                    ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean();
                    HttpHost hh = new HttpHost(data[1], Integer.parseInt(data[2]), data[0]);
                    HttpRoute route = new HttpRoute(hh); 
                    connPerRouteBean.setMaxForRoute(route, new Integer(data[3]));
                    // Every valid piece builds its own bean under the same key, so a later valid
                    // piece replaces an earlier one in the map.
                    ret.put("http.conn-manager.max-per-route",connPerRouteBean);   
                } catch (NumberFormatException ex){
                    // A port or limit that is not a number skips only that piece. The other pieces
                    // are still processed.
                    LogFactory.getLog("oracle.wcsites.core.http.HttpAccess").
                            warn("Could not parse "+propValue+
                                    " Syntax: specify ${String(protocol);String(host);int(port);int(max connections)}."+
                            "Example: ${http;theserver;7001;100} " );
                }
            }
        }
         return (ret.size() > 0)?ret:null;
    }
    
    /**
     * Returns the pattern texts themselves, not parser objects. For example, "${EEE, dd MMM
     * yy}${EEE, dd-MMM-yyyy}" gives two strings, and null is returned when none are found.
     */
    private static Collection _getDateParsers(String propValue){
        List<String> ret = new ArrayList<String>();    
        String[] pieces = _pat_delimit.split(propValue);
        for(String piece: pieces){
            if(null == piece || "".equals(piece))
                continue;
            ret.add(piece);
        }
        return (ret.size() > 0)?ret:null;
    }
    
    private static HttpVersion _getHttpVersion(String propValue){
        HttpVersion ret = null;
        if(null != propValue){
            String[] data = _pat_dot.split(propValue);
            // For example, "1.1" gives HttpVersion(1, 1), and parts after the second are ignored.
            // A value such as "1" or "a.b" gives null.
            if(data.length >= 2){
            	try {
                    int major = Integer.parseInt(data[0]);
                    int minor = Integer.parseInt(data[1]);
                    ret = new HttpVersion(major,minor);
            	} catch (NumberFormatException e) {
            		return null;
            	}
            }
        }
        return ret;
    }
}
