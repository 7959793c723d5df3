package COM.AldeNo.Properties;

import java.util.Collection;
import java.util.List;

/**
 * <p>
 * Title: KeyValueStore.java
 * </p>
 * <p>
 * Description: Read-only view of the product configuration: values by key, with node-specific
 * overrides, categories and search.
 * </p>
 */
public interface KeyValueStore {

  /**
   * Reread the configuration from its source, where the store supports it.
   */
  void refresh();

  /**
   * @param key configuration property key
   * @return {@code true} if the key is found
   */
  boolean containsKey(String key);

  /**
   * @param key configuration property key
   * @return the value for the key, the local node's value where one is set
   */
  ProductConfigurationValue getValue(String key);

  /**
   * @param key configuration property key
   * @param defaultValue value to return when the key is not found
   * @return the value for the key or the default value
   */
  ProductConfigurationValue getValue(String key, String defaultValue);

  /**
   * @param key configuration property key
   * @param node name of the node
   * @return the value the given node uses for the key
   */
  ProductConfigurationValue getLocalValue(String key, String node);

  /**
   * @param key configuration property key
   * @return the value and the distinct node-specific values of the key
   */
  List<String> getAllValues(String key);

  /**
   * @param key configuration property key
   * @return the default value of the key, {@code null} if the key is not found
   */
  String getDefaultValue(String key);

  /**
   * @param key configuration property key
   * @return {@code true} if the key has one value for all nodes
   */
  boolean isGlobal(String key);

  /**
   * @return all key-value pairs, with the local node's values
   */
  java.util.Properties getConfiguration();

  /**
   * @param category category of the configuration properties
   * @return key-value pairs of the category
   */
  java.util.Properties getPropertiesByCategory(String category);

  /**
   * @param kvsFilters filters the configurations must match
   * @return the matching product configurations
   */
  Collection<ProductConfiguration> search(KeyValueStoreFilter... kvsFilters);

  /**
   * @param category category of the configuration properties
   * @return the subcategories of the category
   */
  List<String> getSubcategoriesForCategory(String category);

  /**
   * @param filters which attribute to list
   * @return the distinct values of that attribute
   */
  List<String> getAll(KeyValueStoreFilter.Filters filters);

  /**
   * @return names of the nodes that have node-specific values
   */
  List<String> getNodes();

  /**
   * @return key-value pairs of the values set for the local node only
   */
  java.util.Properties getNodeSpecificConfiguration();
}
