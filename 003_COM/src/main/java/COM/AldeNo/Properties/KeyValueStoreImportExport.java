/*
 * Command-line tool that moves properties between a java.util.Properties text file and the JSON
 * key-value store. main reads the verbose system property, checks the arguments and dispatches to
 * iMport or eXport. Import writes each entry into a WritableJsonKeyValueStore, routing keys that
 * carry the node suffix to node-local values, and can then ask a running server to flush its
 * property cache through a remote POST. Export reads the store with local values appended and
 * writes them as a properties file. Usage errors end the process through exitWithError.
 */
package COM.AldeNo.Properties;

import com.ralbevex.security.common.RemotePost;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * <p>
 * Import/Export class to use with command line to import existing properties
 * from a Properties file into the JSON configuration store.</br> This class
 * also allows exporting the properties in the JSON configuration store as a
 * text based file.
 * </p>
 * 
 */
public class KeyValueStoreImportExport {

	private static final String IMPORT_CMD = "import";

	private static final String EXPORT_CMD = "export";

	private static final String FLUSH_CMD = "flush";

	/**
	 * Sent unchanged as the ID field of every flush request.
	 */
	private static final String IDENTIFIER = "-1372926359281138229L";

	private static final String SUCCESS_KEY = "success";

	private static final String OP_SUCCESS = "flush_success";

	/**
	 * Set once in main from the verbose system property; all progress, warning and usage messages
	 * print only when it is true.
	 */
	private static boolean verbose = false;

	/**
	 * <p>
	 * The entry point for the class. <li>The first parameter - [export |
	 * import] identifies the operation
	 * <li>
	 * The second parameter specifies the path to the properties file
	 * <li>
	 * The last parameters, if specified, are used on the import command to
	 * flush the properties cache: "flush" followed by the Sites URL</li>
	 * 
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		String verboseSetting = System.getProperty("verbose");
		if (verboseSetting != null
				&& (verboseSetting.equalsIgnoreCase("yes") || verboseSetting.equalsIgnoreCase("true"))) {
			verbose = true;
		}
		KeyValueStoreImportExport kvsImEx = new KeyValueStoreImportExport();
		// exitWithError ends the JVM, so args[0] and args[1] below are read only when there are at
		// least two arguments.
		if (args.length < 2) {
			kvsImEx.exitWithError();
		}

		String cmd = args[0];
		String propertiesFile = args[1];
		// The command word is case-insensitive; any word other than import or export is a usage
		// error.
		if (cmd.equalsIgnoreCase(IMPORT_CMD)) {
			kvsImEx.iMport(args, propertiesFile);
		} else if (cmd.equalsIgnoreCase(EXPORT_CMD)) {
			kvsImEx.eXport(propertiesFile);
		} else {
			kvsImEx.exitWithError();
		}
	}

	/**
	 * Imports all the props in the file specified into JSON configuration store
	 * 
	 * @param args
	 * @param propertiesFile
	 */
	private void iMport(String[] args, String propertiesFile) {
		Path path = Paths.get(propertiesFile);
		if (Files.exists(path)) {
			java.util.Properties props = new java.util.Properties();
			try (InputStream txtInStream = Files.newInputStream(path)) {
				props.load(txtInStream);
				// The store is built and initialized directly rather than through
				// KeyValueStoreProvider, and the writable wrapper gets a null cache and null
				// secure utils.
				JsonKeyValueStore jkvStore = new JsonKeyValueStore(null);
				jkvStore.initialize();
				WritableJsonKeyValueStore wjkvs = new WritableJsonKeyValueStore(jkvStore, null, null);

				Enumeration<?> propertyNames = props.propertyNames();
				while (propertyNames.hasMoreElements()) {
					String key = (String) propertyNames.nextElement();
					String value = props.getProperty(key);
					if (verbose) {
						System.out.println("Key : " + key + ", " + "Value : " + value);
					}
					String nodeName = "";
					String originalKey = "";
					// Example: for the key "a" + suffix + "n1", nodeName is "n1" and originalKey
					// is "a", stored through setLocalValue; if either part comes out empty, the
					// full key is stored as a plain value instead.
					if (isNodeSpecific(key)) {
						nodeName = getNodeName(key);
						originalKey = getActualKey(key);
					}
					if (nodeName.length() > 0 && originalKey.length() > 0) {
						wjkvs.setLocalValue(originalKey, nodeName, value);
					} else {
						wjkvs.setValue(key, value);
					}
				}

				// Flush runs only with exactly four arguments whose third is flush in any case; a
				// failed flush is reported only in verbose mode and does not fail the import.
				if (args.length == 4) {
					String flush = args[2];
					if (flush.equalsIgnoreCase("flush")) {
						String sitesUrl = args[3];
						if (sitesUrl != null && sitesUrl.length() > 0) {
							boolean successOp = flushCache(sitesUrl);
							if (!successOp) {
								if (verbose)
									System.out.println("Warning : Could not flush cache");
							}
						}
					}
				}
				if (verbose)
					System.out.println("Import complete");
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			exitWithError();
		}
	}

	/**
	 * Exports all the properties in JSON store into a text file.
	 * 
	 * @param propertiesFile
	 */
	private void eXport(String propertiesFile) {
		JsonKeyValueStore jkvStore = new JsonKeyValueStore(null);
		jkvStore.initialize();
		java.util.Properties properties = jkvStore.getConfigurationWithLocalValuesAppended();
		// Writes the properties sorted by key
		java.util.Properties sortedProperties = new java.util.Properties() {
			private static final long serialVersionUID = -4584922688811015388L;

			public Set<Map.Entry<Object, Object>> entrySet() {
				return new TreeMap<Object, Object>(properties).entrySet();
			}
		};
		sortedProperties.putAll(properties);
		Path path = Paths.get(propertiesFile);
		try (OutputStream txtOutStream = Files.newOutputStream(path)) {
			sortedProperties.store(txtOutStream, "WebCenter Sites product configuration");
			if (verbose)
				System.out.println("Export complete");
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks if the key is specific to a node or not.
	 * 
	 * @param key
	 * @return
	 */
	private boolean isNodeSpecific(String key) {
		if (key.contains(WritableJsonKeyValueStore.LOCAL_NODE_VALUE_SUFFIX)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns Node Name of a node specific property.
	 * 
	 * @param key
	 * @return
	 */
	private String getNodeName(String key) {
		if (key.contains(WritableJsonKeyValueStore.LOCAL_NODE_VALUE_SUFFIX)) {
			// String.split drops trailing empty strings, so "a" + suffix gives one part and this
			// returns "", and a suffix appearing twice gives three parts and also returns "";
			// split treats the suffix as a regular expression, while contains above matches it
			// literally.
			String[] splitStr = key.split(WritableJsonKeyValueStore.LOCAL_NODE_VALUE_SUFFIX);
			if (splitStr.length == 2) {
				String nodeName = splitStr[1];
				if (nodeName != null && nodeName.length() > 0) {
					return nodeName;
				}
			}
		}
		return "";
	}

	/**
	 * Gets the name of the property excluding the node specific information
	 * 
	 * @param key
	 * @return
	 */
	private String getActualKey(String key) {
		if (key.contains(WritableJsonKeyValueStore.LOCAL_NODE_VALUE_SUFFIX)) {
			String[] splitStr = key.split(WritableJsonKeyValueStore.LOCAL_NODE_VALUE_SUFFIX);
			if (splitStr.length == 2) {
				String actualKey = splitStr[0];
				if (actualKey != null && actualKey.length() > 0) {
					return actualKey;
				}
			}
		}
		return "";
	}

	/**
	 * Flushes the cache
	 * 
	 * @param sitesUrl
	 * @return
	 */
	private boolean flushCache(String sitesUrl) {
		Map<String, String> config = new HashMap<String, String>();
		config.put("ID", IDENTIFIER);
		config.put("CMD", FLUSH_CMD);
		// Appending the slash first means a base URL with or without a trailing slash yields the
		// same request URL.
		if (!sitesUrl.endsWith("/")) {
			sitesUrl += "/";
		}
		Map<String, Object> result = new RemotePost().securePost(sitesUrl
				+ "ContentServer?pagename=ralbevex/systemtools/PropertyManager/nodeOperations", config);
		// Returns true only when the response holds the key success with the value flush_success;
		// any other response, including an empty one or none (an answer other than 200), counts
		// as failure.
		if (result == null) {
			return false;
		}
		for (Map.Entry<String, Object> entry : result.entrySet()) {
			String key = entry.getKey();
			if (key.equals(SUCCESS_KEY)) {
				String value = (String) entry.getValue();
				if (value.equals(OP_SUCCESS)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Exits if any of the parameters are not valid.
	 */
	private void exitWithError() {
		// The usage text prints only in verbose mode; the process then exits with status 0 either
		// way.
		if (verbose)
			System.out.println("Usage error - [import|export] [path to properties file] [flush sitesUrl]");
		System.exit(0);
	}
}
