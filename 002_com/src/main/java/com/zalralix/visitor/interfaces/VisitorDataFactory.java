/*
 * Supplies the visitor data connection for an ICS and keeps the current visitor id in a session
 * variable. getConnection builds the connection once per ICS and caches it in the ICS object
 * store; the vis.useSessionVisitorConnection property chooses the session-backed implementation
 * when it is exactly "true" and the database-backed one otherwise. The visitor id helpers read,
 * set and remove one session variable, and the first read generates an id.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.data.PersistentVisitorDataConnection;
import com.zalralix.visitor.data.SessionVisitorDataConnectionImpl;
import com.zalralix.visitor.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VisitorDataFactory {
    private VisitorDataFactory() {
    }

    private static final String VISITORDATACONNECTIONPROPERTY = "vis.useSessionVisitorConnection";
    private static Log logger = LogFactory
            .getLog("oracle.wcsites.visitor.object");

    private static final String VISITORDATACONNECTION_KEY = "_VISITORDATA_";
    private static final String VISITORID_KEY = "_OMKT_VIS_";

    public static IVisitorDataConnection getConnection(ICS ics) {
        Object object = ics.GetObj(VISITORDATACONNECTION_KEY);
        if (object == null || !(object instanceof IVisitorDataConnection)) {
            logger.debug("Trying to create visitor data connection");

            String vdcp = Properties.getProperty(ics,
                    VISITORDATACONNECTIONPROPERTY);
            // Any other value, including a missing property or "TRUE", selects the database
            // connection, because equals is case-sensitive and false for null.
            if ("true".equals(vdcp)) {
                logger.debug("Using Session visitor data connection");
                // The session implementation is built without arguments, so it gets the ICS
                // through setICS before it is cached.
                object = new SessionVisitorDataConnectionImpl();
                ((IVisitorDataConnection) object).setICS(ics);
            } else {
                logger.debug("Use the database visitor data connection");
                object = new PersistentVisitorDataConnection(ics);
            }

            ics.SetObj(VISITORDATACONNECTION_KEY, object);
        }
        return (IVisitorDataConnection) object;
    }

    public static String getCurrentVisitorID(ICS ics) {
        String visitorID = ics.GetSSVar(VISITORID_KEY);
        // The first read in a session generates and stores an id, so later reads return the same
        // value until it is set or cleared.
        if (visitorID == null) {
            visitorID = ics.genID(true);
            ics.SetSSVar(VISITORID_KEY, visitorID);
        }
        return visitorID;
    }

    public static void setCurrentVisitorID(ICS ics, String desiredVisitorID) {
        ics.SetSSVar(VISITORID_KEY, desiredVisitorID);
    }

    public static void clearCurrentVisitorID(ICS ics) {
        ics.RemoveSSVar(VISITORID_KEY);
    }
}
