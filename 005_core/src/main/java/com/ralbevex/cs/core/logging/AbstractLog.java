/*
 * Base logger that decides at construction which severities are enabled and how lines are
 * prefixed, and leaves output to subclasses through write. The constructor derives a label from
 * the log name and loads configuration from cs-commons-logging.properties or the older
 * commons-logging.properties. It then looks up a severity by the log name and by its successively
 * shorter dotted prefixes. Each public level method checks its precomputed flag and calls log,
 * which builds a line of timestamp, label, severity and message and hands it, with any throwable,
 * to write. Property lookups go through getProperty, which prefers system properties, then
 * LogFactory attributes, then the loaded file.
 */
package com.ralbevex.cs.core.logging;

import java.io.IOException;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.Format;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of <code>org.apache.commons.logging.Log</code> which
 * provides a base Log implementation from which other implementations can be built. It by default includes timestamp,
 * severity and log name, and can be customized to add new information out.
 */
public abstract class AbstractLog implements Log {

	/**
	 * Name of file for default configuration
	 */
	public static final String LOGGING_CONFIG_FILE = "commons-logging.properties"; //$NON-NLS-1$

	/**
	 * Name of file for CS Commons Logging configuration
	 */
	public static final String CS_COMMONS_LOGGING_CONFIG_FILE = "cs-commons-logging.properties"; //$NON-NLS-1$

	/**
	 * Config parameter controling logged timestamp format
	 */
	public static final String LOGGING_FORMAT = "logging.format"; //$NON-NLS-1$

	/**
	 * Config parameter controling logged timestamp
	 */
	public static final String LOGGING_TIMESTAMP = "logging.timestamp"; //$NON-NLS-1$
	
	/**
	 * The <code>oracle.wcsites.logging</code> package name.
	 */
	public static final String LOG_ROOT = "oracle.wcsites.logging."; //$NON-NLS-1$

	/**
	 * Keys are lower case; the constructor lowercases the configured value before the lookup, so
	 * "DEBUG" and "debug" both match.
	 */
	private static final Map<String, Severity> m_mSeverity = new HashMap<String, Severity>();

	static {
		m_mSeverity.put("debug", Severity.DEBUG); //$NON-NLS-1$
		m_mSeverity.put("error", Severity.ERROR); //$NON-NLS-1$
		m_mSeverity.put("fatal", Severity.FATAL); //$NON-NLS-1$
		m_mSeverity.put("info", Severity.INFO); //$NON-NLS-1$
		m_mSeverity.put("trace", Severity.TRACE); //$NON-NLS-1$
		m_mSeverity.put("warn", Severity.WARN); //$NON-NLS-1$

	}

	/** Properties read from the configuration file. */
	private final Properties m_pProperties;

	/**
	 * The line separator
	 */
	private static final String LINE_SEPARATOR = System
			.getProperty("line.separator"); //$NON-NLS-1$

	/** Date formatter */
	private Format m_oDateFormat;

	/** Boolean to include timestamp */
	private boolean m_bTimestamp;

	/**
	 * Boolean to indicate if logging of Trace severity messages is enabled by
	 * current configuration
	 */

	private final boolean isTraceEnabled;

	/**
	 * Boolean to indicate if logging of Debug severity messages is enabled by
	 * current configuration
	 */

	private final boolean isDebugEnabled;

	/**
	 * Boolean to indicate if logging of Info severity messages is enabled by
	 * current configuration
	 */

	private final boolean isInfoEnabled;

	/**
	 * Boolean to indicate if logging of Warn severity messages is enabled by
	 * current configuration
	 */

	private final boolean isWarnEnabled;

	/**
	 * Boolean to indicate if logging of Error severity messages is enabled by
	 * current configuration
	 */

	private final boolean isErrorEnabled;

	/**
	 * Boolean to indicate if logging of Fatal severity messages is enabled by
	 * current configuration
	 */

	private final boolean isFatalEnabled;

	/**
	 * Log label
	 */
	private String m_sLogLabel = null;

	/**
	 * Every setting is fixed here, so a later change to the configuration files or properties does
	 * not affect an instance that already exists.
	 */
	protected AbstractLog(String sName) {
		// work out the log label
		if (sName != null) {
			int namelength = sName.length();
			// A name under LOG_ROOT is labelled by its remainder in upper case, e.g. LOG_ROOT
			// followed by "http" gives HTTP. The bare root gives no label, and any other name is
			// used unchanged. A null name also leaves the label null.
			if (sName.startsWith(LOG_ROOT)) {
				int baseNameLength = LOG_ROOT.length();
				if (namelength == baseNameLength) {
					m_sLogLabel = null;
				} else {
					m_sLogLabel = sName.substring(baseNameLength).toUpperCase();
				}
			} else {
				m_sLogLabel = sName;
			}
		}
		
		Properties configProps = null;
		try {
			// A missing resource yields empty properties, not an exception. The older file is
			// therefore tried only when the newer one exists but cannot be read or closed, and a
			// failure there propagates out of the constructor.
			configProps = loadConfigurationFile(CS_COMMONS_LOGGING_CONFIG_FILE);
		} catch (final LogConfigurationException e) {
			System.out.println("Configuration properties not found in "
					+ CS_COMMONS_LOGGING_CONFIG_FILE + " (" + e
					+ "), attempting to load them from deprecated location: "
					+ LOGGING_CONFIG_FILE);
			configProps = loadConfigurationFile(LOGGING_CONFIG_FILE);
		}
		m_pProperties = configProps;
		Severity oSeverity = null;

		// The severity is looked up under the full name first, then under each dotted prefix, e.g.
		// "a.b.c", then "a.b", then "a". The first value found wins, and the loop ends once no dot
		// is left.
		String sSeverity = getProperty(sName);

		int i = String.valueOf(sName).lastIndexOf("."); //$NON-NLS-1$

		while (sSeverity == null && i > -1) {
			sName = sName.substring(0, i);
			sSeverity = getProperty(sName);
			i = String.valueOf(sName).lastIndexOf("."); //$NON-NLS-1$
		}

		if (sSeverity != null) {
			// An unknown value such as "verbose" finds no entry and falls through to INFO below,
			// the same as no value at all.
			oSeverity = m_mSeverity.get(sSeverity.toLowerCase());
		}

		if (oSeverity == null) {
			oSeverity = Severity.INFO;
		}

		// A level is enabled when it compares at or above the configured severity in Severity's
		// ordering. The flags never change for the life of the instance.
		this.isTraceEnabled = Severity.TRACE.compareTo(oSeverity) >= 0;
		this.isDebugEnabled = Severity.DEBUG.compareTo(oSeverity) >= 0;
		this.isInfoEnabled = Severity.INFO.compareTo(oSeverity) >= 0;
		this.isWarnEnabled = Severity.WARN.compareTo(oSeverity) >= 0;
		this.isErrorEnabled = Severity.ERROR.compareTo(oSeverity) >= 0;
		this.isFatalEnabled = Severity.FATAL.compareTo(oSeverity) >= 0;
		// Only the exact lower-case string "false" turns timestamps off; a missing value, "FALSE"
		// or "no" all leave them on.
		this.m_bTimestamp = !Boolean.FALSE.toString().equals(
				getProperty(AbstractLog.LOGGING_TIMESTAMP));

		final String sFormat = getProperty(AbstractLog.LOGGING_FORMAT);

		// An empty or absent format falls back to the default pattern. An invalid pattern makes
		// FastDateFormat throw here, in the constructor.
		if (sFormat != null && sFormat.length() > 0) {
			this.m_oDateFormat = FastDateFormat.getInstance(sFormat);
		} else {
			this.m_oDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
		}

	}

	/**
	 * Is debug logging currently enabled?
	 * 
	 * @return true if the DEBUG severity is enabled
	 */

	public boolean isDebugEnabled() {
		return this.isDebugEnabled;
	}

	/**
	 * Is logging at the ERROR severity level enabled?
	 * 
	 * @return true if the ERROR severity is enabled
	 */

	public boolean isErrorEnabled() {
		return this.isErrorEnabled;
	}

	/**
	 * Is logging at the FATAL severity level enabled?
	 * 
	 * @return true if the FATAL severity is enabled
	 */

	public boolean isFatalEnabled() {
		return this.isFatalEnabled;
	}

	/**
	 * Is logging at the INFO severity level enabled?
	 * 
	 * @return true if the INFO severity is enabled
	 */

	public boolean isInfoEnabled() {
		return this.isInfoEnabled;
	}

	/**
	 * Is logging at the TRACE severity level enabled?
	 * 
	 * @return true if the TRACE severity is enabled
	 */

	public boolean isTraceEnabled() {
		return this.isTraceEnabled;
	}

	/**
	 * Is logging at the WARN severity level enabled?
	 * 
	 * @return true if the WARN severity is enabled
	 */

	public boolean isWarnEnabled() {
		return this.isWarnEnabled;
	}

	/**
	 * Log a message at the TRACE severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void trace(final Object oMessage) {
		trace(oMessage, null);
	}

	/**
	 * Log an exception at the TRACE severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void trace(final Object oMessage, final Throwable oThrowable) {
		// The flag is tested before any string building, so a disabled level costs only this
		// check. The single-argument forms delegate here with a null throwable.
		if (this.isTraceEnabled) {
			log(Severity.TRACE, oMessage, oThrowable);
		}
	}

	/**
	 * Log a message at the DEBUG severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void debug(final Object oMessage) {
		debug(oMessage, null);
	}

	/**
	 * Log an exception at the DEBUG severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void debug(final Object oMessage, final Throwable oThrowable) {
		if (this.isDebugEnabled) {
			log(Severity.DEBUG, oMessage, oThrowable);
		}
	}

	/**
	 * Log a message at the INFO severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void info(final Object oMessage) {
		info(oMessage, null);
	}

	/**
	 * Log an exception at the INFO severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void info(final Object oMessage, final Throwable oThrowable) {
		if (this.isInfoEnabled) {
			log(Severity.INFO, oMessage, oThrowable);
		}
	}

	/**
	 * Log a message at the WARN severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void warn(final Object oMessage) {
		warn(oMessage, null);
	}

	/**
	 * Log an exception at the WARN severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void warn(final Object oMessage, final Throwable oThrowable) {
		if (this.isWarnEnabled) {
			log(Severity.WARN, oMessage, oThrowable);
		}
	}

	/**
	 * Log a message at the ERROR severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void error(final Object oMessage) {
		error(oMessage, null);
	}

	/**
	 * Log an exception at the ERROR severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void error(final Object oMessage, final Throwable oThrowable) {
		if (this.isErrorEnabled) {
			log(Severity.ERROR, oMessage, oThrowable);
		}
	}

	/**
	 * Log a message at the FATAL severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 */

	public void fatal(final Object oMessage) {
		fatal(oMessage, null);
	}

	/**
	 * Log an exception at the FATAL severity level.
	 * 
	 * @param oMessage
	 *            message to be displayed
	 * @param oThrowable
	 *            exception being logged
	 */

	public void fatal(final Object oMessage, final Throwable oThrowable) {
		if (this.isFatalEnabled) {
			log(Severity.FATAL, oMessage, oThrowable);
		}
	}

	/**
	 * Log the message at the specified level with the specified throwable if any.
	 * 
	 * @param oSeverity
	 *            Severity of message to log
	 * @param oMessage
	 *            The message to log
	 * @param oThrowable
	 *            The throwable to log
	 */

	private void log(final Severity oSeverity, final Object oMessage,
			final Throwable oThrowable) {
		// Construct the log message
		final StringBuilder text = new StringBuilder();

		// The line takes the form [timestamp][LABEL][SEVERITY] message, followed by the platform
		// line separator. Each bracketed part is left out when disabled or absent, and a null
		// message leaves only the prefix.
		if (m_bTimestamp) {
			final Date now = new Date();
			text.append('[').append(m_oDateFormat.format(now)).append(']');
		}
		// Include the log label unless it's the default log
		if (m_sLogLabel != null) {
			text.append('[').append(m_sLogLabel).append(']');
		}
		// Include the severity
		text.append('[').append(oSeverity).append(']').append(' ');

		// Include the message
		if (oMessage != null) {
			text.append(oMessage);
		}

		// Append the line separator
		text.append(LINE_SEPARATOR);
		String sLine = text.toString();
		// The throwable is passed separately so each subclass decides how to render its stack
		// trace.
		write(sLine, oThrowable);
	}

	/**
	 * Writes the specified message followed by a stack trace of the specified
	 * <code>Throwable</code> if not null.
	 * @param message
	 *            message to write
	 * @param throwable
	 *            throwable whose stack trace is to be written
	 */
	protected abstract void write(final String message, final Throwable throwable);

	/**
	 * Returns the value of the specified property. The value is resolved as follows:
	 * <ol>
	 * <li>A Java system property with the specified name if defined,
	 * <li>else a {@link LogFactory} attribute with the specified name if
	 * defined,
	 * <li>else the property with the specified name in the loaded
	 * configuration properties if defined,
	 * <li>else <code>null</code>.
	 * </ol>
	 * 
	 * @param name
	 *            name of property to return
	 * @return value of specified property, possibly <code>null</code>
	 */
	protected final String getProperty(final String name) {
		// Because of this order, a system property of the same name overrides both LogFactory
		// attributes and the file; e.g. logging.timestamp set on the command line beats the file's
		// value.
		String result = System.getProperty(name);
		if (result == null) {
			final LogFactory factory = LogFactory.getFactory();
			// The attribute is cast to String, so a non-String attribute under this name throws
			// ClassCastException.
			result = (String) factory.getAttribute(name);
		}
		if (result == null) {
			result = m_pProperties.getProperty(name);
		}
		return result;
	}

	/**
	 * Loads the properties from the configuration file into a new Properties
	 * instance.
	 * 
	 * @param configFileName
	 *            name of resource containing configuration properties
	 * @return Properties object containing configuration properties, empty if
	 *         the resource cannot be found
	 * @throws LogConfigurationException
	 *             thrown if the configuration file cannot be loaded,
	 *             or if the configuration file cannot be closed
	 */
	private static synchronized Properties loadConfigurationFile(
			final String configFileName) {
		// Being static synchronized, loads are serialized across all instances and subclasses.
		final Properties result = new Properties();
		// The resource is found through the constructing thread's context class loader, so which
		// file is seen depends on that thread.
		InputStream is = AccessController
				.doPrivileged(new PrivilegedAction<InputStream>() {
					public InputStream run() {
						ClassLoader threadCL = Thread.currentThread()
								.getContextClassLoader();
						return threadCL.getResourceAsStream(configFileName);
					}
				});
		// When the resource is absent, the empty Properties is returned, and the constructor
		// treats this as a successful load.
		if (is != null) {
			try {
				result.load(is);
			} catch (final IOException e) {
				throw new LogConfigurationException(
						"Failure loading log configuration file "
								+ configFileName, e);
			}
			// A close failure is reported as a configuration failure even though the properties
			// were already loaded.
			try {
				is.close();
			} catch (final IOException e) {
				throw new LogConfigurationException(
						"Failure closing InputStream on log configuration file '"
								+ configFileName + "': " + e.toString());
			}
		}
		return result;
	}
}
