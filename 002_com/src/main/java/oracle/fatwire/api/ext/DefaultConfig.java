/*
 * Fallback configuration type. It declares no properties of its own, enables site selection,
 * allows custom properties, and its validate accepts every input without looking at it.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jdk.Exported;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;

/**
 * Default configuration without predefined properties that allows custom properties.
 * 
 */
@Exported
public class DefaultConfig extends Config {

    @Override
    public List<Property> getProperties() {
        return Collections.emptyList();
    }

    @Override
    public boolean enableSiteSelection() {
        return Boolean.TRUE;
    }

    @Override
    public boolean allowCustomProperties() {
        return Boolean.TRUE;
    }

    @Override
    public boolean validate(ICS ics, String configName, String sites, Map<String,Property> propertyMap, Map<String, String> customProperties) throws ExternalIntegrationException {
        return Boolean.TRUE;
    }
    
    

}
