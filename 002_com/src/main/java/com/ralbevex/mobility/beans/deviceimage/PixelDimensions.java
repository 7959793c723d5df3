/*
 * Pixel sizes of a device image: the whole image, and the screen area inside it with its offsets
 * from the top and the left.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class PixelDimensions {

    private final int deviceWidth;

    private final int deviceHeight;

    private final int screenWidth;

    private final int screenHeight;

    private final int topOffset;

    private final int leftOffset;

    public PixelDimensions(final int deviceWidth, final int deviceHeight, final int screenWidth, final int screenHeight, final int topOffset, final int leftOffset) {
        this.deviceWidth = deviceWidth;
        this.deviceHeight = deviceHeight;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.topOffset = topOffset;
        this.leftOffset = leftOffset;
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

    public int getTopOffset() {
        return topOffset;
    }

    public int getLeftOffset() {
        return leftOffset;
    }
}
