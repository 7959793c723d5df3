/*
 * A row of the PubTarget table: one publishing destination, with its id, name and destination
 * address (dest) among its columns. Its other settings are the factors, name=value pairs joined
 * by '&' (REMOTEUSER, REMOTEPASS, REMOTEINI and the like); deliverytype holds the id of its
 * DeliveryType, and enabled is "T" for a target that may publish. The sites a target publishes
 * are rows of PubTarget_Publication (cs_ownerid, cs_pubid).
 */
package com.zalralix.xcelerate.publish;

import java.util.HashMap;
import java.util.Map;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftUtil;

import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.util.TableObject;

/**
 * A publishing destination.
 */
public class PubTarget extends TableObject implements IPubTarget {

    private static final long serialVersionUID = 1L;

    public static final String STORAGE_NAME = "PubTarget";

    public static final String DEST = "dest";
    public static final String FACTORS = "factors";
    public static final String DELIVERYTYPE = "deliverytype";
    public static final String ENABLED = "enabled";

    public PubTarget() {
        super(STORAGE_NAME);
    }

    /** The target, or null; errno tells why. */
    public static PubTarget Load(ICS ics, String id) {
        PubTarget target = new PubTarget();
        int status = target.read(ics, "id", id);
        ics.SetErrno(status);
        return status == 0 ? target : null;
    }

    /** The target with the name, or null; errno tells why. */
    public static PubTarget LoadByName(ICS ics, String name) {
        PubTarget target = new PubTarget();
        int status = target.read(ics, "name", name);
        ics.SetErrno(status);
        return status == 0 ? target : null;
    }

    public String getID() {
        return Get("id");
    }

    public String getName() {
        return Get("name");
    }

    /** The id of the target's delivery type. */
    public String getDeliveryType() {
        return Get(DELIVERYTYPE);
    }

    /** The factors of the target, with its destination address as the factor dest. */
    public FTValList getFactors() {
        Map<String, String> pairs = new HashMap<String, String>();
        if (Get(FACTORS) != null)
            ftUtil.seedTo(Get(FACTORS), pairs, true);
        FTValList factors = new FTValList();
        for (Map.Entry<String, String> e : pairs.entrySet())
            factors.setValString(e.getKey(), e.getValue());
        if (Get(DEST) != null && factors.getValString(DEST) == null)
            factors.setValString(DEST, Get(DEST));
        return factors;
    }
}
