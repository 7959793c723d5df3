/*
 * Connection contract that stores and reads visitor data for one access key: scalar values
 * addressed by visitor and attribute name, time-stamped history records, and whole persistent
 * objects. It is opened with connect, reports its read/write mode and whether it is JDBC, and
 * finishes with commit or rollback and close.
 */
package com.zalralix.visitor.interfaces;

import java.math.BigDecimal;

/**
 Connection object specifying physical properties and handling of data elements.<p>

 @see com.zalralix.visitor.interfaces.IAccessMethod IAccessMethod
 @see com.zalralix.visitor.interfaces.IAccessKey IAccessKey
 */
public interface IConnection extends IObject {

    public String     getAccessKeyName();

    /**
     * These report success as a boolean and declare no checked exceptions, so callers must check
     * the result to detect failure.
     */
    public boolean    commit();
    public boolean    rollback();
    public boolean    connect(IVisitorDataConnection ref);
    public boolean    close();

    public boolean    isClosed();
    public boolean    isReadOnly();
    public boolean    isWriteOnly();
    public boolean    isReadWrite();
    public boolean    isJdbc();

    /**
     * Scalar values are keyed by visitor name and attribute name strings; getScalarValues returns
     * all of one visitor's pairs as a name/value iterator.
     */
    public boolean          isScalarDefined(String visitor, String attr);
    public IAttributeValue  getScalarValue(String visitor, String attr);
    public boolean          setScalarValue(String visitor, String attr, IAttributeValue value);
    public boolean          removeScalarValue(String visitor, String attr);
    public INameValueIterator   getScalarValues(String visitor);

    public boolean          insertHistoryAttribute(String visitor, IHistoryAttributeValue histValue);
    /**
     * History queries share one filter: visitor, attribute key, criteria and a long start and end
     * bound; count, newest, oldest and sum take the same filter, the sum adding fieldKey for the
     * field to total.
     */
    public IObjectIterator  getHistoryAttributeValues(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end);
    public IHistoryAttributeValue getNewestHistoryAttribute(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end);
    public long             getNewestHistoryTimestamp(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end );
    public IHistoryAttributeValue   getOldestHistoryAttribute(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end);
    public long             getOldestHistoryTimestamp(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end);
    public int              getCountOfHistoryAttribute(String visitor, String attrKey, IHistoryAttributeCriteria crit, long start, long end);
    public BigDecimal       getSumForTimePeriodOfHistoryAttribute(String visitor, String attrKey, String fieldKey, IHistoryAttributeCriteria crit, long start, long end);

    /**
     * These take the object, while IPersistentObject declares readObject, writeObject and
     * removeObject taking an IConnection, giving matching entry points on both sides.
     */
    public boolean    readObject(IPersistentObject obj);
    public boolean    writeObject(IPersistentObject obj);
    public boolean    removeObject(IPersistentObject obj);

    public void       setAccessID(String id);
    public String     getAccessID();
}
