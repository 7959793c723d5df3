package COM.AldeNo.Properties;

import java.util.Collection;

/**
 * <p>
 * Title: WritableKeyValueStore.java
 * </p>
 * <p>
 * Description: Extend the KeyValueStore interface to add APIs to set configuration values in the KeyValueStore.
 * </p>
 */
public interface WritableKeyValueStore extends KeyValueStore {

  /**
   * Set configuration value in KeyValueStore for the key specified.
   *
   * @param key Configuration property key
   * @param value Configuration value
   *
   * @return {@code true} if new setting is set {@code false} if new value is same as existing.
   */
  boolean setValue(String key, String value);

  /**
   * Set function which sets values for keys on the local server only
   *
   * @param key Configuration property key
   * @param value Configuration value
   * @return {@code true} if the value was set
   */
  boolean setLocalValue(String key, String value);

  /**
   * Set function which sets values for keys on the given node only
   *
   * @param key Configuration property key
   * @param nodeName name of the node
   * @param value Configuration value
   * @return {@code true} if the value was set
   */
  boolean setLocalValue(String key, String nodeName, String value);

  /**
   * Set function which deletes a key set for the given node only
   *
   * @param key Configuration property key
   * @param nodeName name of the node
   * @return {@code true} if the local value was deleted
   */
  boolean deleteLocalValue(String key, String nodeName);

  /**
   * Save configuration payload represented by ProductConfiguration class
   *
   * @param pc {@code ProductConfiguration} instance.
   *
   * @return {@code true} if the object was saved otherwise {@code false} for some reason it couldn't be saved.
   */
  boolean save(final ProductConfiguration pc);

  /**
   * Save configuration payload represented by ProductConfiguration class
   *
   * @param pc {@code Collection<ProductConfiguration>} instance.
   *
   * @return {@code true} if the object was saved otherwise {@code false} for some reason it couldn't be saved.
   */
  boolean save(final Collection<ProductConfiguration> pc);
  
  /**
   * Delete a key from key value store
   *
   * @param key Configuration property key
   * @return {@code true} if the key was deleted
   */
  boolean delete(final String key);
}
