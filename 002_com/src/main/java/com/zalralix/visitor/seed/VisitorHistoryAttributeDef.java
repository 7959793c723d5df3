/*
 * Serves page tags that read a history attribute definition and its field definitions. worker
 * matches the inherited mMethod code to one getter. Scalar results go into the ICS variable named
 * by VARNAME, and collections are registered under LISTVARNAME. Boolean results are stored as the
 * strings "true" or "false" through String.valueOf. The connection from VisitorDataFactory is used
 * to look up a field definition by ID and to create attribute categories by name.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;

public class VisitorHistoryAttributeDef extends BaseSeedObj {
	final static int getname = 1;
	final static int setname = 2;

	final static int getdescription = 3;
	final static int setdescription = 4;

	final static int getattributecategory = 5;
	final static int setattributecategory = 6;

	final static int isvalid = 7;

	final static int isenabled = 8;
	final static int setenabled = 9;

	final static int getinstancecontainer = 10;
	final static int setinstancecontainer = 11;

	final static int isfielddefined = 12;
	final static int setfielddef = 13;
	final static int removefielddef = 14;
	final static int removeallfielddefs = 15;

	final static int getkeyfielddefs = 16;
	final static int getnonkeyfielddefs = 17;
	final static int getallfielddefs = 18;
	final static int getreservedfielddefs = 19;

	/**
	 * Shared by every instance; each lowercase tag name maps to the case constant declared above
	 * it.
	 */
	static Hashtable mMethods;

	static {
		mMethods = new Hashtable();

		mMethods.put("getname", new Integer(getname));
		mMethods.put("setname", new Integer(setname));
		mMethods.put("getdescription", new Integer(getdescription));
		mMethods.put("setdescription", new Integer(setdescription));
		mMethods.put("getattributecategory", new Integer(getattributecategory));
		mMethods.put("setattributecategory", new Integer(setattributecategory));
		mMethods.put("isvalid", new Integer(isvalid));
		mMethods.put("isenabled", new Integer(isenabled));
		mMethods.put("setenabled", new Integer(setenabled));
		mMethods.put("getinstancecontainer", new Integer(getinstancecontainer));
		mMethods.put("setinstancecontainer", new Integer(setinstancecontainer));

		mMethods.put("isfielddefined", new Integer(isfielddefined));
		mMethods.put("setfielddef", new Integer(setfielddef));
		mMethods.put("removefielddef", new Integer(removefielddef));
		mMethods.put("removeallfielddefs", new Integer(removeallfielddefs));

		mMethods.put("getkeyfielddefs", new Integer(getkeyfielddefs));
		mMethods.put("getnonkeyfielddefs", new Integer(getnonkeyfielddefs));
		mMethods.put("getallfielddefs", new Integer(getallfielddefs));
		mMethods.put("getreservedfielddefs", new Integer(getreservedfielddefs));
	}

	@Override
	protected String worker(ICS ics, Object dataObject, FTValList vIn,
			FTValList vOut) throws Exception {
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
		IHistoryAttributeDef attrDef = (IHistoryAttributeDef) dataObject;

		switch (mMethod) {
		case getname: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(attrDef.getName()));
			break;
		}
		case getdescription: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(attrDef.getDescription()));
			break;
		}

		case getattributecategory: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(attrDef.getAttributeCategory()));
			break;
		}
		case isvalid: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(String.valueOf(attrDef.isValid())));
			break;
		}
		case isenabled: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(String.valueOf(attrDef.isEnabled())));
			break;
		}
		case isfielddefined: {
			String varName = getRequiredString(vIn, "VARNAME");
			String fieldID = getRequiredString(vIn, "FIELD");
			// The FIELD ID is first resolved to a field definition through the connection. An
			// unknown ID returns null and leaves isDef false, so the tag stores "false" instead of
			// failing.
			IHistoryAttributeFieldDef fieldVal = ivdm
					.getHistoryAttributeFieldDef(fieldID);
			boolean isDef = false;
			if (fieldVal != null)
				isDef = attrDef.isFieldDefined(fieldVal);
			ics.SetVar(varName, getVariableValue(String.valueOf(isDef)));

			break;
		}
		// The four list getters differ only in which field definitions they register: key,
		// non-key, all or reserved.
		case getkeyfielddefs: {
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					attrDef.getKeyFieldDefs());
			break;
		}
		case getnonkeyfielddefs: {
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					attrDef.getNonkeyFieldDefs());
			break;
		}
		case getallfielddefs: {
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					attrDef.getAllFieldDefs());
			break;
		}
		case getreservedfielddefs: {
			ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
					attrDef.getReservedFieldDefs());
			break;
		}

		case setattributecategory: {
			// CATEGORY is read with getValString rather than getRequiredString, so a missing
			// category is allowed here.
			String attrCategoryID = vIn.getValString("CATEGORY");

			// A category is created only when goodString accepts the ID. A null result from
			// createAttributeCategory becomes an exception naming both the category and this
			// definition.
			if (Utilities.goodString(attrCategoryID)
					&& ivdm.createAttributeCategory(attrCategoryID, null) == null)
				throw new Exception("Could not create attribute category "
						+ attrCategoryID
						+ " while setting it for scalar attribute definition "
						+ attrDef.getName());
			break;
		}
		case getinstancecontainer:
		case setname:
		case setdescription:
		case setenabled:
		case setinstancecontainer:
		case setfielddef:
		case removefielddef:
		case removeallfielddefs:
			break;
		default:
			// Reached for any code that has no case above.
			throw new Exception("Invalid tag method!");
		}

		// Outputs travel only through ICS variables and lists; the return value is always null.
		return null;
	}

	@Override
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
