/*
 * Lets page tags change a history attribute criteria object. The base class resolves the tag name
 * to a code through getMethodHash, and worker casts the data object to IHistoryAttributeCriteria.
 * It then either assigns the VALUE input to the criteria field named by FIELD or calls flush on
 * the object. Nothing is written to ICS, and the result is always null.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;

public class VisitorHistoryAttributeCriteria extends BaseSeedObj{
	final static int gethistoryattributedef = 1;
	final static int set = 2;
	final static int flush = 3;
	
	static Hashtable mMethods;
	
	static {
	    mMethods = new Hashtable();

	    // INFO TAGS
	    mMethods.put("gethistoryattributedef", new Integer(gethistoryattributedef));

	    mMethods.put("set", new Integer(set));
	    mMethods.put("flush", new Integer(flush));
	}
	
	@Override
	protected String worker(ICS ics, Object dataObject, FTValList vIn,
			FTValList vOut) throws Exception {
		VisitorDataFactory.getConnection(ics);
		IHistoryAttributeCriteria attrCriteria = (IHistoryAttributeCriteria)dataObject;
		
		switch(mMethod){
		case gethistoryattributedef:{
			break;
		}
		case set : {
			String fieldID = getRequiredString(vIn,"FIELD");
			String fVal = getRequiredString(vIn,"VALUE");
			attrCriteria.set(fieldID,fVal);
			
			break;
		}
		case flush: {
			attrCriteria.flush();
			break;
		}
		default:{
			// Any code that is not in the table, or has no case here, ends in this exception.
			throw new Exception("Invalid tag method!");
		}
		}
		
		return null;
	}

	@Override
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
