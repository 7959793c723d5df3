/*
 * Custom tag that resolves a site id and a device suffix, then stores the matching site plan id
 * from DeviceHelper.getSitePlanID in the output variable. Missing attributes are filled from
 * request variables or the current device, and the derived values are written back into the tag's
 * own fields. release runs at the end of every end tag, so those derived values never carry into
 * the next use of the instance.
 */
package com.ralbevex.mobility.jsp.tags;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.zalralix.framework.jsp.Base;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Stores the site plan id for a site and device suffix in the output variable.
 * If the site is not specified, the pubid is taken from the "pubid" variable,
 * or else looked up from the "site" variable. If the device suffix is not
 * specified, it is taken from the "d" variable, or else from the device group
 * of the current device.
 * </p>
 * 
 */
public class GetSitePlan extends Base{

	private static final long serialVersionUID = -92076269684827940L;
	private static Log log = LogFactory.getLog("oracle.wcsites.device.mobility");
	private static final String PUBID = "pubid";
	private static final String SITE = "site";
	private String _d;
	private String site;

	private String pubid;
	private String output;
	
	public GetSitePlan() {
		super(false);
	}
	
	@Override
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		// Removed first so a failed lookup leaves the variable absent rather than holding a value
		// from an earlier call.
		ics.RemoveVar(getOutput());
		String sitePlanId = getSitePlanId(ics);
		// A null or empty site plan id leaves the output variable unset.
		if(Utilities.goodString(sitePlanId))
			ics.SetVar(getOutput(), sitePlanId);
		release();
		return super.doEndTag(ics, bDebug);
	}

	private String getSitePlanId(ICS ics) {
		// Suffix precedence: the d attribute, then the d variable, then the suffix of the current
		// device's group. If the device has no group, d stays null and is passed on as null.
		if (getD() == null) {
			if (ics.GetVar("d")!=null)
				setD(ics.GetVar("d"));
			else {
				// lookup the device object
				Device device = DeviceTagsHelper.getDevice(ics);
				DeviceGroup dgroup = device.getDeviceGroup();
				if (dgroup != null) {
					setD(dgroup.getSuffix());
				}
			}
		}
		
		// Site precedence: the pubid attribute, then the site attribute resolved through
		// DeviceHelper.getSiteID, then the pubid variable, then the site variable resolved the
		// same way.
		if (getPubid() == null) {
			if (getSite() != null) {
				// lookup the pubid
				setPubid(DeviceHelper.getSiteID(ics, getSite()));
			} else {
				if(ics.GetVar(PUBID)!=null)
					setPubid(ics.GetVar(PUBID));
				else if(ics.GetVar(SITE)!=null){
					setPubid(DeviceHelper.getSiteID(ics, ics.GetVar(SITE)));
				}
			}
		}

		// With no site information from any source, the tag sets errno -3706 and returns null, so
		// no site plan lookup is made.
		if (getPubid() == null) {
			ics.SetErrno(-3706);
			log.error(" Missing or invalid site information in tag device:siteplan. Error no = "
							+ ics.GetErrno());
			return null;
		}
		String sitePlanId = DeviceHelper.getSitePlanID(ics, getPubid(), getD());
		return sitePlanId;
	}

	public String getD() {
		return _d;
	}

	public void setD(String d) {
		_d = d;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getPubid() {
		return pubid;
	}

	public void setPubid(String pubid) {
		this.pubid = pubid;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}
	
	public void release() {
		super.release();
		_d = null;
		site = null;
		output = null;
		pubid = null;
	}

}
