/*
 * Declares a cloneable set of participant and role pairs that can be queried by role or by pair.
 * Scatter and gather move the set through an ICS context under a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

public interface IParticipants {
   String USER = "user";
   String ROLE = "role";

   void scatter(ICS ics, String prefix);

   void gather(ICS ics, String prefix);

   Object clone();

   void clear();

   String[] getAllParticipants();

   String[] getAllRoles();

   void addParticipant(String participant, String role);

   void removeParticipant(String participant, String role);

   String[] getParticipantsForRole(String role);

   /**
    * Takes a whole array for one role, whereas addParticipant and removeParticipant work on a
    * single pair.
    */
   void setParticipantsForRole(String role, String[] participants);

   boolean doesParticipantHaveRole(String participant, String role);
}
