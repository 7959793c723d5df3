/*
 * Reads one mobile device by name from the Device asset table, with the capabilities the device
 * service of the content server detects for its user agent and the device groups that agent
 * matches.
 */
package com.ralbevex.rest.service.impl;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.CapabilityBean;
import com.ralbevex.rest.beans.DeviceBean;
import com.ralbevex.rest.beans.DeviceCapabilitiesBean;
import com.ralbevex.rest.beans.DeviceGroupBean;
import com.ralbevex.rest.service.DeviceService;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import oracle.wcsites.preview.ServiceLocator;

/**
 * Reads the device row first, because its stored user agent drives both the capability detection
 * and the device group match.
 */
public class DeviceServiceImpl extends BaseService implements DeviceService {

	private static final String TABLE = "Device";

	@Override
	public RESTResponse<DeviceBean> getDevice(RuntimeContext context, String name) throws ServiceException {
		ICS ics = getICS();
		// Rows whose status is 'VO' are left out, so a voided device answers 404 like a missing
		// one.
		PreparedStmt stmt = new PreparedStmt("SELECT name, description, useragent FROM Device WHERE name=? AND status!='VO'",
				Arrays.asList(TABLE));
		// Binds statement parameter 0 to the name column of the Device table before the value is
		// set on the parameter.
		stmt.setElement(0, TABLE, "name");
		StatementParam param = stmt.newParam();
		param.setString(0, name);
		IList row = ics.SQL(stmt, param, true);
		if (row == null || !row.hasData()) {
			throw new NotFoundException("Device " + name + " not found");
		}
		DeviceBean bean = new DeviceBean();
		try {
			// Positions on the first row before its columns are read. Only that row is used.
			row.moveTo(1);
			bean.setName(row.getValue("name"));
			bean.setDescription(row.getValue("description"));
			bean.setUseragent(row.getValue("useragent"));
		} catch (NoSuchFieldException e) {
			throw new ServiceException(e);
		}
		COM.AldeNo.Mobility.DeviceService devices = ServiceLocator.getService("DeviceService",
				COM.AldeNo.Mobility.DeviceService.class);
		// When no device is detected or it has no capabilities, the bean still gets an empty
		// capability list.
		Device device = devices.getDevice(bean.getUseragent(), ics);
		DeviceCapabilitiesBean capabilities = new DeviceCapabilitiesBean();
		if (device != null && device.getDeviceCapabilities() != null) {
			for (Map.Entry<String, String> c : device.getDeviceCapabilities().getCapabilities().entrySet()) {
				CapabilityBean capability = new CapabilityBean();
				capability.setName(c.getKey());
				capability.setValue(c.getValue());
				capabilities.getCapability().add(capability);
			}
		}
		bean.setDeviceCapabilitiesBean(capabilities);
		// The groups are matched on the same user agent. A null result leaves the group list
		// empty.
		List<DeviceGroup> groups = devices.getAllMatchingDeviceGroups(ics, bean.getUseragent());
		if (groups != null) {
			for (DeviceGroup g : groups) {
				DeviceGroupBean group = new DeviceGroupBean();
				group.setId(g.getId());
				group.setName(g.getName());
				group.setSuffix(g.getSuffix());
				group.setPriority(BigInteger.valueOf(g.getPriorty()));
				// The flag is answered as the string "true" or "false".
				group.setActive(String.valueOf(g.isActive()));
				bean.getDeviceGroupBean().add(group);
			}
		}
		return new GenericRESTResponse<DeviceBean>(bean);
	}
}
