/*
 * Custom tag that, at its end tag, looks up a Device object by name, reads one capability from it
 * and stores the value in the ICS variable named by output. The capability name is first converted
 * to its standard form. An unknown capability sets errno -3700, and a missing device sets -3702.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Stores the value of the specified capability of the named device in the
 * output variable
 * </p>
 * 
 */

public class Capability extends Base{

	private String name;

	private String capability;

	private String output;

	
	private static final long serialVersionUID = -920799696864983940L;
	/**
	 * Provide a logger. Use the Content Server logger facility.
	 */
	private static Log log = LogFactory.getLog("oracle.wcsites.device.mobility");
	
	public Capability(){
		super(false);
	}
	
	public Capability(boolean bClearErrno) {
		super(bClearErrno);
	}
	
	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		// The value is stored before the base end-tag processing runs.
		setCapabilityValue(ics);
		return super.doEndTag(ics, bDebug);
	}
	
	private void setCapabilityValue(ICS ics) {
		// Anything under this name that is not a Device is treated the same as no object at all.
		Object deviceObj = getObj(name);
		if (deviceObj!=null && deviceObj instanceof Device) {
			Device device=(Device) deviceObj;
			// Both the presence test and the value lookup below use this standardized name, not
			// the raw attribute.
			String stdPropertyName=CSDeviceProperties.getStdPropertyName(capability);
			
			if(!device.getDeviceCapabilities().hasCapability(stdPropertyName)){
				ics.SetErrno(-3700);
				log.debug("Capability " + capability + " is not a supported property. Error no: "+ics.GetErrno());
			}else{
				String propVal=device.getCapability(stdPropertyName);
				
				// touch is reported as a boolean: a device value of touchscreen becomes "true" and
				// anything else, including no value, becomes "false", so the variable is always
				// set for touch.
				if("touch".equalsIgnoreCase(capability)){
					if("touchscreen".equalsIgnoreCase(propVal))
						propVal="true";
					else
						propVal="false";
				}
				
				if(Utilities.goodString(propVal))
					ics.SetVar(output, propVal);
				else
					log.debug("Device capability " + capability + "has no value for this device." 
										+"Error no: " + ics.GetErrno());
				// Cleared even when no value was stored, so a blank capability is not left
				// reported as an error.
				ics.ClearErrno();
			}
			
		}else {
				ics.SetErrno(-3702);
				log.debug("No device object found with name: " + name +". Error no: " + ics.GetErrno());
		}	
	}

	/**
	 * Clears the attributes so a reused tag instance starts empty.
	 */
	public void release() {
		super.release();
		name = null;
		capability = null;
		output = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}
}
