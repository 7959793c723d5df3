/*
 * Keeps one row per publishing session in the PubSession table: its type, a one-letter status
 * code, owner, start and end dates, message count and log blob. Callers create a session, move it
 * through states with the status methods, and finally delete it. Status is an int in the API and a
 * letter in the database, converted by statusToInt and intToStatus. The three child tables built
 * in the constructor hold each session's messages, progress and history, so deleteSession clears
 * them before the session row goes.
 */
package com.zalralix.xcelerate.publish;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.realtime.PubMain;
import com.ralbevex.realtime.messaging.PubHistoryTable;
import com.ralbevex.realtime.messaging.PubProgressTable;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.interfaces.ISessionTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionTable
        extends BaseTable
        implements ISessionTable
{
  protected static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");
  









  /**
   * Column and table names of PubSession. The SQL below mostly writes these names as literals, so
   * a rename must change both the constant and every literal.
   */
  protected static final String tableName = "PubSession";
  









  protected static final String idField = "id";
  









  protected static final String typeField = "cs_sessiontype";
  









  protected static final String statusField = "cs_status";
  









  protected static final String userField = "cs_sessionuser";
  









  protected static final String startDateField = "cs_sessiondate";
  









  protected static final String endDateField = "cs_enddate";
  









  protected static final String msgField = "cs_msgcount";
  









  protected static final String logFileField = "cs_logfile";
  









  /**
   * The three child tables share this instance's ICS and are keyed by session id; deleteMessage
   * clears all of them for one session.
   */
  protected MessageTable messageTable;
  
  private PubProgressTable logTable;
  
  private PubHistoryTable historyTable;
  
  /**
   * These letters are the values stored in cs_status, the same ones statusToInt and intToStatus
   * map to the ints 0 to 6.
   */
  protected static final String VALUE_R = "R";
  
  protected static final String VALUE_F = "F";
  
  protected static final String VALUE_D = "D";
  
  protected static final String VALUE_I = "I";
  
  protected static final String VALUE_W = "W";
  
  protected static final String VALUE_C = "C";
  
  protected static final String VALUE_P = "P";
  

  /**
   * The child table objects are created here, so every later call works through the same ICS.
   */
  public SessionTable(ICS ics)
  {
    super(ics, "PubSession");
    this.messageTable = new MessageTable(ics);
    this.logTable = new PubProgressTable(ics);
    this.historyTable = new PubHistoryTable(ics);
  }
  





  /**
   * Creates PubSession through the catalog manager, then its index, then the message table; each
   * step assumes the one before it succeeded.
   */
  public void install()
          throws AssetException
  {
    FTValList list = new FTValList();
    

    // The ACL is the configured editor role plus SiteGod, for example "Editor,SiteGod" when
    // xcelerate.editrole is Editor.
    String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
    String aclList = editorAcl + "," + "SiteGod";
    

    // Column type keywords come from properties rather than literals, so the generated DDL follows
    // the configured database.
    String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    String nullDescriptor = " " + nullValue;
    String notNullDescriptor = " NOT NULL";
    String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
    String dateValue = XcelProperties.getRequiredProperty(getICS(), "cc.datetime");
    String intValue = XcelProperties.getRequiredProperty(getICS(), "cc.integer");
    String blobValue = XcelProperties.getRequiredProperty(getICS(), "cc.blob");
    

    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    
    list.setValString("colname0", "cs_sessiontype");
    list.setValString("colvalue0", varcharValue + "(32)" + notNullDescriptor);
    list.setValString("colname1", "cs_status");
    list.setValString("colvalue1", charValue + "(1)" + notNullDescriptor);
    list.setValString("colname2", "cs_sessionuser");
    list.setValString("colvalue2", varcharValue + "(64)" + nullDescriptor);
    list.setValString("colname3", "cs_sessiondate");
    list.setValString("colvalue3", dateValue + nullDescriptor);
    list.setValString("colname4", "cs_enddate");
    list.setValString("colvalue4", dateValue + nullDescriptor);
    list.setValString("colname5", "cs_msgcount");
    list.setValString("colvalue5", intValue + notNullDescriptor);
    list.setValString("colname6", "cs_logfile");
    // cs_logfile gets no null or not-null descriptor, unlike the other columns.
    list.setValString("colvalue6", blobValue);
    

    callCatalogManager(list);
    

    // The index on (type, status) matches the filters used by getSessions and isRunningSession.
    executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + "cs_sessiontype" + "," + "cs_status" + ")");
    

    this.messageTable.install(null);
  }
  



  /**
   * Tries to remove the message table first and then PubSession, even when the first step fails.
   */
  public void deinstall()
          throws AssetException
  {
    AssetException ae = null;
    int errcode = 0;
    



    // A failure here is recorded, not thrown, so the PubSession table is still deleted.
    try
    {
      this.messageTable.deinstall();
    }
    catch (AssetException e)
    {
      ae = e;
      errcode = getICS().GetErrno();
    }
    


    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    callCatalogManager(list);
    

    // The errno saved at the first failure is set again before rethrowing, so callers see it and
    // not whatever the deletetable call left behind.
    if (ae != null)
    {
      getICS().SetErrno(errcode);
      throw ae;
    }
  }
  






  /**
   * Maps a stored letter to its int: D=0, R=1, F=2, I=3, W=4, C=5, P=6. For example "W" gives 4,
   * and intToStatus(4) gives back "W". The argument must not be null, because equals is called on
   * it.
   */
  public static int statusToInt(String status)
  {
    if (status.equals("R")) {
      return 1;
    }
    if (status.equals("F")) {
      return 2;
    }
    if (status.equals("D")) {
      return 0;
    }
    if (status.equals("I")) {
      return 3;
    }
    if (status.equals("W")) {
      return 4;
    }
    if (status.equals("C")) {
      return 5;
    }
    if (status.equals("P")) {
      return 6;
    }
    // Any other letter, including an empty string, gives -1.
    return -1;
  }
  




  /**
   * Inverse of statusToInt; an int outside 0 to 6 gives null.
   */
  public static String intToStatus(int status)
  {
    switch (status) {
      case 1:
        return "R";
      case 2:
        return "F";
      case 0:
        return "D";
      case 3:
        return "I";
      case 4:
        return "W";
      case 5:
        return "C";
      case 6:
        return "P";
    }
    return null;
  }
  







  /**
   * Wraps one status in a one-element array. A null status still gives a non-empty array, and its
   * element is then unboxed when the parameters are bound.
   */
  public ISession[] getSessions(String type, Integer status, String owner)
          throws AssetException
  {
    Integer[] statusArray = new Integer[1];
    statusArray[0] = status;
    return getSessions(type, statusArray, owner);
  }
  



















  /**
   * Builds the WHERE clause from whichever filters are non-null, joins them with AND, and returns
   * matching sessions newest first by start date. With every argument null, it returns all
   * sessions.
   */
  public ISession[] getSessions(String type, Integer[] statuses, String owner)
          throws AssetException
  {
    StringBuilder sb = new StringBuilder();
    boolean hasWhere = false;
    if (type != null)
    {
      // hasWhere tracks whether a later filter needs AND or WHERE.
      sb.append(" WHERE " + "cs_sessiontype" + "=?");
      hasWhere = true;
    }
    if ((statuses != null) && (statuses.length > 0))
    {
      if (hasWhere)
      {
        sb.append(" AND ");
      }
      else
      {
        sb.append(" WHERE ");
        hasWhere = true;
      }
      sb.append("cs_status IN(");
      // Writes one placeholder per status and then drops the trailing comma. For example, two
      // statuses give "cs_status IN(?,?)".
      for (Integer temp : statuses) {
        sb.append("?,");
      }
      sb.deleteCharAt(sb.length() - 1);
      sb.append(")");
    }
    if (owner != null)
    {
      if (hasWhere)
      {
        sb.append(" AND ");
      }
      else
      {
        sb.append(" WHERE ");
        hasWhere = true;
      }
      sb.append(userField + "=?");
    }
    List<String> tbls = new ArrayList();
    tbls.add(getTableName());
    // The table list passed with the statement names the only table the query reads.
    PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + getTableName() + sb.toString() + " ORDER BY " + "cs_sessiondate" + " DESC", tbls);
    StatementParam data = stmt.newParam();
    
    // Parameters must be bound in the same order the placeholders were written: type, then each
    // status, then owner.
    int paramCount = 0;
    if (type != null)
    {
      stmt.setElement(paramCount, 12);
      data.setString(paramCount++, type);
    }
    if (statuses != null)
    {
      for (Integer status : statuses)
      {
        stmt.setElement(paramCount, 12);
        // Each int status is sent as its letter, so 1 is bound as "R".
        data.setString(paramCount++, intToStatus(status.intValue()));
      }
    }
    if (owner != null)
    {
      stmt.setElement(paramCount, 12);
      data.setString(paramCount++, owner);
    }
    
    // An empty result gives an empty array, never null.
    IList x = getICS().SQL(stmt, data, true);
    if (!x.hasData())
    {
      return new ISession[0];
    }
    ISession[] rval = new ISession[x.numRows()];
    // Rows are addressed from 1. The loop ends when moveToRow fails, and the array is sized from
    // numRows.
    for (int i = 0; x.moveToRow(3, i + 1); i++)
    {
      rval[i] = buildSession(x);
    }
    return rval;
  }
  

  /**
   * Turns the current row into a Session. A missing column or a non-numeric message count becomes
   * an AssetException, each with its own errno.
   */
  private ISession buildSession(IList x)
          throws AssetException
  {
    try
    {
      String user = x.getValue("cs_sessionuser");
      // An empty owner string is treated the same as no owner.
      if ((user != null) && (user.length() == 0))
      {
        user = null;
      }
      return new Session(x
                      .getValue("id"), x
                      .getValue("cs_sessiontype"),
              statusToInt(x.getValue("cs_status")), user, x
                      .getValue("cs_sessiondate"), x
                      .getValue("cs_enddate"), Integer.parseInt(x
                      .getValue("cs_msgcount")));
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage(), false);
    }
    catch (NumberFormatException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-12007);
      throw new AssetException(e.getMessage(), false);
    }
  }
  


  /**
   * Sessions created this way start with status 3, which is "I".
   */
  public String createSession(String type, String owner)
          throws AssetException
  {
    return createSession(type, owner, 3);
  }
  









  /**
   * Inserts the row with a message count of 0 and the current time as start date. cs_enddate is
   * left unset until a status change touches it.
   */
  public String createSession(String type, String owner, int initialStatus)
          throws AssetException
  {
    FTValList list = new FTValList();
    list.setValString("ftcmd", "addrow");
    
    list.setValString("tablename", getTableName());
    list.setValString("cs_sessiontype", type);
    list.setValString("cs_sessionuser", owner);
    list.setValString("cs_status", intToStatus(initialStatus));
    list.setValString("cs_msgcount", "0");
    list.setValString("cs_sessiondate", Util.formatJdbcDate(new Date()));
    
    callCatalogManager(list);
    
    // The new id is whatever the ICS variable newid holds right after the addrow call.
    String sessionid = getICS().GetVar("newid");
    return sessionid;
  }
  




  /**
   * Status 0 ("D") and the end date set to now.
   */
  public void endSession(String id)
          throws AssetException
  {
    changeSessionStatus(id, intToStatus(0), true);
  }
  




  /**
   * Status 5 ("C") and the end date set to now.
   */
  public void cancelSession(String id)
          throws AssetException
  {
    changeSessionStatus(id, intToStatus(5), true);
  }
  




  /**
   * Status 2 ("F") and the end date set to now.
   */
  public void failSession(String id)
          throws AssetException
  {
    changeSessionStatus(id, intToStatus(2), true);
    // The stack trace is built only when debug logging is on, so normal runs pay nothing for it.
    if (log.isDebugEnabled())
    {
      StringWriter pw = new StringWriter();
      new Exception().printStackTrace(new PrintWriter(pw));
      log.debug("Failed session " + id + " at " + pw.getBuffer().toString());
    }
  }
  




  /**
   * Deletes with ignoreErrors set to true.
   */
  public void deleteSession(String id)
          throws AssetException
  {
    deleteSession(id, true);
  }
  








  /**
   * Removes everything tied to the session in a fixed order: the child table rows, then PubMain
   * cleanup, then the PubSession row.
   */
  public void deleteSession(String id, boolean ignoreErrors)
          throws AssetException
  {
    deleteMessage(id);
    try
    {
      // Any exception from cleanup is wrapped and thrown, so the session row stays in place if
      // cleanup fails.
      new PubMain().cleanup(getICS(), id, ignoreErrors);
    }
    catch (Exception e)
    {
      throw new AssetException(e);
    }
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + "id" + "=" + toIdLiteral(id));
  }
  
  /**
   * Normalises an id into a bare number for direct use in SQL. For example, " 42 " becomes "42". A
   * null or non-numeric id, including "null" from String.valueOf, throws with errno -12007.
   */
  private String toIdLiteral(String id)
          throws AssetException
  {
    try
    {
      return String.valueOf(Long.parseLong(String.valueOf(id).trim()));
    }
    catch (NumberFormatException e)
    {
      getICS().SetErrno(-12007);
      throw new AssetException(e.getMessage(), false);
    }
  }
  



  /**
   * Changes only the status; the end date is left as it is.
   */
  public void changeSessionStatus(String id, String status)
          throws AssetException
  {
    changeSessionStatus(id, status, false);
  }
  





  /**
   * Status letters are written as given, not checked against the known codes. With touchDate true,
   * the SQL is SET cs_status=<quoted status>,cs_enddate=<now> WHERE id=<number>.
   */
  public void changeSessionStatus(String id, String status, boolean touchDate)
          throws AssetException
  {
    executeSQL("UPDATE " + getTableName() + " SET " + "cs_status" + "=" + quoteSQLString(status) + (touchDate ? new StringBuilder().append(",cs_enddate=").append(prepareSQLDate(Util.formatJdbcDate(new Date()))).toString() : "") + " WHERE " + "id" + "=" + toIdLiteral(id));
  }
  





  /**
   * Sets the start date to the current time.
   */
  public void changeSessionStartDate(String id)
          throws AssetException
  {
    changeSessionStartDate(id, new Date());
  }
  








  /**
   * The date is formatted as a JDBC date before it goes into SQL, and the id is normalised by
   * toIdLiteral.
   */
  public void changeSessionStartDate(String id, Date start)
          throws AssetException
  {
    executeSQL("UPDATE " + getTableName() + " SET " + "cs_sessiondate" + "=" + prepareSQLDate(Util.formatJdbcDate(start)) + " WHERE " + "id" + "=" + toIdLiteral(id));
  }
  




  /**
   * Here the id is bound as a string parameter rather than normalised.
   */
  public int getSessionStatus(String sessionID)
          throws AssetException
  {
    List<String> tbls = new ArrayList();
    tbls.add(getTableName());
    PreparedStmt stmt = new PreparedStmt("SELECT " + "cs_status" + " FROM " + getTableName() + " WHERE " + "id" + "=?", tbls);
    stmt.setElement(0, 12);
    StatementParam data = stmt.newParam();
    data.setString(0, sessionID);
    IList x = getICS().SQL(stmt, data, false);
    if (!x.hasData())
    {
      // A missing session gives -1, the same value statusToInt gives for an unknown letter.
      return -1;
    }
    try
    {
      // Only the first row is read.
      x.moveToRow(3, 1);
      return statusToInt(x.getValue("cs_status"));
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage(), false);
    }
  }
  





  /**
   * True when any session of the given type has status R, W or I, that is 1, 4 or 3.
   */
  public boolean isRunningSession(String sessionType)
          throws AssetException
  {
    List<String> tbls = new ArrayList();
    tbls.add(getTableName());
    

    PreparedStmt stmt = new PreparedStmt("SELECT 1 FROM " + getTableName() + " WHERE " + "cs_sessiontype" + "=? AND " + "cs_status" + " IN " + " (?,?,?)", tbls);
    


    int i = 0;
    stmt.setElement(i, 12);
    StatementParam data = stmt.newParam();
    data.setString(i++, sessionType);
    

    // The three statuses fill the three placeholders after the type, in the order they are
    // written.
    for (Integer status : new Integer[] { Integer.valueOf(1), Integer.valueOf(4), Integer.valueOf(3) })
    {

      stmt.setElement(i, 12);
      data.setString(i++, intToStatus(status.intValue()));
    }
    
    IList x = getICS().SQL(stmt, data, false);
    if (x.hasData())
    {
      return true;
    }
    return false;
  }
  



  /**
   * Type and status default to empty strings.
   */
  public void logMessage(String sessionID, String message)
          throws AssetException
  {
    logMessage(sessionID, message, "", "");
  }
  








  /**
   * Forwards to the message table with a fixed 0 as the third argument.
   */
  public void logMessage(String sessionID, String message, String type, String status)
          throws AssetException
  {
    this.messageTable.addMessage(sessionID, message, 0, type, status);
  }
  




  public String[] getMessages(String sessionID)
          throws AssetException
  {
    return this.messageTable.getMessages(sessionID);
  }
  




  /**
   * Clears the messages, progress and history kept for one session id; deleteSession calls it
   * first.
   */
  public void deleteMessage(String sessionID)
          throws AssetException
  {
    this.messageTable.deleteMessages(sessionID);
    this.logTable.delete(sessionID);
    this.historyTable.delete(sessionID);
  }
  







  /**
   * Replaces the cs_logfile blob of the row whose id matches, through the catalog manager's
   * updaterow.
   */
  public void setLogFile(String id, FTVAL bytes)
          throws AssetException
  {
    FTValList list = new FTValList();
    list.setValString("ftcmd", "updaterow");
    
    list.setValString("tablename", getTableName());
    list.setValString("id", id);
    list.setVal("cs_logfile", bytes);
    
    callCatalogManager(list);
  }
  






  /**
   * Returns the latest log date of a SAVED message whose text is "type:id" in any session whose
   * context names the target. For example, type Page and id 123 match the text "Page:123".
   */
  public String getLastPublishDate(String target, String assetType, String assetId)
  {
    long targetId;
    try
    {
      // A target that is not a number returns null instead of throwing.
      targetId = Long.parseLong(String.valueOf(target).trim());
    }
    catch (NumberFormatException e)
    {
      return null;
    }
    // PubMessage and PubContext are joined on session id; the target is put in as a parsed long
    // and the text is quoted.
    String sql = "select MAX(m.cs_logdate) as lastdate from PubMessage m, PubContext c where m.cs_text=" + quoteSQLString(assetType + ":" + assetId) + " and m.cs_status='SAVED' and m.cs_sessionid=c.cs_sessionid AND c.cs_target=" + targetId;
    
    IList ilistResult = getICS().SQL("PubMessage", sql, null, -1, true, true, null);
    String dateStr = null;
    if ((ilistResult != null) && (ilistResult.hasData()))
    {
      try
      {
        // A missing lastdate column leaves the result null.
        dateStr = ilistResult.getValue("lastdate");
      }
      catch (NoSuchFieldException localNoSuchFieldException) {}
    }
    return dateStr;
  }
}
