/*
 * Shared constants: the "oracle.wcsites.integration" logger that the integration classes use, and
 * the customProperties key.
 */
package oracle.fatwire.api.ext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConfigConstants {
    public static final Log int_log = LogFactory.getLog("oracle.wcsites.integration");
    
    
    public static final String CUSTOM_PROPERTIES = "customProperties";
    
}
