/*
 * Implements the event engine interface by forwarding every call to the event manager of the
 * request that owns the application logic object. The request is taken once from
 * app.iRequestObject in the constructor, while the manager is fetched from it again on each call.
 * Every forwarded call passes app along so the manager works in that context, and return values
 * come straight from the manager.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IFEventEngine;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Platform.IFTEventManager;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Event engine that delegates all event functionality to the event manager
 * of the owning request.
 */
public class EventEngine implements IFEventEngine {
    /**
     * Class Logger
     */
    private final Log log = LogFactory.getLog("oracle.wcsites.event");
    ftAppLogic app;
    IFTRequest owner;

    protected EventEngine(ftAppLogic app) {
        this.app = app;
        // Taken only here, so a later change to app.iRequestObject does not affect this engine.
        this.owner = app.iRequestObject;
    }

    /**
     * Not cached: each call asks the owning request for its current manager.
     */
    protected IFTEventManager getManager() {
        return this.owner.GetEventManager();
    }

    /** Start the Event Engine. */
    @Override
    public void StartEventEngine() {
        getManager().StartEventEngine(this.app);
    }

    /** Obtain the event record with the given name.
     <br>
     @param name the name of a timed event
     @return FTEventRecord event record specified by name
     */
    @Override
    public FTEventRecord QueryEvent(String name) {
        return getManager().GetEvent(this.app, name);
    }

    @Override
    public Collection QueryEvents(String sNamePattern, String sType, Boolean bEnabled) {
        return getManager().QueryEvents(this.app, sNamePattern, sType, bEnabled);
    }

    /**
     Delete, enable, disable, or verify an event.

     @param cmd the management command desired
     @param name the name of the timed event
     @param table not used
     @return boolean true if successful
     */
    @Override
    public boolean ManageEvent(int cmd, String name, String table) {
        final IFTEventManager manager = getManager();
        // Only command codes 3, 4, 5 and 9 are handled. Any other value is logged as an error and
        // returns false without touching the manager. The table argument is ignored.
        switch (cmd) {
            case 3: // disable
                return manager.DisableEvent(this.app, name);
            case 4: // enable
                return manager.EnableEvent(this.app, name);
            case 5: // delete
                return manager.DeleteEvent(this.app, name);
            case 9: // verify
                return manager.VerifyEvent(this.app, name);
            default:
                this.log.error("Invalid cmd to ManageEvent.");
                return false;
        }
    }

    @Override
    public boolean createEmailEvent(String name, String to, String filename, String contenttype, String charset, FTValList attachments, String times) {
        // Wraps the arguments in an FTEventRecord and asks the manager to create it.
        // createLogicEvent below does the same with a request record.
        return getManager().CreateEvent(this.app, FTEventRecord.EMailEventRecord(name, true, times, to, filename, contenttype, charset, attachments));
    }

    @Override
    public boolean createLogicEvent(String name, String applogic, String params, String times) {
        return getManager().CreateEvent(this.app, FTEventRecord.RequestEventRecord(name, true, times, applogic, params));
    }

    @Override
    public boolean sendmail(String to, String subject, String body, String replyto, String contenttype, String charset, FTValList attachments) {
        return getManager().SendMail(this.app, to, subject, body, replyto, contenttype, charset, attachments);
    }

    @Override
    public boolean createTrigger(String table, String name, String conditions, String options, String sql) {
        return getManager().CreateTrigger(this.app, table, name, conditions, options, sql);
    }
}
