/*
 * Lets page tags read and fill one history value record: its timestamp, its visitor and its
 * per-field values. worker uses the connection to create the visitor object from an ID and to
 * resolve field IDs to field definitions. Because of that lookup, each field value is built with
 * the type of its field definition, so callers only pass text. Single reads go into the ICS
 * variable named by VARNAME. The full set of field values is registered as a list under
 * LISTVARNAME.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;

public class VisitorHistoryAttributeValue extends BaseSeedObj {
	final static int gettimestamp = 1;
	final static int settimestamp = 2;

	final static int gethistoryattributedef = 3;

	final static int getvisitor = 4;
	final static int setvisitor = 5;

	final static int getfieldvalue = 6;
	final static int setfieldvalue = 7;

	final static int getfieldvalues = 8;

	static Hashtable mMethods;

	static {
		mMethods = new Hashtable();

		// INFO TAGS
		mMethods.put("gettimestamp", new Integer(gettimestamp));
		mMethods.put("settimestamp", new Integer(settimestamp));

		mMethods.put("gethistoryattributedef",
				new Integer(gethistoryattributedef));

		mMethods.put("getvisitor", new Integer(getvisitor));
		mMethods.put("setvisitor", new Integer(setvisitor));

		mMethods.put("getfieldvalue", new Integer(getfieldvalue));
		mMethods.put("setfieldvalue", new Integer(setfieldvalue));
		mMethods.put("getfieldvalues", new Integer(getfieldvalues));
	}

	@Override
	protected String worker(ICS ics, Object dataObject, FTValList vIn,
			FTValList vOut) throws Exception {
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
		IHistoryAttributeValue hAttValue = (IHistoryAttributeValue) dataObject;

		switch (mMethod) {
		case gettimestamp: {
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue(Long.toString(hAttValue.getTimestamp())));
			break;
		}
		case settimestamp: {
			// VALUE is read through getRequiredLong, so it must be usable as a long.
			hAttValue.setTimestamp(getRequiredLong(vIn, "VALUE"));
			break;
		}
		case gethistoryattributedef: {
			break;
		}

		case getvisitor: {
			IVisitor visitorObj = hAttValue.getVisitor();
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue((visitorObj != null) ? visitorObj
							.getName() : null));
			break;
		}
		case setvisitor: {
			// VisitorDataManager.getVisitorID pulls the visitor ID from the tag inputs. If
			// createVisitor returns null, the call throws, and the message names the history
			// definition this value belongs to.
			String visitorID = VisitorDataManager.getVisitorID(ics, vIn);
			IVisitor visitorObj = ivdm.createVisitor(visitorID, null);

			if (visitorObj != null)
				hAttValue.setVisitor(visitorObj);
			else
				throw new Exception("Could not create visitor " + visitorID
						+ " while setting visitor for history value "
						+ hAttValue.getHistoryAttributeDef().getName());
			break;
		}
		case getfieldvalue: {
			String fieldID = getRequiredString(vIn, "FIELD");
			IAttributeValue valueObj = hAttValue.getFieldValue(fieldID);
			ics.SetVar(getRequiredString(vIn, "VARNAME"),
					getVariableValue((valueObj != null) ? valueObj.toString()
							: null));
			break;
		}
		
		case setfieldvalue:
        {
          String fieldID = getRequiredString(vIn, "FIELD");
          // Unlike FIELD, VALUE is read with getValString, so a missing value reaches
          // createAttributeValue as null.
          String fieldValue = vIn.getValString("VALUE");
          IHistoryAttributeFieldDef fieldObj = ivdm.getHistoryAttributeFieldDef(fieldID);
          // An unknown field ID is reported as an exception rather than being ignored, so the
          // record is never left with an untyped value.
          if( fieldObj != null )
          {
            // The value text is parsed with the field definition's own type, which is why the
            // field is looked up before the value is built.
            IAttributeValue fieldValueObj = ivdm.createAttributeValue(fieldObj.getType(), fieldValue);
            hAttValue.setFieldValue(fieldObj, fieldValueObj);
          }
          else
            throw new Exception("Could not locate history attribute field definition "+fieldID+" while setting its value");
        } break; 
     
		case getfieldvalues :
        {
               // All field values of this record are registered at once under LISTVARNAME.
               ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), hAttValue.getFieldValues());
        } break;
	
		default: {
			// Reached for any code that is not handled above.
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
