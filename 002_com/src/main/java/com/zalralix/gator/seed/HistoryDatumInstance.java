/*
 * Lets template tags manage the field identifiers held by one history datum instance. worker casts
 * the object to IHistoryDatumInstance and, by mMethod, adds or removes one field by ID, clears all
 * fields, publishes them as a list, or replaces them from a list. Each case reads only the
 * parameters it needs, and any code not in mMethods falls to default and throws.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IHistoryDatumInstance;

import java.util.Hashtable;

public class HistoryDatumInstance extends BaseSeedObj {
   final static int addfield = 1;
   final static int removefield = 2;
   final static int getfields = 3;
   final static int clearfields = 4;
   final static int setfields = 5;

   static Hashtable mMethods = new Hashtable();
   static {
      mMethods.put("addfield",         new Integer(addfield));
      mMethods.put("removefield",      new Integer(removefield));
      mMethods.put("getfields",        new Integer(getfields));
      mMethods.put("clearfields",      new Integer(clearfields));
      mMethods.put("setfields",        new Integer(setfields));
   }
   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
      IHistoryDatumInstance ip = (IHistoryDatumInstance) obj;
      switch (mMethod) {
         case addfield:
            ip.addField(getRequiredString(vIn, "ID"));
            break;
         case removefield:
            ip.removeField(getRequiredString(vIn, "ID"));
            break;
         case clearfields:
            ip.clearFields();
            break;
         case getfields: {
            // getfields publishes the current fields under LISTVARNAME. It changes nothing on the
            // instance.
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), ip.getFields());
            break;
         }
         case setfields:
            // setfields hands over the whole list named by LIST. getRequiredList fetches it
            // through ics.
            ip.setFields(getRequiredList(ics, vIn, "LIST"));
            break;
         default:
            throw new Exception("Invalid tag method!");
      }
      return null;
   }
   protected Hashtable getMethodHash() { return mMethods; }

}
