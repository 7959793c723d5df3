/*
 * A timed event of the event catalog: its name, kind, whether it is enabled and the time pattern
 * on which it runs. A mail event also holds the recipient, the file with the mail body, its
 * content type and charset and the attachments; a request event holds the application logic it
 * calls and the parameters of the call.
 */
package COM.AldeNo.Event;

import COM.AldeNo.Interfaces.FTValList;

public class FTEventRecord {

    private final String name;
    private final FTEventType type;
    private final boolean enabled;
    private final String times;
    private String recipient;
    private String filename;
    private String contentType;
    private String charset;
    private FTValList attachments;
    private String applogic;
    private String params;

    private FTEventRecord(String name, FTEventType type, boolean enabled, String times) {
        this.name = name;
        this.type = type;
        this.enabled = enabled;
        this.times = times;
    }

    /**
     * @return a mail event that sends the file to the recipient on the time pattern
     */
    public static FTEventRecord EMailEventRecord(String name, boolean enabled, String times, String to,
            String filename, String contenttype, String charset, FTValList attachments) {
        FTEventRecord r = new FTEventRecord(name, FTEventType.EMAIL, enabled, times);
        r.recipient = to;
        r.filename = filename;
        r.contentType = contenttype;
        r.charset = charset;
        r.attachments = attachments;
        return r;
    }

    /**
     * @return a request event that calls the application logic with the parameters on the time
     *         pattern
     */
    public static FTEventRecord RequestEventRecord(String name, boolean enabled, String times, String applogic,
            String params) {
        FTEventRecord r = new FTEventRecord(name, FTEventType.REQUEST, enabled, times);
        r.applogic = applogic;
        r.params = params;
        return r;
    }

    public String getName() {
        return name;
    }

    public FTEventType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getTimes() {
        return times;
    }

    public String getRecipient() {
        return recipient;
    }

    public String getFilename() {
        return filename;
    }

    public String getContentType() {
        return contentType;
    }

    public String getCharset() {
        return charset;
    }

    public FTValList getAttachments() {
        return attachments;
    }

    public String getApplogic() {
        return applogic;
    }

    public String getParams() {
        return params;
    }
}
