/*
 * Manages integration account configurations by saving and loading them as database rows through a
 * WCSIntegrations helper built on the same ICS. On save, the bean is checked and its declared
 * non-password properties and allowed custom properties are serialized to one JSON string for the
 * row. Password-typed values go to the SecureUtility keystore under a key of the record id
 * followed by the property name. On load, each row becomes an AccountBean, and its property map is
 * rebuilt by walking the Config class's declared properties, taking plain values from the JSON and
 * password values from the keystore. Because new ids exist only after the row is inserted, the row
 * is always written before the keystore.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;
import oracle.fatwire.security.common.SecureUtility;
import oracle.ralbevex.api.ext.IntegrationManager;
import oracle.ralbevex.api.ext.WCSIntegrations;

public class IntegrationManagerImpl implements IntegrationManager {

	private ICS ics;
	/**
	 * All database reads, inserts, updates and deletes go through this helper, which is created
	 * once from the same ICS passed to the constructor.
	 */
	private final WCSIntegrations integrations;
	
	public IntegrationManagerImpl(ICS ics) {
		this.ics = ics;
		this.integrations = new WCSIntegrations(ics);
	}
	
	@Override
	public Long store(AccountBean accountBean) throws ExternalIntegrationException {
		Long confidId = null;
		if (accountBean == null) {
			String errMsg =  "Cannot store empty configuration.";
			ConfigConstants.int_log.error(errMsg);
			throw new ExternalIntegrationException(errMsg);
		}

		int iConfigType = accountBean.getType();
		String accountName = accountBean.getName();
		
		if (!Utilities.goodString(accountName)) {
			String errMsg = "Configuration name cannot be null or empty.";
			ConfigConstants.int_log.error(errMsg);
			throw new ExternalIntegrationException(errMsg);
		}

		Config.ConfigTypeEnum configType = Config.ConfigTypeEnum
				.fromValue(iConfigType);

		// A type that is not a built-in enum value is accepted only if a registered integration
		// account exists with that numeric type, and it is then treated as CUSTOM. For example,
		// type 1001 with a matching account becomes CUSTOM, while 1001 with no such account falls
		// through to the error below.
		if (configType == null) {
			IntegrationAccountBean customAccountBean = IntegrationAccountHelper
					.getIntegrationAccountByType(ics, iConfigType);
			if (customAccountBean != null) {
				configType = Config.ConfigTypeEnum.CUSTOM;
			}
		}

		if (configType == null) {
			String errMsg = "Invalid Configuration type." + iConfigType;
			ConfigConstants.int_log.error(errMsg);
			throw new ExternalIntegrationException(errMsg);
		}

		// A blank site list is replaced with "0" in the bean itself, so both validate and the
		// stored row see "0" rather than an empty value.
		if (!Utilities.goodString(accountBean.getSites())) {
			accountBean.setSites("0");
		}

		String configClass = accountBean.getClassname();
		Config config = ConfigFactory
				.getConfigurationInstance(configClass);
		// A null result means the class named in the bean could not be instantiated. That class
		// also supplies the declared property list used for serialization.
		if (config == null) {
			 throw new ExternalIntegrationException("Could not find the class  "
                     +  configClass + ". Please make sure the class is available on the application classpath.");
		}

		boolean isValid = config.validate(ics, accountName,
				accountBean.getSites(), accountBean.getProperties(),
				accountBean.getCustomProperties());
		if (!isValid) {
			String errMsg = "Custom validation for the Configuration failed.";
			ConfigConstants.int_log.error(errMsg);
			throw new ExternalIntegrationException(errMsg);
		}

		try {

			// Serialization runs before any database call, so a required property that is null or
			// an empty list throws before any row is created or changed.
			String propertiesJson = getStorageJsonFromPropertyMap(accountBean,
					config);

			// A null id means a new record. The uniqueness check on type plus name is made only on
			// this path.
			if (accountBean.getId() == null) {

				IList configList = integrations.getConfigByTypeAndName(
						iConfigType, accountName);
				if (configList != null && configList.hasData()) {
					String errMsg = "Configuration name has to be unique, Configuration by name "
							+ accountBean.getName()
							+ " already exists for "
							+ configType + " in Sites";
					ConfigConstants.int_log.error(errMsg);
					throw new ExternalIntegrationException(errMsg);
				}
				// The creator is taken from the session variable "username" and applies only to
				// new records.
				accountBean.setCreatedby(ics.GetSSVar("username"));
				confidId = integrations.addNewIntegration(accountBean,
						propertiesJson);
			} else {
				integrations.updateIntegration(accountBean, propertiesJson);
				confidId = accountBean.getId();
			}

			// This must follow the insert or update, because for a new bean the id used in each
			// keystore key exists only after addNewIntegration returns. For example, id 42 and
			// property "apiKey" give the key "42apiKey".
			storeValuesInKeyStore(String.valueOf(confidId),
					accountBean.getProperties());

		} catch (AssetException asexp) {
			// Database failures are logged and rethrown wrapped with the original cause. If the
			// insert succeeded, the keystore step has already run.
			ConfigConstants.int_log.error("Error storing the Configuration ",
					asexp);
			throw new ExternalIntegrationException(
					"Error storing the Configuration. " + asexp.getMessage(),
					asexp);
		}
		return confidId;
	}


	/**
	 * Walks the Config's declared properties rather than the bean's map, so bean entries that are
	 * not declared never reach the JSON. Password-typed values and null values are always left
	 * out. For example, if host is declared required and pw is declared PASSWORD, the bean
	 * {host:"a", pw:"x", extra:1} produces {"host":"a"}. Returns null if Jackson cannot serialize
	 * the map; that failure is only logged.
	 */
	private String getStorageJsonFromPropertyMap(AccountBean configurationBean,
			Config config) {

		String jsonPropStr = null;
		Map<String, Property> propertyMap = configurationBean.getProperties();
		Map<String, Object> storageMap = new HashMap<String, Object>();
		List<Property> properties = config.getProperties();
		if (propertyMap != null && !propertyMap.isEmpty()) {
			Property propertyData = null;
			for (Property property : properties) {
				String propertyName = property.getName();
				// A declared property missing from the bean's map, or mapped to a null Property,
				// skips the required check entirely. Only a present property with a null value is
				// rejected.
				if (propertyMap.containsKey(propertyName)) {
					propertyData = propertyMap.get(propertyName);
					if (propertyData != null) {
						Object value = propertyData.getValue();
						if (property.isRequired()) {
							if ((value == null)) {
								throw new ExternalIntegrationException(
										"Property "
												+ propertyName
												+ " is required and cannot be null");
							} else if (property.isMultiValued()
									&& (value instanceof List)) {
								// The empty check applies only when the property is both required
								// and multi-valued and its value is a List. An empty optional list
								// is still stored as [].
								if (((List) value).size() == 0) {
									throw new ExternalIntegrationException(
											"Property "
													+ propertyName
													+ " is required and cannot be empty");
								}
							}
						}

						if (value != null) {
							if (!Property.PropertyTypeEnum.PASSWORD
									.equals(property.getType())) {
								storageMap.put(propertyName, value);
							}
						}
					}
				}
			}
		}
		// Custom properties are nested under the single key "customProperties". They are stored
		// only when the Config allows them and the map is non-empty.
		if (config.allowCustomProperties()) {
			Map<String, String> customProperties = configurationBean
					.getCustomProperties();
			if (customProperties != null && !customProperties.isEmpty()) {
				storageMap.put("customProperties",
						customProperties);
			}
		}

		try {
			jsonPropStr = new ObjectMapper().writeValueAsString(storageMap);
		} catch (JsonProcessingException jspExp) {
			ConfigConstants.int_log
					.error("Error while creating JSON from properties map: ",
							jspExp);
		}

		return jsonPropStr;
	}

	/**
	 * Walks every entry in the bean's map, not only the declared ones, and acts only on
	 * PASSWORD-typed entries. A null value overwrites the stored credential with an empty char
	 * array. A String is saved as is, a List saves its first element, and any other value type
	 * saves nothing.
	 */
	private void storeValuesInKeyStore(String configId,
			Map<String, Property> properties) {

		if (properties != null) {
			for (Map.Entry<String, Property> entry : properties.entrySet()) {
				String propertyName = entry.getKey();
				Property property = entry.getValue();
				if (Property.PropertyTypeEnum.PASSWORD.equals(property.getType())) {
					Object value = property.getValue();
					String sValue = null;
					if (value == null) {
						// clear the value
						SecureUtility.INSTANCE.saveCredentials(configId + propertyName, propertyName,
									"".toCharArray());
						continue;
					}
					if (value instanceof String) {
						sValue = (String) value;
					} else if (value instanceof List) {
						List<String> values = (List)value;
						if (values.size() > 0) {
							sValue = values.get(0);
						}
					}
					// A value equal to "<saved in keystore>" is skipped, so the credential already
					// stored under this key stays unchanged.
					if (sValue != null && !"<saved in keystore>".equals(sValue)) {
						SecureUtility.INSTANCE.saveCredentials(configId + propertyName, propertyName,
								sValue.toCharArray());
					}
				}
			}
		}
	}


	@Override
	public List<AccountBean> getAllAccounts() {

		List<AccountBean> configurationsList = new ArrayList<AccountBean>();
		try {
			IList dbRows = integrations.getAllExternalConfig();
			// Rows are requested from 1 upward via i + 1. The loop ends when moveToRow returns
			// false, or immediately when the list is null.
			for (int i = 0; dbRows != null
					&& dbRows.moveToRow(3, i + 1); i++) {
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(Long.parseLong(dbRows.getValue("id")))
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));

				AccountBean configurationBean = cbBuilder.build();

				// The raw JSON column is both kept on the bean as props and parsed into the
				// property and custom-property maps.
				getPropertyMapFromStorageJson(configurationBean,
						dbRows.getValue("properties"));
				configurationsList.add(configurationBean);
			}
		} catch (NoSuchFieldException nosfe) {
			ConfigConstants.int_log
					.error("Error retrieving the accounts for accounts getAllAccounts ",
							nosfe);
		}
		return configurationsList;
	}

	/**
	 * Fills the bean's property and custom-property maps from the stored JSON. It creates one
	 * fresh Property per declared definition, holding that property's stored value. JSON keys that
	 * are not declared are ignored, and a declared key absent from the JSON gets a null value.
	 * Blank JSON yields two empty maps. A parse error leaves both maps null, since the setters
	 * below still run.
	 */
	private void getPropertyMapFromStorageJson(AccountBean configurationBean,
			String jsonProps) {

		Map<String, Property> properties = null;
		Map<String, String> customProperties = null;
		String configClass = configurationBean.getClassname();
		if (Utilities.goodString(jsonProps)) {

			try {
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> storageMap = mapper.readValue(jsonProps,
						new TypeReference<Map<String, Object>>() {
						});
				// The JSON literal null parses to a null map, which is replaced here so the
				// lookups below do not fail.
				if (storageMap == null) {
					storageMap = Collections.emptyMap();
				}

				Config config = ConfigFactory
						.getConfigurationInstance(configClass);
				// This is thrown from inside the try block but is not an IOException, so it leaves
				// the method instead of being logged.
				if (config == null) {
					throw new ExternalIntegrationException(
							"Could not find the class  "
									+ configClass
									+ ". Please make sure the class is available on the application classpath.");
				}

				List<Property> propertyList = config.getProperties();
				Property storageProperty = null;
				if (propertyList != null && propertyList.size() > 0) {
					properties = new HashMap<String, Property>();

					Object propertyValue = null;
					for (Property property : propertyList) {

						// A new Property is built from the declared definition, so the setValue
						// call below acts on this copy and not on the object returned by
						// getProperties.
						storageProperty = new Property.PropertyBuilder(
								property.getName(), property.isRequired())
								.setType(property.getType())
								.setMultiValued(property.isMultiValued())
								.setDescription(property.getDescription())
								.build();

						// Password values are read from the keystore and never from the JSON,
						// matching store, which keeps them out of the JSON. A cleared credential
						// comes back as an empty string.
						if (Property.PropertyTypeEnum.PASSWORD
								.equals(property.getType())) {
							propertyValue = getValueFromKeyStore(
									String.valueOf(configurationBean.getId()),
									property.getName());
						} else {
							propertyValue = storageMap.get(property.getName());
						}
						storageProperty.setValue(propertyValue);
						properties.put(storageProperty.getName(),
								storageProperty);
					}
				} else {
					properties = Collections.emptyMap();
				}
				// When the Config does not allow custom properties, customProperties stays null
				// rather than empty.
				if (config.allowCustomProperties()) {
					if (storageMap.containsKey("customProperties")) {
						customProperties = (Map<String, String>) storageMap
								.get("customProperties");
					} else {
						customProperties = Collections.emptyMap();
					}
				}

			} catch (IOException ioexp) {
				ConfigConstants.int_log
						.error("Error while parsing JSON from storage: ", ioexp);
			}
		} else {
			properties = Collections.emptyMap();
			customProperties = Collections.emptyMap();
		}
		// Both setters always run, so the bean's earlier maps are always replaced, possibly with
		// null.
		configurationBean.setCustomProperties(customProperties);
		configurationBean.setProperties(properties);
	}

	@Override
	public List<AccountBean> getAccountsBySite(String pubId) {

		List<AccountBean> configurationsList = new ArrayList<AccountBean>();
		try {
			IList dbRows = integrations.getConfigurationByPubId(pubId);
			for (int i = 0; dbRows != null
					&& dbRows.moveToRow(3, i + 1); i++) {
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(Long.parseLong(dbRows.getValue("id")))
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));

				AccountBean configurationBean = cbBuilder.build();
				getPropertyMapFromStorageJson(configurationBean,
						dbRows.getValue("properties"));
				configurationsList.add(configurationBean);
			}
		} catch (NoSuchFieldException nosfe) {
			ConfigConstants.int_log
					.error("Error retrieving the accounts for accounts getAccountsBySite ",
							nosfe);
		}
		return configurationsList;
	}

	@Override
	public List<AccountBean> getAccountsByType(int type) {
		// Passes a null pubId. How the query treats null is decided inside
		// getConfigByTypeAndPubId.
		return getAccountByTypeAndSite(type, null);
	}

	@Override
	public List<AccountBean> getAccountByTypeAndSite(int type, String pubId) {
		List<AccountBean> accountsList = new ArrayList<AccountBean>();
		try {
			IList dbRows = integrations.getConfigByTypeAndPubId(type, pubId);
			for (int i = 0; dbRows != null
					&& dbRows.moveToRow(3, i + 1); i++) {
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(Long.parseLong(dbRows.getValue("id")))
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));

				AccountBean configurationBean = cbBuilder.build();
				// getProps holds the same properties column that was passed to the builder, so
				// this parses the same JSON the other readers pass directly.
				getPropertyMapFromStorageJson(configurationBean,
						configurationBean.getProps());

				accountsList.add(configurationBean);
			}
		} catch (NoSuchFieldException ex) {
			ConfigConstants.int_log
					.error("Error retrieving the accounts for accounts getAccountByTypeAndSite ",
							ex);
		}

		return accountsList;
	}

	@Override
	public List<AccountBean> getAccountByTypeAndName(int type, String name) {

		List<AccountBean> accountsList = new ArrayList<AccountBean>();
		try {
			IList dbRows = integrations.getConfigByTypeAndName(type, name);
			for (int i = 0; dbRows != null
					&& dbRows.moveToRow(3, i + 1); i++) {
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(Long.parseLong(dbRows.getValue("id")))
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));

				AccountBean configurationBean = cbBuilder.build();
				getPropertyMapFromStorageJson(configurationBean,
						configurationBean.getProps());
				accountsList.add(configurationBean);
			}
		} catch (NoSuchFieldException ex) {
			ConfigConstants.int_log
					.error("Error retrieving the accounts for accounts getAccountsByTypeAndName ",
							ex);
		}

		return accountsList;
	}

	@Override
	public List<Map<String, Property>> getPropertiesByTypeAndSite(int type,
			String pubId) {

		List<Map<String, Property>> propByAccounts = new ArrayList<Map<String, Property>>();

		try {
			List<AccountBean> accountBeans = getAccountByTypeAndSite(type, pubId);
			for (AccountBean bean : accountBeans) {
				propByAccounts.add(getProperties(bean));
			}
		} catch (Exception ex) {
			ConfigConstants.int_log
					.error("Error retrieving the properties for accounts getPropertiesByTypeAndSite ",
							ex);
		}

		return propByAccounts;
	}

	/**
	 * Rebuilds only the declared property map from the bean's props JSON, the same way
	 * getPropertyMapFromStorageJson does, and ignores custom properties. Blank JSON gives an empty
	 * map, and a parse error gives null. The bean itself is not modified.
	 */
	private Map<String, Property> getProperties(AccountBean accountBean) {

		Map<String, Property> properties = null;
		if (Utilities.goodString(accountBean.getProps())) {

			try {
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> storageMap = mapper.readValue(
						accountBean.getProps(),
						new TypeReference<Map<String, Object>>() {
						});
				if (storageMap == null) {
					storageMap = Collections.emptyMap();
				}

				Config config = ConfigFactory.getConfigurationInstance(accountBean.getClassname());
				if (config == null) {
					throw new ExternalIntegrationException("Could not find the class  "
	                        + accountBean.getClassname() + ". Please make sure the class is available on the application classpath.");
				}

				List<Property> propertyList = config.getProperties();
				Property storageProperty = null;
				if (propertyList != null && propertyList.size() > 0) {
					properties = new HashMap<String, Property>();

					Object propertyValue = null;
					for (Property property : propertyList) {

						storageProperty = new Property.PropertyBuilder(
								property.getName(), property.isRequired())
								.setType(property.getType())
								.setMultiValued(property.isMultiValued())
								.setDescription(property.getDescription())
								.build();

						if (Property.PropertyTypeEnum.PASSWORD.equals(property.getType())) {
							propertyValue = getValueFromKeyStore(String.valueOf(accountBean.getId()), property.getName());
						} else {
							propertyValue = storageMap.get(property.getName());
						}
						storageProperty.setValue(propertyValue);
						properties.put(storageProperty.getName(),
								storageProperty);
					}
				} else {
					properties = Collections.emptyMap();
				}

			} catch (IOException ioexp) {
				ConfigConstants.int_log
						.error("Error retrieving the properties for accounts getProperties",
								ioexp);
			}
		} else {
			properties = Collections.emptyMap();
		}

		return properties;
	}

	/**
	 * Returns only the nested "customProperties" object from the given JSON, without consulting
	 * any Config. Blank JSON or a missing key gives an empty map, and any failure is logged and
	 * gives null. The cast is unchecked, so the entries are whatever Jackson produced for that
	 * object.
	 */
	private Map<String, String> getCustomProperties(AccountBean accountBean, String json) {

		Map<String, String> customProperties = null;
		if (Utilities.goodString(json)) {

			try {
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Object> storageMap = mapper.readValue(
						json,
						new TypeReference<Map<String, Object>>() {
						});
				if (storageMap == null) {
					storageMap = Collections.emptyMap();
				}

				if (storageMap.containsKey("customProperties")) {
					customProperties = (Map<String, String>) storageMap
							.get("customProperties");
				} else {
					customProperties = Collections.emptyMap();
				} 

			} catch (Exception ex) {
				ConfigConstants.int_log
						.error("Error getting the custom properties getCustomProperties() = ",
								ex);
			}
		} else {
			customProperties = Collections.emptyMap();
		}

		return customProperties;
	}

	/**
	 * Uses the same key as storeValuesInKeyStore, the id text followed by the property name. It
	 * returns null when the keystore has no entry, and otherwise a new String built from the
	 * "password" char array.
	 */
	private Object getValueFromKeyStore(String configId, String propertyName) {
		Object value = null;
		Map credentialValues = SecureUtility.INSTANCE.
				getPasswordInfoOfUserKey(configId + propertyName);
		if (credentialValues != null) {
			value = new String((char[])credentialValues.get("password"));
		}
		return value;
	}

	@Override
	public Map<String, Property> getPropertiesById(Long configId) {
		AccountBean bean = getAccountById(configId);
		Map<String, Property> properties = getProperties(bean);
		return properties;
	}

	@Override
	public AccountBean getAccountById(Long configId) {
		AccountBean configurationBean = null;
		try {
			IList dbRows = integrations.getExternalConfigById(configId);
			if (dbRows != null && dbRows.hasData()) {
				dbRows.moveToRow(3, 1);
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(configId)
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));

				configurationBean = cbBuilder.build();
				getPropertyMapFromStorageJson(configurationBean,
						dbRows.getValue("properties"));
			}
		} catch (NoSuchFieldException nosfe) {
			ConfigConstants.int_log
					.error("Error getting the aacount getAccountById() = ",
							nosfe);
		}
		return configurationBean;

	}

	@Override
	public AccountBean getAccountByExtInstanceId(String extInstanceId) {
		AccountBean configurationBean = null;
		try {
			IList dbRows = integrations
					.getConfigurationByExtInstanceId(extInstanceId);
			if (dbRows != null && dbRows.hasData()) {
				dbRows.moveToRow(3, 1);
				AccountBean.AccountBeanBuilder cbBuilder = new AccountBean.AccountBeanBuilder();
				cbBuilder
				.setId(Long.parseLong(dbRows.getValue("id")))
				.setName(dbRows.getValue("name"))
				.setType(Integer.parseInt(dbRows.getValue("type")))
				.setExtInstanceId(dbRows.getValue("extinstanceid"))
				.setClassname(dbRows.getValue("classname"))
				.setStatus(dbRows.getValue("status"))
				.setCreatedby(dbRows.getValue("createdby"))
				.setCreated(Util.parseJdbcDate(dbRows.getValue("created")))
				.setUpdated(Util.parseJdbcDate(dbRows.getValue("updated")))
				.setSites(dbRows.getValue("sites"))
				.setProps(dbRows.getValue("properties"));
				configurationBean = cbBuilder.build();
				getPropertyMapFromStorageJson(configurationBean,
						dbRows.getValue("properties"));
			}

		} catch (NoSuchFieldException nosfe) {
			ConfigConstants.int_log
					.error("Error getting the aacount getAccountByExtInstanceId() = ",
							nosfe);
		}
		return configurationBean;
	}

	@Override
	public void deleteAccount(Long configId) {
		try {
			integrations.deleteIntegration(configId);
		} catch (AssetException e) {
			ConfigConstants.int_log
			.error("Error deleting the aacount deleteAccount() = ",
					e);
		}
	}
}
