/*
 * Holds product configuration entries in a map keyed by configuration key and answers lookups,
 * resolving a node-specific override for the local node and expanding @key@ references inside
 * values. Password entries come from two static tables, one per installation type chosen by
 * product.installation.type. They are filled from the key store through secureUtils the first time
 * a password key or a category holding one is read and finds no entry. getValue and
 * getPropertiesByCategory are the entry points that trigger this loading; the other readers only
 * see what is already in the map. Entries are added through setIntoProductConfigurations and put,
 * and the node name comes lazily from the sites.node system property.
 */
package COM.AldeNo.Properties;

import COM.AldeNo.Util.SecureUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandardKeyValueStore implements KeyValueStore {

	/* for the local nodes .---*/
	public static String LOCAL_NODE_VALUE_SUFFIX = "---";

	/**
	 * Logger for ordinary lookup and load messages; credential population goes to secureLog.
	 */
	private final Log log = LogFactory.getLog("oracle.wcsites.standardKeyValueStore");

	/**
	 * Static, so every store writes its credential population messages to this one logger.
	 */
	private static final Log secureLog = LogFactory.getLog("oracle.wcsites.security.context");
	
	
	/**
	 * Cached node name used to choose node-specific values; filled lazily by getLocalNodeName.
	 */
	private String localNodeName;
	
	
	/* Static Code Block to populate the
	 * Secure keys into productConfigurations for RSS Side
	 */
	static final Map<String,ProductConfiguration> productConfigurationsForPasswordsInRSS
        = new HashMap<String,ProductConfiguration>();
	
	static {
		
		// Each entry is keyed by the same string passed as its configuration key, so
		// getSecurePropertiesForRSS finds it by password key. The value starts empty and is
		// overwritten in place when credentials are fetched, so every store sees the same mutated
		// objects.
		productConfigurationsForPasswordsInRSS.put("cs.satellitepassword", new ProductConfiguration(
				"cs.satellitepassword", "" ,
				Collections.emptyList(), "", "Satellite",
				"", true, false, false, false, false,
				"The password for database access"));
		productConfigurationsForPasswordsInRSS.put("ss.password", new ProductConfiguration(
				"ss.password", "" ,
				Collections.emptyList(), "", "Satellite",
				"", true, false, false, false, false,
				"The password for database access"));
		productConfigurationsForPasswordsInRSS.put("password", new ProductConfiguration(
				"password", "" ,
				Collections.emptyList(), "", "Satellite",
				"", false, false, false, false, false,
				"The password for database access"));
		
		
	}
	
	/* Static Code Block to populate the
	 * Secure keys into productConfigurations for Sites Side
	 */
	static final Map<String,ProductConfiguration> productConfigurationsForPasswordsInSites
        = new HashMap<String,ProductConfiguration>();
	
	static {
		
		// Table used when the installation type selects the site-side passwords.
		// getSecurePropertiesForSites looks entries up by the JSON password keys from secureUtils
		// and sets their value and default in place; getSecurePCsUnderCategory filters it by
		// category.
		productConfigurationsForPasswordsInSites.put("cs.mirrorpassword", new ProductConfiguration(
				"cs.mirrorpassword", "" ,
				Collections.emptyList(), "", "Publish",
				"", true, false, false, true, false,
				"The password for database access /. The default is dloginpassword ."));
		
		productConfigurationsForPasswordsInSites.put("sitecapture.cs.password", new ProductConfiguration(
				"sitecapture.cs.password", "" ,
				Collections.emptyList(), "", "SiteCapture",
				"", true, true, false, true, false,
				"Specify the WebCenter Sites general administrator password exactly as it was specified during the Site Capture installation process."));
		
		productConfigurationsForPasswordsInSites.put("jndi.password", new ProductConfiguration(
				"jndi.password", "" ,
				Collections.emptyList(), "", "User",
				"", true, false, false, true, false,
				"JNDI password."));
		
		productConfigurationsForPasswordsInSites.put("cs.privpassword", new ProductConfiguration(
				"cs.privpassword", "" ,
				Collections.emptyList(), "", "Core",
				"", true, true, false, true, false,
				"The password for database access /. The default is dloginpassword ."));
		
		productConfigurationsForPasswordsInSites.put("cs.emailpassword", new ProductConfiguration(
				"cs.emailpassword", "" ,
				Collections.emptyList(), "", "Core",
				"", true, false, false, true, false,
				"The password for database access /. The default is dloginpassword ."));
		
		productConfigurationsForPasswordsInSites.put("cs.satellitepassword", new ProductConfiguration(
				"cs.satellitepassword", "" ,
				Collections.emptyList(), "", "Satellite",
				"", true, false, false, true, false,
				"The password for database access /. The default is dloginpassword ."));
		
		productConfigurationsForPasswordsInSites.put("xcelerate.batchpass", new ProductConfiguration(
				"xcelerate.batchpass", "" ,
				Collections.emptyList(), "", "Publish",
				"", true, false, false, true, false,
				"Batch password."));
		
		productConfigurationsForPasswordsInSites.put("wcsites.app.admin.password", new ProductConfiguration(
				"wcsites.app.admin.password", "" ,
				Collections.emptyList(), "", "Core",
				"", true, false, false, true, false,
				"The password for WebCenter Sites Application administrator."));
		
		productConfigurationsForPasswordsInSites.put("wcsites.satelliteserver.password", new ProductConfiguration(
				"wcsites.satelliteserver.password", "" ,
				Collections.emptyList(), "", "Satellite",
				"", true, false, false, true, false,
				"The password for SatelliteServer ."));
		
		productConfigurationsForPasswordsInSites.put("wcsites.system.admin.password", new ProductConfiguration(
				"wcsites.system.admin.password", "" ,
				Collections.emptyList(), "", "Core",
				"", true, false, false, true, false,
				"The password for WebCenter Sites system administrator ."));
		
		productConfigurationsForPasswordsInSites.put("ss.password", new ProductConfiguration(
				"ss.password", "" ,
				Collections.emptyList(), "", "Satellite",
				"", true, false, false, true, false,
				"Satellite Server password."));
		
		productConfigurationsForPasswordsInSites.put("wcsites.visitors.auth.password", new ProductConfiguration(
				"wcsites.visitors.auth.password", "" ,
				Collections.emptyList(), "", "Visitors",
				"", true, false, false, false, false,
				"The password for Visitors Authentication ."));
		
		productConfigurationsForPasswordsInSites.put("eloqua.password", new ProductConfiguration(
				"eloqua.password", "" ,
				Collections.emptyList(), "", "EloquaIntegration",
				"", true, false, false, false, false,
				"The password for Eloqua Integration."));
		
		productConfigurationsForPasswordsInSites.put("caas.password", new ProductConfiguration(
				"caas.password", "" ,
				Collections.emptyList(), "", "CAAS",
				"", true, false, false, false, false,
				"Content Cloud password required to access CAAS Management API"));
		
		productConfigurationsForPasswordsInSites.put("wcc.server.password", new ProductConfiguration(
				"wcc.server.password", "" ,
				Collections.emptyList(), "", "Connector",
				"", true, false, false, false, false,
				"Password to the remote UCM server"));
		
		productConfigurationsForPasswordsInSites.put("sessionvisitor.attributes.password", new ProductConfiguration(
				"sessionvisitor.attributes.password", "" ,
				Collections.emptyList(), "", "Engage",
				"", true, false, false, false, false,
				"The password for database access to store session visitors"));
		
		productConfigurationsForPasswordsInSites.put("abtest.ga.proxy.password", new ProductConfiguration(
				"abtest.ga.proxy.password", "" ,
				Collections.emptyList(), "", "ABTest",
				"", true, false, false, false, false,
				"Specifies the proxy password to authenticate with the Proxy Server to connect to google analytics servers for an A/B Test."));
		
		productConfigurationsForPasswordsInSites.put("weblogic.admin.password", new ProductConfiguration(
				"weblogic.admin.password", "" ,
				Collections.emptyList(), "", "Core",
				"", true, false, false, false, false,
				"Password for the Weblogic admin server"));
	}
	
	// Key is pathSeparator and value will be File.pathSeparator
	private String pathSeparatorReplacementKey = "file.path.separator";

	/**
	 * Shared by every read; put, remove and setIntoProductConfigurations write to it under the
	 * instance lock, and setIntoProductConfigurations may replace it with a fresh map.
	 */
	private Map<String, ProductConfiguration> productConfigurations = new ConcurrentHashMap<String, ProductConfiguration>();

	
	/**
	 * When null, getValue and getPropertiesByCategory skip key store loading and only read what is
	 * already in the map.
	 */
	SecureUtils secureUtils = null;

	
	/**
	 * Without secureUtils the store only serves entries that are added explicitly.
	 */
	public StandardKeyValueStore() {
		secureUtils = null;
	}

	public StandardKeyValueStore(SecureUtils secureUtils) {
		this.secureUtils = secureUtils;
	}

	/**
	 * The new store uses the very same map object as the source, so puts and removes through
	 * either store are seen by both until one of them swaps in a new map.
	 */
	public StandardKeyValueStore(StandardKeyValueStore standardKeyValueStore) {
		this.productConfigurations = standardKeyValueStore.getProductConfigurations();
		this.secureUtils = standardKeyValueStore.getSecureUtils();
	}

	/**
	 * Shares the source's map like the public copy constructor but takes a different secureUtils.
	 */
	StandardKeyValueStore(StandardKeyValueStore standardKeyValueStore, SecureUtils secureUtils) {
		this(secureUtils);
		this.productConfigurations = standardKeyValueStore.getProductConfigurations();
	}

	private SecureUtils getSecureUtils() {
		return this.secureUtils;
	}

	/**
	 * Changes which key store later password lookups read from; entries already loaded stay in the
	 * map.
	 */
	void setSecureUtils(SecureUtils secureUtils) {
		this.secureUtils = secureUtils;
	}

	private Map<String, ProductConfiguration> getProductConfigurations() {
		return this.productConfigurations;
	}

	@Override
	public void refresh() {
		// no-op
	}

	/**
	 * 
	 * @param key -
	 *            the name of the key
	 * @return - true if the key is found, false otherwise
	 */
	@Override
	public boolean containsKey(String key) {
		// Exact, case-sensitive key match against the current map.
		return productConfigurations.containsKey(key);
	}

	/**
	 * 
	 * @param valueThatMayHaveKeys
	 *            - the value of the productConfigurations (that may have keys
	 *            inside them)
	 * @return String of the evaluated value. @ represents an input to read
	 *         through keyValueStore. Eg. SOME_VALUE = @something@\@else@
	 *         something = some value else = another value The evaluated value
	 *         would be some value\another value
	 */
	private ProductConfigurationValue substituteKeys(String valueThatMayHaveKeys) {
		String replacementString = "";
		String key = "";
		String value = "";
		String valueWithKeysReplaced = valueThatMayHaveKeys;
		ProductConfiguration pc = null;
		// The non-greedy group takes the shortest text between two @ signs, so "@a@\@b@" yields
		// the tokens "@a@" and "@b@" in turn. The matcher scans the original string, so text
		// brought in by a replacement is never rescanned for further references.
		Pattern pattern = Pattern.compile("(\\@)(.*?)(\\@)");
		Matcher matcher = pattern.matcher(valueThatMayHaveKeys);
		while (matcher.find()) {
			replacementString = matcher.group(0);
			key = matcher.group(2);
			// String.replace swaps every copy of a token at once. For "@a@/@a@" with a = x, the
			// first match gives "x/x", and the second match finds nothing left to replace and is
			// skipped here.
			if (!valueWithKeysReplaced.contains(replacementString))
				continue;
			// Compared ignoring case, so "@FILE.PATH.SEPARATOR@" also becomes the platform path
			// separator, ":" on Unix and ";" on Windows.
			if (key.equalsIgnoreCase(pathSeparatorReplacementKey)) {
				value = File.pathSeparator; 
				valueWithKeysReplaced = valueWithKeysReplaced
						.replace(replacementString, value);
				continue;
			}
			// Ordinary keys are looked up by exact case; a token whose key is absent stays in the
			// result as written, @ signs included.
			pc = productConfigurations.get(key);
			if (pc != null) {
				value = pc.getValue();
				valueWithKeysReplaced = valueWithKeysReplaced
						.replace(replacementString, value);
			}
		}
		return new ProductConfigurationValue(valueWithKeysReplaced);
	}


	/**
	 * @param key
	 * @return - the value associated with the key
	 */
	@Override
	public ProductConfigurationValue getValue(String key) {
		// With a null default and nullIfKeyNotFound false, a missing key still gives a
		// ProductConfigurationValue wrapper around null rather than null itself.
		return getValue(key, null, false);
	}

	/**
	 * @param key
	 * @param defaultValue
	 * @return - the value associated with the key or if no value can be found,
	 * then the defaultValue that is passed in
	 */
	@Override
	public ProductConfigurationValue getValue(String key, String defaultValue) {
		return getValue(key, defaultValue, false);
	}

	/**
	 * @param key
	 * @param defaultValue
	 * @param nullIfKeyNotFound - if the key is not found in the defaultProductConfigurations, return null
	 * @return - the value associated with the key or if no value can be found,
	 * then the defaultValue that is passed in
	 */
	ProductConfigurationValue getValue(String key, String defaultValue, boolean nullIfKeyNotFound) {
		// Password handling applies only when the key maps to a user key in secureUtils. The key
		// store is prepared first, then a lookup that returns null when the key is missing decides
		// whether the credentials must be fetched and merged into the map. Once they are in, later
		// calls skip the fetch.
		if (secureUtils != null && null != secureUtils.getUserKeyOfPwdKey(key)) {
			secureUtils.initializeKeyStore();
			if (null == _getValue(key, null, true)) { 
				List<ProductConfiguration> secureProductConfigurationList = fetchSecureProperties();
				setIntoProductConfigurations(secureProductConfigurationList, false);
			}
			// This second read uses the caller's default and null handling and sees the entries
			// merged just above.
			return _getValue(key, defaultValue, nullIfKeyNotFound);
		}
		return _getValue(key, defaultValue, nullIfKeyNotFound);
	}
	
	private ProductConfigurationValue _getValue(String key, String defaultValue,
			boolean nullIfKeyNotFound) {
		// Uses the node name cached or read from the sites.node property; if that is null,
		// getLocalValue ignores node overrides.
		String localNodeName = getLocalNodeName();
		return _getValue(key, defaultValue, localNodeName, nullIfKeyNotFound);
	}
	
	private ProductConfigurationValue _getValue(String key, String defaultValue, String nodeName,
			boolean nullIfKeyNotFound) {

		// get the product configuration
		ProductConfiguration pc = get(key);

		// pc null means the key wasn't found
		ProductConfigurationValue value = null;
		// A found entry starts from its stored value; a local override for nodeName replaces it,
		// and @key@ expansion then runs on whichever value won.
		if (pc != null){
			value = pc.getProductConfigurationValue();
			java.util.Properties localValue = getLocalValue(pc, nodeName);
			if (localValue != null){
				String localNodeValue = localValue.getProperty(key);
				value = new ProductConfigurationValue(localNodeValue);
			}
			value = substituteKeys(value.toString());
		} else {
			// Only a missing key reaches this branch; null is returned when asked for, otherwise
			// the default wrapped in a ProductConfigurationValue.
			if(nullIfKeyNotFound) {
				value = null;
			} else {
				value = new ProductConfigurationValue(defaultValue);
			}
			log.debug("No value found for key = " + key + ". Using value = " + value);
		}
		return value;
	}

	

	/**
	 * Please ensure that the node name is valid.
	 * @param key
	 * @param node
	 * @return
	 */
	@Override
	public ProductConfigurationValue getLocalValue(String key, String node) {
		// Missing keys yield an empty-string value, and the caller chooses which node's override
		// applies instead of the local node.
		return _getValue(key,"", node, false);
	}

	/**
	 * @param key
	 * @return
	 */
	@Override
	public List<String> getAllValues(String key) {

		List<String> values = new ArrayList<String>();
		ProductConfiguration pc = get(key);
		if (pc != null){
			String value = pc.getValue();
			values.add(value);
			// Global entries report only their main value. For value "a" and locals {n1: "a", n2:
			// "b", n3: "b"} the result is ["a", "b", "b"]: local values equal to the main value
			// are dropped, but repeats among the locals are kept, in the local map's iteration
			// order.
			if (!pc.isGlobal()){
				Map<String, String> localServerValues = pc.getLocalServerValues();
				for(Map.Entry<String, String> entry : localServerValues.entrySet()){
					String localValue = entry.getValue();
					if (value.equals(localValue)){
						// skipping value that equals "value"
					} else {
						values.add(localValue);
					}
				}
			}
		}

		log.debug("Getting all values for a product configuration. Key = " + key + ", Values = " + values.toString());

		return values;
	}

	/**
	 * @param key
	 * @return - the default value for the key
	 */
	@Override
	public String getDefaultValue(String key) {

		// Null when the key is absent, so callers can tell a missing key from an empty default.
		String value = null;
		ProductConfiguration pc = get(key);
		if (pc != null){
			value = pc.getDefaultValue();
		}
		log.debug("Getting default value for a product configuration. Key = " + key +
			", Default value = " + value);
		return value;
	}
	
	/**
	 * @param key
	 * @return - true or false depending on whether the
	 * product configuration with that key is global or not
	 */
	@Override
	public boolean isGlobal(String key) {

		// A missing key reports false, the same answer as a node-specific entry.
		boolean isGlobal = false;
		ProductConfiguration pc = get(key);
		if (pc != null){
			isGlobal = pc.isGlobal();
		}
		log.debug("The product configuration (key = " + key + ") is global (=" + isGlobal + ")");
		return isGlobal;
	}

	/**
	 * This expensive method will create a java.util.Properties object
	 * filled with Key-Value pairs with either the global values or
	 * local values (if they exist).
	 * @return - java.util.Properties populated with key-value pairs.
	 */
	@Override
	public java.util.Properties getConfiguration() {

		java.util.Properties properties = new java.util.Properties();

		log.debug("Creating configuration properties object.");

		// Values go in as stored, with the local node's override applied; @key@ references are not
		// expanded here, unlike getValue.
		for(Map.Entry<String, ProductConfiguration> entry : productConfigurations.entrySet()){
			ProductConfiguration pc = entry.getValue();
			if(pc != null){
				String key = pc.getKey();
				java.util.Properties localValue = getLocalValue(pc);
				if (localValue != null){
					properties.setProperty(key, localValue.getProperty(key));
				} else {
					properties.setProperty(key, pc.getValue());
				}
			}
		}

		return properties;
	}

	/**
	 * This method will create a java.util.Properties object
	 * containing all product configuration values that fall under the 
	 * provided category.
	 * @param category - the category of objects to get properties for.
	 * @return - java.util.Properties populated with all key-value pairs for that category.
	 * If no product configuration exists for that category, then an empty properties
	 * object is returned
	 */
	@Override
	public java.util.Properties getPropertiesByCategory(String category) {
		
		// Only the first password entry of the category is probed; if it is missing, all
		// credentials for the installation type are fetched and merged before the properties are
		// built.
		List<ProductConfiguration> securePCsUnderCategory = getSecurePCsUnderCategory(category);
		if (secureUtils != null && (securePCsUnderCategory.size() != 0)) {
			secureUtils.initializeKeyStore();
			if (null == _getValue(securePCsUnderCategory.get(0).getKey(), null, true)) {
				List<ProductConfiguration> secureProductConfigurationList = fetchSecureProperties();
				setIntoProductConfigurations(secureProductConfigurationList, false);
			}
			return _getPropertiesByCategory(category); 
		}
		return _getPropertiesByCategory(category);
	}
	
	private java.util.Properties _getPropertiesByCategory(String category) {
		
		java.util.Properties properties = new java.util.Properties();
		for(Map.Entry<String, ProductConfiguration> entry : productConfigurations.entrySet()) {
			ProductConfiguration pc = entry.getValue();
			// Category matching here ignores case, while getSecurePCsUnderCategory compares
			// exactly, so a category differing only in case lists entries without triggering the
			// credential fetch.
			if ((pc != null) && (category.equalsIgnoreCase(pc.getCategory()))) {
				String key = pc.getKey();
				java.util.Properties localValue = getLocalValue(pc);
				if (localValue != null) {
					properties.setProperty(key, localValue.getProperty(key));
				} else {
					properties.setProperty(key, pc.getValue());
				}
			}
		}
		return properties;
	}
	
	/**
	 * Filters the static password table for the current installation type; any other installation
	 * type, or a blank one, gives an empty list, which disables loading.
	 */
	private List<ProductConfiguration> getSecurePCsUnderCategory(String category){
		List<ProductConfiguration> securePCsInCategory = new ArrayList<ProductConfiguration>();
		for (ProductConfiguration securePC : getEmptySecurePCs()) {
			if (securePC.getCategory().equals(category)) {
				securePCsInCategory.add(securePC);
			}
		}
		return securePCsInCategory;
	}

	/**
	 * Gets a Collection of <code>ProductConfiguration</code> that satisfy the requested filters
	 * @param kvsFilters - filters that are applied to this kvs
	 * @return - a collection of ProductConfigurations satisfying the requested kvsFilters
	 */
	@Override
	public Collection<ProductConfiguration> search(KeyValueStoreFilter... kvsFilters) {
		boolean firstRun = true;
		// With no filters the result is an empty list, not every entry; each later filter narrows
		// the output of the one before it.
		Collection<ProductConfiguration> filteredConfig = Collections.emptyList();
		for (KeyValueStoreFilter kvsFilter : kvsFilters) {
			if (firstRun) {
				firstRun = false;
				filteredConfig = kvsFilter.filterProductConfigurations(productConfigurations.values());
			} else {
				filteredConfig = kvsFilter.filterProductConfigurations(filteredConfig);
			}
		}
		return filteredConfig;
	}

	/**
	 * 
	 * @param category
	 * @return - the subcategories for the specified category
	 */
	@Override
	public List<String> getSubcategoriesForCategory(String category) {
		// Narrows to the category first, then collects the SUBCATEGORY values of those entries.
		Collection<ProductConfiguration> categoryConfig = search(new KeyValueStoreFilter(KeyValueStoreFilter.Filters.CATEGORY, category));
		return getAll(KeyValueStoreFilter.Filters.SUBCATEGORY, categoryConfig);
	}
	
	/**
	 * Returns the Values of the specified filter for all ProductConfigurations
	 * @param filters
	 * @return
	 */
	@Override
	public List<String> getAll(KeyValueStoreFilter.Filters filters) {
		return getAll(filters, productConfigurations.values());
	}

	/**
	 * Parse the cluster.nodes and return as list.
	 * @return
	 */
	@Override
	public List<String> getNodes() {
		List<String> clusterNodes = new ArrayList<String>();
		String nodes = getValue("cluster.nodes").toString();
		// A blank or missing cluster.nodes gives an empty list. Tokens are not trimmed, so "n1,
		// n2" yields "n1" and " n2".
		if (StringUtils.isNotBlank(nodes)){
			String[] tokens = nodes.split(",");
			clusterNodes.addAll(Arrays.asList(tokens));
		}
		return clusterNodes;
	}

	/**
	 * Returns the Values of the specificed filter for the given ProductConfigurations
	 * @param filters
	 * @return
	 */
	private List<String> getAll(KeyValueStoreFilter.Filters filters, Collection<ProductConfiguration> config) {
		return filters.retrieveAll(config);
	}

	java.util.Properties getConfigurationWithLocalValuesAppended() {
		java.util.Properties properties = new java.util.Properties();

		for(Map.Entry<String, ProductConfiguration> entry : productConfigurations.entrySet()){
			ProductConfiguration pc = entry.getValue();
			if(pc != null){
				String key = pc.getKey();
				properties.setProperty(key, pc.getValue());
				Map<String, String> localServerValues = pc.getLocalServerValues();
				// Each node value gets its own property next to the main one; key "k" with node
				// "n1" becomes "k---n1".
				if (localServerValues.size() > 0){
					for (Map.Entry<String, String> lv : localServerValues.entrySet()){
						properties.setProperty(key+LOCAL_NODE_VALUE_SUFFIX+lv.getKey(), lv.getValue());
					}
				}
			}
		}

		return properties;
	}

	@Override
	public java.util.Properties getNodeSpecificConfiguration(){
		java.util.Properties properties = new java.util.Properties();

		for(Map.Entry<String, ProductConfiguration> entry : productConfigurations.entrySet()){
			ProductConfiguration pc = entry.getValue();
			if(pc != null){
				// Only entries with an override for the local node are included; all others are
				// left out.
				java.util.Properties localValue = getLocalValue(pc);
				if (localValue != null){
					String localKey = pc.getKey();
					properties.put(localKey, localValue.getProperty(localKey));
				}
			}
		}

		return properties;
	}

	/**
	 * Copies the current entries into a new list, so later changes to the store do not alter it.
	 */
	List<ProductConfiguration> getProductConfigurationsAsList () {
		List<ProductConfiguration> listConfigurations = new ArrayList<ProductConfiguration>();

		for(Map.Entry<String, ProductConfiguration> entry : productConfigurations.entrySet()) {
			ProductConfiguration pc = entry.getValue();
			if(pc != null){
				listConfigurations.add(pc);
			}
		}
		return listConfigurations;
	}

	/**
	 * Puts the given product configurations into the store, logging duplicate keys
	 * @param pcs
	 * @param reinitProductConfig - if true, the store is emptied first
	 */
	protected synchronized void setIntoProductConfigurations(List<ProductConfiguration> pcs, boolean reinitProductConfig) {
		// With reinitProductConfig true the store is emptied even if pcs is null or empty.
		if (reinitProductConfig) {
			productConfigurations = new HashMap<String, ProductConfiguration>();
		}
		if (pcs == null || pcs.isEmpty()) {
			return;
		}
		for (ProductConfiguration i : pcs) {
			String key = i.getKey();
			if (containsKey(key)) {
				// A duplicate key is overwritten by the later entry. Its new value is logged only
				// when secureUtils is set and the key is not a JSON password key; otherwise the
				// message leaves the value out.
				if (secureUtils != null && !secureUtils.getJsonPasswordKeys().contains(key)) {
					log.error("Configuration has settings with duplicate key -- " + key + " -- Overriding old value with new value = " + i.getValue());
				} else {
					log.error("Configuration has settings with duplicate key -- " + key + " -- Overriding old value with new value ");
				}
			} 
			put(i);
		}
	}

	/**
	 * @param key
	 * @return ProductConfiguration
	 */
	ProductConfiguration get(String key) {
		return productConfigurations.get(key);
	}

	/**
	 * @param value
	 * @return - true if the value was successfully put into the store
	 */
	synchronized boolean put(ProductConfiguration value) {
		// Replaces any entry with the same key and always reports true.
		String key = value.getKey();
		productConfigurations.put(key, value);
		log.debug("Loaded " + value.toString());
		return true;
	}

	synchronized boolean remove(String key) {
		// False when the key is absent, so callers can tell whether anything was removed.
		if (!productConfigurations.containsKey(key)){
			return false;
		}
		productConfigurations.remove(key);

		return true;
	}

	/**
	 * @param pc
	 * @return
	 */
	private java.util.Properties getLocalValue(ProductConfiguration pc){
		String localNodeName = getLocalNodeName();
		return getLocalValue(pc, localNodeName);
	}


	/**
	 * @param pc
	 * @return
	 */
	private java.util.Properties getLocalValue(ProductConfiguration pc, String nodeName){
		// Global entries and blank node names never get a local value. Node names match ignoring
		// case, and the first matching entry wins.
		if(!pc.isGlobal() && StringUtils.isNotBlank(nodeName)){
			Map<String, String> localServerValues = pc.getLocalServerValues();

			for(Map.Entry<String, String> entry : localServerValues.entrySet()){
				String key = entry.getKey();
				if(nodeName.equalsIgnoreCase(key)){
					// The result holds one property under the configuration's key, which callers
					// read back with getProperty.
					java.util.Properties localProperty = new java.util.Properties();
					String localKey = pc.getKey();
					String value = entry.getValue();
					localProperty.setProperty(localKey, value);
					log.debug("Retrieved local property for "+nodeName+". Key = " + localKey + ", Local value = " + value);
					return localProperty;
				}
			}

		}
		return null;
	}
	
	private List<ProductConfiguration> getEmptySecurePCs() {
		// Read with nullIfKeyNotFound false and an empty default, so a missing type gives "" and
		// selects neither table.
		String installationType = getValue("product.installation.type", "", false).toString();
		List<ProductConfiguration> productConfigurations = new ArrayList<ProductConfiguration>();
		if ("Sites".equalsIgnoreCase(installationType)) {
			productConfigurations.addAll(productConfigurationsForPasswordsInSites.values());
		} else if ("RSS".equalsIgnoreCase(installationType)) {
			productConfigurations.addAll(productConfigurationsForPasswordsInRSS.values());
		}
		return productConfigurations;
	}
	
	protected List<ProductConfiguration> fetchSecureProperties() {
		// Picks the fetch routine for the installation type; any other value returns an empty
		// list, and nothing is merged.
		String installationType = getValue("product.installation.type", "", false).toString();
		List<ProductConfiguration> productConfigurations = new ArrayList<ProductConfiguration>();
		if ("Sites".equalsIgnoreCase(installationType)) {
			productConfigurations.addAll(getSecurePropertiesForSites());
		} else if ("RSS".equalsIgnoreCase(installationType)) {
			productConfigurations.addAll(getSecurePropertiesForRSS());
		}
		return productConfigurations;
	}
	
	private List<ProductConfiguration>getSecurePropertiesForSites() {
		String userKey = null;
		char[] pwdChars = null;
		Map credInfo = null;
		List<ProductConfiguration> productConfigurations = new ArrayList<ProductConfiguration>();
		secureLog.debug("Populating Secure keys into productConfigurations.");
		// Each JSON password key is mapped to its user key, and the key store record for that user
		// key is read; a missing record or password becomes an empty char array.
		for (String jsonPwdKey: secureUtils.getJsonPasswordKeys()) {
			userKey = secureUtils.getUserKeyOfPwdKey(jsonPwdKey); 
			// read keyStore and get the stored password value for userKey
			credInfo = secureUtils.getPasswordInfoOfUserKey(userKey);
			// get password as char array if exists else empty char array
			if (null != credInfo && null != credInfo.get("password")) {
				pwdChars = (char[]) credInfo.get("password");
			} else {
				pwdChars = new char[] {};	
			}
			secureLog.debug("Populating the credential: " + jsonPwdKey);
			// getPwdValue - handles passing password value as install values
			// when it is empty from keyStore
			ProductConfiguration tmpPC = productConfigurationsForPasswordsInSites.get(jsonPwdKey);
			// Sets the value on the static table's own object, so every store holding that entry
			// sees it. An empty key store password falls back to getInstallValue.
			tmpPC.setValue(getPwdValue(jsonPwdKey, pwdChars));
			tmpPC.setDefaultValue(getInstallValue(jsonPwdKey));
			productConfigurations.add(tmpPC);
		}
		return productConfigurations;
	}
	
	private List<ProductConfiguration>getSecurePropertiesForRSS() {
		String userKey = null;
		char[] pwdChars = null;
		Map credInfo = null;
		List<ProductConfiguration> productConfigurations = new ArrayList<ProductConfiguration>();
		secureLog.debug("Populating Secure keys into productConfigurations.");
		// Uses the RSS list of password keys; the value and default are both the key store
		// password, or "" when none is stored.
		for (String jsonPwdKey: secureUtils.getJsonPasswordKeysForRSS()) {
			userKey = secureUtils.getUserKeyOfPwdKey(jsonPwdKey); 
			// read keyStore and get the stored password value for userKey
			credInfo = secureUtils.getPasswordInfoOfUserKey(userKey);
			// get password as char array if exists else empty char array
			if (null != credInfo && null != credInfo.get("password")) {
				pwdChars = (char[]) credInfo.get("password");
			} else {
				pwdChars = new char[] {};	
			}
			secureLog.debug("Populating the credential: " + jsonPwdKey);
			ProductConfiguration productConfiguration = productConfigurationsForPasswordsInRSS.get(jsonPwdKey);
			productConfiguration.setValue(String.valueOf(pwdChars));
			productConfiguration.setDefaultValue(String.valueOf(pwdChars));
			// An empty local map means getLocalValue finds no node override for these entries.
			productConfiguration.setLocalServerValues(new HashMap<String, String>());
			productConfigurations.add(productConfiguration);
		}
		return productConfigurations;
	}
	
	private String getPwdValue(String pwdKey, char[] inKeyStorePwdValue) {
		// Only a non-empty key store password is used as is; an empty one defers to
		// getInstallValue.
		if (!Arrays.equals(new char[] {}, inKeyStorePwdValue)) {
			return String.valueOf(inKeyStorePwdValue);
		} 
		return getInstallValue(pwdKey);
	}
	
	// value used when the keyStore pwdValue is empty; always empty here
	private String getInstallValue(String pwdKey) {
		char[] resultValue = null;
		if (null == resultValue) {
			resultValue = new char[] {};
		}
		return String.valueOf(resultValue);
	}

	/**
	 * @return the localNodeName
	 */
	public String getLocalNodeName() {
		// Caches the property once it is non-null; while sites.node is unset the property is read
		// again on every call.
		if (localNodeName == null){
			localNodeName = System.getProperty("sites.node");
		}
		return localNodeName;
	}

	/**
	 * @param localNodeName the localNodeName to set
	 */
	public void setLocalNodeName(String localNodeName) {
		// Overrides the property; setting null makes the next getLocalNodeName read sites.node
		// again.
		this.localNodeName = localNodeName;
	}

	public void removeSecurePropertiesFromCache() {
	}
}
