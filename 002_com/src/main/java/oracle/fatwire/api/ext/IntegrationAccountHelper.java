/*
 * Loads stored integration accounts for the ICS context and turns them into IntegrationAccountBean
 * objects. Rows come from WCSIntegrationAccount, and each row's id, name, type and config class go
 * into a builder. getPropertyMapFromStorageJson then attaches a property map built from the
 * account's Config definitions, with values from the row's JSON column or, for PASSWORD
 * properties, from the key store. getDisplayName sits on top, preferring the built-in type name
 * and falling back to a stored account's name.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;
import oracle.fatwire.security.common.SecureUtility;
import oracle.ralbevex.api.ext.WCSIntegrationAccount;

/**
 * <p>Utility class to fetch the integration accounts.
 */
public class IntegrationAccountHelper {

    /**
     * This method is used to get configuration name which is set in config data.
     *
     * @param  ics  ICS object.
     * @param  configData  configData object of this node.
     * @return  String configuration name.
     */
    public static String getDisplayName(ICS ics, AccountBean configData) {

        // A type known to ConfigTypeEnum gives its display name straight away. Storage is queried
        // only when the lookup yields null, and the method returns null when no stored account
        // matches either.
        Config.ConfigTypeEnum confgType = Config.ConfigTypeEnum.fromValue(configData.getType());
        if (confgType != null) {

            return confgType.getDisplayName();

        }
        else {

            IntegrationAccountBean account = IntegrationAccountHelper.getIntegrationAccountByType(ics, configData.getType());

            if (account != null) {
                return account.getName();
            }
        }
        return null;
    }

    /**
     * @param  ics  the ics
     * @param  type  the int config type
     * @return  an object of type IntegrationAccountBean
     */
    public static IntegrationAccountBean getIntegrationAccountByType(ICS ics, int type) {

        IntegrationAccountBean account = null;
        IList dbRows;
        try {
            WCSIntegrationAccount integrations = new WCSIntegrationAccount(ics);
            // Each row read below overwrites account, so when several rows share the type, the
            // last one read is returned; with no rows, null is returned.
            dbRows = integrations.getIntegrationAccountByType(type);
            // step through the result rows, one-based
            for (int i = 0; dbRows != null && dbRows.moveToRow(3, (i + 1)); i++) {
                IntegrationAccountBean.IntegrationAccountBeanBuilder cbBuilder = new IntegrationAccountBean.IntegrationAccountBeanBuilder();
                // Only NoSuchFieldException is caught, so a non-numeric id or type makes parseLong
                // or parseInt throw NumberFormatException out to the caller.
                cbBuilder.setId(Long.parseLong(dbRows.getValue("id")))
                        .setName(dbRows.getValue("name"))
                        .setType(Integer.parseInt(dbRows.getValue("type")))
                        .setConfigclass(dbRows.getValue("configclass"));

                account = cbBuilder.build();
                IntegrationAccountHelper.getPropertyMapFromStorageJson(account, dbRows.getValue("properties"));
            }

            return account;

        } catch (NoSuchFieldException nosfe) {
            ConfigConstants.int_log.error("Error retrieving the accounts for accounts getIntegrationAccountByType ", nosfe);
            return null;
        }

    }

    /**
     * Get all accounts.
     *
     * @param  ics  ICS object.
     * @return  List of IntegrationAccountBean
     */
    public static List<IntegrationAccountBean> getAllAccounts(ICS ics) {
        List<IntegrationAccountBean> configurationsList = new ArrayList<IntegrationAccountBean>();
        IList dbRows;
        try {
            WCSIntegrationAccount integrations = new WCSIntegrationAccount(ics);
            // Every row becomes a new bean, added in row order. A NoSuchFieldException ends the
            // loop, and the beans built up to that point are still returned.
            dbRows = integrations.getAllIntegrationAccounts();
            // step through the result rows, one-based
            for (int i = 0; dbRows != null && dbRows.moveToRow(3, (i + 1)); i++) {
                IntegrationAccountBean.IntegrationAccountBeanBuilder cbBuilder = new IntegrationAccountBean.IntegrationAccountBeanBuilder();
                cbBuilder.setId(Long.parseLong(dbRows.getValue("id")))
                        .setName(dbRows.getValue("name"))
                        .setType(Integer.parseInt(dbRows.getValue("type")))
                        .setConfigclass(dbRows.getValue("configclass"));

                IntegrationAccountBean configurationBean = cbBuilder.build();

                IntegrationAccountHelper.getPropertyMapFromStorageJson(configurationBean,
                        dbRows.getValue("properties"));
                configurationsList.add(configurationBean);
            }
        } catch (NoSuchFieldException nosfe) {
            ConfigConstants.int_log.error("Error retrieving the accounts for accounts getAllAccounts ", nosfe);
        }

        return configurationsList;
    }

    /**
     * Sets the property map, along with values, on an account read
     * from storage. Password values are read from the key store.
     *
     * @param  configurationBean  configurationBean object
     * @param  jsonProps    JSON String from storage
     */
    private static void getPropertyMapFromStorageJson(IntegrationAccountBean configurationBean, String jsonProps) {

        //Property Value from storage
        Map<String, Property> properties = null;

        String configClass = configurationBean.getConfigclass();

        // Blank or null JSON gives an empty immutable map, so no definitions are looked up and
        // even password values are not read from the key store.
        if (Utilities.goodString(jsonProps)) {

            try {
                ObjectMapper mapper = new ObjectMapper();
                Map<String, Object> storageMap = mapper.readValue(jsonProps, new TypeReference<Map<String, Object>>() { });

                if (storageMap == null) {
                    storageMap = Collections.emptyMap();
                }

                // An unresolvable class raises ExternalIntegrationException. Neither this method
                // nor the loaders above catch it, since they catch only IOException and
                // NoSuchFieldException, so it reaches their callers.
                Config config = ConfigFactory.getConfigurationInstance(configClass);

                if (config == null) {
                    throw new ExternalIntegrationException("Could not find the class  " + configClass
                            + ". Please make sure the class is available on the application classpath.");
                }

                List<Property> propertyList = config.getProperties();

                Property storageProperty = null;

                if (propertyList != null && (propertyList.size() > 0)) {
                    //Creating property-value map to display html in relevant input type
                    properties = new HashMap<String, Property>();
                    Object propertyValue = null;

                    for (Property property : propertyList) {
                        // A fresh Property is built from each definition so that setValue never
                        // touches the shared static objects returned by Config.getProperties.
                        // Otherwise one account's values would show up on every other account of
                        // the same type.
                        storageProperty = new Property.PropertyBuilder(property.getName(), property.isRequired()).setType(property.getType())
                                .setMultiValued(property.isMultiValued()).setDescription(property.getDescription()).build();
                        if (Property.PropertyTypeEnum.PASSWORD.equals(property.getType())) {
                            // The key store lookup uses the account id and property name. JSON
                            // keys with no matching definition are ignored, and a definition
                            // missing from the JSON gets a null value.
                            propertyValue = getValueFromKeyStore(String.valueOf(configurationBean.getId()), property.getName());
                        }
                        else {
                            propertyValue = storageMap.get(property.getName());
                        }
                        storageProperty.setValue(propertyValue);
                        properties.put(storageProperty.getName(), storageProperty);
                    }

                }
                else {
                    // Both empty-map results are immutable, so callers that put into the bean's
                    // map get UnsupportedOperationException.
                    properties = Collections.emptyMap();
                }

            } catch (IOException ioexp) {
                // On a parse failure properties stays null, so the bean ends up with a null map
                // rather than an empty one.
                ConfigConstants.int_log.error("Error while parsing JSON from storage: ", ioexp);
            }
        }

        else {
            properties = Collections.emptyMap();
        }
        configurationBean.setProperties(properties);
    }

    /**
     * @param  configId  the config id
     * @param  propertyName  the property name
     * @return  an object of type Object
     */
    private static Object getValueFromKeyStore(String configId, String propertyName) {

        // The store key is the id and property name joined with no separator; for example, id 42
        // and eloqua.password give "42eloqua.password". The stored char array becomes a String,
        // and null is returned when there is no entry.
        Map credentialValues = SecureUtility.INSTANCE.getPasswordInfoOfUserKey(configId + propertyName);
        Object password = null;

        if (credentialValues != null) {
            password = new String((char[]) credentialValues.get("password"));
        }

        return password;

    }

}
