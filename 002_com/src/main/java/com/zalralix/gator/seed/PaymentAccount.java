/*
 * Lets template tags build and edit a payment account object kept under a page object name. create
 * makes an account with PaymentAccountFactory and stores it under OBJVARNAME. Every other method
 * fetches it again with getObject, then reads or writes its ID, user ID, errors, string form or
 * parameters. Parameters cross between the account's Map and page lists with "name" and "value"
 * columns, through makeMapFromList and makeListFromMap.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.interfaces.IPaymentAccount;
import com.zalralix.gator.interfaces.PaymentAccountFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PaymentAccount extends BaseSeed{
   /**
    * These parameter names are shared by several cases. PARAMETER names a single account
    * parameter, and USERID feeds setuserid.
    */
   final static protected String parameter = "PARAMETER";
   final static protected String objvarname = "OBJVARNAME";
   final static protected String userid = "USERID";

   final static protected int create = 1;
   final static protected int tostring = 2;
   final static protected int fromstring = 3;
   final static protected int getaccountid = 4;
   final static protected int getuserid = 5;
   final static protected int geterrors = 6;
   final static protected int setparameters = 7;
   final static protected int getparameters = 8;
   final static protected int setparameter = 9;
   final static protected int getparameter = 10;
   final static protected int getlegalparametervalues = 11;
   final static protected int clear = 12;
   final static protected int setuserid = 13;



   /**
    * Thirteen names map to thirteen codes; setuserid is code 13 even though it is listed sixth.
    * Order in the table has no effect, only the name-to-code pairing does.
    */
   static Hashtable mMethods = new Hashtable();
   static {
      mMethods.put("create", new Integer(create));
      mMethods.put("tostring", new Integer(tostring));
      mMethods.put("fromstring", new Integer(fromstring));
      mMethods.put("getaccountid", new Integer(getaccountid));
      mMethods.put("getuserid", new Integer(getuserid));
      mMethods.put("setuserid", new Integer(setuserid));
      mMethods.put("geterrors", new Integer(geterrors));
      mMethods.put("setparameters", new Integer(setparameters));
      mMethods.put("getparameters", new Integer(getparameters));
      mMethods.put("setparameter", new Integer(setparameter));
      mMethods.put("getparameter", new Integer(getparameter));
      mMethods.put("getlegalparametervalues", new Integer(getlegalparametervalues));
      mMethods.put("clear", new Integer(clear));
   }

   protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
      switch (mMethod) {
         case create: {
            IPaymentAccount acct = PaymentAccountFactory.make(ics);
            // create stores the account directly with ics.SetObj under OBJVARNAME rather than
            // through setObject. Later calls must name the same object for getObject to find it.
            ics.SetObj(getRequiredString(vIn, objvarname), acct);
            break;
         }

         case tostring: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            setVar(ics, vIn, "VARNAME", acct.toString());
            break;
         }

         case fromstring: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            // fromstring loads the account from the text in the required VALUE. The tostring case
            // writes that text form out to VARNAME.
            acct.fromString(getRequiredString(vIn, "VALUE"));
            break;
         }

         case getaccountid: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            setVar(ics, vIn, "VARNAME", acct.getAccountID());
            break;
         }

         case getuserid: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            setVar(ics, vIn, "VARNAME", acct.getUserID());
            break;
         }

         case geterrors: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), acct.getErrors());
            break;
         }

         case setparameters: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            // The LIST rows become a Map that replaces the account's parameters. If the list is
            // null, makeMapFromList passes null on.
            acct.setParameters(makeMapFromList(getRequiredList(ics, vIn, "LIST")));
            break;
         }

         case getparameters: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            // If getParameters yields null, makeListFromMap returns null, and that null is what
            // gets registered.
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), makeListFromMap(acct.getParameters()));
            break;
         }

         case setparameter: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            // VALUE is optional here, so a parameter can be set to whatever getValString returns
            // when VALUE is absent.
            acct.setParameterValue(getRequiredString(vIn, parameter), vIn.getValString("VALUE"));
            break;
         }

         case getparameter: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            setVar(ics, vIn, "VARNAME", acct.getParameterValue(getRequiredString(vIn, "VALUE")));
            break;
         }

         case getlegalparametervalues: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), acct.getLegalParameterValues(getRequiredString(vIn, parameter)));
            break;
         }

         case clear: {
            IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
            acct.clear();
            break;
         }
         
         case setuserid: {
           IPaymentAccount acct = (IPaymentAccount) getObject(ics, vIn);
           // getOptionalString lets the user ID be set from an absent USERID parameter.
           acct.setUserID(getOptionalString(vIn, userid));
           break;
        }

         default:
            throw new Exception("Invalid tag method!");
      }

      return null;
   }


   /**
    * Builds a Hashtable from a list with "name" and "value" columns, keyed by name. Rows are read
    * from 1 upward, because moveToRow is given i + 1. Duplicate names keep the last row; for
    * example, rows (a,1), (b,2), (a,3) give {a=3, b=2}. Hashtable rejects null keys and values, so
    * a null cell makes put throw.
    */
   protected Map makeMapFromList(IList x) throws NoSuchFieldException {
      if (x == null) {
         return null;
      }
      Hashtable ht = new Hashtable();
      // walk the rows one by one until the list runs out
      for (int i = 0; x.moveToRow(3, i + 1); i++) {
         String name = x.getValue("name");
         String value = x.getValue("value");
         ht.put(name, value);
      }
      return ht;
   }

   /**
    * The reverse of makeMapFromList: it builds a two-column list sized to the map, with columns
    * "name" and "value", one row per key. Row order follows the map's key iterator. Keys and
    * values are cast to String, so any other type throws ClassCastException.
    */
   protected IList makeListFromMap(Map x) {
      if (x == null) {
         return null;
      }
      DoubleStringList dsl = new DoubleStringList(x.size(), "name", "value");
      Iterator enoom = x.keySet().iterator();

      for (int i = 0; enoom.hasNext(); i++) {
         String name = (String) enoom.next();
         String value = (String) x.get(name);
         // Rows here are filled from index 0, while makeMapFromList reads from row 1. For example,
         // a two-entry map fills rows 0 and 1.
         dsl.setRow(i, name, value);
      }
      return dsl;
   }

   protected Hashtable getMethodHash() { return mMethods; }

}
