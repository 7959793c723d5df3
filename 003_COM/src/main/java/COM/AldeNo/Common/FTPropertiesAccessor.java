/*
 * Gives public access to refreshing the shared property map.
 */
package COM.AldeNo.Common;

public class FTPropertiesAccessor {
    public static void reloadProperties() {
        FTProperties.initializeMapWithProperties();
    }
}
