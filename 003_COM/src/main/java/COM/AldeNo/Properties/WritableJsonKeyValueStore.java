/*
 * Adds disk persistence to the in-memory store. Each mutator first delegates to the parent, and
 * only when that reports a change does it rewrite the whole configuration list as indented JSON to
 * the first path the JsonKeyValueStore reports, then clear the optional LinkedCache. When the
 * inherited secureUtils is set, user and password entries are first handed to saveCredentials, and
 * the password entries are left out of the written list. Write failures are logged rather than
 * thrown, so true means memory changed, not that the file was written.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Interfaces.Observable;
import COM.AldeNo.Util.SecureUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: WritableJsonKeyValueStore.java
 * </p>
 * <p>
 * Description: Extend the WritableInMemoryKeyValueStore class to add functionality to write configuration settings
 * changes to disk in JSON file so that configuration changes are persisted across system restarts.
 * </p>
 *
 */
public class WritableJsonKeyValueStore extends WritableInMemoryKeyValueStore implements WritableKeyValueStore {

  private final Log    log = LogFactory.getLog(WritableJsonKeyValueStore.class.getName());

  /**
   * The same instance as the parent's standardKeyValueStore, kept with its JSON type so file paths
   * can be requested.
   */
  private JsonKeyValueStore jsonKeyValueStore;

  /**
   * Stays null with the single-argument constructor, and then invalidate does nothing.
   */
  private LinkedCache     keyValueStoreCache = null;

  /**
   * Constructor which receives an instance of {@code JsonKeyValueStore}.
   *
   * @param source The {@code JsonKeyValueStore} instance to use
   */
  public WritableJsonKeyValueStore(final JsonKeyValueStore source) {
    super(source);
    jsonKeyValueStore = source;
  }

  /**
   * Constructor which receives an instance of {@code JsonKeyValueStore}.
   *
   * @param source The {@code JsonKeyValueStore} instance to use
   * @param keyValueStoreCache cache to clear after each change
   * @param secureUtils The {@code SecureUtils} instance to use
   */
  public WritableJsonKeyValueStore(final JsonKeyValueStore source, final LinkedCache keyValueStoreCache, final SecureUtils secureUtils) {
    super(source, secureUtils);
    jsonKeyValueStore = source;
    this.keyValueStoreCache = keyValueStoreCache;
  }

  @Override
  public boolean setValue(final String key, final String value) {

    // An unchanged value causes no file write and no cache clearing.
    boolean valueUpdated = super.setValue(key, value);

    // if new value has been set then write change to disk
    if (valueUpdated) {
    	serializeToFile(getJsonFilePath());
    	invalidate();
    }
    return valueUpdated;
  }

  /**
   * The parent's two-argument setLocalValue calls either this override or setValue, so both routes
   * persist. When the key is new, the parent also calls setValue, which dispatches to this class,
   * so the file is written there and then again here.
   */
  @Override
  public boolean setLocalValue(final String key, final String nodeName, final String value) {

    boolean valueUpdated = false;
    // Any exception is logged, and the method returns whatever valueUpdated held at that point.
    try {
      valueUpdated = super.setLocalValue(key, nodeName, value);
      // if new value has been set then write change to disk
      if (valueUpdated) {
        serializeToFile(getJsonFilePath());
        invalidate();
      }
    }
    catch (final Exception e) {
      log.error("Could not set local value in JSON Key Value Store", e);
    }
    return valueUpdated;
  }

  @Override
  public boolean deleteLocalValue(final String key, final String nodeName) {
    boolean valueUpdated = false;
    try {
      valueUpdated = super.deleteLocalValue(key, nodeName);
      if (valueUpdated) {
        serializeToFile(getJsonFilePath());
        invalidate();
      }
    }
    catch (final Exception e) {
      log.error("Could not delete local value in JSON Key Value Store", e);
    }
    return valueUpdated;
  }

  @Override
  public boolean save(final ProductConfiguration pc) {
    boolean saved = super.save(pc);

    if (saved) {
      serializeToFile(getJsonFilePath());
      invalidate();

      // Observers are notified only on single saves, and they receive the saved entry's category.
      if (standardKeyValueStore instanceof Observable) {
        Observable observableKeyValueStore = (Observable) standardKeyValueStore;
        observableKeyValueStore.notifyObservers(pc.getCategory());
      }
    }

    return saved;
  }

  @Override
  public boolean save(Collection<ProductConfiguration> pc) {
    // The parent's loop calls save for each entry, which dispatches to the single-entry override
    // above, so every entry is already written and its observers notified; since the parent always
    // returns true, one more full write follows.
    boolean saved = super.save(pc);

    if (saved) {
      serializeToFile(getJsonFilePath());
      invalidate();
    }

    return saved;
  }
  
  @Override
  public boolean delete(final String key) {
    boolean retValue = super.delete(key);
    if (retValue) {
      serializeToFile(getJsonFilePath());
      invalidate();
    }
    return retValue;
  }

  /**
   *
   * @return path of JSON file
   */
  Path getJsonFilePath() {
    // Only the first path is used. With no paths, null is passed on and the resulting exception is
    // caught and logged inside serializeToFile.
    final List<Path> jsonFiles = jsonKeyValueStore.jsonFilePath();
    Path jsonFilePath = null;
    if (!jsonFiles.isEmpty()) {
      jsonFilePath = jsonFiles.get(0);
    }
    return jsonFilePath;
  }

  /**
   * Serialize the properties as ProductConfigurations to JSON file.
   *
   * @param jsonFilePath path of the JSON file
   */
  private void serializeToFile(final Path jsonFilePath) {

    // The whole list is written each time, not just the changed entry, and TRUNCATE_EXISTING
    // leaves only this list in the file.
    List<ProductConfiguration> listConfigurations = standardKeyValueStore.getProductConfigurationsAsList();
    listConfigurations = handleSecurePropsBeforeSerializing(listConfigurations);
    final ObjectMapper mapper = new ObjectMapper();
    try (final OutputStream outputStream = Files.newOutputStream(jsonFilePath, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
        StandardOpenOption.TRUNCATE_EXISTING)) {

      mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
      mapper.writeValue(outputStream, listConfigurations);
    }
    catch (final Exception e) {
      log.error("Could not serialize KeyValueStore to JSON file", e);
    }
  }

  /**
   * Empty the cache
   *
   * @return always {@code true}
   */
  private boolean invalidate() {
    if (keyValueStoreCache != null)
      keyValueStoreCache.clear();
    return true;
  }
  
  private List<ProductConfiguration> handleSecurePropsBeforeSerializing(List<ProductConfiguration> productConfigurations) {
		List<ProductConfiguration> allUserAndPwdPCs;

		// Without secureUtils the list is written unchanged, password entries included.
		if (secureUtils == null) {
			return productConfigurations;
		}

			// Credentials are handed to secureUtils before the password entries are dropped from
			// the list to be written.
			secureUtils.initializeKeyStore();

			// first the password key values should be stored securely in the keystore
			allUserAndPwdPCs = getAllUserAndPwdPCs(productConfigurations);
			savePwdSecurely(allUserAndPwdPCs);

			// now we can pass on the complete list to removePwds to remove the password keys
			return removePwds(productConfigurations);
	}

private void savePwdSecurely(List<ProductConfiguration> allUserAndPwdPCs) {
	String userKey = null;
	String pwdKey = null;
	String userName = null;
	char[] pwd = null;
	for (ProductConfiguration userOrPwdPC : allUserAndPwdPCs) {
		pwdKey = userOrPwdPC.getKey();

		// Entries whose key maps to no user key are skipped, which includes user entries in this
		// mixed list.
		userKey = secureUtils.getUserKeyOfPwdKey(pwdKey);

		// this handles case of pwdkey but there is no userkey for it
		if (null == userKey) {
			continue;
		}

		// The user value is looked up in the same filtered list, and a pair is saved only when
		// that value is not wrapped in @ on both ends.
		userName = getPCWhichMatchesKey(userKey, allUserAndPwdPCs).getValue();

		if (!isValidJsonProperty(userName)) {
			continue;
		}

		pwd = userOrPwdPC.getValue().toCharArray();

		secureUtils.saveCredentials(userKey, userName, pwd);
	}
}

private boolean isValidJsonProperty(String propValue) {
	// values which both start and end with @ are skipped
	if (propValue.startsWith("@") && propValue.endsWith("@")) {
		return false;
	}

	return true;
}

private List<ProductConfiguration> removePwds(List<ProductConfiguration> actualProductConfigurations) {

	// The work is done on a copy, so removing password entries leaves the list passed in
	// unchanged.
	List<ProductConfiguration> securePCs = new ArrayList<>();
	securePCs.addAll(actualProductConfigurations);

	Iterator<ProductConfiguration> pcIterator = securePCs.iterator();
	ProductConfiguration pc = null;

	List<String> jsonPwdKeys = new ArrayList<>();
	// The set of password keys depends on product.installation.type; any other type removes
	// nothing.
	String installationType = getValue("product.installation.type", "", false).toString();
	if ("Sites".equalsIgnoreCase(installationType)) {
		jsonPwdKeys.addAll(secureUtils.getJsonPasswordKeys());
	}else if("RSS".equalsIgnoreCase(installationType)){
		jsonPwdKeys.addAll(secureUtils.getJsonPasswordKeysForRSS());
	}

	while (pcIterator.hasNext()) {
		pc = pcIterator.next();
		if (jsonPwdKeys.contains(pc.getKey())) {
			log.debug("Removed the Password Key: " + pc.getKey());
			//remove password key from the collection
			pcIterator.remove();
		}
	}

	return securePCs;
}

private ProductConfiguration getPCWhichMatchesKey(String key, List<ProductConfiguration> productConfigurations) {
	for (ProductConfiguration pc : productConfigurations) {
		// The first match wins, and null is returned when no entry has the key.
		if (pc.getKey().equals(key)) {
			return pc;
		}
	}

	return null;
}

private List<ProductConfiguration> getAllUserAndPwdPCs(List<ProductConfiguration> productConfigurations) {
	// Keeps only the entries whose key is a password key or the user key paired with one.
	List<String> allUserKeysAndPwdKeys = getAllUserKeysAndPwdKeys();

	List<ProductConfiguration> allUserAndPwdPCs = new ArrayList<>();

	for (ProductConfiguration pc : productConfigurations) {
		if (allUserKeysAndPwdKeys.contains(pc.getKey())) {
			allUserAndPwdPCs.add(pc);
		}
	}

	return allUserAndPwdPCs;
}

private List<String> getAllUserKeysAndPwdKeys() {
	List<String> allUserKeysAndPwdKeys = new ArrayList<>();

	// Adds the password keys for the installation type, then each one's user key, which may add a
	// null element when a password key has no user key.
	String installationType = getValue("product.installation.type", "", false).toString();
	if ("Sites".equalsIgnoreCase(installationType)) {
		allUserKeysAndPwdKeys.addAll(secureUtils.getJsonPasswordKeys());

		for (String pwdKey : secureUtils.getJsonPasswordKeys()) {
			allUserKeysAndPwdKeys.add(secureUtils.getUserKeyOfPwdKey(pwdKey));
		}
	}else if("RSS".equalsIgnoreCase(installationType)){
		allUserKeysAndPwdKeys.addAll(secureUtils.getJsonPasswordKeysForRSS());

		for (String pwdKey : secureUtils.getJsonPasswordKeysForRSS()) {
			allUserKeysAndPwdKeys.add(secureUtils.getUserKeyOfPwdKey(pwdKey));
		}
	}

	return allUserKeysAndPwdKeys;
}

}
