/*
 * Tells whether the product's Commons Logging output goes to ODL, that is whether the
 * org.apache.commons.logging.Log setting names SitesODLLogger as the Log implementation.
 */
package oracle.wcsites.logging.odl;

public class SitesODLLogManager {

  /** The Commons Logging setting that names the Log implementation. */
  private static final String LOG_PROPERTY = "org.apache.commons.logging.Log";

  /**
   * @return <code>true</code> if Commons Logging is set to log through SitesODLLogger
   */
  public static boolean isLogODLConfigured() {
    return SitesODLLogger.class.getName().equals(System.getProperty(LOG_PROPERTY));
  }
}
