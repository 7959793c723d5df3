/*
 * Supplies the events of the application's event catalog as system events: a mail event becomes
 * an EmailEventItem that mails through the cs.emailhost server with cs.emailreturnto as sender,
 * and a request event a RequestEventItem. Each item carries the record's name, type, enabled flag
 * and time pattern, and as target the recipient or the application logic.
 */
package COM.AldeNo.Platform.SystemEvents;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Event.FTEventRecord;
import COM.AldeNo.Event.FTEventType;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

final class SystemEventFactoryImpl implements SystemEventFactory {

    private final ftAppLogic app;

    SystemEventFactoryImpl(ftAppLogic app) {
        this.app = app;
    }

    @Override
    public Map<String, EventItem> getSystemEvents() {
        Map<String, EventItem> events = new HashMap<String, EventItem>();
        Collection records = app.getEvent().getEventsList();
        if (records == null) {
            return events;
        }
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String mailHost = kvStore.getValue("cs.emailhost", null).toString();
        String replyTo = kvStore.getValue("cs.emailreturnto", null).toString();
        for (Object o : records) {
            FTEventRecord rec = (FTEventRecord) o;
            EventItem item;
            if (rec.getType() == FTEventType.EMAIL) {
                item = new EmailEventItem(mailHost, replyTo, rec);
                item.setTarget(rec.getRecipient());
            } else {
                item = new RequestEventItem(rec);
                item.setTarget(rec.getApplogic());
            }
            item.setName(rec.getName());
            item.setType(rec.getType().ordinal());
            item.setEnabled(rec.isEnabled());
            item.setTimePattern(rec.getTimes());
            events.put(rec.getName(), item);
        }
        return events;
    }
}
