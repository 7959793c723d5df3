/*
 * Keeps the CSEvents table, where each row pairs an event name with the class name of a handler,
 * and runs those handlers when the event fires. install creates the table through the catalog
 * manager and indexes the event column. registerHandler adds rows, and the remove methods delete
 * them. triggerEvent reads every class registered for an event, builds each one through
 * NotifiableFactory, and collects the rollback object each notify call returns, so that a later
 * failure can undo the handlers that already ran.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.NotifiableFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Map;

/**
 * The implementation of the {@link com.zalralix.xcelerate.interfaces.IEventManager}
 *  interface. {@link IEventManager} should be consulted for more
 * information regarding the functions of this interface.
 *
 * @see com.zalralix.xcelerate.interfaces.IEventManager
 */

public class EventManager extends BaseTable implements IEventManager {

  /**
   * Column names used both in the catalog-manager column list and in the hand-built SQL strings,
   * so renaming one changes both uses.
   */
  protected static final String idField = "id";
  protected static final String eventField = "cs_event";
  protected static final String classField = "cs_classname";

  /**
   * SQL fragments joined by plain string concatenation; the spaces inside them keep keywords apart
   * from table and column names.
   */
  protected static final String DELETE_FROM_ = "DELETE FROM ";
  protected static final String EQUALS = "=";
  protected static final String _AND_ = " AND ";

  protected static final String SELECT_ = "SELECT ";
  protected static final String _FROM_ = " FROM ";
  protected static final String _WHERE_ = " WHERE ";



  public EventManager(ICS ics) {
    // Every table operation below works on the table name given here, read back through
    // getTableName.
    super(ics, "CSEvents");
  }

  public void install() throws AssetException {
    FTValList list = new FTValList();
    String aclList = "Browser,SiteGod";
    String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
    String null_ = " " + nullValue;
    String notNull = " NOT NULL";
    String varcharValue =
      XcelProperties.getRequiredProperty(getICS(), "cc.varchar");

    // Both columns are required strings of up to 255 characters; the varchar type name comes from
    // the cc.varchar property, so the column type follows the database setup.
    list.setValString("ftcmd", "createtable");
    list.setValString("aclList", aclList);
    list.setValString("systable", "obj");
    list.setValString("tablename", getTableName());
    list.setValString("uploadDir", "/");
    list.setValString("colname0", eventField);
    list.setValString("colvalue0", varcharValue + "(255)" + notNull);
    list.setValString("colname1", classField);
    list.setValString("colvalue1", varcharValue + "(255)" + notNull);

    callCatalogManager(list);

    // The index is on cs_event alone, which is the column that triggerEvent and removeEvent filter
    // on and the first column removeHandler filters on.
    String sql = "CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" + eventField + ")";
    executeSQL(sql);

  }

  public void deinstall() throws AssetException {
    AssetException ae = null;
    int errcode = 0;

    FTValList list = new FTValList();
    list.setValString("ftcmd", "deletetable");
    list.setValString("tablename", getTableName());
    // Dropping the table removes every registered handler at once.
    callCatalogManager(list);

    if (ae != null) {
      getICS().SetErrno(errcode);
      throw ae;
    }
  }


  public void registerHandler(String eventName, String className) throws AssetException {

    // Deleting the same pair first keeps the table free of duplicates, so registering a handler
    // twice still leaves one row and the handler is notified once per trigger.
    removeHandler(eventName, className);

    FTValList list = new FTValList();
    list.setValString("ftcmd", "addrow");
    list.setValString("tablename", getTableName());
    list.setValString(EventManager.eventField, eventName);
    list.setValString(EventManager.classField, className);
    callCatalogManager(list);
  }

  public IRollbackObject triggerEvent(String eventName, Map args) throws AssetException {
    // Selects only the class names; an event with no rows gives an empty list, and an empty
    // RollbackDescription is returned.
    String sql = SELECT_ + classField + _FROM_ + getTableName() +
                 _WHERE_ + eventField + EQUALS + quoteSQLString(eventName);
                 
    IList x = querySQL(sql);
    RollbackDescription desc = new RollbackDescription(getICS());
    try {
      // 3: move to the given row
      for (int i=0; x.moveToRow(3, i+1); i++) {
        // Rows are numbered from 1, so i+1 walks rows 1, 2, 3 and so on; the loop ends when
        // moveToRow reports that no such row exists.
        String className = x.getValue(classField);
        INotifiable n = NotifiableFactory.make(getICS(), className);
        // Handlers run in the order the query returns them, and each returned rollback is kept so
        // that a failure in a later handler can undo the earlier ones.
        desc.addRollback(n.notify(eventName, args));
      }
      return desc;
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
      // The undo is attempted, and its own failure ignored, before the field error is turned into
      // an AssetException.
      try { desc.undoAction(); } catch (AssetException e1) {}
      getICS().SetErrno(-12001);
      throw new AssetException(e.getMessage());
    } catch (AssetException e) { // undo changes
      // The errno is saved before undoAction because the undo may change it; the original
      // exception is rethrown in every case.
      int errno = getICS().GetErrno();
      try {
        desc.undoAction();
      } catch (AssetException e1) {
        // rolling back failed as well; restore the original errno and rethrow the original exception
        getICS().SetErrno(errno);
      }
      throw e;
    }
  }

  public void removeHandler(String eventName, String className) throws AssetException {
    // Removes only the row for this exact event and class pair; other handlers of the same event
    // stay.
    String where = _WHERE_ + eventField + EQUALS + quoteSQLString(eventName) + _AND_ + classField + EQUALS + quoteSQLString(className);
    String sql = DELETE_FROM_ + getTableName() + where;
    executeSQL(sql);
  }

  public void removeEvent(String eventName) throws AssetException {
    // Removes every handler registered for the event.
    String sql = DELETE_FROM_ + getTableName() + _WHERE_ + eventField + EQUALS + quoteSQLString(eventName);
    executeSQL(sql);
  }


}
