/*
 * Gives tags access to an attributable asset manager through one method, getattributetype, which
 * writes the manager's attribute asset type into the ICS variable named by VARNAME.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.IAttributableAssetManager;

import java.util.Hashtable;

public class AttributableAssetManager extends BaseSeedObj
{

     /**
      * The only code in mMethods; any other mMethod value reaches default and throws.
      */
     final static int getattributetype = 1;

    /*
    Maps the tag method names to the method codes handled in worker.
     */
    static Hashtable mMethods = new Hashtable();

    static
    {
        mMethods.put("getattributetype", new Integer(getattributetype));
    }

    /**
     * Method worker
     *
     * @param ics   ContentServer object
     * @param obj   a class that implements the IAttributableAssetManager
     * @param vIn   FTValList
     * @param vOut  FTValList
     * @return null
     * @throws Exception
     */
    protected String worker(ICS ics, Object obj, FTValList vIn, FTValList vOut) throws Exception
    {

        IAttributableAssetManager iam = (IAttributableAssetManager) obj;

        switch (mMethod)
        {
            case getattributetype:
            {
                String varname = getRequiredString(vIn, "VARNAME");

                // VARNAME is required; the variable gets the value exactly as
                // getAttributeAssetType returns it.
                ics.SetVar(varname, iam.getAttributeAssetType());
                break;
            }
            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }

    /**
     * Method getMethodHash
     *
     * @return methodHash
     */
    protected Hashtable getMethodHash()
    {
        return mMethods;
    }
}
