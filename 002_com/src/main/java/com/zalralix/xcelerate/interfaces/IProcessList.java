/*
 * Declares a cloneable list of process id strings that can be added singly or in bulk, deleted,
 * cleared, and moved through an ICS context.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

public interface IProcessList {
   String PROCESS = "process";

   Object clone();

   void scatter(ICS ics, String prefix);

   void gather(ICS ics, String prefix);

   String[] getAllProcessIDs();

   void addProcessID(String processId);

   void addProcessIDs(String[] processIds);

   void deleteProcessID(String processId);

   void clearProcessIDs();
}
