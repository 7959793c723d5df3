/*
 * Builds a SubString step by step as a stored object. Create constructs one and stores it with
 * setObject, then addstring and addvar fetch it with getObject and add either a literal piece or a
 * variable name taken from VALUE. The finished object is what RuleDefInstance reads through its
 * SUBSTRING attribute.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.SubString;

import java.util.Hashtable;

public class SubStringInstance extends BaseSeed {

	protected static final int create = 1;
	protected static final int addstring = 2;
	protected static final int addvar = 3;

	static Hashtable mMethods;
	    
	static {
		mMethods = new Hashtable();
		mMethods.put("create", new Integer(create));
		mMethods.put("addstring", new Integer(addstring));
		mMethods.put("addvar", new Integer(addvar));
	}

	/**
	 * Returns null on every path, and the default branch throws for a code without a case.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		SubString object;
		switch (mMethod) {
			case create:	
				object = new SubString();
				setObject(ics, vIn, object);
				break;				  
			case addstring:				
				object = (SubString) getObject(ics, vIn);
				object.addString(getRequiredString(vIn, "VALUE"));
				break;
				    
			case addvar:				
				object = (SubString) getObject(ics, vIn);
				// VALUE is passed to addVariable here, whereas addstring passes the same attribute
				// to addString.
				object.addVariable(getRequiredString(vIn, "VALUE"));
				break;
				    
			default:
				throw new Exception("Invalid tag method!");
		}
		return (null);
	}
      
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
