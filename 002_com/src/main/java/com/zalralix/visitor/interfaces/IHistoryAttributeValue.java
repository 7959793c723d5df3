/*
 * One persistent, time-stamped history record belonging to a visitor and described by an
 * IHistoryAttributeDef. Field values are read by field name or by field definition but only
 * assigned by definition, and getFieldValues returns every field as a name/value iterator.
 * IConnection.insertHistoryAttribute and IVisitor.insertHistoryAttribute accept these records.
 */
package com.zalralix.visitor.interfaces;

/**
 Interface representing a History attribute instance.  This interface includes the History field values.<P>

 */
public interface IHistoryAttributeValue extends IPersistentObject {

    /** Retrieves the timestamp of this attribute.
     @return Timestamp of this attribute.
     */
    public long   getTimestamp();

    /** Sets the timestamp of this attribute.
     @param secs Timestamp of this attribute.
     */
    public void   setTimestamp(long secs);

    /**
     * Returns the definition describing this record; its field definitions are the
     * IHistoryAttributeFieldDef objects that setFieldValue accepts.
     */
    public IHistoryAttributeDef    getHistoryAttributeDef();

    /**
     * Retrieves the visitor that contains this attribute.
     */
    public IVisitor       getVisitor();

    /**
     * Retrieves the name of the visitor that contains this attribute.
     */
    public String         getVisitorName();

    /**
     * Assigns the visitor that contains this attribute.
     * @param ref Visitor that contains this attribute.
     */
    public void           setVisitor(IVisitor ref);

    /**
     * Retrieves a history field value.
     * @param name Name of the field definition.
     * @return History {@link IAttributeValue} value.
     */
    public IAttributeValue    getFieldValue(String name);

    /**
     * Retrieves a history field value.
     * @param def Field definition.
     * @return History {@link IAttributeValue} value.
     */
    public IAttributeValue    getFieldValue(IHistoryAttributeFieldDef def);

    /**
     * Assigns a history field value.
     * @param def Field definition.
     * @param value History {@link IAttributeValue} value.
     */
    public void           setFieldValue(IHistoryAttributeFieldDef def, IAttributeValue value);

    /**
     * Retrieve an iterator of all the history field values.
     * @return History values iterator.
     */
    public INameValueIterator getFieldValues();
}
