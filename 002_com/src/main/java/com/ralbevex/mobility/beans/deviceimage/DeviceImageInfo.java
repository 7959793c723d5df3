/*
 * A device image asset: its id, name, manufacturer and description, the URLs of its image and
 * thumbnail, the orientation the image shows and the device's pixel ratio.
 */
package com.ralbevex.mobility.beans.deviceimage;

/**
 * Immutable description of one device image asset. The id here is the image's asset id, not the
 * group's id held in DeviceGroupInfo. Every value is stored exactly as passed, without checks or
 * defaults.
 */
public class DeviceImageInfo {

    private final long id;

    private final String name;

    private final String manufacturer;

    private final String description;

    private final String imageUrl;

    private final String thumbnailUrl;

    /**
     * Free text, never checked against a fixed set of values, so readers must handle whatever
     * string was stored, including null.
     */
    private final String orientation;

    /**
     * Kept as a float as given, without a range check, so zero or a negative ratio is stored
     * unchanged.
     */
    private final float pixelRatio;

    /**
     * Six String parameters in a row (name, manufacturer, description, imageUrl, thumbnailUrl,
     * orientation), so passing them in the wrong order compiles without error. Manufacturer comes
     * before description.
     */
    public DeviceImageInfo(final long id, final String name, final String manufacturer, final String description, final String imageUrl, final String thumbnailUrl, final String orientation, final float pixelRatio) {
        this.id = id;
        this.name = name;
        this.manufacturer = manufacturer;
        this.description = description;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.orientation = orientation;
        this.pixelRatio = pixelRatio;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getOrientation() {
        return orientation;
    }

    public float getPixelRatio() {
        return pixelRatio;
    }
}
