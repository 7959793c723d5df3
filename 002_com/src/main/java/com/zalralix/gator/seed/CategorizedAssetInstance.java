/*
 * Adds category get and set tag methods for a categorized asset instance. BaseSeedObj supplies the
 * target object to worker, which casts it and either writes getCategory into VARNAME or passes
 * VALUE to setCategory.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.ICategorizedAssetInstance;

import java.util.Hashtable;

/*
 * Categorized asset instance seed object
 *
 */
public class CategorizedAssetInstance extends BaseSeedObj
{
	/**
	 * These are the only two codes this class maps, and each must match its entry in mMethods.
	 */
	static final int getcategory = 9;
	static final int setcategory = 10;
	
	static Hashtable mMethods = new Hashtable();
    static { 
		mMethods.put("getcategory",new Integer(getcategory));
		mMethods.put("setcategory",new Integer(setcategory));
    }

	@Override
	protected String worker(ICS ics,
							Object obj,
							FTValList vIn,	
							FTValList vOut)
							throws Exception
	{	

		// A target of any other type makes this cast throw ClassCastException.
		ICategorizedAssetInstance ip=(ICategorizedAssetInstance)obj;
		switch (mMethod)
		{
			case getcategory: 		{
										setVar(ics,vIn,"VARNAME",ip.getCategory());
									}
									break;
			case setcategory:		{
										// VALUE is read with getValString, so a missing attribute
										// may pass null to setCategory.
										ip.setCategory(vIn.getValString("VALUE"));
									}
									break;
			default:		throw new Exception("Invalid tag method!");
		}
		return(null);
	}

	@Override
	protected Hashtable getMethodHash()
	{
		return(mMethods);
	}
	
}
