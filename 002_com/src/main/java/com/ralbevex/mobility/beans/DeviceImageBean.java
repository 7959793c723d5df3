/*
 * A device image for preview: its pixel and physical dimensions, the device group it belongs to,
 * the image itself and the device's capabilities.
 */
package com.ralbevex.mobility.beans;

import com.ralbevex.mobility.beans.deviceimage.DeviceGroupInfo;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageCapabilities;
import com.ralbevex.mobility.beans.deviceimage.DeviceImageInfo;
import com.ralbevex.mobility.beans.deviceimage.PhysicalDimensions;
import com.ralbevex.mobility.beans.deviceimage.PixelDimensions;

/**
 * Immutable holder for a preview device image, made of five value objects from the deviceimage
 * package. Each field is final and set only in the constructor. Nothing is checked or copied, so
 * each getter returns exactly the object passed in, null included.
 */
public class DeviceImageBean {

    private final PixelDimensions pixelDimensions;

    private final PhysicalDimensions physicalDimensions;

    private final DeviceGroupInfo deviceGroupInfo;

    private final DeviceImageInfo deviceImageInfo;

    private final DeviceImageCapabilities deviceImageCapabilities;

    /**
     * Every parameter has its own type, so passing arguments in the wrong order fails to compile
     * rather than mixing up the values.
     */
    public DeviceImageBean(final PixelDimensions pixelDimensions, final PhysicalDimensions physicalDimensions, final DeviceGroupInfo deviceGroupInfo, final DeviceImageInfo deviceImageInfo, final DeviceImageCapabilities deviceImageCapabilities) {
        this.pixelDimensions = pixelDimensions;
        this.physicalDimensions = physicalDimensions;
        this.deviceGroupInfo = deviceGroupInfo;
        this.deviceImageInfo = deviceImageInfo;
        this.deviceImageCapabilities = deviceImageCapabilities;
    }

    public PixelDimensions getPixelDimensions() {
        return pixelDimensions;
    }

    public PhysicalDimensions getPhysicalDimensions() {
        return physicalDimensions;
    }

    public DeviceGroupInfo getDeviceGroupInfo() {
        return deviceGroupInfo;
    }

    public DeviceImageInfo getDeviceImageInfo() {
        return deviceImageInfo;
    }

    public DeviceImageCapabilities getDeviceImageCapabilities() {
        return deviceImageCapabilities;
    }
}
