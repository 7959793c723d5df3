/*
 * Declares a keyed string lookup that may throw any Exception, alongside a location string.
 */
package COM.AldeNo.Interfaces;

public interface PropertyLocator {
    abstract String getValue(String s) throws Exception;
    abstract String getLocation();
}
