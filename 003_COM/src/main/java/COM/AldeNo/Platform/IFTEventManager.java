/*
 * Runs the timed events of the event catalog and sends mail for an application.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;

import java.util.Collection;

public interface IFTEventManager {

    public void StartEventEngine(ftAppLogic app);

    public void StopEventEngine(ftAppLogic app);

    public boolean CreateEvent(ftAppLogic app, FTEventRecord event);

    public boolean DeleteEvent(ftAppLogic app, String event);

    public boolean EnableEvent(ftAppLogic app, String event);

    public boolean DisableEvent(ftAppLogic app, String event);

    /**
     * Runs the event now.
     */
    public boolean FireEvent(String event);

    /**
     * @return true if the event exists
     */
    public boolean VerifyEvent(ftAppLogic app, String event);

    public FTEventRecord GetEvent(ftAppLogic app, String event);

    /**
     * @return the FTEventRecord of the matching events
     */
    public Collection QueryEvents(ftAppLogic app, String sNamePattern, String sType, Boolean bEnabled);

    public boolean SendMail(ftAppLogic app, String to, String subject, String body, String replyto,
                            String contenttype, String charset, FTValList attachments);

    public boolean CreateTrigger(ftAppLogic app, String table, String name, String conditions, String options,
                                 String sql);
}
