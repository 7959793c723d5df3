/*
 * Declares the settings schema for the OAC integration: a fixed list of Property definitions that
 * a Config consumer reads through getProperties, together with flags that turn site selection on
 * and custom properties off. Each Property is built once, when the class is loaded, and shared by
 * every instance. The order set in the static block is the order callers receive. Validation
 * accepts every submission, so the only rules left are the required flags on each Property.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.Property.PropertyTypeEnum;
import oracle.fatwire.api.ext.exception.ExternalIntegrationException;

public class OACConfig extends Config {
	/**
	 * The DISPLAYTEXT constants are labels; the lowercase dotted constants are the keys under
	 * which each value is stored, so changing a key constant changes which stored value the
	 * setting maps to.
	 */
	public static final String OAC_DISPLAYTEXT="Analytics Provider";
	public static final String CLIENT_ID_DISPLAYTEXT="Client Id";
	public static final String CLIENT_ID="client.id";
	public static final String SECRET_DISPLAYTEXT="Secret";
	public static final String SECRET="secret";
	public static final String API_AUTH_URL_PROP_DISPLAYTEXT="Base API URL";
	public static final String API_DELIVERY_URL_PROP_DISPLAYTEXT="Delivery API URL";
	public static final String API_MANAGEMENT_URL_PROP_DISPLAYTEXT="Management API URL";
	public static final String WCSITES_OAC_INTEGRATION_AUTHURL_DISPLAYTEXT="Base URL";
	public static final String WCSITES_OAC_INTEGRATION_AUTHURL="oac.baseurl";
	public static final String WCSITES_OAC_INTEGRATION_PASSWORD="oac.password";
	public static final String WCSITES_OAC_INTEGRATION_PASSWORD_DISPLAYTEXT="Password";
	public static final String WCSITES_OAC_INTEGRATION_USERNAME_DISPLAYTEXT="Username";
	public static final String WCSITES_OAC_INTEGRATION_USERNAME="oac.username";
	public static final String PROXY_PROTOCOL_PROP_DISPLAYTEXT = "Proxy Protocol";
	public static final String PROXY_ADDRESS_PROP_DISPLAYTEXT = "Proxy Address";
	public static final String PROXY_PORT_PROP_DISPLAYTEXT = "Proxy Port";
	public static final String PROXY_USERNAME_PROP_DISPLAYTEXT = "Proxy User Name";
	public static final String PROXY_PASSWORD_PROP_DISPLAYTEXT = "Proxy Password";


	public static final String PROXY_PROTOCOL_PROP = "proxy.protocol";
	public static final String PROXY_ADDRESS_PROP = "proxy.address";
	public static final String PROXY_PORT_PROP = "proxy.port";
	public static final String PROXY_USERNAME_PROP = "proxy.username";
	public static final String PROXY_PASSWORD_PROP = "proxy.password";
	
	/**
	 * Client id and secret are built with required set to false, while the three oac.* properties
	 * below pass true.
	 */
	static Property clientId =  new Property.PropertyBuilder(CLIENT_ID,false)
							.setDescription(CLIENT_ID_DISPLAYTEXT)
							.setType(PropertyTypeEnum.STRING)
							.build();

	static Property secret =  new Property.PropertyBuilder(SECRET,false)
					.setDescription(SECRET_DISPLAYTEXT)
					.setType(PropertyTypeEnum.STRING)
					.build();
	
	static Property maxyUserName =  new Property.PropertyBuilder(WCSITES_OAC_INTEGRATION_USERNAME,true)
											.setDescription(WCSITES_OAC_INTEGRATION_USERNAME_DISPLAYTEXT)
											.setType(PropertyTypeEnum.STRING)
											.build();
	
	/**
	 * The PASSWORD type is what separates this entry from a plain STRING field for any consumer
	 * that branches on PropertyTypeEnum.
	 */
	static Property maxyPassword =  new Property.PropertyBuilder(WCSITES_OAC_INTEGRATION_PASSWORD,true)
											.setDescription(WCSITES_OAC_INTEGRATION_PASSWORD_DISPLAYTEXT)
											.setType(PropertyTypeEnum.PASSWORD)
											.build();

        static Property baseApiUrl= new Property.PropertyBuilder(WCSITES_OAC_INTEGRATION_AUTHURL,true)
					        	  .setDescription(WCSITES_OAC_INTEGRATION_AUTHURL_DISPLAYTEXT)
					                  .setType(PropertyTypeEnum.STRING)
                                                                    .build();

	/**
	 * All proxy properties are optional; only the port is typed NUMBER and the password PASSWORD,
	 * the rest are STRING.
	 */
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
	
        /**
         * A shared mutable list, filled once when the class loads; getProperties hands out this
         * same instance, so a caller that adds or removes entries changes it for every OACConfig.
         */
        static List<Property> properties =new ArrayList<Property>();
        static {
               // Callers see the properties in this order: credentials and base URL first, then
               // the proxy settings, which are added in a different order from their field
               // declarations.
               properties.add(clientId);
               properties.add(secret);
	       properties.add(maxyUserName);
               properties.add(maxyPassword);
	       properties.add(baseApiUrl);
	       properties.add(gaProxyAddress);
	       properties.add(gaProxyPassword);
	       properties.add(gaProxyPort);
	       properties.add(gaProxyProtocol);
	       properties.add(gaProxyUsername);

                }

 	@Override
       public List<Property> getProperties() {
          return properties;
         }
	
	@Override
	public boolean enableSiteSelection(){
	 // Boolean.TRUE is auto-unboxed to the primitive true; the same holds for Boolean.FALSE below.
	 return Boolean.TRUE;
	}


	@Override
	public  boolean allowCustomProperties(){
		return Boolean.FALSE;
	}
	
	
	 /**
	  * Performs no checks and always returns true, so nothing here stops two OAC configurations
	  * from naming the same sites, unlike OCEConfig.validate; the declared
	  * ExternalIntegrationException is never thrown.
	  */
	 @Override
        public boolean validate(ICS ics, String configName, String sPubIds,
                        Map<String, Property> propertyMap,
                        Map<String, String> customProperties)
                        throws ExternalIntegrationException {
                boolean ret = Boolean.TRUE;
                
                return ret;

}
	 


}
