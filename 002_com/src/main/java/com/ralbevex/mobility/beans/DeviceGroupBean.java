/*
 * A device group as listed for site plans and templates: its asset id, name, description and the
 * suffix its templates carry.
 */
package com.ralbevex.mobility.beans;

public class DeviceGroupBean {

    private final long id;

    private final String name;

    private final String description;

    private final String deviceGroupSuffix;

    public DeviceGroupBean(final long id, final String name, final String description, final String deviceGroupSuffix) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.deviceGroupSuffix = deviceGroupSuffix;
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
}
