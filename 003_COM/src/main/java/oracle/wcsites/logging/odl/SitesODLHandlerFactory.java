/*
 * Picks the log file for an ODL handler before delegating to ODLHandlerFactory.configure.
 * configure first decides whether this instance logs for sites, cas or oam, from placeholders in
 * the path property and from the metadata:logType property, and that choice also selects the
 * default file name. For an unset or ODL-XML format it tries locations in a fixed order: explicit
 * path, the sites.log system property, Tomcat's catalina.base, a WebLogic domain and finally
 * java.io.tmpdir. The first location that applies writes its path back into the properties, and
 * the chosen path is then kept in a static field for that instance type.
 */
package oracle.wcsites.logging.odl;

import COM.AldeNo.Interfaces.Utilities;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Handler;

import oracle.core.ojdl.logging.HandlerFactoryException;
import oracle.core.ojdl.logging.ODLHandler;
import oracle.core.ojdl.logging.ODLHandlerFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * Creates an ODLHandler from a properties file with the settings to use in the handlerClass
 * attribute.
 * <p>
 *
 * <p>
 * The following properties are supported:
 * <ul>
 * <li>filter: This property indicates the name of the fully qualified class name describing the
 * <code>java.util.logging.Filter</code>.</li>
 * <li>formatter: This property indicates the name of the fully qualified class name describing the
 * <code>java.util.logging.Formatter</code>. By default, it is using an
 * ODLTextFormatter</li>
 * <li>level: This property indicates the lowest level that this handler will log.</li>
 * <li>metadata: This property specifies the metadata in the format <name>=<value> to be
 * logged by the formatter. Example:
 * 
 * 
 * <pre>
 * &lt;property name=&quot;odl.handler.sub&quot;
 *     handlerClass=&quot;oracle.dfw.logging.odl.ODLHandlerFactory&quot;&gt;
 *     &lt;property name=&quot;format&quot; value=&quot;ODL-Text&quot;/&gt;
 *   &lt;property name=&quot;path&quot; value=&quot;c:/tmp/subcontext.log&quot;/&gt;
 *   &lt;property name=&quot;maxFileSize&quot; value=&quot;10000&quot;/&gt;
 *   &lt;property name=&quot;supplemental-attrs&quot; value=&quot;COMPONENT_ID,HOST_ID&quot;/&gt;
 *   &lt;property name=&quot;metadata:COMPONENT_ID&quot; value=&quot;A_COMPONENT&quot;/&gt;
 * &lt;/property&gt;
 * </pre>
 * <p>
 * 
 * Refer to SitesODLLogManager and ODLHandlerFactory for more info.
 */


public class SitesODLHandlerFactory extends ODLHandlerFactory {

  private static final String SITES_INSTANCE = "sites";
  private static final String CAS_INSTANCE = "cas";
  private static final String OAM_INSTANCE = "oam";
  private static final String ODL_XML = "ODL-XML";
  private static final String PATH = "path";
  private static final String LOGTYPE = "metadata:logType";
  /**
   * Static, so the last configured path for each instance type is shared by every factory
   * instance; only sites_path has a getter.
   */
  private static String sites_path = "";
  private static String CAS_path = "";
  private static String OAM_path = "";
  private static String sitesLogFileName = "sites.log";
  /**
   * Instance state that configure changes and never resets, so a type chosen by one call carries
   * over to later calls on the same factory.
   */
  private String instanceType = SITES_INSTANCE;



  /**
   * Configure the handler class.
   * 
   * @param h
   * @param properties
   */
  @Override
  public Handler configure(ODLHandler h, Properties properties) throws HandlerFactoryException {

    String logFileNm = "sites.log";
    String inputPath = null;
    inputPath = (String) properties.get(PATH);

    if (inputPath != null) {
      // A placeholder path means there is no explicit file. The type switches and the path is
      // cleared, so fileName fails and the search falls through to the other locations.
      if (inputPath.contains("@casDefault@")) {
        instanceType = CAS_INSTANCE;
        inputPath = null;
      }
    }

    if (inputPath != null) {
      if (inputPath.contains("@oamDefault@")) {
        instanceType = OAM_INSTANCE;
        inputPath = null;
      }
    }

    String logType = (String) properties.get(LOGTYPE);

    // A logType accepted by Utilities.goodString replaces the type chosen from the path
    // placeholders.
    if (Utilities.goodString(logType)) {
      if (!(instanceType.equalsIgnoreCase(logType))) {
        instanceType = logType;
      }
    }

    // The default file name follows the final type; for example, cas gives cas.log. Any other
    // type, including one taken from logType, keeps sites.log.
    if (instanceType.equalsIgnoreCase(CAS_INSTANCE)) {
      logFileNm = "cas.log";
    }
    if (instanceType.equalsIgnoreCase(OAM_INSTANCE)) {
      logFileNm = "oam.log";
    }
    String inputFormat = (String) properties.get("format");

    try {
      // Each check returns true once it has written a path into properties, so evaluation stops at
      // the first match. tmpDir always returns true, so with a matching format a path is always
      // set before super.configure runs.
      if ((inputFormat == null || inputFormat.equalsIgnoreCase(ODL_XML))
          && (fileName(inputPath, properties) || commandLineParam(properties)
              || tomcatServer(logFileNm, properties) || weblogicServer(logFileNm, properties)
              || tmpDir(logFileNm, properties))) {
        Handler logHandler = super.configure(h, properties);
        // Reads back the path stored by whichever check matched. A type other than sites, cas or
        // oam gets a handler but no recorded path.
        if (instanceType.equalsIgnoreCase(CAS_INSTANCE)) {
          CAS_path = properties.get(PATH).toString();
        } else if (instanceType.equalsIgnoreCase(OAM_INSTANCE)) {
          OAM_path = properties.get(PATH).toString();
        } else if (instanceType.equalsIgnoreCase(SITES_INSTANCE)) {
          sites_path = properties.get(PATH).toString();
        }
        return logHandler;
      }
    } catch (IOException ioex) {
      throw new HandlerFactoryException(ioex);
    }
    // Any other format reaches the parent with the properties unchanged.
    return super.configure(h, properties);
  }

  /**
   * Uses the provided path as the log file, if it is set.
   * 
   * @param fileName
   * @return
   */
  private boolean fileName(String fileName, Properties properties) throws IOException {

    if (StringUtils.isNotBlank(fileName)) {
      setLoggingFile(fileName, properties);
      return true;
    }
    return false;
  }

  /**
   * We used command line parameter sites.log to set out the logging file name as part of project
   * deploy, This is applicable for both tomcat server and weblogic server.
   * 
   * @param properties
   * @return
   * @throws IOException
   */
  private boolean commandLineParam(Properties properties) throws IOException {
    // This property is used for every instance type, so setting sites.log also redirects cas and
    // oam logs.
    String sitesLog = System.getProperty("sites.log");
    if (StringUtils.isNotBlank(sitesLog)) {
      setLoggingFile(sitesLog, properties);
      return true;
    }

    return false;
  }

  /**
   * 
   * if catalina base is set, we assume we're running inside a standard 'CATALINA_HOME' environment
   * and log into "$CATALINA_BASE/logs/sites.log".
   * 
   * @param logFileNm
   * @param properties
   * @return
   * @throws IOException
   */
  private boolean tomcatServer(String logFileNm, Properties properties) throws IOException {
    String catalinaBase = System.getProperty("catalina.base");
    if (StringUtils.isNotBlank(catalinaBase)) {
      if (!catalinaBase.endsWith(File.separator)) {
        // Example: catalina.base=/opt/tomcat with '/' as the separator and logFileNm cas.log gives
        // /opt/tomcat/logs/cas.log.
        catalinaBase += File.separator;
      }
      String tomcatLog = catalinaBase + "logs" + File.separator + logFileNm;
      setLoggingFile(tomcatLog, properties);
      return true;
    }

    return false;
  }

  /**
   * if the DOMAIN_HOME environment variable and the weblogic.Name system property are set, we
   * assume we're running inside a standard WLS environment and log into
   * '$DOMAIN_HOME/servers/$weblogic.Name/logs/sites.log'.
   * 
   * @param logFileNm
   * @param properties
   * @return
   * @throws IOException
   */
  private boolean weblogicServer(String logFileNm, Properties properties) throws IOException {
    String domainDir = System.getenv("DOMAIN_HOME");
    String weblogicName = System.getProperty("weblogic.Name");
    // Both values are required. Example: DOMAIN_HOME=/u01/domain and weblogic.Name=server1 give
    // /u01/domain/servers/server1/logs/sites.log, where the separator appended to the server name
    // forms the path.
    if (StringUtils.isNotBlank(domainDir) && StringUtils.isNotBlank(weblogicName)) {
      if (!domainDir.endsWith(File.separator)) {
        domainDir += File.separator;
      }
      if (!weblogicName.endsWith(File.separator)) {
        weblogicName += File.separator;
      }
      String weblogicLog =
          domainDir + "servers" + File.separator + weblogicName + "logs" + File.separator
              + logFileNm;
      setLoggingFile(weblogicLog, properties);
      return true;
    }

    return false;
  }

  /**
   * log into 'java.io.tmpdir/path' and return the same since it would be the last option to check
   * for some log file location.
   * 
   * @param logFileNm
   * @param properties
   * @return
   * @throws IOException
   */
  private boolean tmpDir(String logFileNm, Properties properties) throws IOException {
    String tmpDir = System.getProperty("java.io.tmpdir");
    // Last resort, so it always sets a path and returns true.
    if (!tmpDir.endsWith(File.separator)) {
      tmpDir += File.separator;
    }
    String tmpLog = tmpDir + logFileNm;
    setLoggingFile(tmpLog, properties);
    return true;
  }

  /**
   * Sets the path to local log file.
   * 
   * @param name - the name read from either command line argument or System property
   * @param properties
   * @throws IOException - in the event of unresolvable i/o exception
   */
  private void setLoggingFile(String name, Properties properties) throws IOException {
    // Reports the chosen file on standard output, then stores it under the path key that the
    // parent factory reads.
    System.out.println("\nWebCenter " + instanceType + " ODL logging to file: " + name);
    properties.put(PATH, name);
  }

  public static String getSitesLogFileName() {
    return sitesLogFileName;
  }

  public String getInstanceType() {
    return this.instanceType;
  }

  public void setInstanceType(String instanceType) {
    this.instanceType = instanceType;
  }

  public static String getSitesLogFilePath() {
    return sites_path;
  }
}
