/*
 * Gives template tags a simple name/value object. create builds one with NVObjectFactory and
 * stores it through setObject. setvalue and getvalue fetch that stored object again with getObject
 * and write or read a single named value. create must therefore run before the other two can find
 * an object.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.INVObject;
import com.zalralix.gator.interfaces.NVObjectFactory;

import java.util.Hashtable;

public class NVObject extends BaseSeed {
    final static int create = 3;
    final static int setvalue = 4;
    final static int getvalue = 5;

    static Hashtable mMethods = new Hashtable();
    static {
        mMethods.put("create", new Integer(create));
        mMethods.put("setvalue", new Integer(setvalue));
        mMethods.put("getvalue", new Integer(getvalue));
    }

    final static protected String valuename = "VALUENAME";

    protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
        switch (mMethod) {
            case create:
                // The new object is handed to setObject with the same vIn, so later calls that
                // pass matching parameters to getObject get it back.
                setObject(ics, vIn, NVObjectFactory.makeNVObject());
                break;

            case setvalue: {
                INVObject nv = (INVObject) getObject(ics, vIn);
                // VALUENAME is required, but VALUE is read with plain getValString and passed
                // through unchecked.
                nv.setValue(getRequiredString(vIn, valuename), vIn.getValString("VALUE"));
                break;
            }

            case getvalue: {
                INVObject nv = (INVObject) getObject(ics, vIn);
                // The value read under VALUENAME is stored through setVar under the caller's
                // VARNAME.
                setVar(ics, vIn, "VARNAME", nv.getValue(getRequiredString(vIn, valuename)));
                break;
            }

            default:
                throw new Exception("Invalid tag method!");
        }

        return null;
    }

    protected Hashtable getMethodHash() {
        return mMethods;
    }
}
