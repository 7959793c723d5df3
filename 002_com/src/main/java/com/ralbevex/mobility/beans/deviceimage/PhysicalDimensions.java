/*
 * Physical sizes of a device (in the units the device capabilities report): the whole device,
 * scaled from its image, and its screen.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class PhysicalDimensions {

    private final int deviceWidth;

    private final int deviceHeight;

    private final int screenWidth;

    private final int screenHeight;

    public PhysicalDimensions(final int deviceWidth, final int deviceHeight, final int screenWidth, final int screenHeight) {
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public int getDeviceWidth() {
        return deviceWidth;
    }

    public int getDeviceHeight() {
        return deviceHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
