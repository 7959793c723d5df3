/*
 * Adapts Commons Logging's Log interface to an ODLLogger obtained by name. A static block runs
 * once when the class loads, before any instance exists. It points the ODL config system property
 * at logging-config.xml found on the classpath and then creates a LoggingConfiguration. Each
 * instance fetches its ODLLogger in the constructor, and every Log method maps its level onto an
 * ODL level: debug to FINE, trace to FINER, info to INFO, warn to WARNING, and both error and
 * fatal to SEVERE.
 */
package oracle.wcsites.logging.odl;

import java.io.IOException;
import java.io.Serializable;

import oracle.core.ojdl.logging.LoggingConfiguration;
import oracle.core.ojdl.logging.LoggingConfigurationException;
import oracle.core.ojdl.logging.ODLLevel;
import oracle.core.ojdl.logging.ODLLogger;

import org.apache.commons.logging.Log;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Implementation of Jakarta Commons Logging Log interface. Basically, it is simple wraparound on
 * ODLLogger to get things working for now.
 */

public class SitesODLLogger implements Log, Serializable {

  /**
   * Resolved as a classpath resource and turned into a file path, so it must resolve to a real
   * file rather than an entry inside a jar.
   */
  private static final String ODL_CONFIG_FILE = "logging-config.xml";
  

  /** Serial version UID */
  private static final long serialVersionUID = 1111506920315004497L;

  /**
   * Constructor used by the LogFactory class when the SitesODLLog implementation is instantiated.
   *
   * @param name The name to use for the ODLLogger instance
   */
  public SitesODLLogger(String name) {
    this.name = name;
    // Fetched eagerly so that the logging methods, which read the field directly, have a logger
    // from the first call.
    logger = getLogger();
  }

  /*
   * Reference to the ODL logger class which we will use to handle all the logging
   */
  protected transient ODLLogger logger = null;

  /** The name of the ODLLogger instance */
  protected String name = null;

  /**
   * The following block basically loads up the ODLLogger instance before it is actually used. This
   * seems to require less resource overhead.
   */
  static {
    // isLogODLConfigured is only printed here and does not affect the setup below.
    System.out.println("SitesODLLogger Checking..ODL [" + SitesODLLogManager.isLogODLConfigured() + "] ...");
    String odlConfigFile = null;
    try{
      Resource resource = new ClassPathResource(ODL_CONFIG_FILE);
      odlConfigFile = resource.getFile().toString();
      // Sets the config file location before LoggingConfiguration is constructed, so the property
      // is already in place when that object is created.
      System.setProperty("oracle.core.ojdl.logging.config.file", odlConfigFile);
    } catch (IOException e) {
      System.err.println("********* Could not locate the ODL Logger config file - logging-config.xml - in the class path *********");
      LoggingConfigurationException configurationException = new LoggingConfigurationException("Could not locate in class path the ODL Logger config file - "+ODL_CONFIG_FILE);
      // Thrown from a static initialiser, so class initialisation fails and the first use reports
      // ExceptionInInitializerError. Later uses of the class then fail with NoClassDefFoundError.
      throw new RuntimeException(configurationException);
    }
    
    try {
      new LoggingConfiguration();
    } catch (LoggingConfigurationException ex) {
      // A failed configuration load is only reported on standard error; the class still loads and
      // loggers are still created.
      System.err.println("********* FAILED TO INITIALIZE LOAD LoggingConfiguration ODL LOGGER. PLEASE CHECK IF ODL JAR IS PRESENT IN CLASSPATH OR ITS VERSION IS CORRECT. *****");
      System.err.println(" Reason: " + ex.getMessage());
    }
  }


  /**
   * Log to a logger only if the logger is loggable for the given ODLLevel.
   *
   * @param level The level to use for this message
   * @param msg The message to log
   * @param ex The exception to be logged
   */
  private void log(ODLLevel level, String msg, Throwable ex) {

    ODLLogger logger = getLogger();
    // Checks the level first, so the stack walk below is skipped for messages that would be
    // dropped.
    if (logger.isLoggable(level)) {
      // Builds a throwable only to read the current stack. Index 0 is this method, 1 is the method
      // in this class that called it, and 2 is that method's caller, whose class and method name
      // are passed to logp. A stack shorter than three frames leaves both as "unknown".
      Throwable dummyException = new Throwable();
      StackTraceElement locations[] = dummyException.getStackTrace();
      String cname = "unknown";
      String method = "unknown";
      if (locations != null && locations.length > 2) {
        StackTraceElement callerLocation = locations[2];
        cname = callerLocation.getClassName();
        method = callerLocation.getMethodName();
      }

      if (ex == null) {
        logger.logp(level, cname, method, msg);
      } else {
        logger.logp(level, cname, method, msg, ex);
      }
    }
  }


  /**
   * <p>
   * Log a message with debug log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void debug(Object message) {
    // Writes through the field directly rather than through getLogger(). String.valueOf turns a
    // null message into "null".
    this.logger.log(ODLLevel.FINE, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with debug log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  @Override
  public void debug(Object message, Throwable exception) {
    this.logger.log(ODLLevel.FINE, String.valueOf(message), exception);
  }


  /**
   * <p>
   * Log a message with error log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void error(Object message) {
    this.logger.log(ODLLevel.SEVERE, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with error log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  @Override
  public void error(Object message, Throwable exception) {
    this.logger.log(ODLLevel.SEVERE, String.valueOf(message), exception);
  }


  /**
   * <p>
   * Log a message with error log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void fatal(Object message) {
    // Uses the same SEVERE level as error, so fatal entries cannot be told apart from errors by
    // level.
    this.logger.log(ODLLevel.SEVERE, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with error log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  @Override
  public void fatal(Object message, Throwable exception) {
    this.logger.log(ODLLevel.SEVERE, String.valueOf(message), exception);
  }


  /**
   * <p>
   * Return the ODL Logger
   * </p>
   *
   * @return The ODL logger
   */
  public ODLLogger getLogger() {
    // Looks up the logger by name when the field is null, for example after deserialisation leaves
    // the transient field null.
    if (this.logger == null) {
      this.logger = ODLLogger.getODLLogger(this.name);
    }
    return this.logger;
  }


  /**
   * <p>
   * Log a message with info log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void info(Object message) {
    this.logger.log(ODLLevel.INFO, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with info log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  public void info(Object message, Throwable exception) {
    this.logger.log(ODLLevel.INFO, String.valueOf(message), exception);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the debug
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  @Override
  public boolean isDebugEnabled() {
    // Debug maps to FINE, matching debug(Object).
    return getLogger().isLoggable(ODLLevel.FINE);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the error
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  public boolean isErrorEnabled() {
    return getLogger().isLoggable(ODLLevel.SEVERE);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the fatal
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  public boolean isFatalEnabled() {
    // Fatal shares SEVERE with error, so isFatalEnabled and isErrorEnabled always give the same
    // answer.
    return getLogger().isLoggable(ODLLevel.SEVERE);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the info
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  @Override
  public boolean isInfoEnabled() {
    return getLogger().isLoggable(ODLLevel.INFO);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the trace
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  @Override
  public boolean isTraceEnabled() {
    // Trace maps to FINER, one level below debug.
    return getLogger().isLoggable(ODLLevel.FINER);
  }


  /**
   * <p>
   * Check if the ODLLogger is loggable a given log level This is for checking against the warn
   * logging
   * </p>
   *
   * @return <code>true</code> if it is enabled.
   */
  @Override
  public boolean isWarnEnabled() {
    return getLogger().isLoggable(ODLLevel.WARNING);
  }


  /**
   * <p>
   * Log a message with trace log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void trace(Object message) {
    this.logger.log(ODLLevel.FINER, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with trace log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  @Override
  public void trace(Object message, Throwable exception) {
    this.logger.log(ODLLevel.FINER, String.valueOf(message), exception);
  }


  /**
   * <p>
   * Log a message with warn log level
   * </p>
   *
   * @param message to log
   */
  @Override
  public void warn(Object message) {
    this.logger.log(ODLLevel.WARNING, String.valueOf(message));
  }


  /**
   * <p>
   * Log an error with warn log level
   * </p>
   *
   * @param message to log
   * @param exception to log
   */
  @Override
  public void warn(Object message, Throwable exception) {
    this.logger.log(ODLLevel.WARNING, String.valueOf(message), exception);
  }

}
