/*
 * Declares one notification entry point together with the event names and argument keys that
 * callers pass to it.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

public interface INotifiable {
   /**
    * Event names and argument keys are plain strings, and notify takes a String event and a Map of
    * arguments, so these constants are the values those two parameters carry.
    */
   String EVENT_DELETESITE = "deletesite";
   String EVENTARG_SITEID = "pubid";
   String EVENTARG_SITENAME = "pubname";
   String EVENT_ADDSITE = "addsite";
   String EVENT_DELETEASSETTYPE = "deleteassettype";
   String EVENTARG_ASSETTYPE = "assettype";
   String EVENT_VOIDASSET = "voidasset";
   String EVENTARG_ASSETID = "assetid";
   String EVENT_EDITASSET = "editasset";
   String EVENT_DELETEASSETS = "deleteassets";
   String EVENTARG_ASSETIDS = "assetids";
   String EVENT_VOIDPROCESS = "voidprocess";
   String EVENTARG_PROCESSID = "processid";
   String EVENT_DELETESTATE = "deletestate";
   String EVENTARG_STATEID = "stateid";
   String EVENT_DELETEGROUP = "deletegroup";
   String EVENTARG_GROUPID = "groupid";

   /**
    * Returns an IRollbackObject for the handled event and reports failure by throwing
    * AssetException.
    */
   IRollbackObject notify(String event, Map args) throws AssetException;
}
