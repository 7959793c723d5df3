/*
 * Runs the application's scheduled-event engine and sends mail on its behalf. One static
 * EventThread, shared by every instance, is built in StartEventEngine from mail and event-host
 * properties and the event store from app.getEvent(); StopEventEngine asks that thread to stop.
 * Event lookup, creation, removal, enabling and querying all go straight to the same event store,
 * and each turns a false result or an exception into a false or null return plus a log entry.
 * SendMail reads SMTP settings from application properties and delegates to the static sendmail
 * helpers, which wrap SMTP.sendMail and log its error text.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Util.MailAuthenticator;
import COM.AldeNo.Util.Pattern;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.ftUtil;

import java.util.Collection;
import java.util.Iterator;

import javax.mail.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * DefaultENGINEEventManager
 *
 * DefaultENGINEEventManager is the standard implementation of the event
 * manager interface. Events are run by an event thread which is started
 * in StartEventEngine.
 *
 **/

public class DefaultENGINEEventManager implements IFTEventManager {

    private final Log log = LogFactory.getLog("oracle.wcsites.event");

    /**
     * Static, so one engine thread exists per loaded class no matter how many managers are
     * constructed; StartEventEngine is the only place that assigns it.
     */
    static
    EventThread thread = null;

    public DefaultENGINEEventManager(ftAppLogic app)
    {
    }

    public void StartEventEngine(ftAppLogic app) {
	String  urlroot     = app.cgipath();
	String  smtphost    = app.getProperty("cs.emailhost");
	String  replyto     = app.getProperty("cs.emailreturnto");
	String  eventhost   = app.getProperty("cs.eventhost");
	// Always true, so syncdir below is simply the ft.usedisksync property value, or null when that
	// property is unset.
	boolean usedisksync = true;

	String  syncdir     = usedisksync ? app.getProperty("ft.usedisksync") : null;

	if ((null!=syncdir) && (syncdir.contains("@wcsites.shared"))) {
	    // no disk sync for a shared sync directory
	    syncdir=null;
	}

	// Starting happens only while the static reference is null, so repeated calls leave the first
	// thread running with its original settings.
	if (thread == null) {
	    // event engine is not running, so let's start it

	    log.info("Initializing event engine.");

	    ftEvent evt = app.getEvent();

	    evt.getEventsList();
	    
	    // fire up the event engine
	    thread = new EventThread(evt, urlroot, smtphost, replyto, eventhost, syncdir);
	    thread.start();
	}

    }

    public void StopEventEngine(ftAppLogic app)
    {
	// The static reference is kept after stopping, and StartEventEngine starts a thread only while
	// it is null.
	if (thread != null) thread.stopThread();
	log.info("Stopping event engine.");
    }


    /**
     * 
     * CreateEvent adds the given event record to the events.
     *
     * @param app ftAppLogic
     * @param event         The event to add
     *
     * @return boolean  return true on success
     *                  return false on failure
     *
     **/


    public boolean CreateEvent(ftAppLogic app, FTEventRecord event)
    {
	// Returns false in three cases: a null record, addEvent reporting false, or any exception from
	// the event store.
	boolean ret = true;

	try {
	    if (event == null)
	    {
		log.debug("Failed to create empty event.");
		ret = false;
	    }
	    else 
	    {
		log.debug("Creating event ["+event.getName()+"]");
		if (app.getEvent().addEvent(event))
		{
		    log.debug("Created event ["+event.getName()+"]");
        	}
		else 
		{
		    log.debug("Failed to create event ["+event.getName()+"]");
		    ret = false;
		}
	    }
	} catch (Exception oER) {
	    log.error("Exception on attempt to create event ["+event.getName()+"]: "+oER.getMessage());
	    ret = false;
	}
	return ret;
    }

    /**
     *
     * DeleteEvent removes an event.
     *
     * @param app ftAppLogic
     * @param event The Name of the event to delete
     *
     * @return boolean  returns true on success
     *                  returns false on failure
     *
     **/

    public boolean DeleteEvent(ftAppLogic app, String event)
    {
	boolean ret = true;

	try {
	    log.debug("Deleting event ["+event+"]");
	    if (app.getEvent().deleteEvent(event))
	    {
		log.debug("Deleted event ["+event+"]");
	    }
	    else
	    {
		log.error("Failed to delete event ["+event+"]");
		ret = false;
	    } 
	} catch (Exception oER) {
	    log.error("Exception on attempt to delete event ["+event+"]: "+oER.getMessage());
	    ret = false;
	}
	return ret;
    }

    /**
     * 
     * EnableEvent enables the event, so the event engine will execute.
     *
     * @param app ftAppLogic
     * @param event The Name of the event to enable
     *
     * @return boolean returns true on success
     *                 returns false on failure
     *
     **/

    public boolean EnableEvent(ftAppLogic app, String event)
    {
	boolean ret = true;

	try {
	    log.debug("Enabling event ["+event+"]");
	    if (app.getEvent().enableEvent(event, true))
	    {
		log.debug("Enabled event ["+event+"]");
	    }
	    else
	    {
		log.error("Failed to enable event ["+event+"]");
		ret = false;
	    }
	} catch (Exception oER) {
	    log.error("Exception on attempt to enable event ["+event+"]: "+oER.getMessage());
	    ret = false;
	}
	return ret;
    }

    /**
     *
     * DisableEvent disables the event, so the event engine will ignore
     * it.
     *
     * @param app ftAppLogic
     * @param event The Name of the event to disable
     *
     * @return boolean returns true on success
     *                 returns false on failure
     *
     **/

    public boolean DisableEvent(ftAppLogic app, String event)
    {
	boolean ret = true;

	try {
	    log.debug("Disabling event ["+event+"]");
	    if (app.getEvent().enableEvent(event, false))
	    {
		log.debug("Disabled event ["+event+"]");
	    }
	    else
	    {
		log.error("Failed to disable event ["+event+"]");
		ret = false;
	    }
	} catch (Exception oER) {
	    log.error("Exception on attempt to disable event ["+event+"]: "+oER.getMessage());
	    ret = false;
	}
	return ret;
    }

    public boolean FireEvent(String event) {
	// firing an event on demand is not supported
	return false;
    }

    

    /**
 	* GetEvent retreives an FTEventRecord reference for a given event.
	*
 	* @param event The Name of the event to retreive
	*
 	* @return      A reference to the event
	*
 	**/

    public FTEventRecord GetEvent(ftAppLogic app, String event)
    {
	// Passes the name straight through; what comes back for an unknown name is whatever the event
	// store's getEvent returns.
	return app.getEvent().getEvent(event);
    }

    /**
 	* VerifyEvent checks whether an event exists and sets the
 	* variable errno to "1" if it does and to "0" if it does not.
	*
 	* @param app ftAppLogic
 	* @param event The Name of the event to verify
	*
 	* @return boolean always returns true
	*
 	**/

    public boolean VerifyEvent(ftAppLogic app, String event)
    {
	// The answer is reported only through the ICS variable errno ("1" if found, "0" if not); the
	// boolean result is always true, so callers must read errno.
	if (app.getEvent().getEvent(event) != null) {
	   app.getICS().SetVar("errno", "1");
	} else {
	   app.getICS().SetVar("errno", "0");
	}
	return true;

    }

	/**
	 * Filters the collection returned by getEventsList in place; a null argument disables that
	 * filter, and any exception makes the result null.
	 */
	public Collection QueryEvents(ftAppLogic app, String sNamePattern, String sType, Boolean bEnabled)
	{
		Collection oRC = null;
        try
        {
            oRC = app.getEvent().getEventsList();
            if (oRC != null)
            {
                Pattern oPattern = null;
                if (sNamePattern != null)
                    oPattern = Pattern.compile(sNamePattern.replace('%','*'));
                FTEventType oFTEventType = null;
                if (sType!=null)
                    oFTEventType = FTEventType.parseType(sType);
                FTEventRecord oFTEventRecord = null;
                for (Iterator iterator = oRC.iterator(); iterator.hasNext(); )
                {
                    oFTEventRecord = (FTEventRecord)iterator.next();
                    if ((oPattern != null)&&(!oPattern.matcher(oFTEventRecord.getName()).matches()))
                        oRC.remove(oFTEventRecord);
                    else if ((oFTEventType != null)&&(!oFTEventType.equals(oFTEventRecord.getType())))
                        oRC.remove(oFTEventRecord);
                    else if ((bEnabled != null)&&(bEnabled ^ oFTEventRecord.isEnabled()))
                        oRC.remove(oFTEventRecord);
                }
            }
        }
        catch (Exception oER)
        {
            log.error("Exception querying events wth pattern "+sNamePattern+": "+oER);
            oRC = null;
        }
        return oRC;
    }

    /**
     *
     * SendMail generates and sends a simple message
     *
     * @param app ftAppLogic
     * @param to The destination email address
     * @param subject subject of message
     * @param body The message body of the message
     * @param replyto The reply-to address
     * @param contenttype content type, defaults to cs.emailcontenttype
     * @param charset charset, defaults to cs.emailcharset
     *
     **/


    public boolean SendMail(ftAppLogic app, String to, String subject, String body, String replyto, String contenttype, String charset, FTValList attachments)
    {
	// The sender address is cs.emailreturnto; the replyto argument is passed on separately as the
	// reply-to header.
	String  smtphost    = app.getProperty("cs.emailhost");
	String  from        = app.getProperty("cs.emailreturnto");

	// Blank content type or charset falls back to cs.emailcontenttype and cs.emailcharset.
	if (!ftUtil.goodString(contenttype)) 
	    contenttype = app.getProperty("cs.emailcontenttype");
	if (!ftUtil.goodString(charset))     
	    charset     = app.getProperty("cs.emailcharset");

	

	// Credentials come from cs.emailaccount and cs.emailpassword on every call; no authenticator
	// is cached.
	Authenticator auth = new MailAuthenticator(app.getProperty("cs.emailaccount"),app.getProperty("cs.emailpassword"));
	return sendmail(to, subject, body, smtphost, auth, from, replyto, contenttype, charset,attachments);
    }

    public boolean CreateTrigger(ftAppLogic app,
                                 String table,
                                 String name,
                                 String conditions,
                                 String options,
                                 String sql)
    {
        return false;
    }

	/**
	  * Sendmail utility method.
	  * Defers to SMTP.sendMail
	  */
	public static boolean sendmail(String to, String subject, String body, String smtphost, Authenticator auth, String from, String replyto, String contenttype, String charset, FTValList attachments)
	{
		// SMTP.sendMail appends its failure text to this buffer, which is then written to the
		// oracle.wcsites.cs log before false is returned.
		StringBuffer err=new StringBuffer();
		if (!SMTP.sendMail(from, to, subject, replyto, body, smtphost, auth, contenttype, charset, err, attachments))
		{
			LogFactory.getLog("oracle.wcsites.cs").error(err);
			return false;
		}
		return true;
	}



	/**
	  * Sendmail utility method without authentication.
	  * Defers to SMTP.sendMail
	  */
	public static boolean sendmail(String to, String subject, String body, String smtphost, String from, String replyto, String contenttype, String charset, FTValList attachments)
	{
		StringBuffer err=new StringBuffer();
		// Same as the authenticated overload but passes a null Authenticator to SMTP.sendMail.
		if (!SMTP.sendMail(from, to, subject, replyto, body, smtphost, null, contenttype, charset, err, attachments))
		{
			LogFactory.getLog("oracle.wcsites.cs").error(err);
			return false;
		}
		return true;

	}

}
