/*
 * Base contract for an integration configuration type. Subclasses supply their property
 * definitions, whether sites can be assigned, whether custom properties are allowed, and a
 * validate hook that may throw to reject a save. The static externalIntegrationConfigMap links
 * each type's enum name to the fully qualified class that ConfigFactory.getConfigurationInstance
 * can load by reflection. ConfigTypeEnum gives each type its stored number and display name.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;

/**
 * This abstract class is designed to hold the base configuration information for an external integration.
 * 
 * The class holds the metadata information for a configuration type.
 * 
 */

public abstract class Config {
    
    /**
     * Keyed by ConfigTypeEnum name, e.g. "ABTEST" maps to the ABTestConfig class name. CUSTOM has
     * no entry, so a lookup for it returns null. This is a public, mutable HashMap filled once
     * when the class loads.
     */
    public static final Map<String,String> externalIntegrationConfigMap = new HashMap<String,String>();
    
    static {
        //external integration configmap for external integrations
        externalIntegrationConfigMap.put(ConfigTypeEnum.ELOQUA.toString(), "oracle.fatwire.api.ext.EloquaConfig");
        externalIntegrationConfigMap.put(ConfigTypeEnum.ABTEST.toString(), "oracle.fatwire.api.ext.ABTestConfig");
        externalIntegrationConfigMap.put(ConfigTypeEnum.OCE.toString(), "oracle.fatwire.api.ext.OCEConfig");
        externalIntegrationConfigMap.put(ConfigTypeEnum.IDCS.toString(), "oracle.fatwire.api.ext.IDCSConfig");
    }
           
    
    
    /**
     * All the properties of the external service for which the data needs to be captured are provided here.
     * This method returns a list of Properties type.Property is the container class for the properties of configuration.
     *
     */   
    public abstract List<Property> getProperties();
    
    
    /**
     * Enable site selection controls site assignment for configuration.
     */   
    public abstract boolean enableSiteSelection();
    
    
    
    /**
     * Indicates whether users may add custom properties. 
     * If this is not supported, then set the value as false.
     * 
     * @see Property.PropertyBuilder
     * 
     * @return the boolean based on support
     */
    public abstract boolean allowCustomProperties();
    
    /*
     * This method is used to validate the config creation and updation. One can put any additional validations on config properties.
     */
    public abstract boolean validate(ICS ics, String configName, String sPubIds,Map<String, Property> props, Map<String, String> customProperties) throws ExternalIntegrationException;
    
    
    /**
     * The numbers are not contiguous (1, 2, 3, 4, 7), so fromValue returns null for 5, 6 or any
     * other unlisted number. fromName returns null for anything other than an exact,
     * case-sensitive constant name.
     */
    public enum ConfigTypeEnum{
        CUSTOM(1,"Custom"), ABTEST(2, "A/B Test"), ELOQUA(3, "Eloqua"), OCE(4, "Oracle Content and Experience"), IDCS(7, "Identity and Access Management");
        
        private final int value;
        private final String displayName;
        private ConfigTypeEnum(int value, String displayName){
             this.value = value;
             this.displayName = displayName;
        }        
        
        public int getValue(){
            return value;
        }        
        
        public String getDisplayName(){
            return displayName;
        }
        
        /**
         * Returns the constant name, not displayName. That is the string fromName compares against
         * and the key used in externalIntegrationConfigMap.
         */
        @Override
        public String toString(){
            return this.name();
        }
        
        public static ConfigTypeEnum fromName(String name) {
            for(ConfigTypeEnum v : values()){
                if(v.toString().equals(name)){
                    return v;
                }
            }
            return null;
        }
           
        public static ConfigTypeEnum fromValue(int value) {
            for(ConfigTypeEnum v : values()){
                if(v.getValue()==(value)){
                    return v;
                }
            }
            return null;
        }        
     
    }     
    
   

   
}
