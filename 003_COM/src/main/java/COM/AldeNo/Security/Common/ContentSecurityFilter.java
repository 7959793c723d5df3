/*
 * Reads two subcategories from the key-value store once, in init: "General" settings become a
 * sorted map of header names to values, and "Content Security" settings are joined into one
 * directive string when their enable flag is true. doFilter then sets the policy header, followed
 * by every general header, on each response before passing the request down the chain. The fields
 * are filled only during init and are only read per request.
 */
package COM.AldeNo.Security.Common;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreFilter;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Properties.ProductConfiguration;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.LogFactory;

/**
 * Adds security headers to every outbound HTTP response.
 * <p>
 * The "General" security settings from the key-value store are set as response
 * headers as they are. The "Content Security" settings, when
 * "contentsecurity.enabled" is true, are joined into a single
 * <b>Content-Security-Policy</b> header of the form
 * "directive-name directive-value;directive-name directive-value;...".
 * Settings are read once, in init().
 */
public class ContentSecurityFilter implements Filter
{
  private final String CONTENT_SECURITY_POLICY_HEADER = "Content-Security-Policy";
  private final String DIRECTIVENAME_VALUE_SEPARATOR = " ";
  private final String DIRECTIVES_SEPARATOR = ";";
  /**
   * Sorted by header name, so doFilter sets the general headers in alphabetical key order on every
   * response.
   */
  private final Map<String, String> securityHeaders = new TreeMap<String, String>();

  /**
   * Stays false if init fails before reading the flag, which leaves the Content-Security-Policy
   * header off.
   */
  private boolean applyContentSecurity = false;
  private Properties policies = new Properties();
  /**
   * Built once in init and read by every request; stays null when content security is off.
   */
  private String directives = null;

  /**
   * Called by the web container to indicate to a filter that it is being placed into service. The servlet container calls the init method
   * exactly once after instantiating the filter. The init method must complete successfully before the filter is asked to do any filtering
   * work. The web container cannot place the filter into service if the init method either throws a ServletException or does not return
   * within a time period defined by the web container.
   * 
   * @param fc
   *          - Filter configuration object used by a servlet container to pass information to a filter during initialization.
   */
  public void init(FilterConfig fc) throws ServletException
  {
    try
    {
      loadGeneralSecurityHeaders();
      loadPolicies();

      // Boolean.parseBoolean is true only for a case-insensitive "true"; a missing setting, or a
      // blank one dropped by loadPolicies, means off.
      applyContentSecurity = Boolean.parseBoolean(policies.getProperty("contentsecurity.enabled"));
      if (applyContentSecurity)
      {
        // The flag sits in the same subcategory as the directives, so it must be removed before
        // the loop or it would be emitted as a directive.
        policies.remove("contentsecurity.enabled");
        StringBuffer directivesBuff = new StringBuffer();
        Set directiveSet = policies.keySet();
        // Properties is hash-based, so directive order in the header does not follow the stored
        // order. Example: default-src = 'self' and img-src = * give default-src 'self';img-src *;
        // with the two parts in either order.
        for (Iterator it = directiveSet.iterator(); it.hasNext(); )
        {
          String key = (String)it.next();
          String value = policies.getProperty(key);
          addDirective(directivesBuff, key, value);
        }
        directives = directivesBuff.toString();
      }
      else
      {
        // The policies are not needed once content security is disabled.
        policies = null;
      }
    }
    catch (IOException ex)
    {
      // The assignment to applyContentSecurity was not reached, so no Content-Security-Policy
      // header is sent; general headers loaded before the failure still are.
      LogFactory.getLog(ContentSecurityFilter.class.getName()).warn( 
    		  "No policy property found for applying Content Security Policy. Application will not provide Content Security.");
    }
  }

  private void loadGeneralSecurityHeaders()
  {
    KeyValueStoreFilter generalSecurityFilter = new KeyValueStoreFilter(KeyValueStoreFilter.Filters.SUBCATEGORY, "General");
    Collection<ProductConfiguration> generalSecurityPropsList = KeyValueStoreProvider.getStore().search(generalSecurityFilter);
    String key = "";
    String value = "";  
    for (ProductConfiguration pc : generalSecurityPropsList)
    {
      key = pc.getKey();
      value = pc.getValue();
      // Null or whitespace-only values are skipped, so an empty setting adds no header at all.
      if ((null != value) && !value.trim().isEmpty())
      {
        securityHeaders.put(key, value);
      }
    }
  }

  private void loadPolicies() throws IOException
  {
    // A new Properties replaces any earlier contents, so repeated calls do not accumulate entries.
    policies = new Properties();
    KeyValueStoreFilter policyListFilter = new KeyValueStoreFilter(KeyValueStoreFilter.Filters.SUBCATEGORY, "Content Security");
    Collection<ProductConfiguration> policyList = KeyValueStoreProvider.getStore().search(policyListFilter);
    String key = "";
    String value = "";
    for (ProductConfiguration pc : policyList)
    {
      key = pc.getKey();
      value = pc.getValue();
      if ((null != value) && !value.trim().isEmpty())
      {
        policies.put(key, value);
      }
    }
  }

  /**
   * The doFilter method of the Filter is called by the container each time a request/response pair is passed through the chain due to a
   * client request for a resource at the end of the chain. The FilterChain passed in to this method allows the Filter to pass on the
   * request and response to the next entity in the chain.
   * 
   * @param request
   *          The request to process.
   * @param response
   *          The response associated with the request.
   * @param fc
   *          The filter chain for this request.
   * @throws IOException
   *           - If an input or output error is detected when the servlet handles the request.
   * @throws ServletException
   *           - If the servlet cannot handle the request.
   */
  public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain fc)
      throws IOException, ServletException
  {
    // Skipped when the joined string is empty, for example when the enable flag was the only
    // content-security setting.
    if (applyContentSecurity && Utilities.goodString(directives))
    {
      ((HttpServletResponse)response).setHeader(CONTENT_SECURITY_POLICY_HEADER, directives);
    }
    // Set after the policy header, and setHeader overwrites, so a general setting keyed
    // Content-Security-Policy replaces the joined value.
    for (Map.Entry<String, String> header : securityHeaders.entrySet())
    {
      ((HttpServletResponse)response).setHeader(header.getKey(), header.getValue());
    }
    
    // Pass the request and response along the filter chain.
    fc.doFilter(request, response);
  }

  /**
   * Called by the web container to indicate to a filter that it is being taken out of service. The web container calls this method only
   * after all threads within the filter's doFilter method have exited or after a timeout period has passed. After the web container calls
   * this method, it will not call the doFilter method again on this instance of the filter.
   */
  public void destroy()
  { /* No-op */
  }

  /**
   * A blank value produces the name alone, for directives without arguments:
   * ("upgrade-insecure-requests", "") appends upgrade-insecure-requests; and every directive, the
   * last included, ends with the separator.
   */
  private void addDirective(StringBuffer directives, String name, String value)
  {
    if (Utilities.goodString(value))
    {
      directives.append(name).append(DIRECTIVENAME_VALUE_SEPARATOR).append(value).append(DIRECTIVES_SEPARATOR);
    }
    else
    {
      directives.append(name).append(DIRECTIVES_SEPARATOR);
    }
  }
}
