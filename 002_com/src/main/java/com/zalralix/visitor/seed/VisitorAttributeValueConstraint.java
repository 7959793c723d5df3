/*
 * Exposes an attribute value constraint to page tags. The static table maps each lowercase tag
 * method name to an integer code, and getMethodHash hands that table to the base class; worker
 * then switches on the inherited mMethod code to run one operation on the data object. Getters
 * write a string into the ICS variable named by VARNAME, or register a list under LISTVARNAME.
 * Setters read inputs such as TYPE, VALUE and VALUESET from vIn and push them into the object. The
 * object is cast to the enum or range constraint interface only inside the cases that need it, so
 * a mismatched object fails with a ClassCastException there.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueEnumConstraint;
import com.zalralix.visitor.interfaces.IAttributeValueRangeConstraint;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Hashtable;
import java.util.Vector;

public class VisitorAttributeValueConstraint extends BaseSeedObj {
	  final static int gettype = 1;

	  final static int getassettype = 2;
	  final static int setassettype = 3;
	  final static int getassetattribute = 4;
	  final static int setassetattribute = 5;

	  final static int isvalid = 6;
	  final static int isvalidvalue = 7;
	  final static int getlegalvalues = 8;
	  final static int setlegalvalues = 9;

	  final static int getstart = 10;
	  final static int setstart = 11;
	  final static int getend = 12;
	  final static int setend = 13;

	  
	  /**
	   * Filled once when the class loads; each key is a tag method name and each value boxes the
	   * matching case constant, so a name and its constant must be added together.
	   */
	  static Hashtable mMethods;

	  static {
	    mMethods = new Hashtable();

	    // INFO TAGS
	    mMethods.put("gettype", new Integer(gettype));

	    mMethods.put("getassettype", new Integer(getassettype));
	    mMethods.put("setassettype", new Integer(setassettype));
	    mMethods.put("getassetattribute", new Integer(getassetattribute));
	    mMethods.put("setassetattribute", new Integer(setassetattribute));

	    mMethods.put("isvalid", new Integer(isvalid));
	    mMethods.put("isvalidvalue", new Integer(isvalidvalue));

	    mMethods.put("getlegalvalues", new Integer(getlegalvalues));
	    mMethods.put("setlegalvalues", new Integer(setlegalvalues));

	    mMethods.put("getstart", new Integer(getstart));
	    mMethods.put("setstart", new Integer(setstart));
	    mMethods.put("getend", new Integer(getend));
	    mMethods.put("setend", new Integer(setend));

	  }

	  @Override
	  protected String worker(ICS ics, Object dataObject, FTValList  vIn, FTValList  vOut) throws Exception {
		// setstart and setend use this connection to build typed attribute values from strings.
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection(ics);
	    IAttributeValueConstraint constraintObj = (IAttributeValueConstraint)dataObject;

	    switch(mMethod)
	    {
	      case gettype: {
	        String varName = getRequiredString(vIn, "VARNAME");
	        int conType = constraintObj.getType();
	        // The numeric constraint type is passed through getConstraintType before it is stored,
	        // so the ICS variable gets that converted form rather than the raw int.
	        ics.SetVar(varName, getVariableValue(getConstraintType(conType)));
	      } break;
	      case getassettype:
	        ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(constraintObj.getAssetType()));
	        break;
	      case setassettype:
	        constraintObj.setAssetType(vIn.getValString("ASSETTYPE"));
	        break;
	      case getassetattribute:
	        ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(constraintObj.getAssetAttribute()));
	        break;
	      case setassetattribute:
	        constraintObj.setAssetAttribute(vIn.getValString("ASSETATTRIBUTE"));
	        break;
	        
	      case isvalid: 
	    	  ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(String.valueOf(constraintObj.isValid()))); 
	    	  break;
	      case isvalidvalue:
	    	  break;
	    	  
	      case getlegalvalues: 
	      {
	    	  // Both legal-value cases need the object to also implement
	    	  // IAttributeValueEnumConstraint; otherwise this cast throws before anything is read
	    	  // or changed.
	    	  IAttributeValueEnumConstraint enumConObj = (IAttributeValueEnumConstraint)dataObject;
	    	  ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), enumConObj.getLegalValues()); 
	      } break;
	      case setlegalvalues: 
	      {
	    	  IAttributeValueEnumConstraint enumConObj = (IAttributeValueEnumConstraint)dataObject;
	    	  int  attrType = getAttributeType(getRequiredString(vIn, "TYPE"));
	          String  valueSet = getRequiredString(vIn, "VALUESET");
	          // VALUESET is split on commas, so "a,b,c" gives three words; getValueIterator turns
	          // each word into a value of the type that getAttributeType derived from TYPE.
	          Vector values = Utilities.words(valueSet, ",");
	          // If the split yields no words, setLegalValues is not called and the object keeps
	          // whatever legal values it already had.
	          if( values.size() > 0 ) enumConObj.setLegalValues(getValueIterator(ics, attrType, values));
	      } break;
	      
	      case getstart :
	      {
	    	  IAttributeValueRangeConstraint rangeConObj = (IAttributeValueRangeConstraint)dataObject;
	    	  String varName = getRequiredString(vIn, "VARNAME");
	    	  IAttributeValue attrValue = rangeConObj.getStart();
	    	  // A null start is passed on as null instead of calling toString on it, which would
	    	  // throw a NullPointerException.
	    	  ics.SetVar(varName, getVariableValue((attrValue!=null)?(attrValue.toString()):null));
	      } break;
	      
	      case setstart:
	      {
	    	  IAttributeValueRangeConstraint rangeConObj = (IAttributeValueRangeConstraint)dataObject;
	    	  int  attrType = getAttributeType(getRequiredString(vIn, "TYPE"));
	    	  String attrValue = getRequiredString(vIn, "VALUE");
	    	  // The connection builds a typed value from the VALUE string and the TYPE code;
	    	  // setStart runs only if that creation returns without throwing.
	    	  rangeConObj.setStart(ivdm.createAttributeValue(attrType,attrValue));
	      } break;
	      
	      case getend :
	      {
	    	  IAttributeValueRangeConstraint rangeConObj = (IAttributeValueRangeConstraint)dataObject;
	    	  String varName = getRequiredString(vIn, "VARNAME");
	    	  IAttributeValue attrValue = rangeConObj.getEnd();
	    	  // Uses the same null guard as getstart, this time for the end of the range.
	    	  ics.SetVar(varName, getVariableValue((attrValue!=null)?(attrValue.toString()):null));
	      } break;
	      case setend:
	      {
	    	  IAttributeValueRangeConstraint rangeConObj = (IAttributeValueRangeConstraint)dataObject;
	    	  int  attrType = getAttributeType(getRequiredString(vIn, "TYPE"));
	    	  String attrValue = getRequiredString(vIn, "VALUE");
	    	  rangeConObj.setEnd(ivdm.createAttributeValue(attrType,attrValue));
	      } break;
	      default:
	        // Reached when mMethod holds a code that has no case in this switch.
	        throw new Exception("Invalid tag method!");
	    }

	    // Results reach the page only through ICS variables and registered lists; this method
	    // always returns null.
	    return null;
	  }

	  @Override
	  protected Hashtable getMethodHash() {
	    return  mMethods;
	  }
}
