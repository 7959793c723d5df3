/*
 * Lets template tags ask a groupable asset manager about asset hierarchy. getparents maps a list
 * of assets to their parent identifiers. getroots and countroots list or count root assets for a
 * site, field and value. Results go back to the page as a named list or as a text variable, and an
 * unknown method code throws.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.interfaces.IGroupableAssetManager;

import java.util.Hashtable;

public class GroupableAssetManager extends BaseSeedObj {
   final static int getparents = 1;
   final static int getroots = 2;
   final static int countroots = 3;

   static Hashtable mMethods = new Hashtable();
   static {
      mMethods.put("getparents", new Integer(getparents));
      mMethods.put("getroots", new Integer(getroots));
      mMethods.put("countroots", new Integer(countroots));
   }

   protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {
      IGroupableAssetManager igm = (IGroupableAssetManager) obj;
      switch (mMethod) {
         case getparents: {
            // ASSETS names a list that getRequiredList fetches through ics. The manager turns it
            // into parent identifiers, which are registered under LISTVARNAME.
            IList x = getRequiredList(ics, vIn, "ASSETS");
            String listName = getRequiredString(vIn, "LISTVARNAME");
            IList ilist = igm.getParentIdentifiers(x);
            ics.RegisterList(listName, ilist);
            break;
         }
         case getroots: {
            ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"),
                           igm.getRootAssets(vIn.getValString("SITE"), vIn.getValString("FIELD"), vIn.getValString("VALUE")));
            break;
         }
         case countroots: {
            // The int count is stored as its decimal text; for example, 7 becomes "7" under the
            // caller's VARNAME.
            ics.SetVar(getRequiredString(vIn, "VARNAME"),
                     Integer.toString(igm.countRootAssets(vIn.getValString("SITE"), vIn.getValString("FIELD"), vIn.getValString("VALUE"))));
            break;
         }
         default:
            throw new Exception("Invalid tag method!");
      }
      return null;
   }

   protected Hashtable getMethodHash() { return mMethods; }
}
