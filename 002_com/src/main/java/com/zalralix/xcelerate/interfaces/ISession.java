/*
 * Declares read-only session data: the id, the type, an int status, the user, and the start and
 * end dates as strings.
 */
package com.zalralix.xcelerate.interfaces;

public interface ISession
{
  /**
   * getStatus returns an int in this range from 0 to 6; note that 0 means done, not running.
   */
  public static final int STATUS_DONE = 0;
  public static final int STATUS_RUNNING = 1;
  public static final int STATUS_FAILED = 2;
  public static final int STATUS_INITIALIZED = 3;
  public static final int STATUS_WAITING_FOR_USER_ACTION = 4;
  public static final int STATUS_CANCELLED = 5;
  public static final int STATUS_PENDING = 6;

  public abstract String getID();

  public abstract String getType();

  public abstract int getStatus();

  public abstract String getUser();

  public abstract String getStartDate();

  public abstract String getEndDate();
}
