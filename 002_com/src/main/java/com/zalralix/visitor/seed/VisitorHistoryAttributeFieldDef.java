/*
 * Serves page tags that read a history attribute field definition: its name, description,
 * category, type, length, required and key flags, default value, value constraint and connection
 * alias. worker matches the inherited mMethod code to one getter and writes a string into the ICS
 * variable named by VARNAME. Numbers and booleans are converted to text first. Values that may be
 * null are guarded before toString is called. getvalueconstraint is the only case that stores an
 * object through SetObj rather than a string. The connection is used only to create attribute
 * categories.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;

public class VisitorHistoryAttributeFieldDef extends BaseSeedObj {

	final static int getname = 1;
	final static int setname = 2;

	final static int getdescription = 3;
	final static int setdescription = 4;

	final static int getattributecategory = 5;
	final static int setattributecategory = 6;

	final static int gettype = 7;
	final static int settype = 8;

	final static int getlength = 9;
	final static int setlength = 10;

	final static int isrequired = 11;
	final static int setrequired = 12;
	
	final static int getdefaultvalue = 13;
	final static int setdefaultvalue = 14;
	
	final static int getvalueconstraint = 15;
	final static int setvalueconstraint = 16;
	
	final static int getconnectionalias = 17;
	final static int setconnectionalias = 18;
	
	final static int iskey = 19;
	final static int setkey = 20;
	
	final static int isrequiredconstraint = 21;
	final static int setrequiredconstraint = 22;
	
	
	/**
	 * Maps lowercase tag names to the case constants; getMethodHash returns this table.
	 */
	static Hashtable mMethods;

	static {
		mMethods = new Hashtable();

		mMethods.put("gettype", new Integer(gettype));
		mMethods.put("getname", new Integer(getname));
		mMethods.put("setname", new Integer(setname));
		mMethods.put("getdescription", new Integer(getdescription));
		mMethods.put("setdescription", new Integer(setdescription));
		mMethods.put("getattributecategory", new Integer(getattributecategory));
		mMethods.put("setattributecategory", new Integer(setattributecategory));
		mMethods.put("gettype", new Integer(gettype));
		mMethods.put("settype", new Integer(settype));
		mMethods.put("getlength", new Integer(getlength));
		mMethods.put("setlength", new Integer(setlength));
		mMethods.put("isrequired", new Integer(isrequired));
		mMethods.put("setrequired", new Integer(setrequired));
		mMethods.put("getdefaultvalue", new Integer(getdefaultvalue));
		mMethods.put("setdefaultvalue", new Integer(setdefaultvalue));
		mMethods.put("getvalueconstraint", new Integer(getvalueconstraint));
		mMethods.put("setvalueconstraint", new Integer(setvalueconstraint));
		mMethods.put("getconnectionalias", new Integer(getconnectionalias));
		mMethods.put("setconnectionalias", new Integer(setconnectionalias));
		mMethods.put("iskey", new Integer(iskey));
		mMethods.put("setkey", new Integer(setkey));
		mMethods.put("isrequiredconstraint", new Integer(isrequiredconstraint));
		mMethods.put("setrequiredconstraint", new Integer(setrequiredconstraint));
	}

	/**
	 * The data object must implement IHistoryAttributeFieldDef, or the cast at the start of worker
	 * throws before any case runs.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected String worker(ICS ics, Object dataObject, FTValList vIn,
			FTValList vOut) throws Exception {
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
		IHistoryAttributeFieldDef hAttrFDObj = (IHistoryAttributeFieldDef) dataObject;

		switch (mMethod) {
		case getname: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(hAttrFDObj.getName()));
			break;
		}
		case getdescription: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(hAttrFDObj.getDescription()));
			break;
		}
		case getattributecategory: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(hAttrFDObj.getAttributeCategory()));
			break;
		}
		// The field's numeric type code goes through getAttributeType before storage, so the
		// variable receives that converted form instead of the raw int.
		case gettype: {
			ics.SetVar(
					getRequiredString(vIn, "VARNAME"),
					getVariableValue(getAttributeType(hAttrFDObj
							.getType())));
			break;
		}
		case getlength: {
			// The length is stored as decimal text; for example, a length of 32 becomes the string
			// "32".
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(Integer.toString(hAttrFDObj
							.getLength())));
			break;
		}
		
		case isrequired: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(String.valueOf(hAttrFDObj
							.isRequired())));
			break;
		}
		
		case getdefaultvalue: {
			// A field with no default value returns null here. That null is passed on as null,
			// which avoids calling toString on it.
			IAttributeValue attrValue = hAttrFDObj
			.getDefaultValue();
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue((attrValue != null) ? (attrValue
							.toString()) : null));
			break;
		}
		
		case getvalueconstraint:{
			// The constraint object itself is stored under VARNAME, not its text form, so later
			// tags can get the same object back from ICS.
			ics.SetObj(getRequiredString(vIn, "VARNAME"),
					hAttrFDObj.getValueConstraint());
			break;
		}
		
		case getconnectionalias: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(hAttrFDObj.getConnectionAlias()));
			break;
		}
		
		case iskey: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(String.valueOf(hAttrFDObj.isKey())));
			break;
		}
		
		case isrequiredconstraint: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(String.valueOf(hAttrFDObj.isRequiredConstraint())));
			break;
		}

		case setattributecategory: {
			// CATEGORY is optional here, because it is read with getValString rather than
			// getRequiredString.
			String attrCategoryID = vIn.getValString("CATEGORY");

			// An attempt to create the category is made only for an ID that goodString accepts. A
			// null result from the connection turns into an exception that names the category and
			// this field definition.
			if (Utilities.goodString(attrCategoryID)
					&& ivdm.createAttributeCategory(attrCategoryID, null) == null)
				throw new Exception("Could not create attribute category "
						+ attrCategoryID
						+ " while setting it for scalar attribute definition "
						+ hAttrFDObj.getName());
			break;
		}

		case setname:
		case setdescription:
		case settype: 
		case setlength:
		case setrequired:
		case setdefaultvalue:
		case setvalueconstraint:
		case setconnectionalias:
		case setkey:
		case setrequiredconstraint:
		{
			break;
		}
		default: {
			// Reached for any code that has no case in this switch.
			throw new Exception("Invalid tag method!");
		}
		}

		// Every path that does not throw ends here and returns null; results have already been
		// placed in ICS.
		return null;
	}

	@Override
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
