/*
 * Dispatches tag-style calls on a scalar attribute definition. Each lowercase method name maps
 * through mMethods to an int code. worker switches on the inherited mMethod to read one property
 * of the IScalarAttributeDef it is given and store it in the ICS variable, or object, named by the
 * required VARNAME argument. getMethodHash returns the table to the inherited code that uses it.
 * The setattributecategory case instead creates the named category through the visitor data
 * connection, and any code with no case ends in an exception.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;

public class VisitorScalarAttributeDef extends BaseSeedObj
{

    /**
     * Codes for each tag method, with get and set pairs on consecutive numbers; each code must
     * equal the value stored for its name in mMethods and match a case in worker.
     */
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

    /**
     * Static and shared by every instance, this maps a lowercase method name to its Integer code;
     * it is filled once by the static block below.
     */
    static java.util.Hashtable mMethods =
                           new java.util.Hashtable();

    static
    {
        // Keys must be the exact lowercase spelling, since Hashtable lookup compares strings
        // exactly.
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
    }

    /**
     * obj must be an IScalarAttributeDef or the cast throws ClassCastException. Getter cases take
     * VARNAME from vIn through getRequiredString and write into ics, and every path that returns
     * gives null.
     */
    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws
        Exception
    {
        // Fetched for every call, though only the category case uses it.
        IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
        IScalarAttributeDef object = (IScalarAttributeDef)obj;
        switch (mMethod)
        {
            case getname:
	            // Every string getter has this shape: the value from the definition passes through
	            // getVariableValue before SetVar stores it under the caller's variable name.
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(object.getName()));
                break;
            case getdescription:
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(object.getDescription()));
                break;
            case getattributecategory:
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(object.getAttributeCategory()));
                break;
			case setattributecategory:
				{
					// CATEGORY is read with getValString, not getRequiredString, so an absent
					// value or one goodString rejects skips creation without an error.
					String attrCategoryID = vIn.getValString("CATEGORY");
					if(Utilities.goodString(attrCategoryID))
					{
						
						// A null result from createAttributeCategory counts as failure and becomes
						// an exception that names both the category and this definition.
						if(ivdm.createAttributeCategory(attrCategoryID, null)==null)
						{
							throw new Exception("Could not create attribute category " + attrCategoryID + " while setting it for scalar attribute definition " + object.getName());  
						}
					}
				}	
                break;
            case gettype:
	            // The raw type passes through the inherited getAttributeType before being stored,
	            // so the variable holds that method's result.
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(getAttributeType(object.getType())));
                break;         
            case getlength:
                // The int length becomes its decimal text, e.g. 255 becomes "255".
                ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(Integer.toString(object.getLength())));
                break;
            case isrequired:
	            // Stored as the text "true" or "false".
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(String.valueOf(object.isRequired())));
                break;             
            case getdefaultvalue:
            {
	            // A missing default value is passed on as null rather than having toString called
	            // on it.
	            IAttributeValue attrValue = object.getDefaultValue();
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(attrValue!=null?attrValue.toString():null));
             
           
                break;
            }
            case getvalueconstraint:
            {
	            // Unlike the other getters, the constraint is stored as an object through SetObj,
	            // with no string conversion.
	            ics.SetObj(getRequiredString(vIn,"VARNAME"),object.getValueConstraint());
                break;
            }
            case getconnectionalias:
            {
	            ics.SetVar(getRequiredString(vIn,"VARNAME"),getVariableValue(object.getConnectionAlias()));
                break;
            }    
			// These set codes are accepted and return null without reading vIn or touching the
			// definition, so they never reach the default exception.
			case settype:
			case setlength:
			case setrequired:
			case setdefaultvalue:
			case setname:
			case setdescription:
			case setvalueconstraint:
			case setconnectionalias:
				break;        
            default:
                // Reached by any code that has no case here.
                throw new Exception("Invalid tag method!");
        }
        return null;
    }

    /**
     * Returns the shared static table itself, not a copy, so changes made through it affect every
     * instance.
     */
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
