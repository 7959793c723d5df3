/*
 * Defines this integration type's settings as Property definitions held in one shared static list.
 * They are a required endpoint URL, a client id and a PASSWORD-typed secret, an optional
 * environment prefix, and three optional service authentication cache settings.
 * IntegrationAccountHelper rebuilds these definitions and fills their values from stored JSON,
 * except the secret, which comes from the key store. Site selection and custom properties are off,
 * and validate accepts everything.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;

/**
 * <p>Config implementation for the IDCS external integration.
 */
public class IDCSConfig extends Config {

    public static final String WCSITES_IDCS_SECRET = "idcs.client.secret";
    public static final String WCSITES_IDCS_SECRET_DISPLAYTEXT = "integrations/label/server/secret";

    public static final String WCSITES_IDCS_CLIENTID = "idcs.client.id";
    public static final String WCSITES_IDCS_CLIENTID_DISPLAYTEXT = "integrations/label/server/clientId";

    public static final String WCSITES_IDCS_ENDPOINT = "idcs.baseurl";
    public static final String WCSITES_IDCS_ENDPOINT_DISPLAYTEXT = "contentcloud/label/server/baseUrl";

    public static final String WCSITES_IDCS_ENVTPREFIX_DISPLAYTEXT = "idcs/label/server/envtPrefix";
    public static final String WCSITES_IDCS_ENVTPREFIX = "idcs.envt.prefix";

    /**
     * The three cache keys have no display-text constants; their descriptions are given inline
     * below.
     */
    public static final String WCSITES_IDCS_SERVICE_AUTH_CACHE_ENABLED = "idcs.service.auth.cache.enabled";
    public static final String WCSITES_IDCS_SERVICE_AUTH_CACHE_TTL_MINUTES = "idcs.service.auth.cache.ttl.minutes";
    public static final String WCSITES_IDCS_SERVICE_AUTH_CACHE_USERS = "idcs.service.auth.cache.users";

    /**
     * As the only PASSWORD-typed setting here, the secret is read by IntegrationAccountHelper from
     * the key store under the account id followed by this key.
     */
    static Property iamSecret = new Property.PropertyBuilder(WCSITES_IDCS_SECRET, true).setDescription(WCSITES_IDCS_SECRET_DISPLAYTEXT).setType(Property.PropertyTypeEnum.PASSWORD).build();

    static Property iamClientid = new Property.PropertyBuilder(WCSITES_IDCS_CLIENTID, true).setDescription(WCSITES_IDCS_CLIENTID_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).build();

    static Property iamEndpoint = new Property.PropertyBuilder(WCSITES_IDCS_ENDPOINT, true).setDescription(WCSITES_IDCS_ENDPOINT_DISPLAYTEXT).setType(Property.PropertyTypeEnum.URL).build();

    static Property iamEnvtPrefix = new Property.PropertyBuilder(WCSITES_IDCS_ENVTPREFIX, false).setDescription(WCSITES_IDCS_ENVTPREFIX_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).build();

    static Property serviceAuthCacheEnabled = new Property.PropertyBuilder(WCSITES_IDCS_SERVICE_AUTH_CACHE_ENABLED, false)
            .setDescription("Enable the node-local IDCS authentication cache for the configured service users.")
            .setType(Property.PropertyTypeEnum.STRING)
            .build();

    /**
     * The description states a range of 1 through 20 and a default of 10, but nothing in this
     * class enforces either, since validate returns true for any value.
     */
    static Property serviceAuthCacheTtlMinutes = new Property.PropertyBuilder(WCSITES_IDCS_SERVICE_AUTH_CACHE_TTL_MINUTES, false)
            .setDescription("IDCS service authentication cache lifetime in minutes (1 through 20). Defaults to 10.")
            .setType(Property.PropertyTypeEnum.NUMBER)
            .build();

    static Property serviceAuthCacheUsers = new Property.PropertyBuilder(WCSITES_IDCS_SERVICE_AUTH_CACHE_USERS, false)
            .setDescription("Comma-separated publishing or batch usernames eligible for the IDCS service authentication cache.")
            .setType(Property.PropertyTypeEnum.STRING)
            .build();

    /**
     * Shared static list returned as is by getProperties and filled in the static block after the
     * fields above are initialised. Its order puts the endpoint first even though the secret is
     * declared first.
     */
    static List<Property> properties = new ArrayList<Property>();

    static {
        properties.add(iamEndpoint);
        properties.add(iamClientid);
        properties.add(iamSecret);
        properties.add(iamEnvtPrefix);
        properties.add(serviceAuthCacheEnabled);
        properties.add(serviceAuthCacheTtlMinutes);
        properties.add(serviceAuthCacheUsers);
    }

    @Override
    public List<Property> getProperties() {
        return properties;
    }

    /*
     * This says whether site has to be selected in account creation for this configuration type.
     */
    @Override
    public boolean enableSiteSelection() {
        return Boolean.FALSE;
    }

    /*
     * This configuration does not allow adding custom properties.
     */
    @Override
    public boolean allowCustomProperties() {
        return Boolean.FALSE;
    }

    /**
     * Ignores every argument and always returns true.
     */
    @Override
    public boolean validate(ICS ics, String configName, String sites, Map<String, Property> propertyMap,
            Map<String, String> customProperties) throws ExternalIntegrationException {
        return Boolean.TRUE;
    }

}
