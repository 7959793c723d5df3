/*
 * Exposes saved-search management operations as static entry points for page requests. Each method
 * creates a dispatcher over its arguments, obtains an ISaveSearchManager from
 * SaveSearchManagerFactory for the current ICS, reads its arguments and makes one manager call.
 * Results go either into an ICS object variable (Create, Load) or to the dispatcher's setList
 * (GetCriteria, GetAll). After a successful call every method except Save clears the ICS error
 * number, and any exception goes to processException under the operation's name; all methods
 * return null.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISaveSearchManager;
import com.zalralix.xcelerate.interfaces.SaveSearchManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 *
 * <p>This Dispatcher handles requests dealing with the save search manager.
 *
 */

public class SaveSearchManagerDispatcher extends BaseDispatcher
{
    /**
     * Names of arguments looked up in argList; ACLLIST, ID, PUBID, MIRRORQUEUE and SESSIONID each
     * feed a single operation, while the lowercase ones are the GetCriteria filters.
     */
    protected static final String ACLLIST = "ACLLIST";
    protected static final String ID = "ID";
    protected static final String PUBID = "PUBID";
    protected static final String SUSERNAME = "susername";
    protected static final String SSITE = "ssite";
    protected static final String SASSETTYPE = "sassettype";
    protected static final String SACL = "sacl";
    protected static final String SLISTVAR = "LISTVARNAME";
    protected static final String MIRRORQUEUE = "MIRRORQUEUE";
    protected static final String SESSIONID = "SESSIONID";

       /**
        * No arguments constructor
        */
    public SaveSearchManagerDispatcher()
    {

    }
    /**
     * Constructor
     *
     * @param ics
     * @param argList
     */
    public SaveSearchManagerDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    /**
     * Call ISaveSearchManager.install with the given ACL list
     *
     * @param ics The ICS interface
     * @param argList The argument list consisting of ACLLIST only
     */
    public static String Install(ICS ics, FTValList argList)
    {
        // The manager is made before ACLLIST is read, so a factory failure is what gets reported
        // even when ACLLIST is also missing.
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            String sAclList = dispatcher.getRequiredString(ACLLIST);
            we.install(sAclList);

            // ClearErrno runs only after install returns normally and is skipped when any step
            // throws.
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Install");
        }
        return null;
    }

    /**
     * Call ISaveSearchManager.deinstall
     *
     * @param ics The ICS interface
     * @param argList The argument list, no mandatory arguments required
     */
    public static String Deinstall(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // No arguments are read here; the manager alone decides what deinstall removes.
            we.deinstall();
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // The name reported here is "DeInstall", capitalised differently from the method.
            dispatcher.processException(e, "DeInstall");
        }

        return null;
    }

    /**
     * Call ISaveSearchManager.create to create an empty ISaveSearch object and store it in OBJVARNAME
     *
     * @param ics The ICS interface
     * @param argList The argument list only consists of name of the variable to store object. OBJVARNAME is needed
     */
    public static String Create(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // The new, empty search object is stored under the name given by the required
            // OBJVARNAME argument.
            ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.create());
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Create");
        }
        return null;
    }

    /**
     * Call ISaveSearchManager.loadID to get object from db
     *
     * @param ics The ICS interface
     * @param argList The argument list should only consist of ID and OBJVARNAME
     */
    public static String Load(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            String id = dispatcher.getRequiredString(ID);
            String objName = dispatcher.getRequiredString("OBJVARNAME");
            // The loaded object is stored only for a non-null id, while ClearErrno runs either
            // way.
            if (id != null)
                ics.SetObj(objName, we.loadID(id));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Load");
        }
        return null;
    }

    /**
     * Calls ISaveSearchManager.save to save changes to db
     *
     * @param ics The ICS interface
     * @param argList The argument list consists of OBJECT
     */
    public static String Save(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);

        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // OBJECT must hold an ISaveSearch because it is cast before save; unlike the other
            // operations, Save never calls ClearErrno.
            we.save((ISaveSearch)dispatcher.getRequiredObject("OBJECT"));
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Save");
        }
        return null;
    }

    /**
     * Calls ISaveSearchManager.delete to delete criteria from db
     *
     * @param ics The ICS interface
     * @param argList The argument list only consists of ID
     */
    public static String Delete(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // ID is required and passed straight to delete, with no check that a matching entry
            // exists.
            we.delete(dispatcher.getRequiredString(ID));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Delete");
        }
        return null;
    }

    /**
     * Call ISaveSearchManager.getCriteria to get the list of criteria from db, filtered by the
     * optional user name, site, asset type and ACL arguments.
     *
     * @param ics The ICS interface
     * @param argList The argument list with optional susername, ssite, sassettype and sacl
     */
    public static String GetCriteria(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // ssite is read as a Long while the other filters stay strings; getCriteria takes them
            // in the order user, site, asset type, ACL, which differs from the order they are
            // read.
            String sUserName = dispatcher.getOptionalString(SUSERNAME);
            java.lang.Long sSite = dispatcher.getOptionalLong(SSITE);
            String sAcl = dispatcher.getOptionalString(SACL);
            String sAssetType = dispatcher.getOptionalString(SASSETTYPE);
            dispatcher.getOptionalString(SLISTVAR);
            IList CritList = we.getCriteria(sUserName, sSite, sAssetType, sAcl);
            // The resulting IList goes to the dispatcher's setList rather than being set directly
            // on ics.
            dispatcher.setList(CritList);
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetCriteria");
        }
        return null;
    }
    
    /**
     * Calls ISaveSearchManager.getAll to get the object list for the given PUBID
     *
     * @param ics The ICS interface
     * @param argList The argument list only needs PUBID
     */
    public static String GetAll(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // PUBID is read as an optional Long and passed straight to getAll, and the returned
            // list goes to setList.
            dispatcher.setList(we.getAll(dispatcher.getOptionalLong(PUBID)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAll");
        }
        return null;
    }

    /**
     * Publishes list of strings (identifying objects) to a MirrorQueue (argument). Mirror queue
     * is linked to a MirrorClient
     *
     * @param ics The ICS interface
     * @param argList The argument list
     */
    public static String Publish(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // The strings to mirror come from getRequiredStringArray rather than a named argument,
            // and MIRRORQUEUE must hold a MirrorQueue object because it is cast.
            we.mirrorObjects(dispatcher.getRequiredStringArray(), (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Publish");
        }

        return null;
    }

    /**
     * Calls ISaveSearchManager.saveMirroredObjects to save all objects mirrored to local db for
     * the queue identified by session id
     *
     * @param ics
     * @param argList
     */
    public static String SaveObjects(ICS ics, FTValList argList)
    {
        SaveSearchManagerDispatcher dispatcher = new SaveSearchManagerDispatcher(ics, argList);
        try
        {
            ISaveSearchManager we = SaveSearchManagerFactory.make(ics);
            // SESSIONID is required and is the only value handed to saveMirroredObjects.
            we.saveMirroredObjects(dispatcher.getRequiredString(SESSIONID));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SaveObjects");
        }
        return null;
    }
}
