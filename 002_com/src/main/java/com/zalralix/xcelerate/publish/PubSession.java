/*
 * A row of the PubSession table (see SessionTable): one publishing session. A running publish
 * keeps its session in the ICS object "pubsess", where PublishedTable reads the publishing user.
 * The session's target comes from its context (PubContext); the target gives its name, factors
 * and delivery type. The status message and the asset count are not columns: PubSessionManager
 * sets them when it decorates sessions for display.
 */
package com.zalralix.xcelerate.publish;

import java.io.Serializable;
import java.util.List;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.realtime.messaging.MessageTableEntry;
import com.zalralix.basic.interfaces.IListObject;
import com.zalralix.basic.interfaces.ListObjectFactory;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.util.TableObject;

/**
 * A publishing session.
 */
public class PubSession implements IPubSession, Serializable {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "PubSession";

    public static final String USER = "cs_sessionuser";

    /** The row of the session. */
    private static final class Row extends TableObject {
        private static final long serialVersionUID = 1L;

        Row() {
            super(STORAGE_NAME);
        }

        int load(ICS ics, String id) {
            return read(ics, "id", id);
        }
    }

    private final Row row = new Row();
    private PubContext context;
    private transient PubTarget target;
    private String deliveryTypeName;
    private String statusMsg;
    private String assetCount;

    /** The session with the id, or null; errno tells why. */
    public static PubSession Load(ICS ics, String id) {
        PubSession session = new PubSession();
        int status = session.row.load(ics, id);
        ics.SetErrno(status);
        if (status != 0)
            return null;
        session.setContext(PubContext.Load(ics, id));
        ics.ClearErrno();
        return session;
    }

    /** The value of a column of the session's row, or null. */
    public String Get(String name) {
        return row.Get(name);
    }

    public String getID() {
        return Get("id");
    }

    public String GetObjectId() {
        return Get("id");
    }

    public String getType() {
        return Get("cs_sessiontype");
    }

    public int getStatus() {
        String status = Get("cs_status");
        return status == null ? -1 : SessionTable.statusToInt(status);
    }

    /** The user who started the session. */
    public String getUser() {
        return Get(USER);
    }

    public String getStartDate() {
        return Get("cs_sessiondate");
    }

    public String getEndDate() {
        return Get("cs_enddate");
    }

    public void setContext(PubContext context) {
        this.context = context;
        this.target = null;
    }

    /** The id of the session's target, or null when it has no context. */
    public String getPubTarget() {
        return context == null ? null : context.getTarget();
    }

    /**
     * The assets the session published, from its SAVED messages ("type:id"), in the columns
     * assettype and assetid.
     */
    public IList getPublished(ICS ics) {
        IListObject out = ListObjectFactory.newListObject();
        out.setColumns("assettype,assetid");
        List entries = new MessageTable(ics).query(getID(), null, -1, "SAVED", null);
        for (Object o : entries) {
            String text = ((MessageTableEntry) o).getText();
            int colon = text == null ? -1 : text.indexOf(':');
            if (colon > 0) {
                out.startNewRow();
                out.setColumnValue(0, text.substring(0, colon));
                out.setColumnValue(1, text.substring(colon + 1));
            }
        }
        return out.getList();
    }

    /** The factors of the session's target; empty when the target cannot be read. */
    public FTValList loadFactors(ICS ics) {
        PubTarget t = target(ics);
        return t == null ? new FTValList() : t.getFactors();
    }

    public String getFactor(ICS ics, String name) {
        return loadFactors(ics).getValString(name);
    }

    /** The id of the target's delivery type; null until the target was read through an ICS. */
    public String getDeliveryType() {
        return target == null ? null : target.getDeliveryType();
    }

    /** The target's name; null until the target was read through an ICS. */
    public String getTargetName() {
        return target == null ? null : target.getName();
    }

    /** The name of the target's delivery type; null until decorated. */
    public String getDeliveryTypeName() {
        return deliveryTypeName;
    }

    /** Reads the target and the name of its delivery type, for the getters above. */
    void decorate(ICS ics) {
        PubTarget t = target(ics);
        if (t != null && t.getDeliveryType() != null) {
            DeliveryType dt = DeliveryType.Load(ics, DeliveryType.ID, t.getDeliveryType());
            if (dt != null)
                deliveryTypeName = dt.Get(DeliveryType.NAME);
        }
        ics.ClearErrno();
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String msg) {
        this.statusMsg = msg;
    }

    public String getAssetCount() {
        return assetCount;
    }

    public void setAssetCount(String assetCount) {
        this.assetCount = assetCount;
    }

    private PubTarget target(ICS ics) {
        if (target == null && getPubTarget() != null)
            target = PubTarget.Load(ics, getPubTarget());
        return target;
    }
}
