/*
 * The event engine of a request: timed events that run an application logic or send mail, mail
 * sent at once, and database triggers. Event commands for ManageEvent: 3 disable, 4 enable,
 * 5 delete, 9 verify.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.Event.FTEventRecord;

import java.util.Collection;

public interface IFEventEngine {

    /** Starts the engine that runs the timed events. */
    public void StartEventEngine();

    /**
     * @return the record of the event with the name, or null
     */
    public FTEventRecord QueryEvent(String name);

    /**
     * @return the FTEventRecord of the events that match the name pattern, type and enabled
     *         flag; a null argument matches all
     */
    public Collection QueryEvents(String sNamePattern, String sType, Boolean bEnabled);

    /**
     * Disables, enables, deletes or verifies an event.
     *
     * @return true if successful
     */
    public boolean ManageEvent(int cmd, String name, String table);

    public boolean createEmailEvent(String name, String to, String filename, String contenttype, String charset, FTValList attachments, String times);

    public boolean createLogicEvent(String name, String applogic, String params, String times);

    public boolean sendmail(String to, String subject, String body, String replyto, String contenttype, String charset, FTValList attachments);

    public boolean createTrigger(String table, String name, String conditions, String options, String sql);
}
