/*
 * Reads an event record's message file and mails it, with the record's recipient, content type,
 * charset and attachments, through EventManagerImpl.sendmail. Success is logged at debug and
 * failure at warn; nothing is thrown back to the caller.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class EmailEventItem extends AbstractEventItem {
    private String mailHost;
    private String replyTo;
    private FTEventRecord rec;

    /** LOGGING */
    private final static Log log =
            LogFactory.getLog("oracle.wcsites.event");

    public EmailEventItem(String mailHost, String mailReply,
                          FTEventRecord rec) {
        this.mailHost = mailHost;
        this.replyTo = mailReply;
        this.rec = rec;
    }

    @Override
    protected void execute() {
        String contenttype = rec.getContentType();
        String charset = rec.getCharset();
        String body = "";
        // When the record's charset passes ftUtil.goodString, the file is decoded with it;
        // otherwise the one-argument readFile is used.
        if (ftUtil.goodString(charset))
        {
            body = ftUtil.readFile(rec.getFilename(), charset);
        }
        else 
        {
            body = ftUtil.readFile(rec.getFilename());
        }
        FTValList ft = rec.getAttachments();
        // This is the nine-argument overload, so values map by position. The subject is the fixed
        // "IPS", mailHost is the SMTP host, the stored reply address fills the from position,
        // reply-to is null, and no authenticator is sent.
        boolean bSuccess = EventManagerImpl.sendmail(rec.getRecipient(), "IPS", body, mailHost, replyTo, null, 
                                                     contenttype, charset, ft);
        if (bSuccess) {
            log.debug("EventEngine sent email for event " + getName());
        } else {
            log.warn("EventEngine failed to send email for event " + getName());
        }
    }

    @Override
    public String toString() {
        return "EmailEventItem" + super.toString();
    }
}
