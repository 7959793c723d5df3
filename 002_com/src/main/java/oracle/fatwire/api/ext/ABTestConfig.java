/*
 * Defines the A/B test integration type: a fixed list of property definitions, with site selection
 * enabled and custom properties refused. The twelve Property definitions are built once, in static
 * initialisers. They are gathered into one shared list that getProperties hands out. validate is
 * the only logic. It reads every stored ABTEST account through IntegrationHelper and throws rather
 * than allow a save that would give a site, or all sites, a second A/B test configuration.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;
import oracle.ralbevex.api.ext.IntegrationHelper;

public class ABTestConfig extends Config{
    //have the constants here for display text also
    public static final String ANALYTICS_PROVIDER_PROP_DISPLAYTEXT="Analytics Provider";
    public static final String GA_APP_NAME_PROP_DISPLAYTEXT="Application Name";
    public static final String GA_KEYFILE_PROP_DISPLAYTEXT="Keyfile Name";
    public static final String GA_SERVICE_EMAIL_DISPLAYTEXT="Service Email";
    public static final String GA_ACCOUNT_ID_PROP_DISPLAYTEXT="Account Id";
    public static final String GA_WEBPROP_ID_PROP_DISPLAYTEXT="Web Property Id";
    public static final String GA_PROFILE_ID_PROP_DISPLAYTEXT="Profile Id";
    
    public static final String GA_PROXY_PROTOCOL_PROP_DISPLAYTEXT="Proxy Protocol";
    public static final String GA_PROXY_ADDRESS_PROP_DISPLAYTEXT="Proxy Address";
    public static final String GA_PROXY_PORT_PROP_DISPLAYTEXT="Proxy Port";
    public static final String GA_PROXY_USERNAME_PROP_DISPLAYTEXT="Proxy User Name";
    public static final String GA_PROXY_PASSWORD_PROP_DISPLAYTEXT="Proxy Password";
    
    
    
    
    /**
     * Each Property is built from its storage key and a boolean flag, then given a display-text
     * constant as its description and a value type. The flag is true for the account, profile,
     * application, keyfile, provider, web property and service email entries. Service email uses
     * the EMAIL type.
     */
    static Property gaAccountId = new Property.PropertyBuilder("abtest.ga.account.id", true)
                                    .setDescription(GA_ACCOUNT_ID_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)                                    
                                    .build();
    
    static Property gaProfileId = new Property.PropertyBuilder("abtest.ga.profile.id", true)                                    
                                    .setDescription(GA_PROFILE_ID_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)                                    
                                    .build();
    
    static Property gaAppName = new Property.PropertyBuilder("abtest.ga.application.name", true)
                                    .setDescription(GA_APP_NAME_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)                                 
                                    .build();
    
    static Property gaKeyFile = new Property.PropertyBuilder("abtest.ga.keyfile.name", true)
                                    .setDescription(GA_KEYFILE_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)
                                    .build();

    static Property analyticsProviderId = new Property.PropertyBuilder("abtest.analytics.provider", true)
                                    .setDescription(ANALYTICS_PROVIDER_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)                                  
                                    .build();
    
    /**
     * The five proxy entries are the only ones built with the flag false. The password uses the
     * PASSWORD type, the port uses NUMBER, and the rest use STRING.
     */
    static Property gaProxyAddress = new Property.PropertyBuilder("abtest.ga.proxy.address", false).setDescription(GA_PROXY_ADDRESS_PROP_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).build();
    
    static Property gaProxyPassword = new Property.PropertyBuilder("abtest.ga.proxy.password", false).setDescription(GA_PROXY_PASSWORD_PROP_DISPLAYTEXT).setType(Property.PropertyTypeEnum.PASSWORD).build();
    
    static Property gaProxyPort = new Property.PropertyBuilder("abtest.ga.proxy.port", false).setDescription(GA_PROXY_PORT_PROP_DISPLAYTEXT).setType(Property.PropertyTypeEnum.NUMBER).build();
    
    static Property gaProxyProtocol = new Property.PropertyBuilder("abtest.ga.proxy.protocol", false).setDescription(GA_PROXY_PROTOCOL_PROP_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).build();
    
    static Property gaProxyUsername = new Property.PropertyBuilder("abtest.ga.proxy.username", false).setDescription(GA_PROXY_USERNAME_PROP_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).build();
    
    static Property gaWebId = new Property.PropertyBuilder("abtest.ga.webproperty.id", true)
                                    .setDescription(GA_WEBPROP_ID_PROP_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.STRING)                                  
                                    .build();
    
    static Property gaServiceEmail = new Property.PropertyBuilder("abtest.ga.service.email", true).setDescription(GA_SERVICE_EMAIL_DISPLAYTEXT)
                                    .setType(Property.PropertyTypeEnum.EMAIL)
                                    .build();
    
    /**
     * One list is shared by every ABTestConfig instance and returned as-is by getProperties, so a
     * caller that modifies the returned list changes it for all instances. The static block fills
     * it in the order below, which is the order any caller sees.
     */
    static List<Property> properties = new ArrayList<Property>();
    
    static {
        properties.add(gaAccountId);
        properties.add(gaProfileId);
        properties.add(gaAppName);
        properties.add(gaKeyFile);        
        properties.add(analyticsProviderId);
        properties.add(gaServiceEmail);
        properties.add(gaWebId);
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
    
    /**
     * The Boolean constants returned here and in allowCustomProperties are unboxed to primitive
     * true and false.
     */
    @Override
    public boolean enableSiteSelection() {              
        return Boolean.TRUE;
    }
    
    @Override
    public boolean allowCustomProperties() {                 
        return Boolean.FALSE;
    }
            

    /**
     * Returns true or throws ExternalIntegrationException, and never returns false. sPubIds is a
     * comma-separated list of site ids, and "0" on its own means all sites. A value that
     * Utilities.goodString rejects skips every check. The property maps are not examined.
     */
    @Override
    public boolean validate(ICS ics, String configName, String sPubIds,Map<String, Property> propertyMap, Map<String, String> customProperties) throws ExternalIntegrationException {
        boolean ret = Boolean.TRUE;
        
        //from sPubIds parse the sites and check if already present in the sites
        if(Utilities.goodString(sPubIds)) {
            String[] pubIds = sPubIds.split(",");
            //get all abtest configs and match the sites
            List<AccountBean> beanList = IntegrationHelper.getAccountByType(ics, ConfigTypeEnum.ABTEST.getValue());
            if(beanList!=null && !beanList.isEmpty()) {                
                //case we want to assign to all sites just check if AB test config already assigned
                if("0".equals(sPubIds) && !(beanList.size() == 1 && beanList.get(0).getName().equalsIgnoreCase(configName))){                     
                    String errMsg = "Cannot assign this Configuration to all sites. Because an ABTEST Configuration is already assigned to at least one Site.";
                    ConfigConstants.int_log.error(errMsg);
                    throw new ExternalIntegrationException(errMsg);
                }
                //both should not be assigned to same site
                String sites = null;
                // Tests every pair of stored account and requested id. Accounts whose name matches
                // configName are skipped so an update can keep its own sites. The test is a plain
                // text search for the id inside the account's sites string, e.g. pubId "12"
                // against sites "5,12" is found and throws.
                for(AccountBean bean : beanList) {
                     sites = bean.getSites();
                     for(String pubId : pubIds) {
                         if(Utilities.goodString(sites)&& ((sites.indexOf(pubId))!=-1)&&(!bean.getName().equalsIgnoreCase(configName))) {
                             String errMsg = "Cannot assign this Configuration to selected Site(s). Because ABTEST Configuration " + bean.getName() + " is already assigned to selected Site(s).";
                             ConfigConstants.int_log.error(errMsg);
                             throw new ExternalIntegrationException(errMsg);
                         }
                     }
                }
            }                       
        }
        
        return ret;
    }
    

}
