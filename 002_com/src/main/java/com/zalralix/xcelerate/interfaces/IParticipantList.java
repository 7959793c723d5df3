/*
 * Holds participants split into a required and an optional IParticipants group. Scatter and gather
 * move that state to and from an ICS context under a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

public interface IParticipantList {
   String REQUIRED = "required";
   String OPTIONAL = "optional";

   void scatter(ICS ics, String prefix);

   void gather(ICS ics, String prefix);

   Object clone();

   IParticipants getRequired();

   IParticipants getOptional();

   void addRequired(String participant, String role);

   void addOptional(String participant, String role);

   void delete(String participant, String role);

   void clear();
}
