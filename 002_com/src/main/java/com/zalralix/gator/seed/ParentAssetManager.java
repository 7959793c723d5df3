/*
 * Lets template tags walk downward from parent assets. getchildren expands a list of assets into
 * their child assets, optionally filtered. getimmediatechildren and countimmediatechildren list or
 * count only the direct children of one asset by ID, optionally limited to a type and site.
 * Results are registered as a list or stored as a counter.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.interfaces.IParentAssetManager;

import java.util.Hashtable;

public class ParentAssetManager extends BaseSeedObj {
	final static int getchildren = 1;
	final static int getimmediatechildren = 2;
	final static int countimmediatechildren = 3;

	static Hashtable mMethods = new Hashtable();
	static {
		mMethods.put("getchildren", new Integer(getchildren));
		mMethods.put("getimmediatechildren", new Integer(getimmediatechildren));
		mMethods.put("countimmediatechildren", new Integer(countimmediatechildren));
	}

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
		IParentAssetManager ipm = (IParentAssetManager) obj;
		switch (mMethod) {
			case getchildren:{
				IList x = getRequiredList(ics, vIn, "ASSETS");
				// FILTER is optional and is passed to getChildAssets as getValString returns it.
				// ASSETS and LISTVARNAME are required.
				String filters = vIn.getValString("FILTER");
				String listName = getRequiredString(vIn, "LISTVARNAME");
				ics.RegisterList(listName, ipm.getChildAssets(x, filters));
				break;
			}
			case getimmediatechildren:
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					ipm.getImmediateChildren(vIn.getValString("SITE"),
						getRequiredString(vIn,"ID"),
						getOptionalString(vIn,"TYPE")));
				break;
			case countimmediatechildren:
				// The count is stored with setCounter, not as a text variable, under the required
				// VARNAME.
				setCounter(ics, getRequiredString(vIn, "VARNAME"), ipm.countImmediateChildren(vIn.getValString("SITE"),
					getRequiredString(vIn, "ID"), getOptionalString(vIn, "TYPE")));
				break;
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
