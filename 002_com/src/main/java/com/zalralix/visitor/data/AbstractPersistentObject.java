/*
 * Stores objects as rows of a database table through ICS. It tracks whether the object already has
 * a row and which properties changed, and turns those changes into CatalogManager commands
 * (addrow, updaterow, updaterow2, deleterow) or into SQL text. readObject, writeObject and
 * removeObject check the persistent flag or the change table, then delegate to executeRead,
 * executeWrite and executeRemove; these need a valid open connection and recurse into nested
 * IPersistentObject values held in the change table. Subclasses supply the container, the foreign
 * and primary key tables and the column declarations, and install and deinstall create or drop the
 * table through the same command path. All queries go through the static executeSQL overloads,
 * which clear the ICS error number before each call and save and restore it around cleanup.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.xcelerate.util.GeneralListCopy;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IPersistentObject;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.util.Properties;
import com.zalralix.visitor.util.Queue;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serializable, but the connection field and the static property vector are transient, so a
 * deserialized instance has no connection and fails isValidContext until setConnection is called
 * again.
 */
abstract public class AbstractPersistentObject extends NewAbstractObject implements IPersistentObject, Serializable
{

  private static final long serialVersionUID = 9213339398284261755L;

  protected final static Log myLogger = LogFactory.getLog("oracle.wcsites.visitor.object");

  public static final String DCL_OBJECT_SEPARATOR_PROP = "z";
  public static final String DCL_OBJECT_PREFIX_PROP = "VM";
  public static final int DCL_OBJECT_KEY_LENGTH = 64;
  
  /**
   * executeSQL passes this name to ICS.SQL as the result list name and afterwards registers null
   * under it, so no list is left registered under this name between calls.
   */
  private static final String dummyListName = "_DUMMYLIST_";
  
  public static final String DCL_PRIMARY_KEY = "PRIMARY KEY";
  public static final String DCL_FOREIGN_KEY = "FOREIGN KEY";
  public static final String DCL_REFERENCES = "REFERENCES";
  /**
   * isRegistered queries this table by its tblname column to decide whether the container table
   * already exists.
   */
  public static final String DCL_SYSINFO_CONTAINER = "SystemInfo";
  public static final String DCL_SYSTABLE_PROP = "systable";
  public static final String DCL_SYSTABLE_FOREIGN = "fgn";
  public static final String DCL_TBLNAME_PROP = "tblname";
  
  /** 
  * Constructor. Create a default instance of this object.
  ***/
  public AbstractPersistentObject()
  {
    // A null connection leaves both the connection and the ICS unset, so every read, write, remove
    // and SQL path is rejected by isValidContext until a connection is set.
    this(null);
  }

  /** 
  * Constructor. Create a DEFAULT instance, but set the connection
  * for later use.
  * @param connection A (valid) visitor connection
  ***/
  public AbstractPersistentObject(IConnection connection)
  {
    this(connection, false);
  }
  
  /** 
  * Constructor. Create an instance with given connection.
  * @param connection A (valid) visitor connection
  * @param isPersistent flags the given object to be already present in the database
  ***/
  public AbstractPersistentObject(IConnection connection, boolean isPersistent)
  {
    // Throws IllegalArgumentException for a connection that is not an IVisitorDataConnection; it
    // also takes the ICS from the connection.
    setConnection(connection);
    if (myLogger.isTraceEnabled())
    {
      myLogger.trace("Creating object: " + toString());
    }
    // Passing true here also discards any change table, see setPersistent.
    setPersistent(isPersistent);
  }

  /**
  * Calls the CatalogManager, returning true in case of success.
  ***/
  protected boolean callCatalogManager(FTValList list)
  {
    ICS ics = getICS();
    // The error number is cleared first so that a stale error from an earlier call cannot make
    // this call look failed.
    ics.ClearErrno();
    // The command's arguments become variables of the request: they are dropped again after the
    // call (PushVars/PopVars), so that a later command does not take them up as its own columns.
    // Success needs both a true return and a non-negative error number afterwards, so a call that
    // returns true but leaves a negative errno counts as a failure.
    // The visitor's writes are the program's own commands (request_internal), so a GET request
    // that names a visitor (recommendations, segments) may write its rows.
    ics.PushVars();
    ics.SetVar("request_internal", "true");
    boolean ok = ics.CatalogManager(list);
    int errno = ics.GetErrno();
    ics.PopVars();
    ics.SetErrno(errno);
    return ok && errno >= 0;
    
  }
  
  /**
  * Do the actual deletion call. Rows are selected by the given query.
  * <p>
  * <b>Note:</b> Several calls are made: the query retrieves the rows,
  * which are then deleted together with their uploaded files.
  * @param connection
  * @param tablename name of table to delete from
  * @param query selects the rows to delete
  * @param foreignKey column identifying the rows to delete
  * @return true in case of success
  ***/
  protected boolean doDelete(IConnection connection, String tablename, String query, String foreignKey)
  {
    // Runs uncached and with empty results mapped to null, so a null result means there is nothing
    // to delete and is treated as success.
    IList result = executeSQL(connection, tablename, query, -1, false);
    
    if (result == null)
    {
      return true; // don't expect to find a file...
    }
    // An empty list is flushed and also counts as success, with no CatalogManager call.
    if (result.numRows()==0)
    {
      result.flush();
      return true;
    }

    // All matching rows go into one deleterows command; each row id is sent as a numbered
    // parameter made of the key column name and the row index, e.g. for foreignKey "id" and two
    // rows the list gets id0 and id1.
    FTValList list = new FTValList();
    list.setValString("ftcmd", "deleterows");
    list.setValString("tablename", tablename);
    list.setValString("Delete uploaded file(s)", "yes");

    int i=0;
    try
    {
      // loop over all files to be deleted
      while (result.moveToRow(3, i+1))
      {
	// Rows are visited from row 1 until moveToRow fails; a missing foreignKey column raises
	// NoSuchFieldException, which ends the loop with the ids gathered so far.
	String id = result.getValue(foreignKey);
	list.setValString(foreignKey+i, id);
	i++;
      }
    }
    catch (NoSuchFieldException f)
    { } // won't happen

    // free list
    result.flush();

    // CatalogManager is called only when at least one id was collected; otherwise the method
    // returns true without deleting anything.
    if (i>0)
    {
      return callCatalogManager(list);
    }

    return true;
  }

  //
  // functions specified by IPersistentObject
  //
  
  public boolean install(String aclList)
  {
    // When the container is already registered no command is run and true is returned.
    boolean aOkay = true;
    
    // is already in "register list"?
    if (!register())
    {
      // get container name
      String container = getContainer().getName();

      // create all structural elements
      Enumeration commands = getInstallCommands(aclList).elements();
      IConnection connection = getConnection();
      getICS();

      // Stops at the first failing command. FTValList entries go to CatalogManager, any other
      // entry is cast to String and run as SQL on the container, and SQL success means the error
      // number is exactly 0 afterwards.
      while (aOkay && commands.hasMoreElements())
      {
        Object x = commands.nextElement();
        if (x instanceof FTValList)
        {
          aOkay = callCatalogManager((FTValList)x);
        }
        else
        {
          executeSQL(connection, container, (String) x, -1, false);
          aOkay = getErrno() == 0;
        }
      }
    }
    
    return aOkay;
  }
  

  /**
   * Drops the table only when isRegistered finds the container; otherwise it returns true without
   * doing anything.
   */
  public boolean deinstall()
  {
    boolean aOkay = true;

    // is still in "register list"?
    if (deregister())
    {
      // get container name
      String container = getContainer().getName();

      // destroy all structural elements
      Enumeration commands = getDeinstallCommands().elements();
      IConnection connection = getConnection();
      getICS();

      // Unlike install, every command runs even after a failure; the results are ANDed, so one
      // failure makes the whole result false.
      while (commands.hasMoreElements())
      {
        Object x = commands.nextElement();
        if (x instanceof FTValList)
        {
          aOkay &= callCatalogManager((FTValList)x);
        }
        else
        {
          executeSQL(connection, container, (String) x, -1, false);
          aOkay &= getErrno() == 0;
        }
      }
    }

    return aOkay;
  }

  public IConnection getConnection()
  {
    return connection_;
  }

  public void setConnection(IConnection connection)
  {
    if (connection != null)
    {
      if (!(connection instanceof IVisitorDataConnection))
      {
        throw new IllegalArgumentException("Invalid connection argument");
      }
      connection_ = (IVisitorDataConnection) connection;
      // The ICS returned by getICS comes from the connection, so changing the connection also
      // changes which ICS every later call uses.
      setICS(connection_.getICS());
    }
    else
    {
      // Clearing the connection clears the ICS as well.
      connection_ = null;
      setICS(null);
    }
  }

  public boolean isPersistent()
  {
    return isPersistent_;
  }
  
  public void setPersistent(boolean isPersistent)
  {
    if (myLogger.isTraceEnabled())
    {
      if (isPersistent)
      {
        myLogger.trace("Setting persistent: " + toString());
      }
      else
      {
        myLogger.trace("Setting NOT persistent: " + toString());
      }
    }
    isPersistent_ = isPersistent;
    // Becoming persistent drops the whole change table, so isChanged turns false and writeObject
    // does nothing until new changes are set; becoming non-persistent keeps any existing changes.
    if (isPersistent_)
    {
      changedProperties_ = null;
    }
  }

  public Hashtable getPropertyChanges()
  {
    return changedProperties_;
  }

  public Object setPropertyChange(String name, Object value)
  {
    if (changedProperties_ == null)
    {
      changedProperties_ = new Hashtable();
    }
    // An empty name is replaced by a generated key: the value's hash code as decimal text,
    // incremented until unused, e.g. hash 42 with "42" already taken gives "43". A null name or
    // null value throws NullPointerException, from length, hashCode or Hashtable.put.
    if (name.length() == 0)
    {
      int hashCode = value.hashCode();
      // make unique key...
      while (changedProperties_.containsKey(name = Integer.toString(hashCode++)))
      {
      }
    }
    // Returns the value previously stored under the key, or null if there was none.
    return changedProperties_.put(name, value);
  }

  /**
  * Insert given object into change list; key for storing will be generated.
  ***/
  public Object setPropertyChange(Object value)
  {
    String key = null;
    if (changedProperties_ == null)
    {
      changedProperties_ = new Hashtable();
    }
    // Uses the same key generation as the empty-name case; the generated key is not returned, and
    // because the key was unused the returned previous value is always null.
    int hashCode = value.hashCode();
    // make unique key...
    while (changedProperties_.containsKey(key = Integer.toString(hashCode++)))
    {
    }
    
    return changedProperties_.put(key, value);
  }

  
  public boolean isChanged()
  {
    // An empty but non-null change table counts as unchanged.
    return changedProperties_ != null && changedProperties_.size() > 0;
  }

  public String getPersistentName(String name)
  {
    String cooked = null;
    if (name != null)
    {
      // Spaces become underscores, e.g. "first name" gives "first_name"; other characters are kept
      // and null stays null.
      cooked = name.replace(' ', '_');
    }
    return cooked;
  }
  
  private int index_id = 0;
  public String getPersistentIndexName(String tableName)
  {
    // The counter is per instance and never reset, so repeated calls for table T give I_T_1, I_T_2
    // and so on, while a new object starts again at 1.
    return "I_" + tableName + "_" + (++index_id);
  }

  public String getPersistentType(int type, int length, boolean isRequired,
      IAttributeValue value, boolean pKey)
  {
    // Builds a column declaration from the base SQL type for the type code, an optional DEFAULT
    // literal, and then either the primary key text or a nullability clause. For example, type 1
    // with length 40, no default, not required and not primary gives the cc.varchar text, "(40)",
    // a space and the cc.null text.
    ICS ics = getICS();
    StringBuffer persistentType = new StringBuffer();
    KeyValueStore kvStore = KeyValueStoreProvider.getStore();
    
    switch (type)
    {
      case 0: 
        persistentType.append(Properties.getProperty(ics,"cc.char") + "(1)"); 
        break;
      case 1: {
        // Switches to the cc.bigtext type when isPersistentBigString reports that the length is
        // over the varchar limit.
        if (isPersistentBigString(type, length))
        {
          persistentType.append(Properties.getProperty(ics,"cc.bigtext"));
        }
        else
        {
          persistentType.append(Properties.getProperty(ics,"cc.varchar") + "("+length+")");
        }
        break;
      }
      case 2: 
        // Unlike the other cases, this type name is read straight from the key-value store with a
        // null default, so a missing cc.smallint entry ends in a NullPointerException from
        // toString.
        persistentType.append(kvStore.getValue("cc.smallint", null).toString()); 
        break;
      case 3: 
        persistentType.append(Properties.getProperty(ics,"cc.integer")); 
        break;
      case 4: {
        persistentType.append(Properties.getProperty(ics,"cc.bigint")); 
        break;
      }
      case 5: 
        persistentType.append(Properties.getProperty(ics,"cc.double")); 
        break;
      case 6: 
      case 7: 
      case 8: {
        persistentType.append(Properties.getProperty(ics,"cc.datetime")); 
        break;
      }
      case 9: 
        persistentType.append(Properties.getSubsProperty(ics,"vis.url")); 
        break;
      case 10: 
        persistentType.append(Properties.getSubsProperty(ics,"vis.money")); 
        break;
      // Any code outside 0 to 10 is rejected with IllegalArgumentException.
      default: throw new IllegalArgumentException("Invalid attribute value type: "+type);
    }
    if (value != null)
    {
      // The default is rendered by getPersistentQueryValue, so strings are quoted, date-like
      // values follow the cc.datepicture pattern and null gives NULL.
      persistentType.append(" DEFAULT " + getPersistentQueryValue(value));
    }

    if (pKey)
    {
      // Primary key columns get only the cc.primary text, after a space, and never a NOT NULL or
      // nullable clause.
      persistentType.append(" ").append(Properties.getProperty(ics,"cc.primary"));
    }
    else
    {
      String nullValue = Properties.getProperty(ics,"cc.null");
      persistentType.append(" ");
      if (isRequired)
      {
        persistentType.append("NOT NULL");
      }
      else
      {
        persistentType.append(nullValue);
      }
    }

    return persistentType.toString();
  }

  /** 
   * Return whether given type/length should be moved to a <i>big</i>
   * database datatype.
   * <p>
   * This implementation limits the size of variable length strings
   * to 255.
   * <br>
   * The final size is the minimum  of the  "cc.maxvarcharsize" property
   * (CatalogManager) and the given constant.
   ***/
  public boolean isPersistentBigString(int type, int length)
  {
    // The limit is the smaller of the cc.maxvarcharsize property and 255, e.g. with a property of
    // 4000 a length of 256 is big and 255 is not; the type argument is not used.
    return length > Math.min(
        PersistentVisitorDataConnection.getCSPropertyAsInt(getICS(),
		"cc.maxvarcharsize"), 255);
  }

  /** Do nothing as default. Provided for overwriting in visitor objects for DDL **/
  public void getPersistentPropertyDeclaration(FieldSpec fs)
  {
  }
  
  public String getPersistentPropertyValue(String value)
  {
    // Both null and the empty string map to null.
    return value!=null && value.length()>0 ? value : null;
  }

  public void setPersistentValue(FTValList list, String valueName,
      IAttributeValue raw)
  {
    // String, date, time and timestamp values share one path. Strings are written as they are,
    // while date-like values go from their long value through a calendar to Utilities.sqlDate
    // text. CURRENT_TIMESTAMP, in any letter case, is written unchanged as text rather than
    // converted.
    if (raw.isString() || raw.isDate() || raw.isTime() || raw.isTimestamp())
    {
        String stringValue = null;
        if (raw.getValue() != null)
        {
          stringValue = raw.toString();
          if (!isReservedValue(stringValue))
          {
            if (!raw.isString())
            {
              // The long value is read through the accessor for the actual kind: date, else time,
              // else timestamp.
              long dateValue = raw.isDate() ? 
                raw.getDate() : raw.isTime() ? 
                    raw.getTime() : raw.getTimestamp();

              Calendar calendar = new GregorianCalendar();
              calendar.setTime(new Date(dateValue));
              String convDate = Utilities.sqlDate(calendar);
              
              list.setValString(valueName, convDate);
            }
            else
            {
              list.setValString(valueName, stringValue);
            }
          }
          else
          {
            list.setValString(valueName, stringValue);
          }
        }
        else
        {
          // When the underlying value is null, an empty string is written unless the attribute is
          // flagged null, in which case no entry is added at all.
          if (!raw.isNull())
          {
            list.setValString(valueName, "");
          }
        }
    }
    else
    {
      if (raw.isBoolean())
      {
        String s = raw.toString();
        // Booleans are stored as the upper-cased first character of their text, e.g. "true" gives
        // "T"; an empty text would throw from charAt.
        char firstchar = Character.toUpperCase(s.charAt(0));
        StringBuffer sb = new StringBuffer();
        sb.append(firstchar);

        list.setValString(valueName, sb.toString());
      }
      else if (raw.isBlob())
      {
        // An empty BLOB that is not flagged null still gets an empty byte array plus a file entry
        // named valueName_file, filled from genID; a null BLOB adds nothing.
        if (raw.getLength() <= 0)
        {
          if (!raw.isNull())
          {
            list.setValBLOB(valueName, new byte[0], 0);
            list.setValString(valueName+"_file", getICS().genID(true));
          }
        }
        else
        {
          // store BLOB in file
          byte[] bytes = raw.getBlob();
          // A non-empty BLOB is sent with its full byte length and a file entry, so CatalogManager
          // can store its contents in an uploaded file.
          list.setValBLOB(valueName, bytes, bytes.length);
          list.setValString(valueName+"_file", getICS().genID(true));
        }
      }
      else if (raw.isMoney())
      {
          list.setValString(valueName, raw.toString());
      }
      else if (raw.isUndefined() || raw.isNull())
      {
        // currently nothing to do...
      }
      else
      {
          list.setValString(valueName, raw.toString());
      }
    }
  }
  
  public String getPersistentQueryValue(Object value)
  {
    // Renders a value as SQL literal text for queries and DEFAULT clauses. Null gives NULL, plain
    // strings are quoted through quoteSQLString, attribute values are rendered by kind, and any
    // other object, including an attribute value of type 11, gives an empty string.
    StringBuffer cooked = new StringBuffer();

    if (value != null)
    {
      if (this.isPersistentAttributeValue(value))
      {
        IAttributeValue raw = (IAttributeValue) value;
        if (raw.isString() || raw.isDate() || raw.isTime() || raw.isTimestamp())
        {
          String stringValue = null;
          if (raw.getValue() != null)
          {
            stringValue = raw.toString();
            if (!isReservedValue(stringValue))
            {
              if (!raw.isString())
              {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(new Date(
                    raw.isDate() ? raw.getDate() :
                      raw.isTime() ? raw.getTime() : raw.getTimestamp()));
                
                // Date-like values are placed into the cc.datepicture pattern by replacing its
                // $date token, e.g. a pattern X($date)Y gives X( followed by the sqlDate text and
                // )Y. If the pattern has no $date token nothing is appended and the result is
                // empty.
                String format = KeyValueStoreProvider.getStore().getValue("cc.datepicture").toString();
                String token = "$date";
                int index = format.indexOf(token);
                if (index >= 0)
                {
                  String front = format.substring(0, index);
                  String tail = format.substring(index + token.length());
                  cooked.append(front + Utilities.sqlDate(calendar) + tail);
                }
              }
              else
              {
                cooked.append(quoteSQLString(stringValue));
              }
            }
            else
            {
              cooked.append(stringValue);
            }
          }
          else
          {
            // For a missing value the result is NULL when the attribute is flagged null, otherwise
            // a quoted empty string.
            if (raw.isNull())
            {
              cooked.append("NULL");
            }
            else
            {
              cooked.append(quoteSQLString(""));
            }
          }
        }
        else
        {
          if (raw.isBoolean())
          {
            // Booleans become a quoted single upper-case letter, the same text setPersistentValue
            // stores.
            cooked.append(quoteSQLString(
                new Character(Character.
                    toUpperCase(raw.toString().charAt(0))).toString()));
          }
          else if (raw.isBlob())
          {
            if (raw.getLength() <= 0)
            {
              if (raw.isNull())
              {
                cooked.append("NULL");
              }
              else
              {
                cooked.append(quoteSQLString(""));
              }
            }
            else
            {
              // Non-empty BLOBs are rendered as their quoted toString text.
              cooked.append(quoteSQLString(raw.toString()));
            }
          }
          else if (raw.isMoney())
          {
            // Money values and the remaining kinds are inserted without quotes.
            cooked.append(raw.toString());
          }
          else if (raw.isUndefined() || raw.isNull())
          {
            cooked.append("NULL");
          }
          else
          {
            cooked.append(raw.toString());
          }
        }
      }
      else if (value instanceof String)
      {
        cooked.append(quoteSQLString(value.toString()));
      }
    }
    else
    {
      cooked.append("NULL");
    }
    return cooked.toString();
  }

  public boolean isPersistentAttributeValue(Object value)
  {
    // Type code 11 is excluded, so such values are skipped as columns by executeWrite (unless they
    // are also IPersistentObject) and render as an empty string in getPersistentQueryValue.
    return (value instanceof IAttributeValue) &&
        ((IAttributeValue) value).getType() != 11;
  }
  
  public long getPersistentTimestamp()
  {
    // Current time in milliseconds since the epoch, read through a calendar in the default time
    // zone.
    Calendar calendar = new GregorianCalendar();
    return calendar.getTime().getTime();
  }

  public boolean resolveObject(IList properties)
  {
    // The base implementation only checks for a connection and ignores the row list; executeRead
    // stops with false when this returns false.
    if (getConnection() == null)
    {
      throw new IllegalStateException("No connection set for persistent object");
    }
    return true;
  }

  public void setInstanceObject(IConnection connection, Hashtable x)
  {
    // Both arguments are ignored; marking the object persistent also clears its change table.
    setPersistent(true);
  }

  public Hashtable getInstanceObject()
  {
    return new Hashtable();
  }

  public boolean readObject(IConnection connection)
  {
    boolean aOkay = true;
    // An object that is already persistent is not re-read, and true is returned without touching
    // the database.
    if (!isPersistent())
    {
      aOkay = executeRead(connection);
    }
    return aOkay;
  }
  
  public boolean writeObject(IConnection connection)
  {
    boolean aOkay = true;
    // Writes only when the change table is non-empty, so an object with no recorded changes is
    // never inserted or updated.
    if (isChanged())
    {
      aOkay = executeWrite(connection);
    }
    
    return aOkay;
  }
  
  public boolean removeObject(IConnection connection)
  {
    boolean aOkay = true;
    
    // A non-persistent object returns true with no database call; after a successful delete the
    // container's catalog is flushed, and that result becomes the return value.
    if (isPersistent())
    {
      aOkay = executeRemove(connection);
      if (aOkay)
      {
        aOkay = getICS().FlushCatalog(getContainer().getName());
      }
    }
    
    return aOkay;
  }

  //
  // accessible by subclasses
  //

  public Hashtable getForeignKey()
  {
    // No foreign keys by default, so inserts carry no key columns and reads get no WHERE clause.
    return null;
  }
  
  public Hashtable getPrimaryKey()
  {
    // No primary key by default, so updates and deletes get no key selection values.
    return null;
  }
  
  // additional functions

  protected static Vector getProperties()
  {
    // One vector shared by all instances of every subclass.
    return properties_;
  }
  
  /**
  * Generate DDL to create a new container (FTValList) and possibly needed procedures (String).
  */  
  protected Vector getInstallCommands(String aclList)
  {
    ICS ics = getICS();

    // Returns a single createtable command; subclasses can override this to add more commands, and
    // install runs them in vector order.
    Vector commands = new Vector(1);

    // enforce that SiteGod is always in
    aclList = "SiteGod," + Properties.getProperty(ics, "vis.adminrole");

    // create table
    com.zalralix.visitor.data.FieldSpec fs = new com.zalralix.visitor.data.FieldSpec();
    
    fs.setValString("ftcmd", "createtable");
    fs.setValString("aclList", aclList);
    fs.setValString("systable", "no");
    fs.setValString("tablename", getContainer().getName());
    fs.setValString("uploadDir", Properties.getOptionalPath(ics, "vis.urlpath"));

    // let subclasses add their declarations
    getPersistentPropertyDeclaration(fs);
          
    commands.addElement(fs);

    return commands;
  }

  /**
  * Generate DDL to delete container (FTValList) and possibly needed procedures (String).
  */  
  protected Vector getDeinstallCommands()
  {
    // A single deletetable command for the container, run by deinstall.
    Vector commands = new Vector(1);

    FTValList fs = new FTValList();
    fs.setValString("ftcmd", "deletetable");
    fs.setValString("tablename", getContainer().getName());

    commands.addElement(fs);

    return commands;
  }

  protected boolean register()
  {
    // Only checks registration; install treats true as already installed and skips its commands.
    boolean isRegistered = isRegistered();
    return isRegistered;
  }

  protected boolean deregister()
  {
    // Only checks registration; true tells deinstall that the table exists and should be dropped.
    boolean isRegistered = isRegistered();
    return isRegistered;
  }

  /**
  * Check whether object is already registered, e.g. its name is already
  * stored in the system information.
  ***/  
  protected boolean isRegistered()
  {
    String container = getContainer().getName();
    String text = "SELECT 1 FROM " + DCL_SYSINFO_CONTAINER + " WHERE " +
                  DCL_TBLNAME_PROP + "=" + quoteSQLString(container);
    boolean isRegistered = false;
    
    // Uses the cached form with empty results mapped to null, so an empty result or a failed query
    // both give false.
    IList results = executeSQL(getConnection(), DCL_SYSINFO_CONTAINER, text, -1, true);
    if (results != null) 
    {
      isRegistered = true;
    }
    return isRegistered;
  }
  
  public boolean readObject(IConnection connection, IList objectList)
  {
    boolean aOkay = true;
    // Same persistence guard as readObject(IConnection), but the caller supplies the rows instead
    // of a query being run.
    if (!isPersistent())
    {
      aOkay = executeRead(connection, objectList);
    }
    return aOkay;
  }
  
  protected boolean executeRead(IConnection connection, IList properties)
  {
    boolean aOkay = isValidContext(connection);
    if (aOkay)
    {
      // A null row list counts as failure, so the object stays non-persistent.
      if (properties == null)
      {
        return false;
      }
      
      // extract object specific information
      if (!resolveObject(properties))
      {
        return false;
      }

      // intermediate...
      if (myLogger.isTraceEnabled())
      {
        myLogger.trace("Reading object: " + toString());
      }

      /*
      * Check all subobjects, read persistent ones...
      */
      Hashtable updates = getPropertyChanges();
      // Values in the change table that are themselves IPersistentObject are read one by one,
      // stopping at the first failure; Hashtable key order is not defined, so neither is the order
      // of these reads.
      if (updates != null)
      {
        Enumeration enoom = updates.keys();
        String name;
        Object value;
        while (aOkay && enoom.hasMoreElements())
        {
          name = (String) enoom.nextElement();
          value = updates.get(name);
          // if object to resolve, read it first...
          if (value instanceof IPersistentObject)
          {
            if (myLogger.isTraceEnabled())
            {
              myLogger.trace("  Reading subcomponent '" + name + "' of object: " + toString());
            }

            aOkay = ((IPersistentObject) value).readObject(connection);
            
            if (!aOkay && myLogger.isTraceEnabled())
            {
              myLogger.trace("  Failed reading subcomponent '" + name + "' of object (" + getICS().GetErrno() + "; " + value.toString() + "): " + toString());
            }

          }
        }
      }
      
      if (myLogger.isTraceEnabled())
      {
        myLogger.trace(" Done reading object("+ (aOkay?"true":"false") +"): " + toString());
      }
      
      // reset changes
      if (aOkay) 
      {
        // Success marks the object persistent, which discards the change table, including the
        // nested objects just read.
        setPersistent(true);
      }
    }
    
    return aOkay;
  }
  
  /**
  * Get the list of objects with same name for populating an object instance (used for persistent subobjects).
  * @param connection Visitor connection
  * @param container container to read from
  * @param key - column name that must be unique for objects of same type (could be a foreign key)
  ***/
  public static IList getObjectList(IConnection connection, IPersistentContainer container, String key)
  {
    // Returns null when the connection is closed, missing or has no ICS.
    boolean aOkay = AbstractPersistentObject.isValidContext(connection);
    if (aOkay)
    {
      String text = null;
      Enumeration enoom = container.getProperties().elements();
      // Selects the key column followed by every non-empty property name, e.g. key "id" and
      // properties a and b give SELECT id,a,b FROM the container, with no WHERE clause. The call
      // is cached, and an empty result is still returned as a list rather than null.
      StringBuffer sql = new StringBuffer("SELECT " + key);
      String name;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        if (name.length() > 0)
        {
          sql.append(",");
          sql.append(name);
        }
      }
      
      text = sql.toString() + 
             " FROM " + container.getName();

      // a "select all"
      return AbstractPersistentObject.executeSQL(connection, container.getName(), text, -1, true, false);
    }
    return null;
  }
  
  protected boolean executeRead(IConnection connection)
  {
    boolean aOkay = isValidContext(connection);
    if (aOkay)
    {
      String text = null;
      IPersistentContainer container = getContainer();

      // Commas go only between non-empty names, e.g. properties a, "" and b give SELECT a,b.
      Enumeration enoom = container.getProperties().elements();
      StringBuffer sql = new StringBuffer("SELECT ");
      String name;
      boolean nthValue = false;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        if (name.length() > 0)
        {
          if (nthValue)
          {
            sql.append(",");
          }
          else
          {
            nthValue = true;
          }
          sql.append(name);
        }
      }
      
      // getSelectionStatement fills this map with one entry per foreign key column, and the WHERE
      // clause uses ? placeholders that are bound from it.
      Map<String, String> paramMap = new ConcurrentHashMap<String, String>();
      
      // Rows are ordered by an id column, so the query needs the container table to have one.
      text = sql.toString() + 
             " FROM " + container.getName() + getSelectionStatement(connection, paramMap) + 
             " ORDER BY id";

      if (myLogger.isTraceEnabled())
      {
        myLogger.trace("Reading: '" + text + "'; " + toString());
      }
      
      // Uses the prepared-statement overload without empty-to-null mapping, so properties is null
      // only when ICS.SQL itself returns null; an empty result is kept and moved to its first row.
      IList properties = AbstractPersistentObject.executeSQL(connection, container.getName(), text, paramMap, -1, true, false);
      if (properties == null && myLogger.isTraceEnabled())
      {
        myLogger.trace("  SQL query returned no results! (" + this.getICS().GetErrno() + "); " + toString());
      }

      aOkay = this.executeRead(connection, properties);
      
    }
    
    return aOkay;
  }
  
  protected boolean executeWrite(IConnection connection)
  {
    boolean aOkay = false;

    if (myLogger.isTraceEnabled())
    {
      myLogger.trace("Writing object: " + toString());
    }
    
    if (isValidContext(connection))
    {
      String text = null;
      IPersistentContainer container = getContainer();
      boolean nthValue = false;
      Queue queue = new Queue();
      FTValList list = new FTValList();
      boolean doingSomething = false;
      // A new object is sent as one addrow command that carries the foreign key columns and every
      // non-null changed attribute value.
      if (!isPersistent())
      {
        if (myLogger.isTraceEnabled())
        {
          myLogger.trace("  Is NOT persistent yet: " + toString());
        }
        
        doingSomething = true;
        String name;
        list.setValString("ftcmd", "addrow");
        list.setValString("tablename", container.getName());
        Hashtable keys = getForeignKey();
        Object x = null;
        Enumeration enoom = null;
        if (keys != null)
        {
          enoom = keys.keys();
          while (enoom.hasMoreElements())
          {
            name = (String) enoom.nextElement();
            x = keys.get(name);
            // Key values must be plain strings or IAttributeValue; anything else fails the cast
            // with ClassCastException.
            if (x instanceof String)
            {
              list.setValString(name, (String) x);
            }
            else
            {
              setPersistentValue(list, name, (IAttributeValue) x);
            }
          }
        }

        Hashtable updates = getPropertyChanges();
        if (updates != null)
        {
          enoom = updates.keys();
          Object value;
          while (enoom.hasMoreElements())
          {
            name = (String) enoom.nextElement();
            value = updates.get(name);
            if (isPersistentAttributeValue(value))
            {
              IAttributeValue raw = (IAttributeValue) value;
  
              // Null attribute values are left out of the insert.
              if (!raw.isNull())
              {
                setPersistentValue(list, name, raw);
              }
            }
            else
            {
              // Nested persistent objects are queued and written only after this object's own
              // command has succeeded.
              if (value instanceof IPersistentObject)
              {
                // after current object creation, store subobject as well
                queue.push(value);
              }
            }
          }
        }
        // Marked persistent before the addrow call; this clears the change table, whose values are
        // already copied into the list.
        setPersistent(true);
        
      } // ...not persistent
      else
      {
        if (myLogger.isTraceEnabled())
        {
          myLogger.trace("  Is ALREADY persistent: " + toString());
        }
        
        String name;
        Enumeration enoom = null;
        // An existing object is updated with the row selected by its primary key values.
        list.setValString("tablename", container.getName());

        // Null attribute values cannot be sent as values, so their names are collected
        // comma-separated for the updaterow2 command, e.g. columns a and b give "a,b".
        StringBuffer nullcolumns = new StringBuffer();
        setPrimarySelectionValues(connection, list);

        Hashtable updates = getPropertyChanges();
        if (updates != null)
        {
          enoom = updates.keys();
          Object value;
          while (enoom.hasMoreElements())
          {
            name = (String) enoom.nextElement();
            value = updates.get(name);
            if (isPersistentAttributeValue(value))
            {
              // Only attribute changes count as work; if only nested objects changed, no update is
              // sent but the queued objects are still written.
              doingSomething = true;

              IAttributeValue raw = (IAttributeValue) value;
              if (raw.isNull())
              {
                if (nullcolumns.length() != 0)
                {
                  nullcolumns.append(',');
                }
                nullcolumns.append(name);
              }
              else
              {
                setPersistentValue(list, name, raw);
              }
            }
            else
            {
              if (value instanceof IPersistentObject)
              {
                queue.push(value);
              }
            }
          }
        }
        String nColumns = nullcolumns.toString();
  
        if (nColumns.length() == 0)
        {
          // Without null columns the plain updaterow command is used; otherwise updaterow2 with
          // the collected names.
          list.setValString("ftcmd", "updaterow");
        }
        else
        {
          list.setValString("ftcmd", "updaterow2");
          list.setValString("updaterowNullColumns", nColumns);
        }
      }

      if (doingSomething)
      {
        aOkay = this.callCatalogManager(list);
      }
      else
      {
        aOkay = true;
      }

      if (myLogger.isTraceEnabled())
      {
        myLogger.trace("  Done writing (" + (aOkay?"true":"false") + "): " + toString());
      }

      // now "store" subobjects
      while (aOkay && !queue.empty())
      {
        // Each queued object's writeObject writes only if its own change table is non-empty, and
        // the loop stops at the first failure.
        aOkay = ((IPersistentObject) queue.pop()).writeObject(connection);
      }

      // every value that has been changed and written is now "persistent"
      if (aOkay)
      {
        // After a successful update this clears the change table, so later writeObject calls do
        // nothing until new changes are set.
        setPersistent(true);
      }
    }
    
    return aOkay;
  }
  
  protected boolean executeRemove(IConnection connection)
  {
    boolean aOkay = false;

    if (isValidContext(connection))
    {
      if (isPersistent())
      {
        String container = getContainer().getName();
  
        FTValList list = new FTValList();
        // The row is selected by the primary key values, and the deleterow command also removes
        // uploaded files.
        setPrimarySelectionValues(connection, list);
        list.setValString("Delete uploaded file(s)", "yes");
        list.setValString("ftcmd", "deleterow");
        list.setValString("tablename", container);
        aOkay = callCatalogManager(list);
      }
      else
      {
        // A non-persistent object has nothing to delete, so this counts as success.
        aOkay = true;
      }
      
      if (aOkay)
      {
        // After removal the object is no longer persistent; its change table is kept, so a later
        // writeObject with changes would insert it again.
        setPersistent(false);
      }
    }
    
    return aOkay;
  }
  
  protected static IList executeSQL(IConnection connection, String container, String command, int listLimit, boolean doCache)
  {
    // Short form: empty results come back as null.
    return executeSQL(connection, container, command, listLimit, doCache, true);
  }
  
  protected static IList executeSQL(IConnection connection, String container, String command, int listLimit, boolean doCache, boolean noEmptyReturn)
  {
    IList list = null;
    ICS ics;
    int rc;
    StringBuffer error;

    if (AbstractPersistentObject.isValidContext(connection))
    {
      ics = connection.getICS();
      error = new StringBuffer();
      rc = 0;
  
      // reset error status (or SQL call will do nothing...)
      ics.ClearErrno();
      
      // listLimit caps the number of rows, with -1 meaning no limit; doCache tells ICS whether to
      // cache the result.
      list = ics.SQL(container,
                      command, 
                      dummyListName, 
                      listLimit, /* > 0 - limit, -1 - no limit */
                      doCache,
                      error);
      if (list == null)
      {
        return list;
      }
      
      // With noEmptyReturn an empty list becomes null and the error number is cleared, so callers
      // can test for null; an uncached list is flushed first.
      if (noEmptyReturn && (list == null || !list.hasData()))
      {
        if (!doCache)
        {
          list.flush();
        }
        ics.ClearErrno();
        list = null;
      }

      // copy uncached results before the list is flushed
      if (list != null && !doCache)
      {
        // An uncached ICS list is copied into a GeneralListCopy and then flushed; the error number
        // is saved and restored around the copy, so the caller still sees the query's error
        // status.
        int err = ics.GetErrno();
        IList newResults = new GeneralListCopy(list);
        list.flush();
        list = newResults;
        ics.SetErrno(err);
      }
      
      int err = ics.GetErrno();
      // Unregistering the dummy list name is also wrapped in a save and restore of the error
      // number.
      ics.RegisterList(dummyListName, null);
      ics.SetErrno(err);
    }
    
    return list;
  }
  
  protected static IList executeSQL(IConnection connection, String container, String command, Map<String, String> colmnsMap, int listLimit, boolean doCache, boolean noEmptyReturn)
  {
    IList list = null;
    ICS ics;

    if (AbstractPersistentObject.isValidContext(connection))
    {
      ics = connection.getICS();
      // reset error status (or SQL call will do nothing...)
      ics.ClearErrno();
      // Builds a prepared statement on the single container table; each map key is declared as a
      // column element and its value bound as a string at the same index. Both loops walk the same
      // unmodified map, so for keys a and b the first ? binds a's trimmed value and the second
      // binds b's.
      PreparedStmt stmt = new PreparedStmt(command, Collections.<String>singletonList(container));
      int counter = 0;
      for (Map.Entry<String, String> e : colmnsMap.entrySet())
      {
          stmt.setElement(counter, container, e.getKey());
          counter++;
      }
      StatementParam param = stmt.newParam();
      counter =0;
      for (Map.Entry<String, String> e : colmnsMap.entrySet())
      {
          param.setString(counter, e.getValue().trim());
          counter ++;
      }
      
      list = ics.SQL(stmt, param, doCache);

      if (list == null)
      {
        return list;
      }

      // Unlike the other overload, an empty list is not flushed here, and any list that is
      // returned is moved to row 1 first.
      if (noEmptyReturn && !list.hasData())
      {
        ics.ClearErrno();
        list = null;
      }
      if (list != null)
      {
        list.moveTo(1);
      }
    }

    return list;
  }

  protected String quoteSQLString(String in)
  {
    try 
    {
      // Wraps the checked AssetException as an IllegalStateException, keeping only its message.
      return Properties.quoteSQLString(getICS(), in);
    }
    catch (AssetException e) 
    {
      throw new IllegalStateException(e.getMessage());
    }
  }
  
  protected static boolean isValidContext(IConnection connection)
  {
    // A usable context needs a connection that exists, is open and has an ICS; every read, write,
    // remove and SQL path checks this first.
    return connection != null && !connection.isClosed() && connection.getICS() != null;
  }

  private boolean isReservedValue(String value)
  {
    String timestampValue = "CURRENT_TIMESTAMP";
    // Only CURRENT_TIMESTAMP, in any letter case, is reserved; such values skip date conversion
    // and quoting.
    return timestampValue.equalsIgnoreCase(value);
  }
  
  private String getSelectionStatement(IConnection connection)
  {
    String text = "";
    
    // Joins each foreign key as name=literal with AND, e.g. keys a and b give WHERE a='x' AND b=5,
    // and returns an empty string when getForeignKey is null.
    Hashtable keys = getForeignKey();
    if (keys != null)
    {
      Enumeration enoom = keys.keys();
      StringBuffer selection = new StringBuffer(" WHERE ");
      String name;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        selection.append(name + "=" + getPersistentQueryValue(keys.get(name)));
        if (enoom.hasMoreElements())
        {
          selection.append(" AND ");
        }
      }
      text = selection.toString();
    }
    
    return text;
  }

  private String getSelectionStatement(final IConnection connection, Map<String, String> paramMap)
  {
    String text = "";

    Hashtable keys = getForeignKey();
    if (keys != null)
    {
      Enumeration enoom = keys.keys();
      StringBuffer selection = new StringBuffer(" WHERE ");
      String name;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        // Uses the same rendering as the literal form, but every single quote is removed before
        // the value goes into paramMap, so a quoted literal 'abc' binds as abc and a null key
        // value binds as the text NULL.
        String value = getPersistentQueryValue(keys.get(name));
        if (null != value)
        {
          value = value.replaceAll("\'", "");
        }
        if (null != paramMap)
        {
          paramMap.put(name, value);
        }

        // Each key becomes name=? in map insertion order, and the prepared overload binds the
        // values from the map by index.
        selection.append(name + "=?");
        if (enoom.hasMoreElements())
        {
          selection.append(" AND ");
        }
      }
      text = selection.toString();
    }

    return text;
  }

  private String getPrimarySelectionStatement(IConnection connection)
  {
    String text = "";
    
    // Same literal form for the primary key columns; returns an empty string when getPrimaryKey is
    // null.
    Hashtable keys = getPrimaryKey();
    if (keys != null)
    {
      Enumeration enoom = keys.keys();
      StringBuffer selection = new StringBuffer(" WHERE ");
      String name;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        selection.append(name + "=" + getPersistentQueryValue(keys.get(name)));
        if (enoom.hasMoreElements())
        {
          selection.append(" AND ");
        }
      }
      text = selection.toString();
    }
    
    return text;
  }

  protected void setSelectionValues(IConnection connection, FTValList list)
  {
    // Copies the foreign key values into a CatalogManager list: plain strings as they are,
    // attribute values through setPersistentValue, and anything else fails the cast.
    Hashtable keys = getForeignKey();
    if (keys != null)
    {
      Enumeration enoom = keys.keys();
      String name;
      Object x;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        x = keys.get(name);
        if (x instanceof String)
        {
          list.setValString(name, (String) x);
        }
        else
        {
          setPersistentValue(list, name, (IAttributeValue) x);
        }
      }
    }
  }
  
  private void setPrimarySelectionValues(IConnection connection, FTValList list)
  {
    // Same copying for the primary key values; update and delete commands use these to select
    // their row.
    Hashtable keys = getPrimaryKey();
    if (keys != null)
    {
      Enumeration enoom = keys.keys();
      String name;
      Object x;
      while (enoom.hasMoreElements())
      {
        name = (String) enoom.nextElement();
        x = keys.get(name);
        if (x instanceof String)
        {
          list.setValString(name, (String) x);
        }
        else
        {
          setPersistentValue(list, name, (IAttributeValue) x);
        }
      }
    }
  }
  
  //
  // FIELDS
  //

  // connection to persistence database, must be set for every holding persistent object
  private transient IVisitorDataConnection connection_ = null;
  // true if this object exists in the database
  protected boolean isPersistent_ = false;
  // list of changed (including new?) properties
  private Hashtable changedProperties_ = null;
  
  // all properties defining this object
  private static transient Vector properties_= new Vector();

}
