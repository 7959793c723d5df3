/*
 * The device group a device image belongs to: its asset id, name, description and template suffix.
 */
package com.ralbevex.mobility.beans.deviceimage;

public class DeviceGroupInfo {

    private final long id;

    private final String name;

    private final String description;

    private final String suffix;

    public DeviceGroupInfo(final long id, final String name, final String description, final String suffix) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.suffix = suffix;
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

    public String getSuffix() {
        return suffix;
    }
}
