/*
 * Seed handler that dispatches an inherited method code to operations on the object registry
 * obtained from the ICS. Those operations install or remove the registry, add or delete a named
 * class under an association, and assert or retract an association's objects against the current
 * visitor object. Method names map to codes in a static table that getMethodHash returns. Each
 * branch reads its own required parameters by tag, and the handler returns null whenever it
 * finishes.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IObjectRegistry;
import com.zalralix.visitor.interfaces.ObjectRegistryFactory;
import com.zalralix.visitor.interfaces.VisitorObjectFactory;

import java.util.Hashtable;

public class ObjectRegistry extends BaseSeed 
{
    // ------------------------
    // Methods
    // ------------------------

    // Object Registry Management methods
    static final int install           = 1;
    static final int deinstall       = 2;

    static final int add                   = 3;
    static final int delete             = 4;
    static final int asserT             = 5;
    static final int retract              = 6;

    /**
     * Built once when the class loads and shared by every instance. The keys are the method names,
     * including the literal "asserT", and the values are the boxed codes above.
     */
    static java.util.Hashtable mMethods = new java.util.Hashtable();
    static {
        mMethods.put("install", new Integer(install));
        mMethods.put("deinstall", new Integer(deinstall));

        mMethods.put("add", new Integer(add));
        mMethods.put("delete", new Integer(delete));
        mMethods.put("asserT", new Integer(asserT));
        mMethods.put("retract", new Integer(retract));
    }

    // ------------------------
    // Object Registry Tags
    // ------------------------

    private static final String association                = "ASSOCIATION";
    private static final String objectname                 = "OBJECTNAME";
    private static final String classname                  = "CLASS";
    
    @Override
    protected String worker(ICS ics, 
                            FTValList vIn, 
                            FTValList vOut) 
                throws Exception 
    {
        // The registry is fetched before dispatch, so even an unknown method code obtains one
        // before the exception is thrown.
        IObjectRegistry oreg = ObjectRegistryFactory.getObjectRegistry(ics);

        // mMethod is inherited; only the six codes declared above have branches.
        switch (mMethod) {

            case install: {
                // Install needs only the ACL parameter; deinstall below reads no parameters at
                // all.
                oreg.install(getRequiredString(vIn, acl));
                break;
            }

            case deinstall: {
                oreg.deinstall();
                break;
            }

            case add: {
                // Add needs the association, the object name and the class name; delete identifies
                // the entry by association and object name alone.
                oreg.addObject(getRequiredString(vIn, association),
                               getRequiredString(vIn, objectname),
                               getRequiredString(vIn, classname));
                break;
            }

            case delete: {
                oreg.deleteObject(getRequiredString(vIn, association),
                                  getRequiredString(vIn, objectname));
                break;
            }

            case asserT: {
                // Assert and retract both pass the association name together with the visitor
                // object for this ICS.
                oreg.assertObjects(getRequiredString(vIn, association),
                                   VisitorObjectFactory.getVisitorObject(ics));
                break;
            }

            case retract: {
                oreg.retractObjects(getRequiredString(vIn, association),
                                    VisitorObjectFactory.getVisitorObject(ics));
                break;
            }

            default: {
                // Any other code ends with an Exception instead of a silent null.
                throw new Exception("Invalid tag method!");
            }
        }
        
        // Null follows every branch that completes; the effects go to the registry, and vOut is
        // never written.
        return(null);
    }

    /**
     * Returns the shared static table itself, not a copy.
     */
    @Override
    protected Hashtable getMethodHash() 
    {
        return mMethods;
    }
}
