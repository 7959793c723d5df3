/*
 * Lets a tag set or read the template ID of an ITemplateableAssetInstance. worker casts the
 * supplied object and either stores the ID argument as the template or writes the current template
 * ID into VARNAME.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateableAssetInstance;

import java.util.Hashtable;

public class TemplateableAssetInstance extends BaseSeedObj {

    final static int settemplate = 1;
	final static int gettemplate = 2;


	static Hashtable mMethods = new Hashtable();
	static {
	    mMethods.put("settemplate", new Integer(settemplate));
		mMethods.put("gettemplate", new Integer(gettemplate));
    }

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
		
        String templateID;
		ITemplateableAssetInstance ita = (ITemplateableAssetInstance)obj;
        
		switch (mMethod) {
			case settemplate:
		        templateID = getRequiredString(vIn, "ID");
			    ita.setTemplateAssetID(templateID);
				break;
			case gettemplate:
				// The ID is handed to setVar exactly as returned, with no conversion or default
				// applied.
				String rval = ita.getTemplateAssetID();
			    setVar(ics, vIn, "VARNAME", rval);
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
