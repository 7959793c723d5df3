/*
 * Conditional tag whose body runs only when the named Device lists the given capability. It tests
 * only that the capability is present, not its value, and converts the capability name to its
 * standard form before the test.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Returns with true if the specified device has the specified capability, false
 * otherwise
 * </p>
 * 
 */

public class HasCapability extends Base{

	private String name;

	private String capability;
	
	private static final long serialVersionUID = -9207996968642097940L;
	/**
	 * Provide a logger. Use the Content Server logger facility.
	 */
	private static Log log = LogFactory.getLog("oracle.wcsites.device.mobility");
	
	public HasCapability(){
		super(false);
	}
	
	public HasCapability(boolean bClearErrno) {
		super(bClearErrno);
	}
	
	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		// The base-class result is overwritten; only the capability test decides between including
		// and skipping the body.
		int result = super.doStartTag(ics, debug);
		if(hasCapability(ics))
			result = EVAL_BODY_INCLUDE;
		else
			result = SKIP_BODY;
		return result;
	}
	
	
	private boolean hasCapability(ICS ics) {
		boolean hasCapability=false;
		Object deviceObj = getObj(name);
		if (deviceObj!=null && deviceObj instanceof Device) {
			Device device=(Device) deviceObj;
			// Overwrites the capability attribute with the standard name, so getCapability returns
			// the converted form afterwards.
			capability=CSDeviceProperties.getStdPropertyName(capability);
			if(!device.getDeviceCapabilities().hasCapability(capability)){
				// A missing capability sets -3700 and a missing device sets -3702, and both skip
				// the body; on success the errno is cleared.
				ics.SetErrno(-3700);
				log.debug("Capability " + capability + " is not a supported property. Error no: "+ics.GetErrno());
			}else{
				hasCapability=true;
				ics.ClearErrno();
			}
			return hasCapability;
		}else {
			ics.SetErrno(-3702);
			log.debug("No device object found with name: " + name +". Error no: " + ics.GetErrno());
			return false;
		}	
	}

	public void release() {
		super.release();
		name = null;
		capability = null;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCapability() {
		return capability;
	}

	public void setCapability(String capability) {
		this.capability = capability;
	}
}
