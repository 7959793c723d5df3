/*
 * Extends ISessionTable with publish sessions. It can create an immediate or a pending session of a
 * type for a user and a target, restart a session by id, and check whether a target is running.
 * Queries filter by status, owner, targets and delivery type, and return either full IPubSession
 * arrays or only Long ids. decorateSessions takes an array of sessions and returns an array.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.List;

public abstract interface IPubSessionManager extends ISessionTable
{
  /**
   * Session type value for this manager; the inherited ISessionTable methods take such a type
   * string.
   */
  public static final String PUBSESSIONTYPE = "Publish";

  public abstract String createSession(String type, String user, String pubTarget)
    throws AssetException;

  public abstract String createPendingSession(String type, String user, String pubTarget)
    throws AssetException;

  public abstract String restartSession(String pubId)
    throws AssetException;

  public abstract boolean IsPublishRunning(String pubTarget)
    throws AssetException;

  /**
   * Statuses are boxed Integer values, such as the ISession STATUS_ codes; orderDirection and
   * maxCount are passed as strings, not as typed values.
   */
  public abstract IPubSession[] getSessions(Integer[] statuses, String user, String[] pubTargets, List orderBy, String orderDirection, String maxCount)
    throws AssetException;

  public abstract IPubSession[] getSessions(String deliveryType, Integer[] statuses, String pubTarget, String[] users, List orderBy, String orderDirection, String maxCount)
    throws AssetException;

  public abstract Long[] getSessionIDs(Integer[] statuses, String user, String[] pubTargets, String deliveryType, String pubTarget)
    throws AssetException;

  public abstract IPubSession[] getActiveSessions(String user, String[] pubTargets)
    throws AssetException;

  public abstract IPubSession[] getFinishedSessions(String user, String[] pubTargets)
    throws AssetException;

  /**
   * The row limit and the cutoff date are both passed as strings.
   */
  public abstract Long[] getFinishedSessionIDs(String user, String[] pubTargets, String rowLimitCount, String beforeCutoffDate)
    throws AssetException;

  public abstract IPubSession getSession(String id)
    throws AssetException;

  /**
   * Returns a primitive long, unlike the Long arrays from getSessionIDs and getFinishedSessionIDs.
   */
  public abstract long getLastSessionId(Integer[] statuses, String user, String[] pubTargets)
    throws AssetException;

  public abstract IPubSession[] decorateSessions(IPubSession[] sessions)
    throws AssetException;
}
