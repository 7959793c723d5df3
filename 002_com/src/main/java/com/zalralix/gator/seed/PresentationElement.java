/*
 * Lets template tags read a presentation element and its children. worker casts the object to
 * IPresentationElement and, by mMethod, returns its name, an attribute, its data or its child
 * count, stores one child as a page object, or lists the values or attribute values of the
 * children with a given element name.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IPresentationElement;

import java.util.Hashtable;

public class PresentationElement extends BaseSeedObj {
  final static int getname = 1;
  final static int getattributevalue = 2;
  final static int getdata = 3;
  final static int getchildcount = 4;
  final static int getchild = 5;
  final static int getchildvalues = 6;
  final static int getchildattrvalues = 7;

  static Hashtable mMethods = new Hashtable();
  static {
    mMethods.put("getname", new Integer(getname));
    mMethods.put("getattributevalue", new Integer(getattributevalue));
    mMethods.put("getdata", new Integer(getdata));
    mMethods.put("getchildcount", new Integer(getchildcount));
    mMethods.put("getchild", new Integer(getchild));
    mMethods.put("getchildvalues",new Integer(getchildvalues));
    mMethods.put("getchildattrvalues",new Integer(getchildattrvalues));
  }

  /**
   * ELEMENT names the child element to collect, and INDEX picks one child by position for
   * getchild.
   */
  protected final static String element = "ELEMENT";
  protected final static String index = "INDEX";

  protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
    IPresentationElement ipo = (IPresentationElement) obj;
    switch (mMethod) {
      case getname:
        setVar(ics, vIn, "VARNAME", ipo.getElementName());
        break;

      case getattributevalue:
        setVar(ics, vIn, "VARNAME",
          ipo.getAttributeValue(getRequiredString(vIn, "ATTRIBUTE")));
        break;

      case getdata:
        setVar(ics, vIn, "VARNAME", ipo.getData());
        break;

      case getchildcount: {
        // store the count under the caller's variable name, if one was given
        String counterName = vIn.getValString("VARNAME");
        // If VARNAME is absent, the count is stored under the literal name "VARNAME"; for example,
        // with 4 children and no VARNAME, the counter "VARNAME" holds 4.
        setCounter(ics, counterName != null ? counterName : "VARNAME", ipo.getChildrenCount());
        break;
      }

      case getchild:
        // INDEX must parse as an integer through getRequiredInteger. The child is stored as an
        // object under VARNAME, not as text, so later object tags can use it.
        ics.SetObj(getRequiredString(vIn, "VARNAME"),
          ipo.getChild(getRequiredInteger(vIn, index)));
        break;

      case getchildvalues:
        ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
          ipo.getChildValueList(getRequiredString(vIn, element)));
        break;

      case getchildattrvalues:
        ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
          ipo.getChildValueList(getRequiredString(vIn, element), getRequiredString(vIn, "ATTRIBUTE")));
        break;

      default:
      	throw new Exception("Invalid tag method!");
    }

    return null;
  }

  protected Hashtable getMethodHash() { return mMethods; }

}
