/*
 * Holds the recipient ids and channel that select which bus messages a messenger receives, and
 * converts a filter to and from a query-style string. serialize writes
 * RECIPIENTS=<list>&JOBID=<channel>, leaving out JOBID when the channel fails
 * Utilities.goodString. deserialize splits such a string back into a new FilterImpl.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.messaging.Filter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FilterImpl implements Filter{

    private List<String>      recipients;

    private String            channelId;

    private static final String SEP = "&";
    private static final String SEP_EQUALS = "=";

    private static final Log  log           = LogFactory.getLog("oracle.wcsites.xcelerate.messaging");

    
    public FilterImpl() {
        this.recipients = new ArrayList<String>();
    }
    
    /**
     * The key strings equal the constant names, so toString in serialize and valueOf in
     * deserialize agree.
     */
    private enum Fields {        
        JOBID                  ("JOBID"),
        RECIPIENTS             ("RECIPIENTS");

        private String name;
        Fields(String n) {
            name=n;
        }
        public String toString() {
            return name;
        }
    }

    /* (non-Javadoc)
     * @see com.ralbevex.cs.core.realtime.messaging.Filter#getChannelId()
     */
    public String getChannelId() {
        return this.channelId;
    }

    /* (non-Javadoc)
     * @see com.ralbevex.cs.core.realtime.messaging.Filter#setChannelId(java.lang.String)
     */
    public void setChannelId(String j) {
        this.channelId = j;
    }

    
    /* (non-Javadoc)
     * @see com.ralbevex.cs.core.realtime.messaging.Filter#getRecipients()
     */
    public List<String> getRecipients() {
        // An empty recipient list is an error, so serialize also throws for a filter with no
        // recipients added.
        if (null==this.recipients || this.recipients.size()==0) {
            throw new RuntimeException("Recipient list cannot be empty");
        }
        return this.recipients;
    }


    /* (non-Javadoc)
     * @see com.ralbevex.cs.core.realtime.messaging.Filter#addRecipient(java.lang.String)
     */
    public void addRecipient(String r) {
        // Values rejected by Utilities.goodString are skipped without any error.
        if (Utilities.goodString(r)) {
            recipients.add(r);
        }
    }
    
    /**
     * Serialize the given Filter into a parameter string.
     */
    public static String serialize(Filter filter) {
        
        StringBuilder sb = new StringBuilder();
        
        sb.append(Fields.RECIPIENTS).append(SEP_EQUALS).append(Utilities.stringFromList(filter.getRecipients()));
        String jobid = filter.getChannelId();
        if (Utilities.goodString(jobid)) {
            sb.append(SEP).append(Fields.JOBID).append(SEP_EQUALS).append(jobid);
        }
        return sb.toString();
    }
    
    /**
     * Build a Filter from a parameter string produced by serialize.
     */
    public static Filter deserialize(String ser) {
        Filter filter = new FilterImpl();
        
        // Example: "RECIPIENTS=a,b&JOBID=7" yields recipients a and b and channel 7. A pair whose
        // value contains '=' splits into more than two parts and is only logged. An unknown key
        // makes Fields.valueOf throw IllegalArgumentException.
        String[] allParms = ser.split(SEP);
        for (String param : allParms) {
            String[] paramVal = param.split(SEP_EQUALS);
            if (null != paramVal && paramVal.length==2) {
                switch(Fields.valueOf(paramVal[0])) {
                case RECIPIENTS:
                    // Recipients are split on commas, and addRecipient drops empty pieces.
                    String[] recs = paramVal[1].split(",");
                    for (String rec : recs) {
                        filter.addRecipient(rec);
                    }
                    break;
                case JOBID:
                    filter.setChannelId(paramVal[1]);
                    break;
                    default:
                        log.error("Cannot parse filter " + ser);
                        break;
                }
            } else {
                log.error("Cannot parse filter " + ser);
            }
        }
        return filter;
    }

}
