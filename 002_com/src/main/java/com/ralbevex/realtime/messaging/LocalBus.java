/*
 * Implements the message bus on a MessageBusTable built from the ICS of the given context.
 * receive, send and reset first run init, which builds a table once and fails with a
 * RuntimeException if it cannot. Each call then builds a fresh table through getTable and
 * delegates to it. Received messages are stamped with the LOCAL routing slip, which canRoute later
 * accepts.
 */
package com.ralbevex.realtime.messaging;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageBusException;
import com.ralbevex.realtime.util.Util;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MessageBus implementation storing messages in a table MessageBusTable
 */
public class LocalBus implements MessageBus {

    private MessageBusTable msgTable;

    private Context         context;

    private ICS             ics;

    private boolean         initialized;
    
    private static Log log = LogFactory
    .getLog("oracle.wcsites.xcelerate.messaging");
    
    private static final String _LOCAL_ROUTING = "LOCAL";

    public void setContext(Context c) {
        this.context = c;
    }

    public Context getContext() {
        return this.context;
    }    
    
    public  List<Message> receive(Filter filter) {
       
        init();
        
        List<Message> msgs  = _getTable().receive(filter);
        for (Message msg : msgs) {
        	// Stamping every message lets canRoute recognise the messages this bus delivered.
        	msg.setRoutingSlip(_LOCAL_ROUTING);
        }

        return msgs;
    }

    public boolean send(List<Message> msgs) {
        
        boolean retval = false;

        init();
        
        retval = _getTable().send(msgs);
        return retval;
    }
    
    protected MessageBusTable getTable() throws MessageBusException {

        try {
            // A DataException while building the table is rethrown as an unchecked
            // RuntimeException.
            return new MessageBusTable(Util.getICS(getContext()));
        } catch (DataException d) {
            throw new RuntimeException(
                    "Cannot create message bus table ", d);
        }
    }
    
    public void reset(String jobId) {
    	init();
        _getTable().truncate(jobId);
    }

    public String getRoutingCapabilities() {
		return _LOCAL_ROUTING;
	}

    public boolean canRoute(Message msg) {
		// The comparison ignores case, so a slip of "local" also matches; a null slip gives false.
		return _LOCAL_ROUTING.equalsIgnoreCase(msg.getRoutingSlip());
	}
    
    
    private void init() {
        // initialized is set only after a table was built, so a failed attempt is retried on the
        // next call.
        if (!initialized) {
            try {
                msgTable = getTable();
                initialized = true;
            } catch (MessageBusException e) {
                log.error("Cannot get message bus handle" + e.getMessage());
                throw new RuntimeException(e);
            }
        }
    }
    
    private MessageBusTable _getTable() {
        try {
            return getTable();
        } catch (MessageBusException e) {
            System.err.println(e);
            e.printStackTrace();
            return null;
        }
    }
}
