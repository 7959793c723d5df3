/*
 * Works out how a configured instance setting should be read and then fills in the shared
 * Configuration values from it. discover() sorts the setting into one of three modes. A blank
 * setting is NONE. A local directory holding wcs_properties.json is LOCAL. An http or https URL
 * with a single-segment context path is REMOTE. discoverInstanceProperties() first stores the
 * mode, then calls initialize, then writes URL, WEB_INF and DATASTORE in that order, and always
 * runs cleanup. LOCAL reads its values through the shared PropertyReader singleton, while the
 * other modes use the defaults or the INSTANCE setting.
 */
package com.ralbevex.csdt.preferences;

import COM.AldeNo.Properties.JsonKeyValueStore;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.ProductConfigurationValue;

import com.ralbevex.csdt.exceptions.ConfigurationException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.util.Constants;
import com.ralbevex.csdt.util.Log;
import com.ralbevex.csdt.util.ProjectUtil;
import com.google.common.base.Optional;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public enum Mode {

	/**
	 * NONE stores an empty description, so the MODE it writes reads back as NONE through
	 * get(String). Its datastore is always empty.
	 */
	NONE(StringUtils.EMPTY) {
		@Override
		protected String getDatastore() {
			return StringUtils.EMPTY;
		}

	},
	/**
	 * The reader is assigned only in initialize, so these getters depend on
	 * discoverInstanceProperties having opened it first.
	 */
	LOCAL {
		
		protected PropertyReader reader;
		
		public static final String SITES_PROPERTY_LOCAL_BASEDIR = "cs.csdtfolder";
		public static final String SITES_PROPERTY_LOCAL_HOST_PORT = "cs.eventhost";
		public static final String SITES_PROPERTY_LOCAL_CONTEXT = "ft.cgipath";
		public static final String SITES_PROPERTY_LOCAL_JSP_ROOT = "cs.jsproot";
		
		@Override
		protected void initialize() {
			reader = PropertyReader.forInstance(Configuration.INSTANCE.get());
		}
		
		@Override
		protected void cleanup() {
			// Guards the case where initialize threw before the reader was assigned.
			if (reader != null) {
				reader.close();
			}
		}
		
		@Override
		protected String getInstanceUrl() {
			final String hostPort = reader.getConfiguration(SITES_PROPERTY_LOCAL_HOST_PORT);
			final String context = reader.getConfiguration(SITES_PROPERTY_LOCAL_CONTEXT);
			final String url = hostPort + context;
			Assert.isLegal(isValidUrl(url));
			return url;
		}
		
		@Override
		protected String getWebInfLocation() {
			final String jsproot = reader.getConfiguration(SITES_PROPERTY_LOCAL_JSP_ROOT);
			final IPath jsprootPath = new Path(jsproot);
			final IFileStore jsprootStore = EFS.getLocalFileSystem().getStore(jsprootPath);
			// The JSP root must exist on the local file system, otherwise IllegalArgumentException
			// is thrown.
			Assert.isLegal(jsprootStore.fetchInfo().exists());
			try {
				// For example, /opt/sites/webapps/cs/jsp resolves to
				// /opt/sites/webapps/cs/WEB-INF. It is then made canonical and stored in portable
				// form with forward slashes.
				final java.nio.file.Path csJsprootFSPath = jsprootPath.toFile().toPath().resolveSibling("WEB-INF");
				final IPath webInf = new Path(csJsprootFSPath.toFile().getCanonicalPath());
				return webInf.toPortableString();
			} catch (IOException cause) {
				throw new ConfigurationException(cause);
			}
		}
		
		@Override
		protected IPath getDataStoreBase() {
			// A missing key surfaces as ConfigurationException from getConfiguration.
			final String dataStoreBase = reader.getConfiguration(SITES_PROPERTY_LOCAL_BASEDIR);
			return new Path(dataStoreBase);
		}

	},
	REMOTE {
		
		@Override
		protected String getInstanceUrl() {
			// The INSTANCE setting is used as is, because discover only picks REMOTE after
			// isValidUrl accepted it.
			return Configuration.INSTANCE.get();
		}

		@Override
		public String sanitize(final String value) {
			// Uses the same trim as setInstanceUrl, so a sanitized value matches the stored URL.
			return Constants.rightTrim(value, '/');
		}
		
	};

	private static final String SCHEME_HTTP = "http";
	private static final String SCHEME_HTTPS = "https";
	
	private static final String CONFIG_JSON = "wcs_properties.json";

	/**
	 * Written to Configuration.MODE and read back through get(String). It equals the constant name
	 * for LOCAL and REMOTE, and is empty for NONE.
	 */
	private String description;

	private Mode() {
		this(null);
	}

	private Mode(String description) {
		this.description = StringUtils.defaultString(description, name());
	}

	/**
	 * Accepts only http or https URLs with no fragment, no query and exactly one path segment.
	 */
	private static boolean isValidUrl(final String url) {
		try {
			final URL u = new URL(url);
			final URI uri = u.toURI();
			String scheme = uri.getScheme();
			final String schemeSpecificPart = uri.getSchemeSpecificPart();
			final String fragment = uri.getFragment();
			if (StringUtils.isBlank(scheme)) {
				Log.debug("Defaulting to HTTP");
				scheme = SCHEME_HTTP;
			}
			if (!Arrays.asList(SCHEME_HTTP, SCHEME_HTTPS).contains(scheme)) {
				Log.debug("Unsupported protocol");
				return false;
			}
			if (StringUtils.isBlank(schemeSpecificPart)) {
				Log.debug("Scheme specific part is blank");
				return false;
			}
			if (StringUtils.isNotBlank(fragment)) {
				Log.debug("Fragment should not exist");
				return false;
			}
			final String path = uri.getPath();
			final String query = uri.getQuery();
			if (StringUtils.isBlank(path)) {
				Log.debug("Path is blank");
				return false;
			}
			// "/cs" and "/cs/" both split to ["", "cs"] because trailing empty strings are
			// dropped, so both pass. "/" gives 0 parts and "/cs/ui" gives 3, so both are rejected.
			if (path.split("/").length != 2) {
				Log.debug("Invalid context path");
				return false;
			}
			if (StringUtils.isNotBlank(query)) {
				Log.debug("Query should not exist");
				return false;
			}
		} catch (MalformedURLException | URISyntaxException cause) {
			// Malformed input is logged and reported as invalid rather than thrown, so discover
			// can fall back to NONE.
			Log.error(cause);
			return false;
		}
		return true;
	}
	
	/**
	 * MODE is set before anything can fail. If a later step throws, the values already written
	 * stay in Configuration and cleanup still runs.
	 */
	public void discoverInstanceProperties() {
		Configuration.MODE.set(description);
		try {
			initialize();
			/*
			 * Properties are set in this order:
			 * 1. URL
			 * 2. WEB_INF
			 * 3. DATASTORE
			 */
			setInstanceUrl();
			setWebInfLocation();
			setDatastore();
		} finally {
			cleanup();
		}
	}
	
	/**
	 * Hooks that do nothing here; only LOCAL overrides them to open and close its property reader.
	 */
	protected void initialize() {}
	
	protected void cleanup() {}

	protected void setInstanceUrl() {
		String instanceUrl = getInstanceUrl();
		instanceUrl = Constants.rightTrim(instanceUrl, '/');
		Configuration.URL.set(instanceUrl);
	}

	/**
	 * NONE gets an empty URL. WEB-INF below is likewise empty for both NONE and REMOTE.
	 */
	protected String getInstanceUrl() {
		return StringUtils.EMPTY;
	}
	
	protected void setWebInfLocation() {
		final String webInfLocation = getWebInfLocation();
		Configuration.WEB_INF.set(webInfLocation);
	}

	protected String getWebInfLocation() {
		return StringUtils.EMPTY;
	}

	protected void setDatastore() {
		String datastore = getDatastore();
		Configuration.DATASTORE.set(datastore);
	}

	protected String getProjectName() {
		return Configuration.PROJECT_NAME.get();
	}

	protected IPath getDataStoreBase() {
		// The default base is the workspace root location followed by the project name.
		return ProjectUtil.getWorkspaceRoot().getLocation().append(getProjectName());
	}

	/**
	 * With root /ws/P and project P this returns "/ws/P/envision/P". A blank project name yields
	 * the empty NONE datastore.
	 */
	protected String buildDataStorePath(IPath root, final String projectName) {
		if (StringUtils.isBlank(projectName)) {
			return NONE.getDatastore();
		}
		final IPath dataStorePath = root.append("envision").append(projectName);
		return dataStorePath.toPortableString();
	}

	protected String getDatastore() {
		return buildDataStorePath(getDataStoreBase(), getProjectName());
	}

	/**
	 * Checks for a local install before checking for a URL, so a string that is both an existing
	 * path and a valid URL is treated as LOCAL.
	 */
	public static Mode discover(final String instance) {
		if (StringUtils.isBlank(instance)) {
			return NONE;
		}
		/*
		 * Could be a URL or a path
		 */
		IPath instancePath = new Path(instance);
		IFileStore instancePathStore = EFS.getLocalFileSystem().getStore(instancePath);
		// An existing path without wcs_properties.json is not LOCAL and falls through to the URL
		// check.
		if (instancePathStore.fetchInfo().exists()) {
			final IPath configFile = instancePath.append(CONFIG_JSON);
			final IFileStore configFileStore = EFS.getLocalFileSystem().getStore(configFile);
			if (configFileStore.fetchInfo().exists()) {
				return LOCAL;
			}
		} 
		if (isValidUrl(instance)) {
			return REMOTE;
		}
		return NONE;
	}

	/**
	 * Singleton reader: each forInstance call replaces the shared store and sets a JVM-wide system
	 * property, so only one instance's properties can be read at a time.
	 */
	enum PropertyReader {
		INSTANCE;
		private KeyValueStore store;
		public static PropertyReader forInstance(String instancePath) {
			// The property is set before the store is built and initialized, and it stays set
			// afterwards.
			System.setProperty("sites.config", instancePath);
			JsonKeyValueStore jkvStore = new JsonKeyValueStore(null);
			jkvStore.initialize();
			INSTANCE.store = jkvStore;
			return INSTANCE;
		}
		/**
		 * Does nothing, so the store remains until the next forInstance call replaces it.
		 */
		public void close() {}
		private Optional<String> get(final String key) {
			Assert.isNotNull(key);
			// Needs forInstance to have run first, otherwise store is null.
			final ProductConfigurationValue config = store.getValue(key);
			if (config == null) {
				return Optional.<String>absent();
			}
			return Optional.of(config.toString());
		}
		public String getConfiguration(final String key) {
			Optional<String> configuration = get(key);
			if (!configuration.isPresent()) {
				// A missing key raises ConfigurationException carrying that key.
				throw new ConfigurationException(key);
			}
			return configuration.get();
		}
	}

	public static Mode get() {
		return get(Configuration.MODE.get());
	}

	public static Mode get(final String modeAsString) {
		if (StringUtils.isBlank(modeAsString)) {
			return NONE;
		}
		// valueOf takes the constant name, so any other non-blank text throws
		// IllegalArgumentException.
		return Mode.valueOf(modeAsString);
	}

	/**
	 * Returns the value unchanged by default; only REMOTE overrides this.
	 */
	public String sanitize(final String value) {
		return value;
	}

}
