/*
 * Declares lookups, generic over a request context type, that resolve a Device and build
 * device-specific URLs.
 */
package COM.AldeNo.Mobility;

import com.ralbevex.cs.core.mobility.device.Device;

/**
 * This is the interface for device resolvers.
 * @param <T> The type being operated against (e.g. ICS, HttpRequest, etc.)
 */
public interface DeviceResolver<T> {
    Device getDevice(String device, T value, boolean fwasset_switcher_bypass);

    /**
     * @return the URL
     */
    String getDeviceUrl(String device, T value, Device chosenDevice);

    String getDeviceUrl(String masterName, T t);

}
