/*
 * Shared work of the device tags: finding the requesting device, reading its group's suffix and
 * comparing a device property value with a tag's value under a datatype ("string", "boolean" or a
 * numeric "integer", "number", "float", "double") and an operator ("equals" when none is given,
 * "notequals", "greaterthan", "greaterthanorequals", "lessthan", "lessthanorequals" or
 * "contains").
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceService;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import oracle.wcsites.preview.ServiceLocator;

final class DeviceTagsHelper {

	private DeviceTagsHelper() {
	}

	/**
	 * The device of the current request, as the device service resolves it.
	 */
	static Device getDevice(ICS ics) {
		DeviceService srv = (DeviceService) ServiceLocator.getService("DeviceService", DeviceService.class);
		return srv.getDevice(ics);
	}

	/**
	 * The suffix of the device's group, or an empty string for a device without a group.
	 */
	static String getSuffix(Device device) {
		DeviceGroup group = device.getDeviceGroup();
		return group == null || group.getSuffix() == null ? "" : group.getSuffix();
	}

	/**
	 * Whether the device value compares true with the tag value.
	 */
	static boolean evaluate(String value, String deviceValue, String datatype, String operator) {
		String op = operator == null || operator.length() == 0 ? "equals" : operator.toLowerCase();
		String type = datatype == null || datatype.length() == 0 ? "string" : datatype.toLowerCase();
		int cmp;
		if ("boolean".equals(type)) {
			cmp = Boolean.valueOf(Boolean.parseBoolean(deviceValue)).compareTo(Boolean.valueOf(Boolean.parseBoolean(value)));
		} else if ("integer".equals(type) || "number".equals(type) || "float".equals(type) || "double".equals(type)) {
			cmp = Double.compare(Double.parseDouble(deviceValue.trim()), Double.parseDouble(value.trim()));
		} else {
			if ("contains".equals(op)) {
				return deviceValue.toLowerCase().contains(value == null ? "" : value.toLowerCase());
			}
			cmp = deviceValue.compareToIgnoreCase(value == null ? "" : value);
		}
		if ("equals".equals(op)) {
			return cmp == 0;
		} else if ("notequals".equals(op)) {
			return cmp != 0;
		} else if ("greaterthan".equals(op)) {
			return cmp > 0;
		} else if ("greaterthanorequals".equals(op)) {
			return cmp >= 0;
		} else if ("lessthan".equals(op)) {
			return cmp < 0;
		} else if ("lessthanorequals".equals(op)) {
			return cmp <= 0;
		}
		throw new IllegalArgumentException("Unknown operator: " + operator);
	}
}
