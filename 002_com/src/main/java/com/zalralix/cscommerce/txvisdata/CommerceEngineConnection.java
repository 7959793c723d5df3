/*
 * Exposes a commerce engine user and that user's purchase history to the visitor data layer as
 * read-only scalar and history attributes. connect() must run first: it binds the visitor data
 * connection, its ICS context, the ICSCommerceEngine and its factory, and every read dereferences
 * those fields. setAccessID and getAccessID choose the tracked user through a session variable
 * keyed by visitor ID. Scalar reads go from getScalarValue to getUser and then look up a
 * connection alias on the IUser. History reads go from getPurchaseSummaryFieldValue through
 * getPurchaseSummaryFieldAliasValue and getPurchaseSummary to getPurchaseSummaryQuery, which
 * builds a query from the user, the date range and the criteria rows. Every engine call borrows a
 * handle and gives it back with releaseHandle, and engine failures are turned into
 * IllegalStateException after setErrno.
 */
package com.zalralix.cscommerce.txvisdata;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.commerceengine.CommerceEngineException;
import com.zalralix.commerceengine.ICommerceEngine;
import com.zalralix.commerceengine.IEngineFactory;
import com.zalralix.commerceengine.IEngineProperties;
import com.zalralix.commerceengine.IPropertyList;
import com.zalralix.commerceengine.IPurchaseHistoryService;
import com.zalralix.commerceengine.IPurchaseSummary;
import com.zalralix.commerceengine.IPurchaseSummaryQuery;
import com.zalralix.commerceengine.IRange;
import com.zalralix.commerceengine.IStatus;
import com.zalralix.commerceengine.IStore;
import com.zalralix.commerceengine.IUser;
import com.zalralix.commerceengine.IUserService;
import com.zalralix.cscommerce.interfaces.CSCommerceEngineFactory;
import com.zalralix.cscommerce.interfaces.ICSCommerceEngine;
import com.zalralix.visitor.data.HistoryAttributeValue;
import com.zalralix.visitor.data.NameValueIterator;
import com.zalralix.visitor.data.NewAbstractObject;
import com.zalralix.visitor.data.NewAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentObject;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;
import com.zalralix.visitor.util.ListCollection;

import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Title:        CommerceEngineConnection
 *
 * Description:  This is an IConnection implementation which connects our CommerceEngine
 * entities to the visitor data type infrastructure. The goal here is to use our
 * already-established entities and convert them into scalar (i.e. simple) and
 * history (i.e. time-varying) attributes available on the visitor object.

 * Scalar attributes are read from the CommerceEngine IUser object of the
 * currently tracked user, using the connection alias of the scalar attribute
 * definition as the field name. Property list fields are returned as a list
 * of their leaf values.
 *
 * History attributes pull data from the CommerceEngine. Currently, the only
 * one supported is the PurchaseSummary attribute named "tx.purchasesummary", so
 * all the methods basically sit on their hands and do nothing if this attribute
 * name is not used as a parameter. Simlarly, if any method on this object is
 * called with a history attribute field not supported by the
 * PurchaseSummary entity, these calls similarly sit on their hands and do
 * nothing.
 *
 * As a software item, supporting methods are done in the controlled order of
 * "action methods", "support routines", and "access methods".
 */
public class CommerceEngineConnection extends NewAbstractObject implements IConnection
{
  /*** CommerceEngine access key name */
  private static final String ACCESS_KEY_NAME = "tx";

  /*** PurchaseSummary attribute name */
  private static final String PURCHASE_SUMMARY_NAME = "tx.purchasesummary";

  /*** Prefix of the session variable holding the CommerceEngine ID */
  private static final String CIDVARNAME = "tx_CID_";

  /*** Constant for a BigDecimal zero */
  private static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal("0");

  /*** Visitor data connection instance */
  private transient IVisitorDataConnection ivdc_ = null;

  /*** CommerceEngine connection instance */
  private transient ICSCommerceEngine icsce_ = null;

  /*** Commerce engine implementation factory */
  private transient IEngineFactory ief_ = null;

  /*** CommerceEngine ID of the currently-tracked user */
  private String currentCommerceID = null;


  //
  // Action Methods
  //


  // Inherited interface methods that pertain to this class

  /**
   * Return the name of the access key for this entity ("tx")
   * @return access key name
   **/
  public String getAccessKeyName()
  {
    // getScalarValues uses this key to list only the scalar definitions that belong to this
    // connection.
    return ACCESS_KEY_NAME;
  }


  /**
   * This method sets the ID to track the user for this instance of the
   * connection for the current visitor. It stores the passed method
   * value in a session-scoped ICS variable named after CIDVARNAME and the
   * current visitor ID. A null parameter value causes the variable to be
   * removed from the ss scope. This method never fails, so there are no
   * return values
   *
   * @param cid - commerce ID
   **/
  public void setAccessID(String cid)
  {
    // The context is the one stored by connect(). When it is null, before connect or after close,
    // only the instance field below is updated.
    ICS ics = getICS();
    if (ics != null) 
    {
      String currentVisitorID = VisitorDataFactory.getCurrentVisitorID(ics);
      // For a visitor ID of "V42" the variable is "tx_CID_V42", so each visitor ID gets its own
      // session entry.
      String variableName = CIDVARNAME + currentVisitorID;
      if (cid == null) ics.RemoveSSVar(variableName);
      else             ics.SetSSVar(variableName, cid);
    }
    //transient store.
    currentCommerceID = cid;
  }


  /**
   * This method returns the CommerceEngine ID of the user data this instance of
   * the class is currently working with for the current visitor. If a user has
   * not yet been chosen for this instance of the entity manager, this method
   * returns null.
   *
   * @return Returns the CE ID string
   **/
  public String getAccessID()
  {
    ICS ics = getICS();
    // The field works as a cache. Once it is non-null it is returned without reading the session
    // again, so a session value changed by other code is not seen by this instance.
    if (currentCommerceID == null && ics != null) 
    {
      String currentVisitorID = VisitorDataFactory.getCurrentVisitorID(ics);
      String variableName = CIDVARNAME + currentVisitorID;
      // When the session holds no value the field keeps whatever GetSSVar returned, and the next
      // call tries the session again.
      currentCommerceID = ics.GetSSVar(variableName);
    }
    return currentCommerceID;
  }


  /**
   * This is an unused entry point. Since the connection is read-only there is
   * no value in performing a commit. So, it returns true.
   *
   * @return true
   **/
  public boolean commit()
  {
    // Nothing is ever buffered for writing, so there is nothing to flush.
    return true;
  }


  /**
   * This is an unused entry point. Since the connection is read-only there is
   * no value in performing a rollback. So, it returns true.
   *
   * @return true
   **/
  public boolean rollback()
  {
    // No writes are ever staged, so there is nothing to undo.
    return true;
  }


  /**
   * This method connects a CommerceEngine connection to the passed
   * visitor data connection and its ICS context.
   *
   * @param ivdc  Visitor data connection instance
   * @return Whether successful
   **/
  public boolean connect(IVisitorDataConnection ivdc)
  {
    // Every failure path throws instead of returning false, so a method that returns always
    // returns true.
    boolean result = false;
    if (ivdc != null)
    {
      ICS ics = ivdc.getICS();
      // Drops any earlier binding before rebinding. An invalid ICS context therefore also leaves
      // the connection closed, because the throw below comes after this call.
      close();
      if (ics != null)
      {
        try
        {
          // isClosed tests only this field, so the connection counts as open from here on unless
          // the catch below closes it again.
          ivdc_ = ivdc;
          icsce_ = CSCommerceEngineFactory.getCSCommerceEngine(ics);
          ief_ = icsce_.getFactory();
          // The ICS context is stored only after the factory lookup has succeeded.
          setICS(ics);
          result = true;
        }
        catch (AssetException we)
        {
          // Resets ivdc_ (already set above) so that isClosed reports true after the failure.
          close();
          setErrno(-13712);
          throw new IllegalStateException("CommerceEngine exception: " + we.getMessage());
        }
      }
      else throw new IllegalArgumentException("Invalid ICS context");
    }
    else throw new IllegalArgumentException("Invalid IVDC context");
    return result;
  }


  /**
   * This method closes the CommerceEngine connection object by nulling the
   * object and its ICS context. True is returned.
   *
   * @return Whether successful
   **/
  public boolean close()
  {
    // Read methods dereference these fields, so the connection must be connected again before it
    // is used.
    ivdc_ = null;
    icsce_ = null;
    ief_ = null;
    // currentCommerceID is left untouched, so the tracked user survives close() followed by
    // connect().
    setICS(null);
    return true;
  }


  /**
   * This method returns whether the CommerceEngine connection instance has
   * been marked as closed.
   *
   * @return Whether closed
   **/
  public boolean isClosed()
  {
    // Only ivdc_ is tested, because connect sets all the fields together and close clears them
    // together.
    return ivdc_ == null;
  }


  /**
   * This method returns whether the CommerceEngine connection instance has
   * been marked as read only. CommerceEngine IConnection objects are always
   * read-only connections.
   *
   * @return Returns true
   **/
  public boolean isReadOnly()
  {
    return true;
  }


  /**
   * This method returns whether the CommerceEngine IConnection implementation has
   * been marked as "write only".
   *
   * @return Returns false
   **/
  public boolean isWriteOnly()
  {
    return false;
  }


  /**
   * This method returns whether the CommerceEngine IConnection implementation has
   * been marked as "read write".
   *
   * @return Returns false
   **/
  public boolean isReadWrite()
  {
    return false;
  }


  /**
   * This method returns whether the CommerceEngine IConnection implementation
   * is a JDBC connection.
   *
   * @return Returns false
   **/
  public boolean isJdbc()
  {
    return false;
  }

  /**
   * This method returns whether the the CommerceEngine entity contains the
   * scalar attribute requested by this visitor.
   *
   * @param visitorID - visitor ID
   * @param attributeName - scalar attribute name
   **/
  public boolean isScalarDefined(String visitorID, String attributeName)
  {
    // Runs the full lookup, including a possible user service call. It throws
    // IllegalArgumentException for an unknown definition, just as getScalarValue does, and returns
    // false when no user is tracked.
    return getScalarValue(visitorID, attributeName) != null;
  }


  /**
   * This method gets the CommerceEngine entity value identified by the
   * scalar attribute name. To do this, it first obtains the currently tracked
   * user. If the user is found, the connection alias of the scalar attribute
   * definition is looked up on the user object and the value is returned.
   * Property list values are returned as a list of their leaf values.
   *
   * @param visitorID - visitor ID
   * @param attributeName - scalar attribute name
   * @exception IllegalArgumentException if the attribute definition is not found
   * @return If successful, returns an IAttributeValue containing the CE
   * data value converted to a String
   **/
  public IAttributeValue getScalarValue(String visitorID, String attributeName)
  {
    IAttributeValue result = null;
    // When getUser returns null (no access ID, or a failed lookup), the method returns null before
    // the definition is looked up, so an unknown attribute name does not throw in that case.
    IUser user = getUser();
    if (user != null)
    {
      IScalarAttributeDef sad = ivdc_.getScalarAttributeDef(attributeName);
      if (sad == null)
      {
        setErrno(-13708);
        throw new IllegalArgumentException("Scalar attribute definition not found: " + attributeName);
      }
      // The key on the user object is the definition's connection alias, not the visitor attribute
      // name.
      Object value = user.getObject(sad.getConnectionAlias());
      // Only IPropertyList and String values produce a result. A value of any other type yields
      // null.
      if (value instanceof IPropertyList)
      {
        IPropertyList pl = (IPropertyList)value;
        // An empty property list yields null, not an empty list.
        if (pl.count() > 0)
        {
          NameValueIterator list = new NameValueIterator();
          // Each leaf name is read again from the user object, not from the list, and only
          // non-null leaves are added. For leaves "addr.city" and "addr.zip" with only the city
          // set, the result holds one entry.
          Enumeration e = pl.validLeafNames();
          while (e.hasMoreElements())
          {
            String alias = (String)e.nextElement();
            Object value2 = user.getObject(alias);
            if (value2 != null)
              list.set(alias, new NewAttributeValue((value2 != null) ? value2.toString() : (String)null));
          }
          // The whole name/value list is wrapped as one attribute value.
          result = new NewAttributeValue(list);
        }
      }
      else if (value instanceof String)
        result = new NewAttributeValue((String)value);
    }
    return result;
  }


  /**
   * This method is not active
   **/
  public boolean setScalarValue(String visitorID, String attributeName, IAttributeValue attributeValue)
  {
    // Every write or unsupported entry point records the same error code -13710.
    setErrno(-13710);
    return false;
  }


  /**
   * This method is not active
   **/
  public boolean removeScalarValue(String visitorID, String attributeName)
  {
    setErrno(-13710);
    return false;
  }


  /**
   * This method calls the CommerceEngine to retrieve all scalar values for the
   * current user (via the getScalarValue() method) and add them to the
   * representative map.
   *
   * @param visitorID - visitor ID
   * @return INameValueIterator containing all assembled values
   **/
  public INameValueIterator getScalarValues(String visitorID)
  {
    // The list is created only when the first value is found, so the method returns null (never an
    // empty iterator) when there is no user, no definitions or no values.
    NameValueIterator list = null;
    IUser user = getUser();
    if (user != null)
    {
      // Only definitions registered under the access key "tx" are walked.
      INamedObjectIterator i = ivdc_.getAllScalarAttributeDefObjects(getAccessKeyName());
      if (i != null)
      {
        // The loop assumes the iterator starts on its first row, and it keeps going while
        // moveToRow(1, 0) returns true.
        do
        {
          String attributeName = i.getObject().getName();
          // Each call runs getUser again, but after the first lookup the IUser comes from the ICS
          // object store rather than the user service.
          IAttributeValue sav = getScalarValue(visitorID, attributeName);
          if (sav != null)
          {
            if (list == null) list = new NameValueIterator();
            list.set(attributeName, sav);
          }
        }
        while (i.moveToRow(1, 0));
      }
    }
    return list;
  }


  /**
   * This visitor data attribute assumes that this is a read-only connection and
   * therefore, this method always sets an error number and returns false.
   *
   * @param visitorID - visitor ID
   * @param hav - IHistoryAttributeValue instance
   * @return false
   **/
  public boolean insertHistoryAttribute(String visitorID, IHistoryAttributeValue hav)
  {
    setErrno(-13710);
    return false;
  }


  /**
   * This method is not active.
   **/
  public IObjectIterator getHistoryAttributeValues(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Only counts, sums and timestamps are answered for history attributes; full value lists are
    // not produced.
    setErrno(-13710);
    return null;
  }


  /**
   * This method is not active.
   **/
  public IHistoryAttributeValue getNewestHistoryAttribute(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Unsupported. It records -13710 and returns null.
    setErrno(-13710);
    return null;
  }


  /**
   * This method retrieves the latest purchase date from the user's purchase
   * summary. See the main method getPurchaseSummaryFieldAliasValue() for details.
   *
   * @param visitorID - visitor ID
   * @param attributeName - attribute named
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @return Returns the most-recent purchase date, or -1 if not found
   **/
  public long getNewestHistoryTimestamp(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // The result stays -1 when the attribute name differs, no user is tracked, the summary cannot
    // be retrieved or the field is not a Long.
    long result = -1;
    // The comparison is exact and case-sensitive. A null attribute name throws
    // NullPointerException.
    if (attributeName.compareTo(PURCHASE_SUMMARY_NAME) != 0) return result;
    // The summary field "lastPurchaseDate" is read directly, without going through a history field
    // definition.
    Object value = getPurchaseSummaryFieldAliasValue(visitorID, "lastPurchaseDate", historyAttributeCriteria, dateRangeStart, dateRangeEnd);
    // Only a Long is accepted, so a date held as any other type leaves -1.
    if (value instanceof Long) result = ((Long)value).longValue();
    return result;
  }


  /**
   * This method is not active.
   **/
  public IHistoryAttributeValue getOldestHistoryAttribute(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Unsupported. It records -13710 and returns null.
    setErrno(-13710);
    return null;
  }


  /**
   * This method retrieves the first purchase date from the user's purchase
   * summary. See the main method getPurchaseSummaryFieldAliasValue() for details.
   *
   * @param visitorID - visitor ID
   * @param attributeName - attribute named
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @return Returns the oldest purchase date, or -1 if not found
   **/
  public long getOldestHistoryTimestamp(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Works the same way as getNewestHistoryTimestamp, but reads the "firstPurchaseDate" summary
    // field.
    long result = -1;
    if (attributeName.compareTo(PURCHASE_SUMMARY_NAME) != 0) return result;
    Object value = getPurchaseSummaryFieldAliasValue(visitorID, "firstPurchaseDate", historyAttributeCriteria, dateRangeStart, dateRangeEnd);
    if (value instanceof Long) result = ((Long)value).longValue();
    return result;
  }


  /**
   * This method retrieves the total purchase count from the user's purchase
   * summary. See the main method getPurchaseSummaryFieldAliasValue() for details.
   *
   * @param visitorID - visitor ID
   * @param attributeName - attribute named
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @return Returns the matching purchase summary integer, or 0 if not found
   **/
  public int getCountOfHistoryAttribute(String visitorID,
    String attributeName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // The result stays 0 for any other attribute name, a missing user or summary, or a non-Integer
    // field.
    int result = 0;
    if (attributeName.compareTo(PURCHASE_SUMMARY_NAME) != 0) return result;
    // The count comes from the summary's "totalPurchases" field and is read directly by alias.
    Object value = getPurchaseSummaryFieldAliasValue(visitorID, "totalPurchases", historyAttributeCriteria, dateRangeStart, dateRangeEnd);
    if (value instanceof Integer) result = ((Integer)value).intValue();
    return result;
  }


  /**
   * This method gets the CommerceEngine purchase summary value of the named
   * history field for the currently tracked user. The field's connection
   * alias is looked up on the purchase summary; if the value is a String,
   * Integer or Long it is converted to a BigDecimal.
   *
   * @param visitorID - visitor ID
   * @param attributeName - history attribute name
   * @param fieldName - scalar member name
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @return Returns the value as a BigDecimal, or zero if not found
   **/
  public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitorID,
    String attributeName,
    String fieldName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Zero is returned for any other attribute name or when no usable value is found.
    BigDecimal result = BIGDECIMAL_ZERO;
    if (attributeName.compareTo(PURCHASE_SUMMARY_NAME) != 0) return result;
    // Unlike the timestamp and count methods, fieldName here is a history field definition name,
    // which getPurchaseSummaryFieldValue maps to its connection alias.
    Object value = getPurchaseSummaryFieldValue(visitorID, fieldName, historyAttributeCriteria, dateRangeStart, dateRangeEnd);
    // Conversion goes through toString. A Long 1250 becomes 1250 and a String "12.50" becomes
    // 12.50, while a non-numeric String makes the BigDecimal constructor throw
    // NumberFormatException. Any other type, including BigDecimal itself, leaves zero.
    if ((value instanceof String) ||
        (value instanceof Integer) ||
        (value instanceof Long))
      result = new BigDecimal(value.toString());
    return result;
  }


  /**
   * This method succeeds because this implementation is read-only. Therefore,
   * this method always returns true.
   *
   *
   * @param ipo - IPersistentObject implementation
   * @return true
   **/
  public boolean readObject(IPersistentObject ipo)
  {
    // Nothing is loaded into the object, and success is still reported.
    return true;
  }


  /**
   * This visitor data attribute assumes that this is a read-only connection and
   * therefore, this method always sets an error number and returns false.
   *
   * @param ipo - IPersistentObject instance
   * @return false
   **/
  public boolean writeObject(IPersistentObject ipo)
  {
    // Records the shared read-only error code and returns false without touching the object.
    setErrno(-13710);
    return false;
  }


  /**
   * This visitor data attribute assumes that this is a read-only connection and
   * therefore, this method always sets an error number and returns false.
   *
   * @param ipo - IPersistentObject instance
   * @return false
   **/
  public boolean removeObject(IPersistentObject ipo)
  {
    setErrno(-13710);
    return false;
  }


  /**
   * Closes the connection when the object is collected.
   */
  protected void finalize() throws Throwable
  {
    // Only clears references. The connection holds no engine handle between calls, because each
    // method releases its own.
    close();
  }


  //
  // Support Routines
  //


  /**
   * This method retrieves the named field value from the named history attribute
   * for the specified visitor, using <code>getPurchaseSummaryFieldValue()</code>.
   * If no field name is passed, the first field of the history attribute
   * definition is used. The reserved fields of the definition are set to null
   * and the value is added as the last column of a ListCollection, which is
   * then resolved into a new HistoryAttributeValue. If the definition, the
   * field or the value is not found, a NULL reference is returned.
   *
   * @param visitorID - visitor ID
   * @param historyAttributeName - history attribute named
   * @param historyFieldName - history fieldname
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @return Returns the constructed IHistoryAttributeValue (or null)
   **/
  private IHistoryAttributeValue getHistoryAttributeValue(String visitorID,
    String historyAttributeName,
    String historyFieldName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd)
  {
    // Builds a single-row history value that holds one purchase summary field plus the
    // definition's reserved fields, all set to null.
    IHistoryAttributeValue result = null;

    // An unknown history attribute definition gives a null result.
    IHistoryAttributeDef hda = ivdc_.getHistoryAttributeDef(historyAttributeName);
    if (hda != null)
    {
      IHistoryAttributeFieldDef hmd = null;
      // If no field name is passed, the first field on the history attribute
      // object is taken instead.
      if (historyFieldName == null) hmd = getDefaultHistoryAttributeFieldDef(historyAttributeName);
      else
      {
        // The field definition is looked up by its name alone, and nothing here checks that it
        // belongs to hda.
        hmd = ivdc_.getHistoryAttributeFieldDef(historyFieldName);
      }
      if (hmd != null)
      {
        // The definition name, not its alias, is passed on, because getPurchaseSummaryFieldValue
        // performs the alias mapping itself.
        String mappingName = hmd.getName();
        Object value = getPurchaseSummaryFieldValue(visitorID, mappingName, historyAttributeCriteria, dateRangeStart, dateRangeEnd);
        if (value != null)
        {
          INamedObjectIterator i = hda.getReservedFieldDefs();
          // With 3 reserved fields the arrays have 4 slots: the reserved names fill indexes 0 to 2
          // and the value goes in 3. Without reserved fields the size is 1.
          int size = ((i != null) ? i.numRows() + 1 : 1);
          String[] fieldNames = new String[size];
          Object[] dataFields = new Object[size];
          int index = 0;
          // First, add the reserved fields of the definition with null values
          if (i != null)
          {
            // Assumes the iterator starts on its first row. Each reserved column is given a null
            // value.
            do
            {
              fieldNames[index] = i.getName();
              dataFields[index] = null;
              index++;
            }
            while (i.moveToRow(1, 0));
          }
          // Now, add the value
          fieldNames[index] = mappingName;
          // The value is always stored as its string form, whatever its type.
          dataFields[index] = value.toString();
          // Now, compose the ListCollection
          ListCollection lc = new ListCollection(fieldNames);
          // Column names and values are matched by position, which is why both arrays are filled
          // in the same order.
          lc.set(dataFields);
          // Construct the history value by resolving the object against
          // the ListCollection
          result = new HistoryAttributeValue(hda);
          // resolveObject fills the new value from the single ListCollection row, matching columns
          // by name.
          result.resolveObject(lc);
          // Attaches the visitor object that ivdc_ returns for this ID.
          result.setVisitor(ivdc_.getVisitor(visitorID));
        }
      }
    }
    return result;
  }


  /**
   * This is a simple wrapper shell around the get value method in this same
   * class. The only function it serves is to find the connection equivalent of
   * the passed member name and substitute this as the lookup parameter.
   *
   * @param visitorID - visitor ID
   * @param memberName - scalar member name
   * @param historyAttributeCriteria - criteria representing the history
   * @param dateRangeStart - start of time range
   * @param dateRangeEnd - end of time range
   * @exception IllegalStateException if a service error occurs
   * @return Returns the purchase summary field value (or null, if not found)
   **/
  private Object getPurchaseSummaryFieldValue(String visitorID,
    String memberName,
    IHistoryAttributeCriteria historyAttributeCriteria,
    long dateRangeStart, long dateRangeEnd) throws IllegalStateException
  {
    Object result = null;
    IHistoryAttributeFieldDef hmd = null;
    // An unknown member name yields null without building a query or calling the engine.
    hmd = ivdc_.getHistoryAttributeFieldDef(memberName);
    if (hmd != null)
      result = getPurchaseSummaryFieldAliasValue(visitorID, hmd.getConnectionAlias(), historyAttributeCriteria, dateRangeStart, dateRangeEnd);
    return result;
  }


  /**
   * This method retrieves the PurchaseSummary and gets the field value for the
   * passed history field name. The field name should be the ConnectionAlias
   * of the history field member.
   *
   * @param visitorID - visitorID to lookup
   * @param fieldName - connection alias of the field
   * @param hac - criteria object
   * @param dateRangeStart - start of the date range
   * @param dateRangeEnd - end of the date range
   * @exception IllegalStateException if a service error occurs
   * @return The field value, or null if no summary was found
   **/
  private Object getPurchaseSummaryFieldAliasValue(String visitorID,
    String fieldName,
    IHistoryAttributeCriteria hac,
    long dateRangeStart, long dateRangeEnd) throws IllegalStateException
  {
    Object result = null;
    // Each call builds a fresh query and calls the purchase service again. Nothing is cached, so
    // three history calls for one visitor mean three service requests.
    IPurchaseSummary summary = getPurchaseSummary(visitorID, hac, dateRangeStart, dateRangeEnd);
    if (summary != null) result = summary.getObject(fieldName);
    return result;
  }


  /**
   * This method retrieves the set of all purchases for the specified user and specified dates
   * and returns a summary object containing the data.
   *
   * @param visitorID - visitorID to lookup
   * @param hac - criteria object
   * @param start - start of the date range
   * @param end - end of the date range
   * @exception IllegalStateException if a service error occurs
   * @return The IPurchaseSummary, or null if it could not be retrieved
   **/
  private IPurchaseSummary getPurchaseSummary(String visitorID,
    IHistoryAttributeCriteria hac,
    long start,
    long end) throws IllegalStateException
  {
    IPurchaseSummary summary = null;
    // A null query, which happens when no user is tracked, skips the engine entirely and returns
    // null.
    IPurchaseSummaryQuery query = getPurchaseSummaryQuery(visitorID, hac, start, end);
    if (query != null)
    {
      // An empty summary is created first, and the service fills it in.
      summary = ief_.newPurchaseSummary();
      ICommerceEngine ice_ = null;
      IPurchaseHistoryService ips_ = null;
      try
      {
        // The handle is borrowed here and released on every path: in each catch block before the
        // throw, otherwise after the try.
        ice_ = icsce_.getHandle();
        ips_ = (IPurchaseHistoryService)ice_.getService("purchase_service");
        IStatus status = ips_.getPurchaseSummary(query, summary);
        // A non-zero statusCode records -13711 and returns null instead of throwing, so the public
        // callers fall back to their defaults.
        if (status.getInt("statusCode") != 0)
        {
          setErrno(-13711);
          summary = null;
        }
      }
      catch (CommerceEngineException e)
      {
        // ice_ is still null when getHandle itself threw, so there is nothing to release.
        if (ice_ != null) icsce_.releaseHandle(ice_);
        setErrno(-13712);
        throw new IllegalStateException("CommerceEngine exception: " + e.getMessage());
      }
      catch (AssetException e)
      {
        if (ice_ != null) icsce_.releaseHandle(ice_);
        setErrno(-13712);
        throw new IllegalStateException("CommerceEngine exception: " + e.getMessage());
      }
      // Reached both on success and on a non-zero status code.
      icsce_.releaseHandle(ice_);
    }
    return summary;
  }


  /**
   * This is the utility that generates a purchase summary query according to
   * this driver's specification. This implementation allows for multiple 
   * purhcase summary aliases to be retrieved via the same query, so some of the
   * filtering fields of the query may not be filled in (such as the start and
   * end date on the daterange IRange object). The daterange is reset to both
   * if one or the other is not 0, however.
   *
   * @param visitorID - visitorID to lookup
   * @param criteria - criteria object
   * @param start - starting time or 0 for no start
   * @param end - ending time or 0 for no end
   * @return - IPurchaseSummaryQuery instance to retrieve a summary from.
   **/
  private IPurchaseSummaryQuery getPurchaseSummaryQuery(String visitorID,
    IHistoryAttributeCriteria criteria,
    long start,
    long end) throws IllegalStateException
  {
    IPurchaseSummaryQuery result = null;
    // Without a tracked user no query is built at all.
    IUser user = getUser();
    if (user != null)
    {
      // Initalize the query
      result = ief_.newPurchaseSummaryQuery();
      // Set the user
      result.setPropertyList("buyer", user);
      // Set the date-range
      if (start != 0 || end != 0)
      {
        // A range is added only when at least one bound is non-zero, and both bounds are always
        // set: start=1000 with end=0 sends end 0 as well.
        IRange range = ief_.newRange();
        range.setLong("start", start);
        range.setLong("end", end);
        result.setPropertyList("dateRange", range);
      }
      // Holds the store chosen from the criteria rows. A later store row that resolves overrides
      // an earlier one.
      IStore store = null;
      if (criteria != null)
      {
        // Walks the criteria rows starting from the current row. A null criteria object leads
        // straight to the default store.
        do
        {
          String name = criteria.getName();
          IHistoryAttributeFieldDef h = ivdc_.getHistoryAttributeFieldDef(name);
          // Criteria rows are matched by their field definition's connection alias. Rows whose
          // definition is unknown or has any other alias are ignored.
          if (h != null && "productList".equals(h.getConnectionAlias()))
          {
            // The criterion value must be a Vector for a productList row. A null or empty vector
            // adds no product filter.
            Vector v = (Vector)criteria.getValue();
            if (v != null && v.size() > 0)
              result.setVector("productList", v);
          }
          else if (h != null && "store".equals(h.getConnectionAlias()))
          {
            try
            {
              // When the lookup throws, the assignment does not happen, so store keeps its earlier
              // value or null and falls back to the default below.
              store = icsce_.getStore(criteria.getValue().getString());
            }
            catch (AssetException e)
            { //move on
            }
          }
        }
        while (criteria.moveToRow(1, 0));
      }
      // Set the store
      if (store == null) store = getDefaultStore();
      // The store is always set, even when getDefaultStore finds no default and returns null.
      result.setPropertyList("store", store);
    }
    return result;
  }


  /**
   * This utility method is used to generate and return a CommerceEngine
   * user object for the currently tracked visitor. The resulting
   * object is cached on the ICS and is suitible input to the getObject()
   * calls for the user.
   *
   * @exception IllegalStateException if a problem exists with the access context
   * @return The IUser reference object
   **/
  private IUser getUser()
  {
    IUser result = null;
    // This may read the session variable when the cached field is still empty.
    String globalID = getAccessID();
    // When Utilities.goodString rejects the ID, the method records -13713 and returns null.
    if (Utilities.goodString(globalID))
    {
      // Lookup the user
      String key = getVariableKey(IUser.class, globalID);
      // getVariableKey combines the IUser class and the ID, so repeated calls for the same ID
      // reuse the stored IUser instead of calling the user service.
      ICS ics = getICS();
      result = (IUser)ics.GetObj(key);
      if (result == null)
      {
        // An empty user is created first and filled by lookupByID.
        result = ief_.newUser();
        ICommerceEngine ice_ = null;
        IUserService ius_ = null;
        try
        {
          ice_ = icsce_.getHandle();
          ius_ = (IUserService)ice_.getService("user_service");
          IStatus status = ius_.lookupByID(globalID, result);
          // Only a successful lookup is stored on the ICS. A failed one is retried on the next
          // call.
          if (status.getInt("statusCode") == 0)
            ics.SetObj(key, result);
          else
          {
            setErrno(-13711);
            result = null;
          }
        }
        catch (CommerceEngineException e)
        {
          // Releases the handle only when it was obtained, then sets errno and rethrows, just as
          // getPurchaseSummary does.
          if (ice_ != null) icsce_.releaseHandle(ice_);
          setErrno(-13712);
          throw new IllegalStateException("CommerceEngine exception: " + e.getMessage());
        }
        catch (AssetException e)
        {
          if (ice_ != null) icsce_.releaseHandle(ice_);
          setErrno(-13712);
          throw new IllegalStateException("CommerceEngine exception: " + e.getMessage());
        }
        // Reached both on success and on a non-zero status, so the handle is always returned.
        icsce_.releaseHandle(ice_);
      }
    }
    else
    {
      setErrno(-13713);
      result = null;
    }
    return result;
  }


  /**
   * This utility method is used to get the first defined field on a history
   * attribute definition. This field is returned if no alternate field name is
   * specified. If the definition is not found, we return a null object as an
   * indication of this.
   *
   * @param attributeName - history attribute named
   * @return Returns the HistoryAttributeFieldDef instance to read from (or null)
   **/
  private IHistoryAttributeFieldDef getDefaultHistoryAttributeFieldDef(String attributeName)
  {
    IHistoryAttributeFieldDef result = null;
    IHistoryAttributeDef hda = ivdc_.getHistoryAttributeDef(attributeName);
    if (hda != null)
    {
      // Takes the row the fresh iterator is positioned on, which is taken as the first field
      // definition. A null iterator leaves the result null.
      INamedObjectIterator i = hda.getAllFieldDefs();
      if (i != null)
        result = (IHistoryAttributeFieldDef)i.getObject();
    }
    return result;
  }


  /**
   * This utility method uses the configured CommerceEngine API to obtain an IStore
   * object that represents the "default store" that this system adapter is
   * supposed to use by default.
   *
   * @exception IllegalStateException (may not be completely initialized yet)
   * @return IStore object
   **/
  private IStore getDefaultStore() throws IllegalStateException
  {
    // Stays null when the engine has no properties or no "defaultStore" entry.
    IStore is = null;
    ICommerceEngine ice_ = null;
    try
    {
      // Unlike the other engine calls, this one catches only AssetException and throws without
      // setting an errno.
      ice_ = icsce_.getHandle();
      IEngineProperties iep = ice_.getEngineProperties();
      if (iep != null) is = (IStore)iep.getObject("defaultStore");
    }
    catch (AssetException e)
    {
      if (ice_ != null) icsce_.releaseHandle(ice_);
      throw new IllegalStateException("Commerce exception: " + e.getMessage());
    }
    // Releases the borrowed handle on the normal path; the catch above releases it before
    // throwing.
    icsce_.releaseHandle(ice_);
    return is;
  }
}
