/*
 * Conditional tag whose body runs only when a device property compares true against the value
 * attribute. It finds the Device by name, rewrites the touch property into the form the device
 * reports, and converts the property to its standard name. It then passes value, the device's
 * value, datatype and operator to DeviceTagsHelper.evaluate. An unknown property, a missing device
 * or a blank device value each skip the body.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.zalralix.framework.jsp.Base;

import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Evaluates the body if the property of the device object matches the
 * specified value using the given datatype and operator, otherwise skips it.
 * </p>
 * 
 */
public class IfDeviceProperty extends Base {
	private String name;
	private String property;
	private String value;
	private String operator;
	private String datatype;

	private static final long serialVersionUID = -9207996968642454940L;
	/**
	 * Provide a logger. Use the Content Server logger facility.
	 */
	private static Log log = LogFactory
			.getLog("oracle.wcsites.device.mobility");

	public IfDeviceProperty() {
		super(false);
	}

	@Override
	public int doStartTag() throws JspException {
		int result = super.doStartTag();
		return result;
	}

	@Override
	protected int doStartTag(ICS ics, boolean debug) throws Exception {
		int result = super.doStartTag(ics, debug);
		if (evaluateCondition(ics))
			result = EVAL_BODY_INCLUDE;
		else
			result = SKIP_BODY;
		return result;
	}


	private boolean evaluateCondition(ICS ics) throws Exception {
		Object deviceObj = getObj(name);
		if (deviceObj!=null && deviceObj instanceof Device) {
			Device device=(Device) deviceObj;
			// Must run before the standard-name conversion, because it matches the raw name touch.
			handleTouchProperty();
			property=CSDeviceProperties.getStdPropertyName(property);
			// An unknown property sets -3700 and is logged as a warning; a missing device sets
			// -3702 and is logged as an error.
			if(!device.getDeviceCapabilities().hasCapability(property)){
				ics.SetErrno(-3700);
				log.warn("Property " + property + " is not a supported property. Error no: "+ics.GetErrno());
			}else{
				String propVal=device.getCapability(property);
				// A blank device value skips the body without calling evaluate.
				if(Utilities.goodString(propVal))
					return DeviceTagsHelper.evaluate(value, propVal, datatype, operator);
				else
					return false;
			}
		}else{
			ics.SetErrno(-3702);
			log.error("No device object found with name: " + name +". Error no: " + ics.GetErrno());
		}
			
		return false;
	}

	/**
	 * Treats the "touch" property as a special case: a value of "true" is
	 * matched against "touchscreen", any other value as boolean false.
	 */
	private void handleTouchProperty() {
		// Rewrites the tag's value and datatype attributes in place. For example, value "yes"
		// becomes "false" with datatype boolean, while value "true" becomes "touchscreen" and
		// keeps the given datatype and operator.
		if("touch".equalsIgnoreCase(property)){
			if("true".equalsIgnoreCase(value))
				value = "touchscreen";
			else {
				//if property is touch any value other than true is equivalent to false
				datatype="boolean";
				value = "false";
			}
		}
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getDatatype() {
		return datatype;
	}

	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
