/*
 * Manages the system event catalog and the heartbeat that runs its events. StartEventEngine
 * creates one daemon scheduler thread that runs a HeartBeat every five seconds, handing it an
 * executor and the event factory; StopEventEngine shuts that scheduler down. The executor is
 * chosen from the ft.usedisksync sync directory: the file-locked clustered executor when a
 * directory is set, the simple one otherwise. The catalog methods delegate to app.getEvent() and
 * turn failures and exceptions into a false or null result plus a log entry. Mail goes through the
 * static sendmail helpers to SMTP.sendMail, and SendMail fills host, sender, content type, charset
 * and credentials from the key-value store.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Platform.ClusterSynchronizePlatform;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.MailAuthenticator;
import COM.AldeNo.Util.Pattern;
import COM.AldeNo.Util.SMTP;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Authenticator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This is the default implementation of event manager. */
public class EventManagerImpl implements IFTEventManager {
 
    /**
     * The heartbeat scheduler. It is null until the first start and holds a shut-down instance
     * after a stop, which makes the next start build a new one.
     */
    private ScheduledExecutorService _service = null;
    /**
     * Period in seconds between heartbeats; it is paired with TimeUnit.SECONDS when scheduling.
     */
    private final static long _HEART_BEAT_RATE = 5;//heart beat every 5 seconds
    
    /**
     * Set through setSystemEventFactory or created on the first start. The same instance is given
     * to every HeartBeat this manager schedules.
     */
    private SystemEventFactory eventFactory;

    @Override
    public void StartEventEngine(final ftAppLogic app) {
        // While a scheduler is live, a repeat start does nothing, so each manager runs at most one
        // heartbeat. After StopEventEngine, isShutdown is true and a fresh scheduler is built.
        if (null != _service && !_service.isShutdown()) {
            return;
        }
        _service = 
                Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

            private final ThreadFactory tf = Executors.defaultThreadFactory();

            @Override
            public Thread newThread(Runnable r) {
                Thread ret = tf.newThread(r);
                // A daemon thread does not keep the JVM alive. The suffix turns a default name
                // such as pool-1-thread-1 into pool-1-thread-1-Event-Heartbeat.
                ret.setDaemon(true);
                ret.setName(ret.getName() + "-Event-Heartbeat");
                return ret;
            }
        });
        EventExecutor exec;

        String syncProp = app.getProperty("ft.usedisksync");
        ClusterSynchronizePlatform platform =
            ClusterSynchronizePlatform.parsePlatform(syncProp);
        String syncDir = platform.getSyncDir();
        // A non-empty sync directory selects the executor that coordinates cluster members through
        // files under that directory. A null or empty one falls back to SimpleEventExecutor.
        // DeleteEvent repeats this same choice.
        exec = (null != syncDir && syncDir.length() > 0) ? 
                new FileSystemBasedClusteredEventExecutor(syncDir) : new SimpleEventExecutor();
        // A factory injected earlier is kept; only a missing one is replaced by the default built
        // from app.
        if (null == eventFactory) {
            eventFactory = new SystemEventFactoryImpl(app);
        }
        // An initial delay of 0 runs the first heartbeat at once. With one thread, a beat that
        // overruns delays the next instead of overlapping it. An exception thrown out of
        // HeartBeat.run stops all later executions of this scheduled task.
        _service.scheduleAtFixedRate(new HeartBeat(exec, eventFactory), 0, _HEART_BEAT_RATE, TimeUnit.SECONDS);
    }
    /**
     * Sets the factory that supplies the system events. Not thread-safe; 
     * StartEventEngine only creates a default factory when none has been set.
     */
    public void setSystemEventFactory(SystemEventFactory fct) {
        // This only affects starts made afterwards. A HeartBeat that is already scheduled keeps
        // the factory it was built with.
        this.eventFactory = fct;
    }

    @Override
    public void StopEventEngine(ftAppLogic app)
    {
        // _service is null if the engine was never started. Shutdown schedules no further periodic
        // runs, and a later start replaces the scheduler.
        if (null != _service) {
            _service.shutdown();
        }
    }

    /** LOGGING **/
    private final static Log log =
            LogFactory.getLog("oracle.wcsites.event");

    /***********************************************
     * System Event Management APIs                *
     ***********************************************/

    /**
     * Create a new event in the Event Catalog
     * 
     * @param app        ics env
     * @param event      event record object
     *
     * @return boolean   true: event successfully created
     */
    @Override
    public boolean CreateEvent(ftAppLogic app, FTEventRecord event)
    {
        // result starts true and is cleared on every failure path. True therefore means addEvent
        // returned true without throwing.
        boolean result = true;
        try
        {
            // A null record is rejected before the catalog is touched, and this is logged only at
            // debug.
            if (event == null) 
            {
                // empty event record
                result = false;
                log.debug("Failed to create empty event.");
            } else {
                log.debug("Creating event [" + event.getName() + "]");
                // a time pattern the heartbeat cannot read would stop it, so it is refused here
                TimePattern.valueOf(event.getTimes());
                // A false from addEvent is treated as a failure, not an exception, and is also
                // logged at debug.
                if (app.getEvent().addEvent(event)) 
                {
                    log.debug("Created event [" + event.getName() + "]");
                // create event success
                } else 
                {
                    // create event failed
                    result = false;
                    log.debug("Failed to create event [" + event.getName() + "]");
                }
            }
            
        } catch(Exception exception)
        {
            // unable to create Event
            log.error("Exception on attempt to create event [" + event.getName() + "]: " + exception.getMessage());
            // Any exception from the catalog becomes false. Only its message is logged, not the
            // stack trace.
            result = false;
        }
        return result;
    }
    
    /**
     * Delete an existing event
     * 
     * @param app        ics env
     * @param event      name of the event to be deleted
     * 
     * @return boolean   true: event successfully deleted
     */
    @Override
    public boolean DeleteEvent(ftAppLogic app, final String event)
    {
        // As in CreateEvent, true means the catalog delete succeeded and cleanup did not throw.
        boolean result = true;
        try
        {
            log.debug("Deleting event [" + event + "]");
            // Executor cleanup runs only after the catalog delete succeeds. The executor is
            // rebuilt from ft.usedisksync exactly as StartEventEngine chooses it, so with a sync
            // directory the event's .nextruntime file is removed from the shared folder.
            if (app.getEvent().deleteEvent(event)) {
                //irrespective of whether the event is enabled or disabled, we always cleanup.
                String syncProp = app.getProperty("ft.usedisksync");
                ClusterSynchronizePlatform platform =
                    ClusterSynchronizePlatform.parsePlatform(syncProp);
                String syncDir = platform.getSyncDir();
                EventExecutor exec = (null != syncDir && syncDir.length() > 0) ? 
                        new FileSystemBasedClusteredEventExecutor(syncDir) : new SimpleEventExecutor();
                
                // FileSystemBasedClusteredEventExecutor.cleanup reads only getName. Every other
                // member of this placeholder item is an inert stub that returns null, 0 or false,
                // or ignores its argument.
                exec.cleanup(new EventItem() {
                    
                    private String name;
                    {
                        // The instance initializer copies the final parameter, because an
                        // anonymous class cannot declare a constructor.
                        this.name = event;
                    }

                    @Override
                    public String getName() {
                        return name;
                    }

                    @Override
                    public void setName(String name) {
                    }

                    @Override
                    public int getType() {
                        return 0;
                    }

                    @Override
                    public void setType(int type) {
                    }

                    @Override
                    public boolean isEnabled() {
                        return false;
                    }

                    @Override
                    public void setEnabled(boolean enabled) {
                    }

                    @Override
                    public String getTimePattern() {
                        return null;
                    }

                    @Override
                    public void setTimePattern(String timePattern) {
                    }

                    @Override
                    public String getTarget() {
                        return null;
                    }

                    @Override
                    public void setTarget(String target) {
                    }

                    @Override
                    public Map<String, String> getParams() {
                        return null;
                    }

                    @Override
                    public void setParams(Map<String, String> params) {
                    }

                    @Override
                    public AtomicLong getNextTimeToRun() {
                        return null;
                    }

                    @Override
                    public void setNextTimeToRun(AtomicLong nextTimeToRun) {
                    }

                    @Override
                    public AtomicBoolean getRunning() {
                        return null;
                    }

                    @Override
                    public void setRunning(AtomicBoolean running) {
                    }

                    @Override
                    public void run() {
                    }
                });
                log.debug("Deleted event [" + event + "]");
            // delete successful
            } else
            {
                // A false from deleteEvent skips executor cleanup. The warning text notes that
                // this is expected while deleting publish destinations or setting up publish
                // events.
                result = false;
                log.warn("Failed to delete event [" + event + "] " +
                         "(Ignore this warning if you are deleting publish destination Or setting up a publish event).");
            // delete failed
            }
        } catch(Exception exception)
        {
            // An exception from either the catalog delete or the cleanup also yields false.
            result = false;
            // unable to delete
            log.error("Exception on attempt to delete event [" + event + "]: " + exception.getMessage());
        }
        return result;
    }

    /**
     * Enables a system event.
     *
     * @param app        ics env
     * @param event      event name
     * 
     * @return boolean   true: enable was successful
     */
    @Override
    public boolean EnableEvent(ftAppLogic app, String event)
    {
        boolean result = true;
        try
        {
            log.debug("Enabling event [" + event + "]");
            // EnableEvent and DisableEvent share the same catalog call and differ only in the
            // boolean flag passed.
            if (app.getEvent().enableEvent(event, true)) 
            {
                log.debug("Enabled event [" + event + "]");
            // enable success
            } else {
                result = false;
                // enable failed
                log.error("Failed to enable event [" + event + "]");
            }
        } catch (Exception exception)
        {
            result = false;
            // Unable to enable
            log.error("Exception on attempt to enable event [" + event + "]: " + exception.getMessage());
        }
        return result;
    }

    /**
     * Disables a system event.
     *
     * @param app        ics env
     * @param event      event name
     *
     * @return boolean  true: disable was successful
     */
    @Override
    public boolean DisableEvent(ftAppLogic app, String event)
    {
        boolean result = true;
        try
        {
            log.debug("Disabling event [" + event + "]");
            // Passing false disables the event; failure and exception handling mirror EnableEvent.
            if (app.getEvent().enableEvent(event, false)) 
            {
                log.debug("Disabled event [" + event + "]");
            // disable success
            } else {
                result = false;
                // disable failed
                log.error("Failed to disable event [" + event + "]");
            }
        } catch (Exception exception)
        {
            result = false;
            // Unable to disable
            log.error("Exception on attempt to disable event [" + event + "]: " + exception.getMessage());
        }
        return result;
    }

    /**
     * Forcing the execution of a system event is not supported here.
     *
     * @param event      event name
     *
     * @return boolean  always false
     */
    @Override
    public boolean FireEvent(String event)
    {
        return false;
    }

    /**
     * Return the event record for an event
     *
     * @param app        ics env
     * @param event      event name
     * 
     * @return FTEventRecord   event record object
     *         null if the event does not exists in the eventcatalog
     */
    @Override
    public FTEventRecord GetEvent(ftAppLogic app, String event) 
    {
        return app.getEvent().getEvent(event);
    }

    /**
     * Verifies the existence of System Event
     * Sets errno to:
     *             0: Event does not exists
     *             1: Event exists in catalog
     *
     * @param app        ics env
     * @param event      event name
     * 
     * @return boolean   always true; the result is in errno
     */
    @Override
    public boolean VerifyEvent(ftAppLogic app, String event) 
    {
        // Existence is judged by the same getEvent lookup that GetEvent uses. Callers must read
        // the ICS variable errno, because the return value does not change.
        if (app.getEvent().getEvent(event) != null) 
        {
            app.getICS().SetVar("errno", "1");
        } else 
        {
            app.getICS().SetVar("errno", "0");
        }
        return true;
    }
    
    /**
     * Query for events that matches the input pattern
     *
     * @param app        ics env
     * @param sNamePattern name pattern
     * @param sType      type string
     * @param bEnabled   true or false
     *
     * @return Collection  list of FTEventRecord objects
     */
    @Override
    public Collection QueryEvents(ftAppLogic app, String sNamePattern, String sType, 
            Boolean bEnabled)
    {
        // Null is returned both when the catalog has no list and when any step throws.
        List<FTEventRecord> result = null;
        try 
        {
            // The list from getEventsList is pruned in place and returned, so the caller receives
            // that same list object.
            result = app.getEvent().getEventsList();
            if (result != null) {
                // Parse parameters and build search criteria
                // Pattern for name
                Pattern oPattern = null;
                if (sNamePattern != null) {
                    // Each % in the name pattern becomes *, so "pub%" is compiled as "pub*". A
                    // null pattern skips name filtering.
                    oPattern = Pattern.compile(sNamePattern.replace('%','*'));
                }
                // Pattern for type
                FTEventType oFTEventType = null;
                if (sType != null) {
                    // A null type string skips type filtering. Otherwise a record's type must
                    // equal the parsed FTEventType.
                    oFTEventType = FTEventType.parseType(sType);
                }
                
                // <temp> is used to avoid "concurrent modification" exception
                List<FTEventRecord> temp = new ArrayList<FTEventRecord>();
                temp.addAll(result);

                // scan through list and prune records
                for (FTEventRecord oFTEventRecord : temp) {
                    // The filters are combined with AND. A record is removed at the first
                    // criterion it fails, and continue stops the same record from being removed
                    // twice.
                    if (oPattern != null && !oPattern.matcher(oFTEventRecord.getName()).matches()) {
                        result.remove(oFTEventRecord);
                        continue;
                    }
                    if (oFTEventType != null && !oFTEventType.equals(oFTEventRecord.getType())) {
                        result.remove(oFTEventRecord);
                        continue;
                    }
                    // XOR is true when the requested state differs from the record's. For example,
                    // bEnabled TRUE with a disabled record gives true ^ false = true, so the
                    // record is removed. A null bEnabled keeps both states.
                    if (bEnabled != null && bEnabled ^ oFTEventRecord.isEnabled()) {
                        result.remove(oFTEventRecord);
                    }
                }
            }
        } catch(Exception exception)
        {
            log.error("Exception querying events wth pattern " + sNamePattern + ": " + exception);
            // Any exception discards the partly filtered list, and the caller gets null.
            result = null;
        }
        return result;
    }
    
    /**
     * Send an email using the configured mail settings
     *
     * @param app        ics env
     * @param to         email address to send to
     * @param subject    subject string
     * @param body       email body string
     * @param replyto    email replyto address
     * 
     * @return boolean   true: successful
     */
    @Override
    public boolean SendMail(ftAppLogic app, String to, String subject, String body,
                            String replyto, String contenttype, String charset, 
                            FTValList attachments)
    {
        // Settings are read from the key-value store on every call. Host and sender always come
        // from the store, while the caller's content type and charset win whenever they pass
        // goodString.
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String host = kvStore.getValue("cs.emailhost", null).toString();
        String from = kvStore.getValue("cs.emailreturnto", null).toString();
        if (!ftUtil.goodString(contenttype)) {
            contenttype = kvStore.getValue("cs.emailcontenttype", null).toString();
        }
        if (!ftUtil.goodString(charset)) {
            charset = kvStore.getValue("cs.emailcharset", null).toString();
        }
        String account = kvStore.getValue("cs.emailaccount", null).toString();
        String password = kvStore.getValue("cs.emailpassword", null).toString();
        
        Authenticator auth = null;
        // An authenticator is built only when both account and password pass goodString. Otherwise
        // null is handed on to SMTP.sendMail.
        if (Utilities.goodString(account) && Utilities.goodString(password)) {
            auth = new MailAuthenticator(account, password);
        }
        // This is the ten-argument overload, which carries the authenticator. Note that its from
        // parameter comes before replyto.
        return  sendmail(to, subject, body, host, auth, from, replyto, contenttype, charset, attachments);
    }

    /**
     * Creating a Database Trigger is not supported here.
     *
     * @param app        ics env
     * @param table      name of table that is monitored
     * @param name       name of the Database Trigger to create
     * @param conditions list of operations that cause trigger to fire: Insert, Update, Delete
     * @param options    options string
     * @param sql        SQL Statement
     *
     * @return boolean   always false
     */
    @Override
    public boolean CreateTrigger(ftAppLogic app, String table, String name,
                                 String conditions, String options, String sql) 
    {
        return false;
    }

    /**
     * Returns SMTP.sendMail's result. On failure, it logs whatever text SMTP wrote into err under
     * the general oracle.wcsites category rather than the event one.
     */
    public static boolean sendmail(String to, String subject, String body, String host, Authenticator auth, 
            String from, String replyto, String contenttype, String charset, FTValList attachments)
    {
        StringBuffer err = new StringBuffer();
        if (!SMTP.sendMail(from, to, subject, replyto, body, host, auth, contenttype, charset, err, attachments))
        {
            LogFactory.getLog("oracle.wcsites").error(err); 
            return false;
        }
        return true;
    }
    
    /**
     * Same as the overload above but never authenticates, and EmailEventItem calls this one.
     * Parameter order is to, subject, body, host, from, replyto.
     */
    public static boolean sendmail(String to, String subject, String body, String host, String from, 
                                   String replyto, String contenttype, String charset, FTValList attachments)
    {
        StringBuffer err = new StringBuffer();
        if (!SMTP.sendMail(from, to, subject, replyto, body, host, null, contenttype, charset, err, attachments))
        {
            LogFactory.getLog("oracle.wcsites").error(err); 
            return false;
        }
        return true;
    }
}
