package oracle.nio.filesystem.util;

import COM.AldeNo.Properties.KeyValueStoreFilter;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Properties.ProductConfiguration;
import COM.AldeNo.Properties.PropertiesConfiguration;
import COM.AldeNo.Properties.WritableKeyValueStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.sites.nio.filesystem.utility.NIOconversion;

import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Main class to run the NIO utility
 * Must be used with the system properties: -Dsites.config and optionally -Dverbose [true | false] 
 *
 */
public class NIOConversion {
	/**
	 * The same logger is passed into NIOconversion, and its category is the one whose level
	 * updateLoggingLevel raises in logging-config.xml.
	 */
	static private final Log log = LogFactory.getLog("oracle.wcsites.nio");


	/**
	 * Main class for running the NIO utility
	 * <p> Displays the possible exception message if this utility fails
	 * <p> Usage:
	 * <p> Arguments:
	 * <ol>
	 * <li> convert | revert | sharefs | dbasefs 
	 * <li> Sites-Shared Folder
	 * <li> optional: sites DB password
	 * <li> optional: shared fs DB password
	 * <li> optional: file write buffer size in KB
	 * </ol>
	 * 
	 * @param args
	 * @throws Exception
	 * 
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("NIO Conversion: Convert disk shared file system to/from shared filesystem in the database");

		// Only the action and the shared folder are required. The later arguments are positional,
		// so giving a buffer size also means supplying both password slots, which may be empty
		// strings.
		if ( args.length < 2 ) {
			System.out.println("Argument(s) missing: <convert|revert|sharefs|dbasefs> <sites shared files system folder> <optional: sites db password> <optional: shared fs db password>");
			return;
		}

		NIOConversion thisClass = new NIOConversion();

		String action = args[0];

		// mounted path of the shared file system
		String shareFolder = args[1];

		// check if shared folder is valid
		try {
			// getRealPath only reformats the string and never checks that the folder exists. This
			// catch is reached only when Paths.get rejects the text as a path.
			shareFolder = thisClass.getRealPath(shareFolder);
			log.info("sites-shared is: " + shareFolder);
		} catch (Exception x) {
			System.err.format("%s: does not exist",shareFolder);
			return;
		}
		// Omitted passwords reach initialize as empty strings, not null.
		String pwdSites_DB = "";
		String pwdShareFS_DB = "";
		if (args.length > 2) {
			pwdSites_DB = args[2];
		}
		if (args.length > 3) {
			pwdShareFS_DB = args[3];
		}

		String fileWriteBufSize = "";
		if (args.length > 4) {
			fileWriteBufSize = args[4];
		}
		
		int bufferSize = 0;
		try {
			if(fileWriteBufSize != null && !fileWriteBufSize.isEmpty()){
				// The argument is in KB and is multiplied by 1000, so "512" gives 512000 bytes.
				// Any integer is accepted here, including zero or a negative value.
				bufferSize = Integer.parseInt(fileWriteBufSize)*1000;		
			}else{			
				bufferSize = 2000000; // default buffer size of 2 MB
			}
		} catch (NumberFormatException nfe) {			
	        // Text that is not an integer, such as "2MB", falls back to the 2000000 default rather
	        // than stopping the run.
	        log.error("NumberFormatException - Recevied invalid FileWrite_Buf_Size, carrying ahead with default FileWrite_Buf_Size ie 2MB: "+nfe);
	        bufferSize = 2000000;
		}
			

	    // sites config folder
	  	String sitesConfig = System.getProperty("sites.config");
	  		
	  	// make sure the config folder has all the needed files
	  	try {
	  		// An unset or whitespace-only sites.config stops the tool before any file is touched.
	  		if ( StringUtils.isBlank(sitesConfig) ) {
	  			System.err.format(
				"The -D parameter sites.config is not properly configured to point to the sites config folder");
				return;			
	  		}
	  		sitesConfig = thisClass.getRealPath(sitesConfig);
	  		// The store file must already sit in sites.config only for convert. revert later moves
	  		// it back there from the shared folder.
	  		if ( action.equalsIgnoreCase("convert") && 
	  			!thisClass.containsFile(sitesConfig, "wcs_properties.json")) {
					System.err.format(
					"ERROR: The -D parameter sites.config is pointing to an invalid directory. The directory does not contain the file - wcs_properties.json");
					return;			
	  		}
	  		// The required file list comes from NIOconversion.requiredFiles. Only the first
	  		// missing name is reported, so a folder missing several files needs several runs to
	  		// list them all.
	  		String missingFile = thisClass.isConfigDirValid(sitesConfig);
	  		if ( StringUtils.isNotBlank(missingFile) ) {
				System.err.format(
				"ERROR: %s", 
				thisClass.badConfigFolderMsg(missingFile));
				return;			
	  		}
	  		
	  		log.info("sites.config is: " + sitesConfig);
	  	} catch (Exception x) {
			System.err.format("%s: does not exist",sitesConfig);
			return; 				
		}
	  	
	  	// What does the user want to see in the console
	  	boolean verbose = false;
	  	// Only "true" or "yes", in any case, turn verbose output on; any other value leaves it
	  	// off.
	  	String verboseSetting = System.getProperty("verbose");
	  	if ( StringUtils.isNotBlank(verboseSetting) &&
	  			(verboseSetting.equalsIgnoreCase("yes") || verboseSetting.equalsIgnoreCase("true")) ) {
	  		verbose = true;
	  	}
	  	
	  	NIOconversion nioconversion = new NIOconversion(log);

		try {
			log.info("--- Initialize ---");
			System.out.println("Initialize");
			nioconversion.initialize(sitesConfig, shareFolder, action, 
					pwdSites_DB, pwdShareFS_DB, "wcs_properties.json", 
					verbose);
			
			// convert
			if ( action.equalsIgnoreCase("convert") ) {
				
				// go straight to update the property files
				
				// changes in the wcs_properties.json files
				log.info("--- Update properties/log files ---");
				System.out.println("Update properties/log files");
				
				// For convert, the bootstrap ini, the key value store and the logging level are
				// all rewritten before execute runs. If execute then throws, these files are
				// already changed, and the backup.* copies in sites.config hold the earlier
				// content.
				thisClass.updateBootstrapIni(sitesConfig, 
							nioconversion.getCommonFilePath());
				
				thisClass.updateKVStoreToUseDbFs(sitesConfig, 
							nioconversion.getCommonFilePath(), 
							"wcs_properties.json", verbose);
				
				thisClass.updateLoggingLevel(nioconversion, sitesConfig);
				
			}
			
			// run the requested action
			nioconversion.execute(action, shareFolder, bufferSize);
			
			// revert 
			if  ( action.equalsIgnoreCase("revert") ) {
				// Revert restores configuration only after execute has finished without throwing.
				log.info("--- Revert property files ---");
				System.out.println("Revert property files");
				// move the wcs_properties.json from the shared folder back to sites config
				thisClass.revertKVStoreToUseFs(sitesConfig, shareFolder, "wcs_properties.json");
			}
		} catch (Exception ex) {
			// Any failure in initialize, the config updates or execute is logged with its stack
			// trace and echoed to the console before the JVM exits.
			log.error(
					"NIO Utility Failed!", 
					ex);
			System.out.println("NIO Utility Failed! " + ex.getMessage());
			ex.printStackTrace();
			System.exit(0);
		}
		log.info("--- End of NIO Utility ---");
		System.out.println("End of NIO Utility");
		// System.exit ends the JVM even if threads started during the run are still alive.
		System.exit(0);
	}
	
	/**
	 * Normalizes a supplied path to use forward slashes
	 * @param suppliedPath
	 * @return
	 * @throws Exception
	 */
	private String getRealPath(String suppliedPath) throws Exception {
		// Paths.get drops a trailing separator and collapses repeated ones. The replace then turns
		// backslashes into forward slashes, so on Windows "C:\sites\shared\" becomes
		// "C:/sites/shared".
		Path inputPath = Paths.get(suppliedPath);
		String strInputPath = inputPath.toString();
		strInputPath = strInputPath.replace("\\", "/");
		return strInputPath;
	}
	
	// check to see if the given file
	// exists in the config directory
	private boolean containsFile(String sitesConfig, String fileToCheckFor) {
		// Files.exists is also true for a directory of that name, so only the name's presence is
		// checked.
		Path filePath = Paths.get(sitesConfig, fileToCheckFor);
        if ( !Files.exists(filePath) ) {
        	return false;
        }
        
        return true;
	}
	
    // returns the first file it cannot find, else "" for success
	private String isConfigDirValid(String sitesConfig) {
        // Entries are checked in array order, and the first one absent from sitesConfig is
        // returned.
        for ( String file : NIOconversion.requiredFiles ) {
    		Path filePath = Paths.get(sitesConfig, file);
            if ( !Files.exists(filePath) ) {
            	return file;
            }        	
        }
        
        // The empty string means every required file exists; the caller tests it with isNotBlank.
        return "";
	}
	
	private String badConfigFolderMsg(String missingFile) {
		// The platform line separator keeps each step of the multi-line message on its own console
		// line.
		String newline = System.getProperty ("line.separator");
		StringBuilder errorMsg = new StringBuilder();
		errorMsg.append("If you are converting a WC Sites environment that has already been configured as a FS based cluster, the sites.config parameter maybe pointing to a shared config directory location which contains only wcs_properties.json");
		errorMsg.append(newline);
		errorMsg.append("Please complete the following steps:");
		errorMsg.append(newline);
		errorMsg.append("- Move the wcs_properties.json property file from the shared config location to the original config directory");
		errorMsg.append(newline);
		errorMsg.append("- Run the NIO conversion utility and use the original config directory location for the sites.config parameter");
	
		return errorMsg.toString();
	}
	
	/**
	 * Modifies the wcs_properties_bootstrap.ini file to contain the sharefs://
	 * strings
	 * <p> Does so by finding the common file path in the shared folder property and replacing it 
	 * with the sharefs:// value
	 * 
	 * @return true/false
	 * @throws ConfigurationException, IOException if it cannot read or make a backup of the bootstrap file
	 */
	private boolean updateBootstrapIni(String sitesConfig, String commonFilePath) 
			throws ConfigurationException, IOException{
		
		// The properties are loaded from the file before any backup is made, and save() later
		// writes them back to the same file.
		Path bootstrapIniPath = Paths.get(sitesConfig, "wcs_properties_bootstrap.ini");
		PropertiesConfiguration boostrapProperties = new PropertiesConfiguration(bootstrapIniPath.toString());
		String installShareDir = (String)boostrapProperties.getProperty("oracle.wcsites.shared");

		if ( installShareDir.toLowerCase().startsWith(commonFilePath.toLowerCase())) {
			String pathValue =installShareDir.substring(commonFilePath.length());
			if ( pathValue != null && pathValue.length() > 0 ) {
				// Only one leading separator is removed; a remainder starting with two keeps the
				// second.
				if ( pathValue.startsWith(File.separator) || pathValue.startsWith("/")) {
					pathValue = pathValue.substring(1);
				}
			}
        	String newValue = "sharefs:///Shared/"+pathValue;
        	boostrapProperties.setProperty("oracle.wcsites.shared", newValue);
		}
				
        // check the bootstrap backup file does not exist
		// then backup for the first time
     	Path bootstrapIniPathBack = Paths.get(sitesConfig, "backup.wcs_properties_bootstrap.ini");
        // The backup is made only on the first run, so repeated conversions keep the untouched
        // original rather than an already-converted copy.
        if ( !Files.exists(bootstrapIniPathBack) ) {
        	Files.copy(bootstrapIniPath, bootstrapIniPathBack);
        }

        // write the updated properties to file
        boostrapProperties.save();

		// The result is always true; failures surface only as exceptions.
		return true;
	}

	
	/**
	 * Updates the Key Value Store to use the sharefs:
	 * filesystem
	 * @param sitesConfig
	 * @param commonFilePath
	 * @param kvStoreFile
	 * @param verbose
	 * @throws IOException
	 */
	private void updateKVStoreToUseDbFs(
								String sitesConfig, String commonFilePath, 
								String kvStoreFile, boolean verbose) throws IOException {
		if ( verbose ) System.out.println("Updating Key Value Store to use the database filesystem");
		
		// backup the current props file
		Path iniFile = Paths.get(sitesConfig, kvStoreFile);
		Path iniBack = Paths.get(sitesConfig, "backup."+kvStoreFile);
		// Unlike the bootstrap and logging backups, this backup is overwritten on every run.
		// iniFile is used only for this copy; the entries come from the provider's store.
		Files.copy(iniFile, iniBack, StandardCopyOption.REPLACE_EXISTING);
		
		WritableKeyValueStore kvStore = KeyValueStoreProvider.getSimplifiedWritableStore();
		// search and get all the entries in the KVStore
		KeyValueStoreFilter keyValueStoreFilter = new KeyValueStoreFilter(KeyValueStoreFilter.Filters.ALL, "*");
		Collection<ProductConfiguration> allPC = kvStore.search(keyValueStoreFilter);
		// update each entry value if it is common to locally configured
		List<ProductConfiguration> updatedAllPC = new ArrayList<ProductConfiguration>();
		for ( ProductConfiguration pc : allPC ) {
			String value = pc.getValue();
			
			if (value.toLowerCase().startsWith(commonFilePath.toLowerCase())) {
				String pathValue = value.substring(commonFilePath.length());
				if (pathValue != null && pathValue.length() > 0) {
					if (pathValue.startsWith(File.separator)
							|| pathValue.startsWith("/")) {
						pathValue = pathValue.substring(1);
					}
				}
				String convertedValue = "sharefs:///Shared/" + pathValue;
				pc.setValue(convertedValue);
			}

			// Each per-server override is mapped by the same rule. put on a key that is already
			// being iterated only replaces its value, which keeps the entry-set loop valid.
			boolean localValueUpdated = false;
			Map<String, String> localServerValues = pc.getLocalServerValues();
			for (Map.Entry<String, String> entry : localServerValues
					.entrySet()) {
				String localServerValue = entry.getValue();

				if (localServerValue.toLowerCase().startsWith(
						commonFilePath.toLowerCase())) {
					String pathValue = localServerValue.substring(commonFilePath
							.length());
					if (pathValue != null && pathValue.length() > 0) {
						if (pathValue.startsWith(File.separator)
								|| pathValue.startsWith("/")) {
							pathValue = pathValue.substring(1);
						}
					}
					String convertedValue = "sharefs:///Shared/" + pathValue;
					localServerValues.put(entry.getKey(), convertedValue);
					localValueUpdated = true;
				}
			} 
			// The map is set back on the entry only when at least one local server value changed.
			if ( localValueUpdated) {
				pc.setLocalServerValues(localServerValues);
			}
			// Every entry, changed or not, is collected so that save receives the complete set.
			updatedAllPC.add(pc);				

		} // for all the Key Values in the file

		// now write out the new key values
		kvStore.save(updatedAllPC);

		return;
	}
	
	/**
	 * Changes the NIO logging level to TRACE for debugging purposes
	 * 
	 * @param nioconversion
	 * @param sitesConfig
	 * @return
	 * @throws ConfigurationException
	 * @throws IOException if it cannot read or make a backup of the properties file
	 */
	private boolean updateLoggingLevel(NIOconversion nioconversion, 
			String sitesConfig) throws ConfigurationException, IOException{
		
		// logging-config.xml is optional. Without it the method logs an error and returns false,
		// and main continues the conversion.
		Path loggingConfigPath = Paths.get(sitesConfig, "logging-config.xml");

		if (!Files.exists(loggingConfigPath)) {
			log.error("Logging level for NIO could not be changed to TRACE. NIO Utility Failed to find "
					+ loggingConfigPath.toString());
			return false;
		}
		
        // check fs logging-config.xml backup file does not exist
		// then backup for the first time
    	Path loggingConfigPathBack = Paths.get(sitesConfig, "backup.logging-config.xml");
        // The backup is made only once, so later runs keep the earliest logging configuration.
        if ( !Files.exists(loggingConfigPathBack) ) {
        	Files.copy(loggingConfigPath, loggingConfigPathBack);
        }

		// Read the logging-config.xml and replace 
		// the nio logging level from NOTIFICATION to TRACE
        return nioconversion.replaceXMLString(
        		loggingConfigPath,
				"name='oracle.wcsites.nio' level='NOTIFICATION:1'",
				"name='oracle.wcsites.nio' level='TRACE:1'");
	}
	
	/**
	 * Called if conversion was a success and is now reverting
	 * back to a disk shared filesystem
	 * <p> Gets the wcs_properties.json from the shared filesystem and updates it.
	 * 
	 * @param sitesConfig
	 * @param shareFolder
	 * @param kvStoreFile
	 * @return
	 * @throws IOException
	 */
	private boolean revertKVStoreToUseFs(String sitesConfig, String shareFolder, String kvStoreFile) throws IOException {

		// strip a trailing separator from the shared folder
		if ( StringUtils.isNotBlank(shareFolder) && ( shareFolder.endsWith("/")||shareFolder.endsWith("\\")) ) {
			// remove the last character
			shareFolder = shareFolder.substring(0, shareFolder.length()-1);				
		}
		
		// find the wcs_properties.json file
		Path newJsonFile = Paths.get(shareFolder, "config", kvStoreFile);
		
		// If the file is missing the method returns false before moving anything or touching key
		// values, and main ignores that result.
		if ( !Files.exists(newJsonFile) ) {
			log.error("Could not find Key Value Store configuration file -- "+ kvStoreFile +" -- under the Sites-Shared/config directory");
			return false;
		}

		// REPLACE_EXISTING overwrites the local store file, and the move removes it from the
		// shared config folder.
		Path origJsonFile = Paths.get(sitesConfig, kvStoreFile);
		// move the new wcs_properties.json file from sharefs to config folder
		Files.move(newJsonFile, origJsonFile, StandardCopyOption.REPLACE_EXISTING);

		WritableKeyValueStore kvStore = KeyValueStoreProvider.getSimplifiedWritableStore();
		KeyValueStoreFilter keyValueStoreFilter = new KeyValueStoreFilter(KeyValueStoreFilter.Filters.ALL, "*");
		// As in updateKVStoreToUseDbFs, every entry is fetched so that each can be checked for the
		// sharefs prefix.
		Collection<ProductConfiguration> allPC = kvStore.search(keyValueStoreFilter);
		List<ProductConfiguration> updatedAllPC = new ArrayList<ProductConfiguration>();


		for (ProductConfiguration pc : allPC) {
			String value = pc.getValue();
			// The prefix has no trailing slash and is matched without regard to case. The text
			// after it is trimmed before being joined to the shared folder.
			if (value.toLowerCase().startsWith(
					"sharefs:///Shared".toLowerCase())) {
				// remove the protocol
				String pathValue = value.substring(
						"sharefs:///Shared".length()).trim();

				if (StringUtils.isNotBlank(pathValue) && 
						!pathValue.startsWith("/") &&
						!pathValue.startsWith("\\") ) {
					pathValue = "/" + pathValue;
				}
				String revertedValue = shareFolder + pathValue;

				pc.setValue(revertedValue);
			} 
			
			boolean localValueUpdated = false;
			Map<String, String> localServerValues = pc.getLocalServerValues();
			for (Map.Entry<String, String> entry : localServerValues
					.entrySet()) {
				String localServerValue = entry.getValue();

				if (localServerValue.toLowerCase().startsWith(
						"sharefs:///Shared".toLowerCase())) {
					// remove the protocol
					String pathValue = localServerValue.substring(
							"sharefs:///Shared".length()).trim();

					// Local server overrides are reverted by the same rule as the top-level value.
					if (StringUtils.isNotBlank(pathValue) && 
							!pathValue.startsWith("/") &&
							!pathValue.startsWith("\\") ) {
						pathValue = "/" + pathValue;
					}
					String revertedValue = shareFolder + pathValue;
					localServerValues.put(entry.getKey(), revertedValue);
					localValueUpdated = true;
				} 
			}
			if ( localValueUpdated) {
				pc.setLocalServerValues(localServerValues);
			}

			// Unchanged entries are kept too, so save writes the full store back.
			updatedAllPC.add(pc);			

		}

		// now write out the new key values
		kvStore.save(updatedAllPC);
		
		// true means the store file was found, moved and rewritten.
		return true;
	}

}
