/*
 * Installs template filters for one asset type. The install method builds the common
 * TemplateFilters helper for ASSETTYPE and installs it with the ACL taken from the tag arguments.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import java.util.Hashtable;

public class TemplateFilters extends BaseSeed {

    protected final static int install = 1;
    
    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("install", new Integer(install));
    }
    
	protected String worker(ICS ics, FTValList vIn, FTValList vOut)
			throws Exception {
	    
	    switch (mMethod) {
	        case install: {
	            // The helper is named in full because its simple name is the same as this class's
	            // name.
	            com.zalralix.gator.common.TemplateFilters tF = new com.zalralix.gator.common.TemplateFilters(ics, getRequiredString(vIn, "ASSETTYPE"));
	            tF.install(getRequiredString(vIn, "ACL"));
	            break;
	        }
	        default:
				throw new Exception("Invalid tag method!");	            
	    }
	    
		return null;
	}
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
