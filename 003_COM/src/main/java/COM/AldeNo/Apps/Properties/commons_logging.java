/*
 * Supplies the help catalog for logging configuration: each addit call pairs a property name with
 * its help text, a default value written as a string, and one of four group labels. The entries
 * cover the logger factory class, the log file and rolling settings, one deprecated interval
 * setting, and one severity setting per named logger. initTheVector, overriding the Descriptions
 * base, makes all of these calls in the order written. Nothing here reads or checks the values, so
 * every default is a plain string whatever it stands for.
 */
package COM.AldeNo.Apps.Properties;

import com.ralbevex.cs.core.logging.AsyncLog;
import com.ralbevex.cs.core.logging.TraditionalLog;

import org.apache.commons.logging.impl.Log4JLogger;

/**
 * Holds no state of its own; everything it contributes goes through the inherited addit.
 */
public class commons_logging extends Descriptions
{

	/**
	 * These labels are the fourth argument to every addit call below, and each entry carries
	 * exactly one of them, so entries that belong together must use the same constant.
	 */
	private static final String GROUP_FACTORY = "Factory";
	private static final String GROUP_TRADITIONALLOG = "TraditionalLog";
	private static final String GROUP_ASYNCLOG = "AsyncLog";
	/**
	 * Unlike the three labels above it, this one is public, so code outside this class can name
	 * the Loggers group by constant instead of repeating the text.
	 */
	public static final String GROUP_LOGGERS = "Loggers";
	
  /**
   * Runs the whole list in one pass with no branches, so the set and order of entries are fixed by
   * the source; adding a property means adding one more addit call here with all four arguments.
   */
  @Override
  protected void initTheVector()
  {
    // The help text is assembled at run time from the getName results of Log4JLogger,
    // TraditionalLog and AsyncLog, so renaming or moving those classes changes the text shown. The
    // default argument is the TraditionalLog class name.
    addit("org.apache.commons.logging.Log",
    			"This property specifies the class name implementing the org.apache.commons.logging.Log interface that the default commons-logging log factory will use as the logger.\n\nThe default value is \n\n\t" + Log4JLogger.class.getName()
    			+ "\n\nwhich is a Content Server enhanced logger that supports additional features not necessarily supported by other loggers, including browser-based retrieval of the log file, rolling logs, and timestamps.\n\nThis logger supports properties of " + TraditionalLog.class.getName() + " except " + "logging.per-client-log"
    			+ "\n\nNote, " + AsyncLog.class.getName() + " has been deprecated.\n\nConsult the commons-logging documentation before modifying this value.",
    			TraditionalLog.class.getName(), GROUP_FACTORY);
    // The file, size, roll, per-client, timestamp and format entries share the TraditionalLog
    // group; the factory help text above names logging.per-client-log as the one of these its
    // logger does not support.
    addit("logging.file", "This property specifies the full path to the log file.  It is required and should be set to a different value for each VM to avoid conflicts.\n\nThis value must be specified or logging will fail.", "", GROUP_TRADITIONALLOG);  
    // The default 10485760 is 10 × 1024 × 1024 bytes, the 10MB named in the help text; like every
    // default here it is passed as a string, so parsing it into a number, and handling -1, happens
    // wherever the value is read.
    addit("logging.maxlogsize", "This property specifies the maximum size of the log file in bytes.  Once the log file grows to the size specified, it will either be rolled or deleted.  Set it to -1 to allow the log to grow indefinitely.  Default value is 10MB.", "10485760", GROUP_TRADITIONALLOG);
    // The default "0" matches the help text's rule that rolling is off until a positive count is
    // set; for example, a value of 3 keeps three logs.
    addit("logging.roll", "This property specifies how many logs will be kept when rolling the log file.  Previous versions will be renamed and once all available versions are used, the oldest log will be deleted.  Set to 0 to disable rolling of the log file.  Set it to a positive integer to specify the number of logs to keep.  Default value is 0.", "0", GROUP_TRADITIONALLOG);
    // Boolean settings such as this one and logging.timestamp take the literal strings true and
    // false as their defaults.
    addit("logging.per-client-log", "This property specifies whether or not a log file will be kept for each distinct IP address requesting data from Content Server.  This property allows the use of CatalogManager to retrieve the log file from a web browser.  Allowable values are true and false.", "false", GROUP_TRADITIONALLOG);
    addit("logging.timestamp", "This property specifies whether or not the timestamp will be written to the log file for each logging entry.  Possible values are true and false.  Default value is true.", "true", GROUP_TRADITIONALLOG);
    // Any value set here must follow java.text.SimpleDateFormat pattern syntax; a pattern with an
    // unknown letter makes SimpleDateFormat throw IllegalArgumentException.
    addit("logging.format", "This property specifies the java.text.SimpleDateFormat that will be used in timestamps that are written to the log file.  Consult the API documentation for java.text.SimpleDateFormat for syntax information.  If not specified, the default SimpleDateFormat will be used.", "", GROUP_TRADITIONALLOG);
    // The only entry in the AsyncLog group; its help text marks it deprecated along with AsyncLog
    // itself.
    addit("logging.interval", "AsyncLog and its properties are deprecated.\n\nThis property specifies the time interval (in milliseconds) between successive write to the log file.\n\nDefault value is 5000 ms.", "", GROUP_ASYNCLOG);
    
    // From here on each entry names one logger under the oracle.wcsites prefix, with default INFO
    // and the same six-level list from TRACE to FATAL in its help text; to add a logger, copy one
    // of these calls and change the name and the sentence that describes it.
    addit("oracle.wcsites",
		"This property specifies the log severity for the generic Content Server logger.  Messages written to this logger relate to the core Content Server functionality, or they have not been assigned a more appropriate logger.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);
    
	// Each child logger gets its own entry and its own INFO default; the catalog sets every
	// default separately rather than deriving it from the oracle.wcsites entry.
	addit("oracle.wcsites.session",
		"This property specifies the log severity for the Content Server session logger.  Messages written to this logger relate to session creation, modification, and access.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.time",
		"This property specifies the log severity for Sites time and performance debug information.  Messages written to this logger include information that can be used to tune the performance of pages and of Sites in general.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	// The result set cache and the page cache have separate entries, so their severities are
	// configured independently.
	addit("oracle.wcsites.cache.resultset",
		"This property specifies the log severity for result set cache debug messages.  Messages written to this logger relate to the addition, retrieval, and modification of data in Sites result set caches.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.cache.page",
		"This property specifies the log severity for page cache debug messages.  Messages written to this logger relate to the addition, retrieval, and modification of data in Sites page caches.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.blobserver",
		"This property specifies the log severity for BlobServer debug messages.  Messages written to this logger relate to the addition, retrieval, and modification of data in Sites page caches.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.xml",
		"This property specifies the log severity for Sites XML element debug information.  Messages written to this logger relate to the parsing and evaluation of XML elements.It should be noted that enabling this debug flag will cause Sites to use a validating XML parser instead of the default non-validating parser.  This can have effects on rendered pages.  Consult the documentation for details.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.db",
		"This property specifies the log severity for database access messages.  Messages written to this logger relate to database access, queries and statement execution.  It can be very helpful to use this logger to debug database queries that are not behaving as expected.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.jsp",
		"This property specifies the log severity for Sites jsp element debug information.  Messages written to this logger relate to the invocation of JSP elements by Sites.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.controller",
		"This property specifies the log severity for Sites Controller element debug information.  Messages written to this logger relate to the compilation of Controller elements by Sites.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.sync",
		"This property specifies the log severity for Sites cluster synchronization messages.  Messages written to this logger relate to cluster sync behaviour of Sites.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.event",
		"This property specifies the log severity for Sites event engine messages.  Messages written to this logger relate to the invocation of events by Sites.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.export",
		"This property specifies the log severity for Sites page export engine messages.  Messages written to this logger relate to the invocation of events by Sites.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.install",
		"This property specifies the log severity for the Sites installer's messages.  Messages are only written to this log during installation. \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.auth",
		"This property specifies the log severity for user authentication and user authorization messages.  Messages written to this logger relate to user login, user ACLs and user roles.\n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.request",
		"This property specifies the log severity for request processing messages.  \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.filelock",
		"This property specifies the log severity for file locking messages.  \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	addit("oracle.wcsites.errno",
		"This property logs the information about the error number.  \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	// The one entry in the Loggers group whose name lacks the oracle.wcsites prefix and whose
	// default, "1", is a number rather than a severity level.
	addit("priority",
		"This property should be set to 1 for Weblogic and Websphere else" +
		"log file under installation will be missing.",
		"1", GROUP_LOGGERS);

	addit("oracle.wcsites.sysinfo",
		"This property specifies the log severity to capture the system information of Content Server installation.  \n\nPossible values are TRACE, DEBUG, INFO, WARN, ERROR and FATAL.\n\nThe default value is INFO.",
		"INFO", GROUP_LOGGERS);

	// These last entries build their help text by joining several literals with + instead of
	// writing one long string; the joined result follows the same pattern as the entries above.
	addit("oracle.wcsites.file",
			"This property specifies the log severity for " +
			"cs file access messages.\n\n" +
			"Possible values are TRACE, DEBUG, INFO, WARN," +
			" ERROR and FATAL.\n\n" +
			"The default value is INFO.",
			"INFO",
			GROUP_LOGGERS);


	addit("oracle.wcsites.framework",
			"This property specifies the log severity for " +
			"Sites framework package information.\n\n" +
			"Possible values are TRACE, DEBUG, INFO, WARN," +
			" ERROR and FATAL.\n\n" +
			"The default value is INFO.",
			"INFO",
			GROUP_LOGGERS);

	addit("oracle.wcsites.sseed",
			"This property specifies the log severity for " +
			"Sites framework package information. " +
			"\n\n" +
			"Possible values are TRACE, DEBUG, INFO, WARN," +
			" ERROR and FATAL.\n\n" +
			"The default value is INFO.",
			"INFO",
			GROUP_LOGGERS);
  }  
}
