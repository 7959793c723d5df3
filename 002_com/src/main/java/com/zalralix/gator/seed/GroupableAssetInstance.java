/*
 * Lets template tags read and edit the parent links of one groupable asset instance. worker casts
 * the supplied object to IGroupableAssetInstance and, by the code in mMethod, either publishes its
 * parent asset IDs as a named list or adds, removes or clears parent IDs. The static mMethods
 * table pairs each lowercase tag method name with the int code that the switch tests, and
 * getMethodHash hands that table out.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.interfaces.IGroupableAssetInstance;

import java.util.Hashtable;

public class GroupableAssetInstance extends BaseSeedObj {
   final static int getparents = 1;
   final static int removeparent = 2;
   final static int clearparents = 3;
   final static int addparent = 4;

   /**
    * Static, so one table is shared by every instance. Each name's code must match a case label in
    * worker; a code with no case falls to default and throws.
    */
   static Hashtable mMethods = new Hashtable();
   static {
      mMethods.put("getparents",    new Integer(getparents));
      mMethods.put("removeparent",  new Integer(removeparent));
      mMethods.put("clearparents",  new Integer(clearparents));
      mMethods.put("addparent",     new Integer(addparent));
   }
   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
      IGroupableAssetInstance iga = (IGroupableAssetInstance) obj;
      switch (mMethod) {
         case getparents: {
            String listName = getRequiredString(vIn, "LISTVARNAME");
            IList ilist = iga.getParentAssetIDs();
            // The parent ID list is published under the caller-chosen LISTVARNAME so later tags
            // can read it by that name; worker itself always returns null.
            ics.RegisterList(listName, ilist);
            break;
         }
         case removeparent: {
            String assetID = getRequiredString(vIn, "ID");
            // removeparent and addparent both take the parent's identifier from the required ID
            // parameter. clearparents needs no parameters.
            iga.deleteParentAssetID(assetID);
            break;
         }
         case clearparents: {
            iga.clearParentAssetIDs();
            break;
         }
         case addparent: {
            String assetID = getRequiredString(vIn, "ID");
            iga.addParentAssetID(assetID);
            break;
         }
         default:
            throw new Exception("Invalid tag method!");
      }
      return null;
   }

   protected Hashtable getMethodHash() { return mMethods; }
}
