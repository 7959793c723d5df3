/*
 * Keeps configuration edits in memory by reading and writing ProductConfiguration entries on the
 * wrapped store, which is the same instance passed to the parent constructor. setValue creates or
 * updates the shared value for a key. The setLocalValue overloads add per-node overrides to an
 * entry's map of local server values, and deleteLocalValue removes one. Every change is written
 * back with put on the wrapped store, and nothing in this class writes to disk. Each mutator
 * returns true only when it changed something, and a subclass uses that result to decide whether
 * more work is needed.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Util.SecureUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: WritableInMemoryKeyValueStore.java
 * </p>
 * <p>
 * Description: Extend the StandardKeyValueStore class to add APIs which can be used to set configuration values
 * only in memory, including node level specialized configurations.
 * </p>
 */
public class WritableInMemoryKeyValueStore extends StandardKeyValueStore implements WritableKeyValueStore {

  private final Log       log = LogFactory.getLog(WritableInMemoryKeyValueStore.class.getName());

  /** The in-memory key value store instance */
  StandardKeyValueStore   standardKeyValueStore;

  /**
   * Constructor which receives an instance of {@code StandardKeyValueStore}.
   *
   * @param keyValueStore The {@code StandardKeyValueStore} instance to use
   */
  public WritableInMemoryKeyValueStore(final StandardKeyValueStore keyValueStore) {
    super(keyValueStore);
    standardKeyValueStore = keyValueStore;
  }

  /**
   * Constructor which receives an instance of {@code StandardKeyValueStore}.
   *
   * @param keyValueStore The {@code StandardKeyValueStore} instance to use
   * @param secureUtils The {@code SecureUtils} instance to use
   */
  public WritableInMemoryKeyValueStore(final StandardKeyValueStore keyValueStore, final SecureUtils secureUtils) {
    super(keyValueStore, secureUtils);
    standardKeyValueStore = keyValueStore;
  }

  @Override
  public boolean setValue(final String key, final String value) {
    boolean valueUpdated = false;

    // The lookup result decides between creating a new entry and updating the existing one.
    ProductConfiguration pc = standardKeyValueStore.get(key);
    if (pc == null) { // newly added property
      valueUpdated = true;

      // A new key gets its value as its default value too, and goes in the Custom category with an
      // empty subcategory; delete only removes entries in that category, so keys created here stay
      // deletable.
      ProductConfiguration newProdConfig = new ProductConfiguration();
      newProdConfig.setKey(key);
      newProdConfig.setValue(value);
      newProdConfig.setDefaultValue(value);

      newProdConfig.setCategory("Custom");
      newProdConfig.setSubcategory("");

      standardKeyValueStore.put(newProdConfig);
    }
    else {
      String currentValue = pc.getValue();

      // Null-safe comparison: current "5" and new "5" returns false without a put, while current
      // null and new "x", or current "5" and new null, fall through and count as a change.
      if (currentValue == null && value == null)
        return false; // both are null so no change

      if (currentValue != null && currentValue.equals(value))
        return false; // current and new value are same

      // value has changed
      valueUpdated = true;
      pc.setValue(value);
      standardKeyValueStore.put(pc);
    }
    return valueUpdated;
  }

  @Override
  public boolean setLocalValue(final String key, final String value) {
    // The node name comes from the sites.node system property; when it is unset or blank the call
    // falls back to setting the shared value for all nodes.
    final String localNodeName = System.getProperty("sites.node");

    if (StringUtils.isNotBlank(localNodeName)) {
      return setLocalValue(key, localNodeName, value);
    }

    return setValue(key, value);
  }

  @Override
  public boolean setLocalValue(final String key, final String nodeName, final String value) {

    boolean valueUpdated = false;
    // An unknown key is first created as a shared entry holding the same value, so the override
    // always has an entry to attach to.
    if (!standardKeyValueStore.containsKey(key)) {
      setValue(key, value);
    }

    ProductConfiguration pc = standardKeyValueStore.get(key);

    if (pc != null) {

      // A null or empty map is replaced by a new HashMap, while a non-empty map is changed in
      // place and then set back.
      Map<String, String> allLocalValues = pc.getLocalServerValues();

      if (allLocalValues == null || allLocalValues.isEmpty()) {
        allLocalValues = new HashMap<>();
      }

      // A second call for the same node overwrites its earlier override.
      allLocalValues.put(nodeName, value);

      pc.setLocalServerValues(allLocalValues);

      // The entry is marked non-global whenever an override is added; deleteLocalValue never sets
      // it back, even after removing the last override.
      pc.setGlobal(false);
      standardKeyValueStore.put(pc);
      valueUpdated = true;
    }
    else {
      log.error("Configuration setting for - " + key + " - does not exist");
    }

    return valueUpdated;
  }

  @Override
  public boolean deleteLocalValue(final String key, final String nodeName) {
    boolean valueUpdated = false;

    // Blank node names and unknown keys are rejected before any lookup, so false means nothing was
    // removed.
    if (StringUtils.isNotBlank(nodeName) && standardKeyValueStore.containsKey(key)) {
      ProductConfiguration pc = standardKeyValueStore.get(key);

      if (pc != null) {

        Map<String, String> allLocalValues = pc.getLocalServerValues();

        if (allLocalValues != null && !allLocalValues.isEmpty() && allLocalValues.containsKey(nodeName)) {

          // Only this node's override is removed; the other nodes' overrides stay in the map.
          allLocalValues.remove(nodeName);

          pc.setLocalServerValues(allLocalValues);
          standardKeyValueStore.put(pc);
          valueUpdated = true;
        }
      }
    }
    return valueUpdated;
  }

  @Override
  public boolean save(final ProductConfiguration pc) {
    return standardKeyValueStore.put(pc);
  }

  @Override
  public boolean save(Collection<ProductConfiguration> pc) {

    // Each entry is put on its own and the individual results are ignored, so the batch always
    // reports true, even for an empty collection.
    for (ProductConfiguration productConfiguration : pc) {
      save(productConfiguration);
    }
    return true;
  }

  @Override
  public boolean delete(final String key) {
    boolean retValue = false;
    ProductConfiguration pc = standardKeyValueStore.get(key);

    // Only Custom entries, such as those setValue creates for new keys, can be removed; any other
    // entry stays and the method returns false.
    if (pc != null && pc.getCategory().equals("Custom")) {
      retValue = standardKeyValueStore.remove(key);
    }
    return retValue;
  }
}
