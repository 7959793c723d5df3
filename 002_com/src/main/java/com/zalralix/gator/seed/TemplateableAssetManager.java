/*
 * Lists the assets of the types in a given list for a site, either in the order returned or
 * sorted, through an ITemplateableAssetManager. worker registers the answer under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITemplateableAssetManager;

import java.util.Hashtable;

public class TemplateableAssetManager extends BaseSeedObj {

    final static int gettypedassets = 1;
    final static int getsortedtypedassets = 2;
    
	static Hashtable mMethods = new Hashtable();
	static {
        mMethods.put("gettypedassets", new Integer(gettypedassets));
        mMethods.put("getsortedtypedassets", new Integer(getsortedtypedassets));
	}

	protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
		ITemplateableAssetManager itam = (ITemplateableAssetManager)obj;
		
		String listvarname;
		
		switch (mMethod) {
			case gettypedassets:
				listvarname = getRequiredString( vIn, "LISTVARNAME"); 
    			// SITE is read straight from vIn rather than through getRequiredString. An absent
    			// SITE therefore reaches getTypedAssets as whatever getValString returns for a
    			// missing key. LIST goes through getRequiredList, and the sorted variant below
    			// reads both the same way.
    			ics.RegisterList(listvarname, itam.getTypedAssets(vIn.getValString("SITE"), getRequiredList(ics, vIn, "LIST")));
				break;
			case getsortedtypedassets:
				listvarname = getRequiredString(vIn, "LISTVARNAME");
    			ics.RegisterList(listvarname, itam.getSortedTypedAssets(vIn.getValString("SITE"), getRequiredList(ics, vIn, "LIST")));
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
