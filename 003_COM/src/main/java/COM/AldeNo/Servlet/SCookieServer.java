/*
 * Sets one cookie from the GET parameters name, value, timeout, url, domain and secure, then
 * answers with the bytes of Gif.invisibleBits as image/gif, so the servlet can be called as an
 * image source. The cookie name is checked against an allow list and a deny list. Both lists are
 * read from the key-value store on first use and cached in static fields. The value and the path
 * are rejected if they contain a carriage return or line feed. The domain is passed through
 * Utils.evaluateRegex and is dropped if that throws. The GIF is written even when the cookie is
 * refused.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.Gif;
import COM.AldeNo.Util.Utils;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SCookieServer
    extends HttpServlet
{
    /**
     * Matches any string that holds a CR or LF anywhere. The (?s) flag lets . cross line ends, so
     * a break in the middle still matches. For example "a\nb" matches and is rejected by
     * _allowedURL and _allowedValue, while "a b" passes.
     */
    private final static Pattern _pattern = Pattern.compile("(?s).*(\\r|\\n).*");
    private final static Pattern _valuePattern = Pattern.compile("(?s).*\\r?\\n([^ \\t]|$).*");


    public SCookieServer()
    {
    }

    /**
    * Handles requests for COOK=
    */
    public void doGet(HttpServletRequest req, HttpServletResponse res)
                    throws ServletException, IOException
    {
        final Log log = LogFactory.getLog("oracle.wcsites");
        /*
         * read the cookie attributes from the request
         */
        String name = req.getParameter("name");
        
        String value = req.getParameter("value");
        if (value != null) {
            // Spaces become underscores before the value is validated, so a value of "a b" is
            // stored as "a_b".
            value = value.replace(' ', '_');
        }
        
        String timeoutValue = req.getParameter("timeout");
        
        String urlValue = req.getParameter("url");
        
        String domainValue = req.getParameter("domain");
        if (domainValue != null) {
            try {
                // Any exception from the regex check clears the domain, so the cookie is still
                // set, just without a domain.
                domainValue = Utils.evaluateRegex(domainValue, "wcsites.HTTPParameterValue", 256);
            } catch (Exception ex) {
                log.debug("Cookie Security: " + ex);
                domainValue = null;
            }
        }
        
        String secureValue = req.getParameter("secure");

        res.setHeader("HOST_SERVICE", "AldeNoContentServer:12c");

        /*
         * set the cookie value
         */
        try {
        	// Both the name and the value must pass. Otherwise no cookie is added, but the GIF
        	// response below is still written.
        	if(_isValidName(name) && _allowedValue(value)){


	            Cookie c = new Cookie(name, value);
	            
				log.trace("CookieServer creating cookie " + name + "=" + value);
        	
	            if (timeoutValue != null) {
	                try {
	                    // A non-numeric timeout throws NumberFormatException, which is swallowed,
	                    // so the cookie keeps the container default max age. Under the servlet
	                    // API, 0 deletes the cookie and a negative value makes it last only for
	                    // the browser session.
	                    int timeout = Integer.parseInt(timeoutValue);
	                    c.setMaxAge(timeout);
	                } catch (Exception e) {
	                    // just ignore
	                }
	            }
	            
	            if (urlValue != null && _allowedURL(urlValue)) {
                    c.setPath(urlValue);
                }
	            
	            if (domainValue != null) {
	                c.setDomain(domainValue);
	            }
	            
	            if (secureValue != null) {
	                // Only the exact lowercase string "true" turns secure on; "TRUE" or "1" sets
	                // it to false.
	                c.setSecure("true".equals(secureValue));
	            }
                
	            res.addCookie(c);
        	} else {
        		log.warn("CookieServer unable to set cookie! " + name + "=" + value +  ". Either the name or the value are not allowed.");
        	}

            // finally send back a 1x1 gif...
            res.setContentType("image/gif");
            // Both headers tell caches not to reuse the image, so each embedding of it reaches
            // this servlet again.
            res.setHeader("Cache-Control", "no-cache");
            res.setHeader("Pragma", "no-cache");
            res.getOutputStream().write(Gif.invisibleBits);
            res.getOutputStream().flush();
        } catch (Exception e) {
            // Any exception, including one while writing the GIF, is only logged, so the client
            // may get an incomplete response.
            log.error("CookieServer unable to set cookie! ", e);
        }
    }
    
    private boolean _allowedURL(String urlvalue){
    	return !_pattern.matcher(urlvalue).matches();
    }
    
    private boolean _allowedValue(String headervalue){
    	return !_pattern.matcher(headervalue).matches();
    }
    
    /**
     * Null until first use, then kept for the life of the class. Store changes made after the
     * first request are not picked up.
     */
    private static List<String> invalidNames = null;
    private static List<String> validNames = null;
    
    /**
     * With a non-empty allow list, the name must equal one entry ignoring case; an empty list
     * allows any name. A deny-list match then forces false. For example, with allow "a,b" and deny
     * "b", "A" is valid, while "b" and "c" are not. Entries are compared exactly as split, so a
     * space after a comma stays part of the entry.
     */
    private boolean _isValidName(String cookieName){
    	boolean valid = Boolean.FALSE;
    	
    	List<String> fields = getValidNames();
    
    	if(null != fields && !fields.isEmpty()){
    	
	    	for(String header: fields){
	    		if(header.equalsIgnoreCase(cookieName)){
	    			valid = Boolean.TRUE;
	    			break;
	    		}
	    	}
    	} else {
    		// no allow fields specified
    		valid = Boolean.TRUE;
    	}
    	
    	fields = getInvalidNames();
    	for(String header: fields){
    		if(header.equalsIgnoreCase(cookieName)){
    			valid = Boolean.FALSE;
    			break;
    		}
    	}
    	
    	return valid;
    }
    
    private List<String> getInvalidNames(){
    	
    	if( null != invalidNames) {return invalidNames;}
		
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		
		String cookieNames = kvStore.getValue("cookieserver.invalidnames").toString();
		
		// An empty or missing setting falls back to a one-entry deny list holding
		// ftMessage.SESSIONPREFIX.
		if (! ftUtil.goodString(cookieNames)) {
			return (invalidNames = Arrays.asList(ftMessage.SESSIONPREFIX));
		} else {
			return (invalidNames = Arrays.asList(cookieNames.split(",")));
		}
		
    }
    
    private List<String> getValidNames(){
    	
    	if( null != validNames) {return validNames;}
		
		final KeyValueStore kvStore = KeyValueStoreProvider.getStore();
				
		String cookieNames = kvStore.getValue("cookieserver.validnames").toString();
		
		if (! ftUtil.goodString(cookieNames)) {
			// An empty list here means no allow restriction in _isValidName.
			return (validNames = Collections.emptyList());
		} else {
			return (validNames = Arrays.asList(cookieNames.split(",")));
		}
		
    }

    /**
     * Loads a classpath resource through the thread context class loader inside doPrivileged.
     * Returns null when the resource is absent or Properties.load fails. If closing the stream
     * fails, the close is tried once more.
     */
    private Properties getResourceAsProperties(final String name)
    {
        Properties result = null;
        InputStream is = (InputStream)
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                ClassLoader threadCL = Thread.currentThread().getContextClassLoader();
                return threadCL.getResourceAsStream(name);
            }
        });
        if (is != null)
        {
            try
            {
                result = new Properties();
                result.load(is);
            }
            catch (java.io.IOException e)
            {
                result = null;
            }
            try
            {
                is.close();
            }
            catch (java.io.IOException e)
            {
                try
                {
                    is.close();
                }
                catch (java.io.IOException e1)
                {
                }
            }
        }

        return result;
    }
}
