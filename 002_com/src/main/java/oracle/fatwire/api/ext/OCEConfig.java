/*
 * Defines the settings schema for the OCE integration and checks that a configuration's sites do
 * not clash with another OCE configuration. The static Property definitions are collected once
 * into a shared list returned by getProperties, with site selection enabled and custom properties
 * disallowed. validate takes the chosen publication ids as a comma-separated string. It compares
 * them with the sites of every stored OCE account from IntegrationHelper, throws
 * ExternalIntegrationException on a clash and returns true otherwise.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.Property.PropertyTypeEnum;
import oracle.fatwire.api.ext.exception.ExternalIntegrationException;
import oracle.ralbevex.api.ext.IntegrationHelper;

/**
 * 
 * Configuration of the OCE integration
 * 
 */
public class OCEConfig extends Config {
	/**
	 * The DISPLAYTEXT constants are labels and the others are storage keys; proxy host and port
	 * use caas.* keys, while protocol, username and password share the proxy.* keys that OACConfig
	 * also uses.
	 */
	public static final String CEC_DISPLAYTEXT="Oracle Content and Experience Cloud";
	public static final String CHANNELNAME_DISPLAYTEXT="Channel Name";
	public static final String CHANNELNAME="channelName";
	public static final String CHANNELTOKEN_DISPLAYTEXT="Channel Token";
	public static final String CHANNELTOKEN="channelToken";
	public static final String CHANNELID="channelId";
	public static final String CHANNELID_DISPLAYTEXT="Channel Id";
	public static final String API_AUTH_URL_PROP_DISPLAYTEXT="Base API URL";
	public static final String API_DELIVERY_URL_PROP_DISPLAYTEXT="Delivery API URL";
	public static final String API_MANAGEMENT_URL_PROP_DISPLAYTEXT="Management API URL";
	public static final String WCSITES_OCE_INTEGRATION_AUTHURL_DISPLAYTEXT="Base URL";
	public static final String WCSITES_OCE_INTEGRATION_AUTHURL="caas.baseUrl";
	public static final String WCSITES_OCE_CDN_URL="caas.cdnUrl";
	public static final String WCSITES_OCE_CDN_URL_DISPLAYTEXT="CDN URL";
	public static final String WCSITES_CEC_INTEGRATION_PASSWORD="caas.password";
	public static final String WCSITES_CEC_INTEGRATION_PASSWORD_DISPLAYTEXT="Password";
	public static final String WCSITES_CEC_INTEGRATION_USERNAME_DISPLAYTEXT="Username";
	public static final String WCSITES_CEC_INTEGRATION_USERNAME="caas.user";
	public static final String PROXY_PROTOCOL_PROP_DISPLAYTEXT = "Proxy Protocol";
	public static final String PROXY_ADDRESS_PROP_DISPLAYTEXT = "Proxy Host";
	public static final String PROXY_PORT_PROP_DISPLAYTEXT = "Proxy Port";
	public static final String PROXY_USERNAME_PROP_DISPLAYTEXT = "Proxy User Name";
	public static final String PROXY_PASSWORD_PROP_DISPLAYTEXT = "Proxy Password";


	public static final String PROXY_PROTOCOL_PROP = "proxy.protocol";
	public static final String PROXY_ADDRESS_PROP = "caas.proxyHost";
	public static final String PROXY_PORT_PROP = "caas.proxyPort";
	public static final String PROXY_USERNAME_PROP = "proxy.username";
	public static final String PROXY_PASSWORD_PROP = "proxy.password";
	/**
	 * Credentials, base URL and the three channel properties are required; the CDN URL and every
	 * proxy setting are optional.
	 */
	static Property oceUserName =  new Property.PropertyBuilder(WCSITES_CEC_INTEGRATION_USERNAME,true)
											.setDescription(WCSITES_CEC_INTEGRATION_USERNAME_DISPLAYTEXT)
											.setType(PropertyTypeEnum.STRING)
											.build();
	static Property ocePassword =  new Property.PropertyBuilder(WCSITES_CEC_INTEGRATION_PASSWORD,true)
											.setDescription(WCSITES_CEC_INTEGRATION_PASSWORD_DISPLAYTEXT)
											.setType(PropertyTypeEnum.PASSWORD)
											.build();
	static Property baseApiUrl= new Property.PropertyBuilder(WCSITES_OCE_INTEGRATION_AUTHURL,true)
												.setDescription(WCSITES_OCE_INTEGRATION_AUTHURL_DISPLAYTEXT)
												.setType(PropertyTypeEnum.STRING)
												.build();
	static Property baseCdnUrl= new Property.PropertyBuilder(WCSITES_OCE_CDN_URL,false)
													.setDescription(WCSITES_OCE_CDN_URL_DISPLAYTEXT)
													.setType(PropertyTypeEnum.STRING)
													.build();

	static Property gaProxyPort = new Property.PropertyBuilder(PROXY_PORT_PROP, false)
			.setDescription(PROXY_PORT_PROP_DISPLAYTEXT)
			.setType(PropertyTypeEnum.NUMBER).build();

	static Property gaProxyProtocol = new Property.PropertyBuilder(
			PROXY_PROTOCOL_PROP, false).setDescription(
			PROXY_PROTOCOL_PROP_DISPLAYTEXT).setType(
			PropertyTypeEnum.STRING).build();

	static Property gaProxyAddress = new Property.PropertyBuilder(
			PROXY_ADDRESS_PROP, false)
			.setDescription(PROXY_ADDRESS_PROP_DISPLAYTEXT)
			.setType(PropertyTypeEnum.STRING).build();

	static Property gaProxyUsername = new Property.PropertyBuilder(
			PROXY_USERNAME_PROP, false).setDescription(
			PROXY_USERNAME_PROP_DISPLAYTEXT).setType(
			PropertyTypeEnum.STRING).build();

	static Property gaProxyPassword = new Property.PropertyBuilder(
			PROXY_PASSWORD_PROP, false).setDescription(
			PROXY_PASSWORD_PROP_DISPLAYTEXT).setType(
			PropertyTypeEnum.PASSWORD).build();
	static Property channelName =new Property.PropertyBuilder(CHANNELNAME, true)
													.setDescription(CHANNELNAME_DISPLAYTEXT)
													.setType(PropertyTypeEnum.STRING)
													.build();
	static Property channelToken =new Property.PropertyBuilder(CHANNELTOKEN, true)
													.setDescription(CHANNELTOKEN_DISPLAYTEXT)
													.setType(PropertyTypeEnum.STRING)
													.build();
	static Property channelId =new Property.PropertyBuilder(CHANNELID, true)
													.setDescription(CHANNELID_DISPLAYTEXT)
													.setType(PropertyTypeEnum.STRING)
													.build();
	/**
	 * Shared by all instances and filled once at class load; getProperties returns this same list,
	 * so changing it affects every caller.
	 */
	static List<Property> properties =new ArrayList<Property>();
	static {
		// Callers receive the properties in this order, starting with the base URL and
		// credentials, then the channel settings, the CDN URL and the proxy settings.
		properties.add(baseApiUrl);
		properties.add(oceUserName);
		properties.add(ocePassword);
		properties.add(channelName);
		properties.add(channelToken);
		properties.add(channelId);
		properties.add(baseCdnUrl);
		properties.add(gaProxyAddress);
		properties.add(gaProxyPort);
		properties.add(gaProxyProtocol);
		properties.add(gaProxyPassword);
		properties.add(gaProxyUsername);
		
	}

	@Override
	public List<Property> getProperties() {
		return properties;
	}

	@Override
	public boolean enableSiteSelection(){
		return Boolean.TRUE;
	}


	@Override
	public  boolean allowCustomProperties(){
		return Boolean.FALSE;
	}
	@Override
	public boolean validate(ICS ics,String configName, String sPubIds, Map<String, Property> propertyMap,Map<String, String> customProperties) throws ExternalIntegrationException {
		boolean ret = Boolean.TRUE;
		/*
		 * Rejects the configuration if its sites are already taken by another OCE configuration
		 */
		if (Utilities.goodString(sPubIds)) {
			String[] pubIds = sPubIds.split(",");
			List<AccountBean> beanList = IntegrationHelper.getAccountByType(ics, Config.ConfigTypeEnum.OCE.getValue());
			// With no stored OCE accounts there is nothing to clash with.
			if (beanList == null || beanList.isEmpty()) {
				return ret;
			}

			// All sites may be chosen only when the one stored OCE account is this configuration
			// itself. Any other stored account blocks it, even one with no sites: with stored
			// accounts A and B and configName A, a "0" request throws.
			if ("0".equals(sPubIds) && !(beanList.size() == 1 && beanList.get(0).getName().equalsIgnoreCase(configName))) {
				String errMsg = "Cannot assign this Configuration to all sites. Because an OCE Configuration is already assigned to at least one Site.";
				ConfigConstants.int_log.error(errMsg);
				throw new ExternalIntegrationException(errMsg);
			}
			String sites = null;
			for (AccountBean bean : beanList) {
				sites = bean.getSites();
				for (String pubId : pubIds) {
					// A clash is found when the stored sites string contains the pubId text
					// anywhere, since indexOf tests for a substring; the first clash stops the
					// check with an exception.
					if (Utilities.goodString(sites) && sites.indexOf(pubId) != -1 && !bean.getName().equalsIgnoreCase(configName)) {
						// The message names the configuration that already holds the sites, so the
						// user knows which one to change.
						String errMsg = "Cannot assign this Configuration to selected Site(s). Because OCE Configuration " + bean.getName() + " is already assigned to selected Site(s).";
						ConfigConstants.int_log.error(errMsg);
						throw new ExternalIntegrationException(errMsg);
					}
				}
			}
		}
		// Reached only when no clash was found; this method never returns false.
		return ret;
	}

}
