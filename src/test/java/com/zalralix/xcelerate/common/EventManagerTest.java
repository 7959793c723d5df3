package com.zalralix.xcelerate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * A table query without rows gives its caller the empty list: an event that no handler is
 * registered for (no CSEvents rows) is triggered with nothing to undo.
 */
public class EventManagerTest {
    @Test
    public void eventWithoutHandlersGivesAnEmptyRollback() throws Exception {
        SitesTestDatabase.use("jdbc:hsqldb:res:/db/cs");
        try {
            ICS ics = Factory.newCS();
            assertNotNull(EventManagerFactory.make(ics).triggerEvent("NoSuchEvent", new HashMap()));
            assertEquals(0, ics.GetErrno());
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
