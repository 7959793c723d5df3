/*
 * Picks and creates the directory where Groovy controller compilations write their output.
 * resolveBaseDirectory takes the cs.groovy.compile.directory value from a system property or,
 * failing that, from the Sites key-value store. If neither is set, it builds a per-server path
 * under the servlet temp directory or the JVM temp directory. Either way, placeholders in the path
 * are expanded, and the path is checked to be a writable directory, being created if missing.
 * createTempTargetDirectory then makes a fresh, uniquely named subdirectory inside it for one
 * compilation.
 */
package oracle.wcsites.controllers.compilation.platform;

import COM.AldeNo.Properties.KeyValueStoreProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class GroovyCompileDirectoryResolver
{
	public static final String COMPILE_DIRECTORY_PROPERTY = "cs.groovy.compile.directory";
	public static final String SERVLET_TEMP_DIRECTORY_PROPERTY = "cs.groovy.servlet.temp.directory";

	private static final String GROOVY_DIRECTORY_NAME = "wcsites-groovy";
	private static final Log LOG = LogFactory.getLog("oracle.wcsites.groovy");
	/**
	 * Holds the last path written at info level and is shared across threads; it keeps repeated
	 * resolutions of the same directory from flooding the log.
	 */
	private static volatile String lastLoggedBaseDirectory;

	private GroovyCompileDirectoryResolver()
	{}

	public static File createTempTargetDirectory() throws IOException
	{
		File baseDirectory = resolveBaseDirectory();
		// The directory name starts with compile-, a random UUID and a dash, and
		// Files.createTempDirectory appends its own unique suffix when it creates the directory.
		String prefix = "compile-" + UUID.randomUUID().toString() + "-";
		File targetDirectory = Files.createTempDirectory(baseDirectory.toPath(), prefix).toFile();
		if (LOG.isDebugEnabled())
			LOG.debug("Created Groovy controller compile target directory: " + targetDirectory.getAbsolutePath());
		return targetDirectory;
	}

	/**
	 * Resolves again on every call, so a changed property takes effect for the next compilation
	 * without a restart.
	 */
	public static File resolveBaseDirectory()
	{
		String configuredDirectory = configuredDirectory();
		File baseDirectory;
		if (StringUtils.isNotBlank(configuredDirectory))
			baseDirectory = toDirectory(expand(configuredDirectory), true);
		else
			baseDirectory = defaultBaseDirectory();

		logBaseDirectory(baseDirectory);
		return baseDirectory;
	}

	private static String configuredDirectory()
	{
		// A system property wins over the store, and a blank value counts as not set.
		String systemValue = System.getProperty(COMPILE_DIRECTORY_PROPERTY);
		if (StringUtils.isNotBlank(systemValue))
			return systemValue;

		// Any failure reading the store, even an Error, is logged at debug level and treated as
		// unset, so the default location is used.
		try
		{
			Object value = KeyValueStoreProvider.getStore().getValue(COMPILE_DIRECTORY_PROPERTY, null);
			if (value != null && StringUtils.isNotBlank(value.toString()))
				return value.toString();
		}
		catch (Throwable e)
		{
			if (LOG.isDebugEnabled())
				LOG.debug("Unable to read " + COMPILE_DIRECTORY_PROPERTY + " from Sites configuration", e);
		}
		return null;
	}

	private static File defaultBaseDirectory()
	{
		String tempDirectory = System.getProperty(SERVLET_TEMP_DIRECTORY_PROPERTY);
		if (StringUtils.isBlank(tempDirectory))
			tempDirectory = System.getProperty("java.io.tmpdir");

		// Example: with java.io.tmpdir set to /tmp and weblogic.Name set to AdminServer, the
		// default is /tmp/wcsites-groovy/AdminServer.
		Path basePath = Paths.get(expand(tempDirectory), GROOVY_DIRECTORY_NAME, serverName());
		return toDirectory(basePath.toString(), false);
	}

	/**
	 * The checks run in order: an existing non-directory, a directory that cannot be created and
	 * one that is not writable each raise IllegalStateException. The configured flag only controls
	 * the debug message.
	 */
	private static File toDirectory(String directory, boolean configured)
	{
		File baseDirectory = new File(directory).getAbsoluteFile();
		if (baseDirectory.exists() && !baseDirectory.isDirectory())
			throw new IllegalStateException("Groovy compile directory is not a directory: " + baseDirectory);
		if (!baseDirectory.exists() && !baseDirectory.mkdirs())
			throw new IllegalStateException("Unable to create Groovy compile directory: " + baseDirectory);
		if (!baseDirectory.canWrite())
			throw new IllegalStateException("Groovy compile directory is not writable: " + baseDirectory);
		if (configured && LOG.isDebugEnabled())
			LOG.debug("Using configured Groovy compile directory: " + baseDirectory);
		return baseDirectory;
	}

	private static String expand(String value)
	{
		if (value == null)
			return null;

		// Each placeholder is replaced by the matching system property, or removed when that
		// property is unset; for example, ${java.io.tmpdir}/groovy with /tmp becomes /tmp/groovy.
		return value.replace("${java.io.tmpdir}", StringUtils.defaultString(System.getProperty("java.io.tmpdir")))
			.replace("${sites.config}", StringUtils.defaultString(System.getProperty("sites.config")))
			.replace("${weblogic.Name}", StringUtils.defaultString(System.getProperty("weblogic.Name")))
			.replace("${catalina.base}", StringUtils.defaultString(System.getProperty("catalina.base")));
	}

	private static String serverName()
	{
		// Prefers the WebLogic server name, then Tomcat's catalina.base, then the word default.
		String serverName = System.getProperty("weblogic.Name");
		if (StringUtils.isBlank(serverName))
			serverName = System.getProperty("catalina.base");
		if (StringUtils.isBlank(serverName))
			serverName = "default";
		// Every character other than a letter, digit, dot, underscore or hyphen becomes an
		// underscore, so the name is a single path segment; /opt/tomcat becomes _opt_tomcat.
		return serverName.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	private static void logBaseDirectory(File baseDirectory)
	{
		String resolved = baseDirectory.getAbsolutePath();
		if (!resolved.equals(lastLoggedBaseDirectory))
		{
			LOG.info("Groovy controller compile directory is " + resolved);
			lastLoggedBaseDirectory = resolved;
		}
	}
}
