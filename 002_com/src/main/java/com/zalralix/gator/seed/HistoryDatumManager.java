/*
 * Exposes one query of a history datum manager to template tags. gettypesforattr looks up the
 * types for the attribute whose ID is given and registers the result as a list under LISTVARNAME.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IHistoryDatumManager;

import java.util.Hashtable;

public class HistoryDatumManager extends BaseSeedObj {
   /**
    * Only code 3 is defined. Any other mMethod value reaches default and throws.
    */
   final private static int gettypesforattr = 3;

   static Hashtable mMethods = new Hashtable();
   static {
      mMethods.put("gettypesforattr",   new Integer(gettypesforattr));
   }


   protected final static String category = "CATEGORY";
   protected final static String site = "SITE";

   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
      IHistoryDatumManager itam = (IHistoryDatumManager) obj;

      switch (mMethod) {
         case gettypesforattr:
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                  itam.getTypesForAttribute(getRequiredString(vIn, "ID")));
            break;

         default:
            throw new Exception("Invalid tag method!");

      }
      return null;
   }
   protected Hashtable getMethodHash() { return mMethods; }
}
