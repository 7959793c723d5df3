/*
 * The publishing sessions: PubSession rows of type "Publish", each tied to its target by a
 * PubContext row (cs_sessionid, cs_target). Sessions are created for a target, found by status,
 * owner, target and the target's delivery type, and decorated for display with the name of the
 * target's delivery type, the number of assets they published (their SAVED messages) and their
 * last message. Running means status R, W or I; finished means D, F or C. Values go into the SQL
 * as parameters; order columns are taken only when they are columns of PubSession.
 */
package com.zalralix.xcelerate.publish;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IPubSessionManager;
import com.zalralix.xcelerate.interfaces.ISession;

/**
 * Manager of publishing sessions.
 */
public class PubSessionManager extends SessionTable implements IPubSessionManager
{
  private static final Integer[] RUNNING = { ISession.STATUS_RUNNING, ISession.STATUS_WAITING_FOR_USER_ACTION,
      ISession.STATUS_INITIALIZED };

  private static final Integer[] ACTIVE = { ISession.STATUS_RUNNING, ISession.STATUS_WAITING_FOR_USER_ACTION,
      ISession.STATUS_INITIALIZED, ISession.STATUS_PENDING };

  private static final Integer[] FINISHED = { ISession.STATUS_DONE, ISession.STATUS_FAILED,
      ISession.STATUS_CANCELLED };

  private static final Set<String> COLUMNS = new HashSet<String>(Arrays.asList(idField, typeField, statusField,
      userField, startDateField, endDateField, msgField));

  public PubSessionManager(ICS ics)
  {
    super(ics);
  }

  /**
   * Creates a session of the type for the user (status I) and ties it to the target.
   */
  public String createSession(String type, String user, String pubTarget)
      throws AssetException
  {
    String id = createSession(type, user);
    addContext(id, pubTarget);
    return id;
  }

  /**
   * Creates a pending session (status P) of the type for the user and ties it to the target.
   */
  public String createPendingSession(String type, String user, String pubTarget)
      throws AssetException
  {
    String id = createSession(type, user, ISession.STATUS_PENDING);
    addContext(id, pubTarget);
    return id;
  }

  /**
   * Puts the session back to status I with a new start date, and returns its id.
   */
  public String restartSession(String pubId)
      throws AssetException
  {
    changeSessionStatus(pubId, intToStatus(ISession.STATUS_INITIALIZED));
    changeSessionStartDate(pubId);
    return pubId;
  }

  /** True when a session of the target is running. */
  public boolean IsPublishRunning(String pubTarget)
      throws AssetException
  {
    return !ids(RUNNING, null, new String[] { pubTarget }, null, null, null, null, null).isEmpty();
  }

  public IPubSession[] getSessions(Integer[] statuses, String user, String[] pubTargets, List orderBy,
      String orderDirection, String maxCount)
      throws AssetException
  {
    return load(ids(statuses, users(user), pubTargets, null, null, orderBy, orderDirection, maxCount));
  }

  public IPubSession[] getSessions(String deliveryType, Integer[] statuses, String pubTarget, String[] users,
      List orderBy, String orderDirection, String maxCount)
      throws AssetException
  {
    return load(ids(statuses, users, pubTarget == null ? null : new String[] { pubTarget }, deliveryType, null,
        orderBy, orderDirection, maxCount));
  }

  public Long[] getSessionIDs(Integer[] statuses, String user, String[] pubTargets, String deliveryType,
      String pubTarget)
      throws AssetException
  {
    String[] targets = pubTargets;
    if (pubTarget != null)
    {
      targets = pubTargets == null ? new String[1] : Arrays.copyOf(pubTargets, pubTargets.length + 1);
      targets[targets.length - 1] = pubTarget;
    }
    List<Long> ids = ids(statuses, users(user), targets, deliveryType, null, null, null, null);
    return ids.toArray(new Long[ids.size()]);
  }

  public IPubSession[] getActiveSessions(String user, String[] pubTargets)
      throws AssetException
  {
    return load(ids(ACTIVE, users(user), pubTargets, null, null, null, null, null));
  }

  public IPubSession[] getFinishedSessions(String user, String[] pubTargets)
      throws AssetException
  {
    return load(ids(FINISHED, users(user), pubTargets, null, null, null, null, null));
  }

  /**
   * The finished sessions, newest first, that ended before the cutoff date (a JDBC date string)
   * when one is given, at most rowLimitCount of them when it is given.
   */
  public Long[] getFinishedSessionIDs(String user, String[] pubTargets, String rowLimitCount,
      String beforeCutoffDate)
      throws AssetException
  {
    List<Long> ids = ids(FINISHED, users(user), pubTargets, null, beforeCutoffDate, null, null, rowLimitCount);
    return ids.toArray(new Long[ids.size()]);
  }

  public IPubSession getSession(String id)
      throws AssetException
  {
    PubSession session = PubSession.Load(getICS(), id);
    getICS().ClearErrno();
    return session;
  }

  /** The id of the newest matching session, or 0 when there is none. */
  public long getLastSessionId(Integer[] statuses, String user, String[] pubTargets)
      throws AssetException
  {
    List<Long> ids = ids(statuses, users(user), pubTargets, null, null, null, null, "1");
    return ids.isEmpty() ? 0 : ids.get(0).longValue();
  }

  /**
   * Fills in, for display, the name of each session's delivery type, the number of assets it
   * published and its last message.
   */
  public IPubSession[] decorateSessions(IPubSession[] sessions)
      throws AssetException
  {
    if (sessions == null)
      return null;
    for (IPubSession s : sessions)
    {
      if (s instanceof PubSession)
        ((PubSession) s).decorate(getICS());
      IList published = s.getPublished(getICS());
      s.setAssetCount(String.valueOf(published == null || !published.hasData() ? 0 : published.numRows()));
      String[] messages = getMessages(s.getID());
      if (messages.length > 0)
        s.setStatusMsg(messages[messages.length - 1]);
    }
    return sessions;
  }

  private void addContext(String sessionId, String pubTarget)
      throws AssetException
  {
    PubContext context = new PubContext();
    context.Set(PubContext.SESSIONID, sessionId);
    context.Set(PubContext.TARGET, pubTarget);
    int errno = context.Save(getICS());
    if (errno != 0)
      throw new AssetException("Cannot tie session " + sessionId + " to target " + pubTarget + ": errno " + errno);
  }

  private static String[] users(String user)
  {
    return user == null ? null : new String[] { user };
  }

  private IPubSession[] load(List<Long> ids)
      throws AssetException
  {
    List<IPubSession> sessions = new ArrayList<IPubSession>();
    for (Long id : ids)
    {
      IPubSession s = getSession(id.toString());
      if (s != null)
        sessions.add(s);
    }
    return sessions.toArray(new IPubSession[sessions.size()]);
  }

  /**
   * The ids of the publishing sessions that match every filter given (null filters match all),
   * newest first unless orderBy names columns.
   */
  private List<Long> ids(Integer[] statuses, String[] users, String[] pubTargets, String deliveryType,
      String endedBefore, List orderBy, String orderDirection, String maxCount)
      throws AssetException
  {
    List<String> tables = new ArrayList<String>(Arrays.asList(getTableName(), PubContext.STORAGE_NAME));
    StringBuilder sql = new StringBuilder("SELECT s.id FROM " + getTableName() + " s, " + PubContext.STORAGE_NAME
        + " c");
    if (deliveryType != null)
    {
      tables.add(PubTarget.STORAGE_NAME);
      sql.append(", " + PubTarget.STORAGE_NAME + " t");
    }
    sql.append(" WHERE c." + PubContext.SESSIONID + "=s.id AND s." + typeField + "=?");
    List<String> values = new ArrayList<String>();
    values.add(PUBSESSIONTYPE);
    if (statuses != null && statuses.length > 0)
    {
      sql.append(" AND s." + statusField + " IN(");
      for (int i = 0; i < statuses.length; i++)
      {
        sql.append(i > 0 ? ",?" : "?");
        values.add(intToStatus(statuses[i].intValue()));
      }
      sql.append(")");
    }
    if (users != null && users.length > 0)
    {
      sql.append(" AND s." + userField + " IN(");
      for (int i = 0; i < users.length; i++)
      {
        sql.append(i > 0 ? ",?" : "?");
        values.add(users[i]);
      }
      sql.append(")");
    }
    if (pubTargets != null && pubTargets.length > 0)
    {
      sql.append(" AND c." + PubContext.TARGET + " IN(");
      for (int i = 0; i < pubTargets.length; i++)
      {
        sql.append(i > 0 ? ",?" : "?");
        values.add(pubTargets[i]);
      }
      sql.append(")");
    }
    if (deliveryType != null)
    {
      sql.append(" AND t.id=c." + PubContext.TARGET + " AND t." + PubTarget.DELIVERYTYPE + "=?");
      values.add(deliveryType);
    }
    int dateIndex = -1;
    if (endedBefore != null)
    {
      sql.append(" AND s." + endDateField + "<?");
      dateIndex = values.size();
      values.add(endedBefore);
    }
    StringBuilder order = new StringBuilder();
    if (orderBy != null)
    {
      for (Object col : orderBy)
        if (col != null && COLUMNS.contains(col.toString()))
          order.append(order.length() > 0 ? "," : "").append("s.").append(col);
    }
    String direction = "ASC".equalsIgnoreCase(orderDirection) ? " ASC" : " DESC";
    sql.append(" ORDER BY ").append(order.length() > 0 ? order.toString() : "s." + startDateField).append(direction);

    PreparedStmt stmt = new PreparedStmt(sql.toString(), tables);
    for (int i = 0; i < values.size(); i++)
      stmt.setElement(i, i == dateIndex ? java.sql.Types.TIMESTAMP : java.sql.Types.VARCHAR);
    StatementParam param = stmt.newParam();
    for (int i = 0; i < values.size(); i++)
    {
      if (i == dateIndex)
      {
        Date date = Util.parseJdbcDate(values.get(i));
        param.setTimeStamp(i, new java.sql.Timestamp(date.getTime()));
      }
      else
        param.setString(i, values.get(i));
    }
    int max = maxCount == null || maxCount.length() == 0 ? -1 : Integer.parseInt(maxCount.trim());
    ICS ics = getICS();
    ics.ClearErrno();
    IList list = ics.SQL(stmt, param, false);
    int errno = ics.GetErrno();
    if (errno != 0 && errno != -101)
      throw new AssetException("Reading the publishing sessions failed with errno " + errno);
    ics.ClearErrno();
    List<Long> ids = new ArrayList<Long>();
    try
    {
      for (int row = 1; list != null && list.hasData() && (max < 0 || ids.size() < max)
          && list.moveToRow(IList.gotorow, row); row++)
        ids.add(Long.valueOf(list.getValue(idField)));
    }
    catch (NoSuchFieldException e)
    {
      throw new AssetException(e.getMessage());
    }
    return ids;
  }
}
