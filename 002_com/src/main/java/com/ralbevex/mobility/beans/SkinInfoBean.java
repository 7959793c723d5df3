/*
 * A device skin shown in preview: the device image asset, its group's suffix, the skin image URL,
 * the screen area's size and offsets inside the image, whether the device can rotate, and its
 * physical screen size.
 */
package com.ralbevex.mobility.beans;

/**
 * Flat, immutable view of one device skin. Each field is final and is set once by the constructor,
 * with no checks. Its dualOrientation flag repeats the one in DeviceImageCapabilities.
 */
public class SkinInfoBean {

    private final long id;

    private final String name;

    private final String description;

    private final String deviceGroupSuffix;

    private final String imageUrl;

    private final int width;

    private final int height;

    /**
     * The left offset comes before the top offset here and in the constructor, while
     * PixelDimensions takes topOffset before leftOffset; callers converting between the two must
     * swap them.
     */
    private final int leftOffset;

    private final int topOffset;

    private final boolean dualOrientation;

    /**
     * A whole number, so any fractional physical screen size must be rounded before it is passed
     * in.
     */
    private final int physicalScreenWidth;

    private final int physicalScreenHeight;

    /**
     * Twelve positional parameters, several of them adjacent ints, so swapped arguments still
     * compile. The order is width, height, leftOffset, topOffset, then dualOrientation,
     * physicalScreenWidth and physicalScreenHeight. For example, passing 40 for leftOffset and 120
     * for topOffset yields getLeftOffset() 40 and getTopOffset() 120.
     */
    public SkinInfoBean(final long id, final String name, final String description, final String deviceGroupSuffix, final String imageUrl, final int width, final int height, final int leftOffset, final int topOffset, final boolean dualOrientation, final int physicalScreenWidth, final int physicalScreenHeight) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.deviceGroupSuffix = deviceGroupSuffix;
        this.imageUrl = imageUrl;
        this.width = width;
        this.height = height;
        this.leftOffset = leftOffset;
        this.topOffset = topOffset;
        this.dualOrientation = dualOrientation;
        this.physicalScreenWidth = physicalScreenWidth;
        this.physicalScreenHeight = physicalScreenHeight;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceGroupSuffix() {
        return deviceGroupSuffix;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public boolean isDualOrientation() {
        return dualOrientation;
    }

    public int getPhysicalScreenWidth() {
        return physicalScreenWidth;
    }

    public int getPhysicalScreenHeight() {
        return physicalScreenHeight;
    }
}
