/*
 * Custom tag that, at its end tag, finds a Device by name and stores its suffix, device group name
 * or user agent, chosen by property, in the ICS variable named by output. Any other property sets
 * errno -3700, and a missing device sets -3702.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Stores the suffix, device group name or user agent of the named device in
 * the output variable.
 * </p>
 * 
 */

public class Get extends Base{	
	private static final long serialVersionUID = -9207626968482073140L;
	private static Log log = LogFactory.getLog("oracle.wcsites.device.mobility");
	private  String name;
	private String property;
	private String output;
	
	public Get() {
		super(false);
	}

	public Get(boolean bClearErrno) {
		super(bClearErrno);
	}

	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		get(ics);
		return super.doEndTag(ics, bDebug);
	}
	
	private void get(ICS ics) {
		Object deviceObj = this.getObj(name);
		if (deviceObj!=null && deviceObj instanceof Device) {
			// Without an output attribute the value goes into a variable named after the property;
			// for example, property suffix writes the variable suffix.
			if(!Utilities.goodString(output))
				output=property;
			Device device=(Device) deviceObj;
				if("suffix".equalsIgnoreCase(property)){
					ics.SetVar(output, DeviceTagsHelper.getSuffix(device));
				}else if("devicegroup".equalsIgnoreCase(property)){
					DeviceGroup dg=device.getDeviceGroup();
					// A device with no group leaves the variable unset and raises no error.
					if(dg!=null)
						ics.SetVar(output, dg.getName());
				}else if("useragent".equalsIgnoreCase(property)){
					ics.SetVar(output, device.getUserAgent());
				}else{
					ics.SetErrno(-3700);
					log.debug("Property " + property + " is not a supported property for tag device.get. Error no: "+ics.GetErrno());
				}
									
				// Clearing property and output after use stops a defaulted output from carrying
				// over if the tag instance is reused; on the no-device path both are left as set.
				property=null;
				output=null;
		}else {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name +". Error no: " + ics.GetErrno());
		}
	}

	/**
	 * Resets all three attributes for reuse of the tag instance.
	 */
	public void release() {
		super.release();
		name=null;
		property=null;
		output=null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
}
