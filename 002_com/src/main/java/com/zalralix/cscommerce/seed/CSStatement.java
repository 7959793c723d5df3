/*
 * Declares the statement tag methods, including query setters for parameters, order ids, item SKUs
 * and item classes, but performs none of them: the static table maps twenty-two lowercase names to
 * codes, and worker sets an ICS error number and throws whichever method is chosen.
 */
package com.zalralix.cscommerce.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import java.util.Hashtable;

/**
 *
 * The <code>CSStatement</code> class declares the statement tag methods.
 * None of them is implemented yet.
 *
 */
public class CSStatement extends com.zalralix.basic.seed.BaseSeed {
	private static final long serialVersionUID = 8381222713853663179L;
/**
 * Codes 1 to 22 must stay distinct; each is boxed into mMethods under its lowercase name.
 */
final static int create            = 1;
final static int clear             = 2;
final static int setqueryparameters = 3; 
final static int setqueryorderids  = 4; 
final static int setqueryitemskus  = 5; 
final static int setqueryitemclasses = 6;
final static int getsummary        = 7; 
final static int getorders         = 8; 
final static int geterrors         = 9; 
final static int getordercount     = 10; 
final static int getitemcount      = 11;
final static int getitemtotal      =12;
final static int getshippingtotal   = 13; 
final static int gettaxtotal        = 14; 
final static int getfinaltotal      = 15; 
final static int getparameters      = 16; 
final static int getparameter      = 17; 
final static int getitems           = 18; 
final static int getitemparameters   = 19; 
final static int getitemparameter   = 20; 
final static int getmoneyvalue      = 21; 
final static int roundforcurrency   = 22; 

/**
 * Shared by all instances and filled once by the static block below.
 */
static Hashtable mMethods;
final static String orderid = "ORDERID";
final static String itemnum = "ITEMNUM";
final static String storeid = "STOREID"; 

static {
  // Builds the name table once when the class loads; nothing in this class changes it afterwards.
  mMethods = new Hashtable();
  mMethods.put("create",new Integer(create));
  mMethods.put("clear",new Integer(clear));
  mMethods.put("setqueryparameters",new Integer(setqueryparameters)); 
  mMethods.put("setqueryorderids",new Integer(setqueryorderids)); 
  mMethods.put("setqueryitemskus",new Integer(setqueryitemskus)); 
  mMethods.put("setqueryitemclasses",new Integer(setqueryitemclasses));
  mMethods.put("getsummary",new Integer(getsummary)); 
  mMethods.put("getorders",new Integer(getorders)); 
  mMethods.put("geterrors",new Integer(geterrors)); 
  mMethods.put("getordercount",new Integer(getordercount)); 
  mMethods.put("getitemcount",new Integer(getitemcount));
  mMethods.put("getitemtotal",new Integer(getitemtotal));
  mMethods.put("getshippingtotal",new Integer(getshippingtotal)); 
  mMethods.put("gettaxtotal",new Integer(gettaxtotal)); 
  mMethods.put("getfinaltotal",new Integer(getfinaltotal)); 
  mMethods.put("getparameters",new Integer(getparameters)); 
  mMethods.put("getparameter",new Integer(getparameter)); 
  mMethods.put("getitems",new Integer(getitems)); 
  mMethods.put("getitemparameters",new Integer(getitemparameters)); 
  mMethods.put("getitemparameter",new Integer(getitemparameter)); 
  mMethods.put("getmoneyvalue",new Integer(getmoneyvalue)); 
  mMethods.put("roundforcurrency",new Integer(roundforcurrency)); 
} 

/**
 * Never returns normally: the error number -13502 is set on the ICS context before the exception
 * is thrown, so callers see both.
 */
protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
    // @todo Implement the CSSTATEMENT class.
  ics.SetErrno(-13502);
  throw new Exception("CSSTATEMENT not yet implemented");
}


/**
 * Returns the shared table itself, so edits through the returned reference would affect every
 * instance.
 */
protected Hashtable getMethodHash() {
  return mMethods; 
}

}
