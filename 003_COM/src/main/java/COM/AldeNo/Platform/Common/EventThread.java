/*
 * The legacy event engine: a daemon thread that wakes every minute and runs each enabled event of
 * the event catalog whose time pattern matched since it last looked. A mail event mails its file
 * through the SMTP host; a request event calls its application logic on the event host (event
 * host, then the cgi path, then the application logic, with the parameters as query string). With
 * a sync folder, a server runs an event only while it holds the event's lock in that folder, so
 * a cluster runs each event once.
 */
package COM.AldeNo.Platform.Common;

import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Event.ftEvent;
import COM.AldeNo.Util.TimePattern;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftUtil;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class EventThread extends Thread
{
    private static final Log log = LogFactory.getLog("oracle.wcsites.event");

    private static final long INTERVAL = 60000L;

    private final ftEvent events;
    private final String urlroot;
    private final String smtphost;
    private final String replyto;
    private final String eventhost;
    private final String syncdir;
    private volatile boolean running = true;

    EventThread(ftEvent events, String urlroot, String smtphost, String replyto, String eventhost, String syncdir)
    {
        super("EventEngine");
        setDaemon(true);
        this.events = events;
        this.urlroot = urlroot;
        this.smtphost = smtphost;
        this.replyto = replyto;
        this.eventhost = eventhost;
        this.syncdir = syncdir;
    }

    /**
     * Ends the thread after the events it is running.
     */
    void stopThread()
    {
        running = false;
        interrupt();
    }

    public void run()
    {
        Date last = new Date();
        while (running)
        {
            try
            {
                Thread.sleep(INTERVAL);
            }
            catch (InterruptedException e)
            {
                if (!running)
                    break;
            }
            Date now = new Date();
            runDueEvents(last, now);
            last = now;
        }
        log.info("Event engine stopped.");
    }

    private void runDueEvents(Date from, Date to)
    {
        Collection records;
        try
        {
            records = events.getEventsList();
        }
        catch (RuntimeException e)
        {
            log.error("Unable to read the event catalog", e);
            return;
        }
        if (records == null)
            return;
        for (Object o : records)
        {
            FTEventRecord rec = (FTEventRecord)o;
            try
            {
                if (rec.isEnabled() && TimePattern.valueOf(rec.getTimes()).nextMatch(from, to) != null)
                    runLocked(rec);
            }
            catch (IllegalArgumentException e)
            {
                log.error("Invalid time pattern for event " + rec.getName() + ": " + rec.getTimes());
            }
        }
    }

    private void runLocked(FTEventRecord rec)
    {
        if (!ftUtil.goodString(syncdir))
        {
            runEvent(rec);
            return;
        }
        String lockFile = syncdir + File.separator + "event" + File.separator + "lock" + File.separator + rec.getName();
        if (ftFileLock.lockFileName(lockFile, true) == 1)
        {
            try
            {
                runEvent(rec);
            }
            finally
            {
                ftFileLock.lockFileName(lockFile, false);
            }
        }
        else
        {
            log.debug("Event " + rec.getName() + " is run by another cluster member.");
        }
    }

    private void runEvent(FTEventRecord rec)
    {
        if (rec.getType() == FTEventType.EMAIL)
        {
            String body = ftUtil.goodString(rec.getCharset()) ? ftUtil.readFile(rec.getFilename(), rec.getCharset())
                    : ftUtil.readFile(rec.getFilename());
            if (!DefaultENGINEEventManager.sendmail(rec.getRecipient(), "IPS", body, smtphost, replyto, null,
                    rec.getContentType(), rec.getCharset(), rec.getAttachments()))
                log.warn("EventEngine failed to send email for event " + rec.getName());
            return;
        }
        String url = (eventhost == null ? "" : eventhost) + (urlroot == null ? "" : urlroot) + rec.getApplogic();
        if (ftUtil.goodString(rec.getParams()))
            url += "?" + rec.getParams();
        try
        {
            HttpURLConnection con = (HttpURLConnection)new URL(url).openConnection();
            int status = con.getResponseCode();
            try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream())
            {
                if (in != null)
                    in.readAllBytes();
            }
            if (status >= 400)
                log.warn("EventEngine request event " + rec.getName() + " answered " + status + " (" + url + ")");
        }
        catch (Exception e)
        {
            log.warn("EventEngine failed to run request event " + rec.getName() + " (" + url + ")", e);
        }
    }
}
