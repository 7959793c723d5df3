/*
 * Implements the tag methods that read and change the attributes of an asset instance. worker
 * casts the passed object to IAttributableAssetInstance and runs the branch picked by mMethod,
 * whose code is mapped by name in mMethods. Reads register the attribute's values as an ICS list;
 * writes pass tag arguments straight to the instance, and clearattributes calls clearAttributes on
 * it.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IAttributableAssetInstance;

import java.util.Hashtable;

public class AttributableAssetInstance extends BaseSeedObj {

     /**
      * Codes used by the switch in worker; each must match its entry in mMethods.
      */
     final protected static int getattribute = 1;
     final protected static int setattribute = 2;
     final protected static int setsingleattribute = 3;
     final protected static int setcgiattribute = 4;
     final protected static int clearattributes = 5;
    /*
    Maps the tag method names to the method codes handled in worker.
     */
    static Hashtable mMethods = new Hashtable();

     /**
      * Names of tag arguments; the branches of worker read the same keys as literal strings.
      */
     final protected static String cgi = "CGI";

     final protected static String filterid = "FILTERID";

     final protected static String ordinal = "ORDINAL";

     final protected static String folder = "FOLDER";

    static
    {
        //fill the method hash with these values so that in worker, the
        //case object will be an Integer object that we can map to
        //one of the values below.
        mMethods.put("getattribute", new Integer(getattribute));
        mMethods.put("setattribute", new Integer(setattribute));
        mMethods.put("setsingleattribute", new Integer(setsingleattribute));
        mMethods.put("setcgiattribute", new Integer(setcgiattribute));
        mMethods.put("clearattributes", new Integer(clearattributes));
    }



    /**
     * The cast fails with ClassCastException if obj is not an IAttributableAssetInstance;
     * otherwise the method always returns null.
     */
    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception {

        IAttributableAssetInstance iaa = (IAttributableAssetInstance) obj;

        switch (mMethod)
        {
            case getattribute:
            {
                String attid = getRequiredString(vIn, "ID");
                String listvar = getRequiredString(vIn, "LISTVARNAME");
                String filterid = vIn.getValString("FILTERID");
                IListBasic avalue = null;

                // A missing or zero-length FILTERID uses the unfiltered lookup; any other value is
                // passed as the filter, ahead of the attribute id.
                if (filterid == null || filterid.length() == 0)
                {
                    avalue = iaa.getAttribute(attid);
                }
                else
                {
                    avalue = iaa.getAttribute(filterid, attid);
                }

                // The result is registered under LISTVARNAME as returned, even when it is null.
                ics.RegisterList(listvar, avalue);
                break;
            }
            case setattribute:
            {
                String attid = getRequiredString(vIn, "ID");
                // LIST is optional, so setAttribute may receive no list.
                IListBasic list = getOptionalListBasic(ics, vIn, "LIST");

                iaa.setAttribute(attid, list);
                break;
            }
            case setsingleattribute:
            {
                String attid = getRequiredString(vIn, "ID");
                String value = vIn.getValString("VALUE");
                String filename = vIn.getValString("CGI");
                String ordinal = vIn.getValString("ORDINAL");
                String folder = vIn.getValString("FOLDER");

                // Missing FOLDER and ORDINAL become empty strings, so neither overload sees null
                // for them; VALUE gets no such default.
                if (folder == null) folder = "";
                if (ordinal == null) ordinal = "";

                // A CGI file name selects the overload that also takes ics and the folder.
                if (filename == null)
                {
                    iaa.setAttributeSingle(attid, value, ordinal);
                }
                else
                {
                    iaa.setAttributeSingle(ics, attid, value, ordinal, filename, folder);
                }

                break;
            }
            case setcgiattribute:
            {
                String attid = getRequiredString(vIn, "ID");
                IList list = getOptionalList(ics, vIn, "LIST");

                iaa.setCgiAttribute(ics, attid, list);
                break;
            }
            case clearattributes:
            {
                iaa.clearAttributes();
                break;
            }
            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
