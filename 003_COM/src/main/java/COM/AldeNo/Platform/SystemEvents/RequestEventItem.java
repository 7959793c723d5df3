/*
 * Runs a request event: it calls the event's application logic on the event host
 * (cs.eventhost followed by ft.cgipath, the address HeartBeat waits for) with the event's
 * parameters as the query string, and reads the whole response. The outcome is logged; nothing is
 * thrown back to the caller.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class RequestEventItem extends AbstractEventItem {

    private final static Log log = LogFactory.getLog("oracle.wcsites.event");

    private final FTEventRecord rec;

    RequestEventItem(FTEventRecord rec) {
        this.rec = rec;
    }

    @Override
    protected void execute() {
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String url = kvStore.getValue("cs.eventhost", "").toString() + kvStore.getValue("ft.cgipath", "").toString()
                + rec.getApplogic();
        if (ftUtil.goodString(rec.getParams())) {
            url += "?" + rec.getParams();
        }
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("GET");
            int status = con.getResponseCode();
            try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
                if (in != null) {
                    in.readAllBytes();
                }
            }
            if (status < 400) {
                log.debug("EventEngine ran request event " + getName() + " (" + url + ")");
            } else {
                log.warn("EventEngine request event " + getName() + " answered " + status + " (" + url + ")");
            }
        } catch (Exception e) {
            log.warn("EventEngine failed to run request event " + getName() + " (" + url + ")", e);
        }
    }

    @Override
    public String toString() {
        return "RequestEventItem" + super.toString();
    }
}
