/*
 * Wraps a DeviceGroup list created on first access, plus one shared instance whose list is always
 * immutable and empty.
 */
package com.ralbevex.csdt.valueobject.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceGroups {
    /**
     * Overrides the getter, so adding through empty() throws UnsupportedOperationException.
     */
    private static DeviceGroups EMPTY = new DeviceGroups() {
        @Override
        public List<DeviceGroup> getDeviceGroups() {
            return Collections.emptyList();
        }
    };

    List<DeviceGroup> deviceGroups;

    public List<DeviceGroup> getDeviceGroups() {
        if (deviceGroups == null) {
            deviceGroups = new ArrayList<DeviceGroup>();
        }
        return deviceGroups;
    }

    public static DeviceGroups empty() {
        return EMPTY;
    }

}
