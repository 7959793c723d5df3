/*
 * Builds and edits a RulesetMap held as a stored object, one tag method at a time. Create
 * constructs a new map and stores it with setObject, and the other cases fetch it with getObject,
 * so create must run first. Each entry is addressed by KEY and carries a TYPE and a VALUE. The get
 * cases hand the looked-up part to setVar under VARNAME.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Hashtable;

public class RulesetMapInstance extends BaseSeed {

	protected static final int create = 1;
	protected static final int clear = 2;
	protected static final int set = 3;
	protected static final int remove = 4;
	protected static final int gettype = 5;
	protected static final int getvalue = 6;

	static Hashtable mMethods;
	    
	static {
		mMethods = new Hashtable();
		mMethods.put("create", new Integer(create));
		mMethods.put("clear", new Integer(clear));
		mMethods.put("set", new Integer(set));
		mMethods.put("remove", new Integer(remove));
		mMethods.put("gettype", new Integer(gettype));
		mMethods.put("getvalue", new Integer(getvalue));
	}

	protected static final String key = "KEY";
	protected static final String type = "TYPE";

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		RulesetMap object;
		switch (mMethod) {
			case create:
				object = new RulesetMap();
				setObject(ics, vIn, object);
				break;
				  
			case clear:
				object = (RulesetMap) getObject(ics, vIn);
				object.clearKeys();
				break;
				    
			case set:
				object = (RulesetMap) getObject(ics, vIn);
				// KEY, TYPE and VALUE are all read with getRequiredString, and remove, gettype and
				// getvalue address entries by the same KEY.
				object.addKey(getRequiredString(vIn, key), getRequiredString(vIn, type), getRequiredString(vIn, "VALUE"));
				break;				
			
			case remove:
				object = (RulesetMap) getObject(ics, vIn);
				object.remove(getRequiredString(vIn, key));
				break;
				    
			case getvalue:
				object = (RulesetMap) getObject(ics, vIn);
				// The helper setVar receives the attribute name VARNAME rather than its value,
				// unlike the other seeds, which call ics.SetVar directly.
				setVar(ics, vIn, "VARNAME", object.getValue(getRequiredString(vIn, key)));
				break;

			case gettype:
				object = (RulesetMap) getObject(ics, vIn);
				setVar(ics, vIn, "VARNAME", object.getType(getRequiredString(vIn, key)));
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
