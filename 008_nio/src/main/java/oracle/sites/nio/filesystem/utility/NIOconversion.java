/*
 * Switches a shared file store between a local folder and a database-backed NIO file system,
 * driven by an action string. initialize must run first: it prepares the shared-FS database
 * connection (creating its table for "convert"), loads the system-info properties, settles the
 * share folder path, and treats the system as already converted if any property value starts with
 * dbasefs: or sharefs:. execute then dispatches to convert, revert or a scheme switch, and always
 * closes both NIO file systems afterward. During copies this object is its own copy notifier,
 * counting copied and already-present files for the summary lines.
 */
package oracle.sites.nio.filesystem.utility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;

public class NIOconversion implements SitesUpgradeUtility.CopyNotifier {
	private Log					log;
	private SitesUpgradeUtility	sitesUpgradeUtility	= new SitesUpgradeUtility();
	private NIOutility			nioUtility			= new NIOutility();
	private SitesUpgradeUtility.CopyNotifier		notifier;
	public static final String	bootstrapIniKey				= "oracle.wcsites.shared";
	public static final String	loggingNioDefaultLevel		= "name='oracle.wcsites.nio' level='NOTIFICATION:1'";	// default
																												// logging
																												// level
	public static final String	loggingNioDebugLevel		= "name='oracle.wcsites.nio' level='TRACE:1'";			// debug
																												// level

	public static final String	bootstrapIni				= "wcs_properties_bootstrap.ini";				// bootstrap
	public static final String	loggingConfig				= "logging-config.xml";
	public static final String	sharedServicesXML			= "NIOSharedServices.xml";						// Locking
																												// Service
	public static final String	conversionServicesXML		= "NIOConversionServices.xml";					// locks
																												// for
																												// file
																												// I/O

	public static final List<String> requiredFiles = Arrays.asList(bootstrapIni, loggingConfig, sharedServicesXML,
			conversionServicesXML);
	
	/**
	 * Bean class names swapped in the services XML files: convert replaces beanForFileLocks with
	 * beanForCoherenceLocks, and revert swaps them back.
	 */
	private final String beanForFileLocks = "COM.AldeNo.Util.NioFileLock";
	private final String beanForCoherenceLocks = "COM.AldeNo.Util.CoherenceFileLock";

	private String				sitesConfig;
	private String				shareFolder;
	private String				commonFilePath;
	private String				kvStoreFile;
	private boolean				verbose						= true;
	/**
	 * Both flags are static, so they are shared by every instance in the JVM; once one instance
	 * has initialized, initialize on any other instance returns at once and leaves that instance's
	 * fields unset.
	 */
	private static boolean		converted					= false;
	private static boolean		initialized					= false;
	/**
	 * Only notifier changes these counters, and nothing resets them.
	 */
	private int					filesCopied					= 0;
	private int					filesNotCopied				= 0;

	public NIOconversion(Log log) {
		this.log = log;
	}

	/**
	 * Order matters: nioPath beans must exist before NIOutility looks up its connector, and the
	 * connector must be set up before dbasefs paths can be resolved.
	 */
	public void initialize(String sitesConfig, String shareFolder, String action, String pwdSites_DB,
			String pwdShareFS_DB, String kvStoreFile, boolean verbose) throws Exception {

		if (this.initialized)
			return;

		this.sitesConfig = sitesConfig;
		this.shareFolder = shareFolder;
		this.kvStoreFile = kvStoreFile;
		this.verbose = verbose;
		this.notifier = this;
		nioPath.initializeBeans();

		this.nioUtility.initialize(pwdShareFS_DB);

		try {
			if (action.equalsIgnoreCase("convert")) {
				this.nioUtility.createDBTable();
			}
			// Resolving the dbasefs root checks that the table can be reached. For actions other
			// than "convert" the table must already exist. Any failure here or in table creation
			// becomes an IOException naming the table.
			nioPath.get("dbasefs:///");
		} catch (Exception ex) {
			throw new IOException("Could not access shared file system database table -- WCS_SHAREDFILESYSTEM",
					ex);
		}

		
		boolean isDbase = false;
		boolean isCache = false;
		this.sitesUpgradeUtility.initialize(pwdSites_DB);
		this.sitesUpgradeUtility.loadSystemInfo();

		// Double check to make sure they are using the same shared folder
		if (action.equalsIgnoreCase("convert")) {
			String commonFPath = this.sitesUpgradeUtility.getCommonElement();
			// The parameter wins on disagreement, after one trailing "/" is trimmed from each;
			// e.g. "/data/shared/" and "/data/shared" agree, while "/data/old" in the table is
			// replaced by "/data/shared".
			if (!shareFolderCheck(commonFPath, shareFolder)) {
				this.log.info("SystemInfoTable " + commonFPath + " does not agree with share folder parameter " + shareFolder);
				this.log.info("Overriding to use share folder parameter " + shareFolder + " instead.");
				commonFPath = shareFolder;
			}
			else {
				this.log.info("Path to share folder retrieved from DB");
			}
			setCommonFilePath(commonFPath);
		}

		Properties props = this.sitesUpgradeUtility.getProperties();
		// Any value starting, case-insensitively, with dbasefs: or sharefs: breaks out of the
		// loop, so one match marks the system converted. Values are cast to String, so a
		// non-String value throws ClassCastException.
		for(Map.Entry<Object,Object> entry: props.entrySet()) {
            String value = (String)entry.getValue();      
            if (!isDbase) {
                   isDbase = value.toLowerCase().startsWith("dbasefs:"); 
                   if (isDbase) { break; }
            }
            if (isCache) continue;         
            isCache = value.toLowerCase().startsWith("sharefs:"); 
            if (isCache) { break; }
		}
		if (isDbase || isCache) this.converted = true;

		this.initialized = true;
	}

	/**
	 * An unknown action only prints a message. The finally block still closes both file systems. A
	 * failure while closing is printed rather than thrown, so it cannot hide an exception from the
	 * action.
	 */
	public void execute(String action, String shareFolder, int bufferSize) throws Exception {

		try {

			if (action.equalsIgnoreCase("convert")) {
				convert();
			} else if (action.equalsIgnoreCase("revert")) {
				revert(shareFolder, bufferSize);
			} else if (action.equalsIgnoreCase("sharefs")) {
				dosharefs();
			} else if (action.equalsIgnoreCase("dbasefs")) {
				dodbasefs();
			} else {
				System.out.println("action [" + action + "] is not recognized");
			}

		} finally {
			// Closing sharefs also closes the dbasefs it caches; each one still open is closed.
			for (String scheme : new String[] {"sharefs:///", "dbasefs:///"}) {
				try {
					nioPath.get(scheme).getFileSystem().close();
				} catch (FileSystemNotFoundException closed) {
				} catch (RuntimeException | IOException rte) {
					System.out.println("Exception: " + rte);
				}
			}
		}
	}

	/**
	 * Requires initialize to have run with action "convert", so that commonFilePath holds the
	 * share folder path.
	 */
	private void convert() throws Exception {

		// Convert Shared files to Shared database
		System.out.println("Converting to a database shared file system.");
		this.log.info("Converting to a database shared file system");
		if (this.converted)
			throw new IOException("Share file system has already been converted to the database.");

		String commonFPath = getCommonFilePath();

		// save copy of SystemInfo table
		if (verbose)
			System.out.println("Creating backup of SysInfo table.");
		// The backup goes to sitesConfig before any property is rewritten, and revert later reads
		// it back through restoreProperties.
		this.sitesUpgradeUtility.saveProperties(sitesConfig);

		boolean commonFilePathFound = false;
		Properties props = this.sitesUpgradeUtility.getProperties();
		for(Map.Entry<Object,Object> entry: props.entrySet()){
			String key = (String)entry.getKey();
			String value = (String)entry.getValue();
			if (value.startsWith(commonFPath)) {
				String pathValue = value.substring(commonFPath.length());
				if ((pathValue != null) && (pathValue.length() > 0) && (pathValue.startsWith(File.separator) || pathValue.startsWith("/")))
					pathValue = pathValue.substring(1);
				String newValue = "sharefs:///Shared/" + pathValue;
				props.put(key, newValue); 
				if (!commonFilePathFound) commonFilePathFound = true;
			}
		}

		if (!commonFilePathFound)
			throw new IOException("The path to the shared folder - " + commonFPath
					+ " - was not found in the properties from the SYSTEMINFO table");

		String luceneFolder = this.sitesUpgradeUtility.getLuceneWorkingFolder();
		
		// The lucene working folder gets the same prefix rewrite. The copy, the table update and
		// the bean swap happen only on this branch.
		if (luceneFolder.contains(commonFPath)) {
			String pathValue = luceneFolder.substring(commonFPath.length());
			if ((pathValue != null) && (pathValue.length() > 0) && (pathValue.startsWith(File.separator) || pathValue.startsWith("/")))
				pathValue = pathValue.substring(1);
			String newValue = "sharefs:///Shared/" + pathValue;
			this.sitesUpgradeUtility.setLuceneWorkingFolder(newValue);

			if (verbose)
				System.out.println("Copying Shared files from local file system to the database.");
			this.sitesUpgradeUtility.setNotifier(this.notifier);
			// Files are copied into the dbasefs scheme, while the rewritten properties use
			// sharefs:. The sharefs and dbasefs actions later swap between these two prefixes.
			this.sitesUpgradeUtility.copyDirectories(commonFPath, "dbasefs:///Shared");

			moveKVStoreFile(this.sitesUpgradeUtility, sitesConfig, this.kvStoreFile);

			if (verbose)
				System.out.println(filesCopied + " files copied, " + filesNotCopied + " files already exist.");
			else
				System.out.println(" ");

			if (verbose)
				System.out.println("Updating system tables to use the database filesystem.");
			// SystemInfo is stored only after every copy succeeded, because a copy failure throws
			// before this point. A failure on the shared services XML propagates, but one on the
			// conversion XML is only logged.
			this.sitesUpgradeUtility.storeSystemInfo();
			updateLockingBeanImpl(sharedServicesXML, beanForFileLocks, beanForCoherenceLocks);
			try {
				updateLockingBeanImpl(conversionServicesXML, beanForFileLocks, beanForCoherenceLocks);
			} catch (Exception ex) {
				this.log.error("Error updating the locking implementation bean in - " + conversionServicesXML + " - " + ex.toString());
			}
			this.converted = true;

		} else {
			throw new IOException("The path to the shared folder -- " + commonFPath + " -- was not found in the lucene folder -- " + luceneFolder);
		}

	}

	private void revert(String shareFolder, int bufferSize) throws Exception {

		// Copy Shared files from the database to the local file system and
		// update system tables
		if (!this.converted)
			throw new IOException("revert is not valid for a non-database shared file system.");

		// The "native" system property set to "yes" or "true" (any case) selects
		// copyDirectoriesFromDB, which takes bufferSize. Otherwise the generic copyDirectories is
		// used.
		boolean nativeVal = false;
		if ("yes".equalsIgnoreCase(System.getProperty("native")) || "true".equalsIgnoreCase(System.getProperty("native"))) {
			nativeVal = true;
		}


		System.out.println("Reverting back to a non-database shared file system.");
		this.log.info("Reverting back to a non-database shared file system");

		if (verbose)
			System.out.println("Copying Shared files from the database to the local file system.");
		this.sitesUpgradeUtility.setNotifier(this.notifier);
		try {
			if (nativeVal) {
				this.log.info("Reverting back to a non-database shared file system using Native transfer.");
				this.sitesUpgradeUtility.copyDirectoriesFromDB("dbasefs:///Shared/", shareFolder,
						bufferSize);
			} else {
				this.sitesUpgradeUtility.copyDirectories("dbasefs:///Shared/", shareFolder);
			}

			// Restores the SystemInfo backup that convert saved in sitesConfig, then stores it
			// with shareFolder. The bootstrap ini and logging config are then copied back from
			// their "backup." files.
			this.sitesUpgradeUtility.restoreProperties(sitesConfig);

			this.sitesUpgradeUtility.storeSystemInfo(shareFolder);
			revertBootstrapIni();
			revertLoggingConfig();
			updateLockingBeanImpl(sharedServicesXML, beanForCoherenceLocks, beanForFileLocks);
			try {
				updateLockingBeanImpl(conversionServicesXML, beanForCoherenceLocks, beanForFileLocks);
			} catch (Exception ex) {
				this.log.error("Error updating the locking implementation bean in - " + conversionServicesXML + " - " + ex.toString());
			}
			System.out.println("Reverted back to a Shared local disk resident file system");

		} catch (Exception ex) {
			this.log.error("Error reverting - " + ex.toString());
			throw ex;
		}

		if (verbose)
			System.out.println("Copied " + filesCopied + " files, " + filesNotCopied + " files already exist.");
		else
			System.out.println(" ");

	}

	/**
	 * A message starting with "Copy already exists" counts as skipped. Every other message,
	 * including failures, counts as copied. The failure flag is passed back unchanged.
	 */
	@Override
	public boolean notifier(String message, boolean failure) {

		this.log.info(message);
		if (message.startsWith("Copy already exists"))
			this.filesNotCopied++;
		else
			this.filesCopied++;
		if (verbose)
			System.out.println(message);
		else
			System.out.print("\r" + filesCopied + " files copied, " + filesNotCopied + " files already exist.");

		return failure;
	}

	/**
	 * Returns false and changes nothing when sitesConfig is null or empty. Otherwise
	 * sitesConfig/xmlFile must exist, or FileNotFoundException propagates.
	 */
	private boolean updateLockingBeanImpl(String xmlFile, String strToReplace, String strReplacement) throws FileNotFoundException, IOException {
		// Replace one locking bean implementation with another in the given services XML file

		if ((this.sitesConfig == null) || (this.sitesConfig.length() == 0))
			return false;

		Path nioServicesPath = Paths.get(this.sitesConfig, xmlFile);

		boolean replaced = replaceXMLString(nioServicesPath, strToReplace,
				strReplacement);
		return replaced;

	}

	private boolean revertBootstrapIni() throws IOException {
		// Restore the bootstrap ini file from its backup copy
		if ((this.sitesConfig == null) || (this.sitesConfig.length() == 0))
			return false;

		Path bootstrapIniPathBack = Paths.get(this.sitesConfig, "backup." + bootstrapIni);
		Path bootstrapIniPath = Paths.get(this.sitesConfig, bootstrapIni);

		// Files.copy throws NoSuchFileException if the backup file is missing; the attributes of
		// the backup are copied as well.
		Files.copy(bootstrapIniPathBack, bootstrapIniPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);

		return true;

	}

	private boolean revertLoggingConfig() throws IOException {
		// Restore the logging configuration from its backup copy
		
		if ((this.sitesConfig == null) || (this.sitesConfig.length() == 0))
			return false;

		Path loggingConfigPathBack = Paths.get(this.sitesConfig, "backup." + loggingConfig);
		Path loggingConfigPath = Paths.get(this.sitesConfig, loggingConfig);

		Files.copy(loggingConfigPathBack, loggingConfigPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);

		return true;

	}

	private void dodbasefs() throws Exception {

		if (!this.converted)
			throw new IOException("dbasefs is not valid for a non-database shared file system.");
		// Rewrites the prefixes in memory, then persists them with storeSystemInfo.
		switchScheme("sharefs:", "dbasefs:");
		this.sitesUpgradeUtility.storeSystemInfo();

		System.out.println("NIO scheme for accessing the shared file system changed to dbasefs:");
	}

	private void dosharefs() throws Exception {

		if (!this.converted)
			throw new IOException("sharefs is not valid for a non-database shared file system.");
		switchScheme("dbasefs:", "sharefs:");
		this.sitesUpgradeUtility.storeSystemInfo();

		System.out.println("NIO scheme for accessing the shared file system changed to sharefs:");
	}

	private void switchScheme(String oldScheme, String newScheme) throws Exception {

		Properties props = this.sitesUpgradeUtility.getProperties();
		for(Map.Entry<Object,Object> entry: props.entrySet()){
			String key  = (String)entry.getKey();   
			String value = (String)entry.getValue();   
			if (value.startsWith(oldScheme)) {
				value = value.replace(oldScheme, newScheme);
				props.put(key, value);
			}
		}

	        if(verbose) System.out.println("switchScheme - updated systeminfo");

		String value = this.sitesUpgradeUtility.getLuceneWorkingFolder();
		if (value.startsWith(oldScheme)) {
			value = value.replace(oldScheme, newScheme);
			this.sitesUpgradeUtility.setLuceneWorkingFolder(value);
		}

	        if(verbose) System.out.println("switchScheme - updated search metadata");


	        if(verbose) System.out.println("switchScheme - updated ini files");

		return;
	}

	/**
	 * Reads the whole file into memory. indexOf matches strToReplace literally, but replaceAll
	 * treats it as a regular expression and strReplacement as a replacement pattern. The file is
	 * rewritten only when some line changed, joined with the system line separator; println adds
	 * one more separator at the end.
	 */
	public boolean replaceXMLString(Path xmlFilePath, String strToReplace, String strReplacement) throws FileNotFoundException,
			IOException {

		boolean replaced = false;
		String line = null;
		String newline = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();

		try (BufferedReader br = new BufferedReader(new FileReader(xmlFilePath.toFile()))) {

			while ((line = br.readLine()) != null) {

				if (line.indexOf(strToReplace) != -1) {
					line = line.replaceAll(strToReplace, strReplacement);
					replaced = true;
				}
				sb.append(line).append(newline);

			}

		} catch (FileNotFoundException ex) {
			throw ex;
		} catch (IOException ex) {
			throw ex;
		}

		if (replaced) {
			try (PrintWriter pw = new PrintWriter(new FileWriter(xmlFilePath.toFile()))) {

				pw.println(sb.toString());

			} catch (IOException ex) {
				throw ex;
			}
		}

		return replaced;
	}

	/**
	 * Both values must be non-empty. Only a single trailing "/" is trimmed, and the comparison is
	 * exact and case-sensitive.
	 */
	private boolean shareFolderCheck(String commonFPath, String shareFolder) {
	
		if ((commonFPath != null) && (commonFPath.length() > 0) && (shareFolder != null) && (shareFolder.length() > 0)) {
			if (commonFPath.endsWith("/")) 
				commonFPath = commonFPath.substring(0,commonFPath.length() -1);
			if (shareFolder.endsWith("/")) 
				shareFolder = shareFolder.substring(0,shareFolder.length() -1);
			if (commonFPath.equals(shareFolder)) {
				return true; 
			}
		}
		return false;
	}

	public String getCommonFilePath() {
		return commonFilePath;
	}

	/**
	 * Trims one trailing "/" or "\", so "C:\share\" is stored as "C:\share".
	 */
	private void setCommonFilePath(String commonFilePath) {
		if (commonFilePath != null && (commonFilePath.endsWith("/") || commonFilePath.endsWith("\\"))) 
			commonFilePath = commonFilePath.substring(0,commonFilePath.length() -1); 
		this.log.info("Path to share folder -- " + commonFilePath);
		this.commonFilePath = commonFilePath;
	}

	private boolean moveKVStoreFile(SitesUpgradeUtility sitesUpgradeUtility, String sitesConfig, String kvStoreFile) throws IOException {
		// If the KV Store configuration file exists, move it from the Sites config folder to dbasefs:///Shared/config
        boolean retValue = true;
       	Path jsonFile = nioPath.get(sitesConfig, kvStoreFile);
		if (!Files.exists(jsonFile)) {
			this.log.error("Could not find Key Value Store configuration file -- " + kvStoreFile + " -- under the Sites config directory");
			return false;
		}

	    String destDir = "dbasefs:///Shared/config";
	    Path destDirPath = nioPath.get(destDir);
		if (!Files.exists(destDirPath)) {
		    // Create "config" directory
		    Files.createDirectory(destDirPath);
		}		  

		Path destJsonFile = nioPath.get(destDir, kvStoreFile);
		
		sitesUpgradeUtility.copyFile(jsonFile, destJsonFile, true, true, true, true);
		Files.delete(jsonFile);

        return retValue;
	}
}
