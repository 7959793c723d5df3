/*
 * Declares install and removal of a session store and the creation of sessions by type and user,
 * optionally with an initial int status. By id, a session can be ended, cancelled, failed, deleted
 * or queried for its status. Sessions also carry logged messages, which can include a level and a
 * category.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public abstract interface ISessionTable
{
  public abstract void install()
    throws AssetException;

  public abstract void deinstall()
    throws AssetException;

  /**
   * Status is a boxed Integer here, unlike the int taken by the three-argument createSession.
   */
  public abstract ISession[] getSessions(String type, Integer status, String user)
    throws AssetException;

  public abstract String createSession(String type, String user)
    throws AssetException;

  public abstract String createSession(String type, String user, int status)
    throws AssetException;

  public abstract void endSession(String id)
    throws AssetException;

  public abstract void cancelSession(String id)
    throws AssetException;

  public abstract void failSession(String id)
    throws AssetException;

  public abstract void deleteSession(String id)
    throws AssetException;

  /**
   * Adds a boolean flag about the mirror to the single-argument deleteSession.
   */
  public abstract void deleteSession(String id, boolean doesIgnoreMirror)
    throws AssetException;

  public abstract int getSessionStatus(String id)
    throws AssetException;

  public abstract boolean isRunningSession(String id)
    throws AssetException;

  public abstract void logMessage(String id, String message)
    throws AssetException;

  public abstract void logMessage(String id, String message, String level, String category)
    throws AssetException;

  public abstract String[] getMessages(String id)
    throws AssetException;

  public abstract void deleteMessage(String id)
    throws AssetException;

  /**
   * Declares no AssetException, unlike every other method here.
   */
  public abstract String getLastPublishDate(String pubId, String assetType, String edShortCode);
}
