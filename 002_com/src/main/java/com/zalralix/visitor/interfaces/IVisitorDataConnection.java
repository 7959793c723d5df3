/*
 * Declares what a visitor data store offers on top of IConnection: installing and removing the
 * store, an error number, and create, fetch and remove operations for access keys, access methods,
 * visitors and their aliases, attribute categories, and scalar and history attribute definitions
 * with their fields. It also has factories for values, constraints, criteria and iterators.
 * Lookups go by name, most removals and setters report success as a boolean, and bulk reads return
 * the same iterator types the create*Iterator methods produce. VisitorDataFactory caches one
 * implementation per ICS, so every caller on that ICS shares one connection.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public interface IVisitorDataConnection extends IConnection {
    /**
     * ALL_VISITORS and ALL_ACCESS_KEYS hold the same string, so code that receives "all" cannot
     * tell from the value alone which of the two was meant.
     */
    public final static String ALL_VISITORS = "all";
    public final static String ALL_ACCESS_KEYS = "all";

    /**
     * Sets up the store from a single options string and reports success as a boolean.
     */
    public boolean install(String options);

    public boolean deinstall();

    /**
     * The error number belongs to the connection object. Because VisitorDataFactory hands out one
     * cached connection per ICS, a value set by one caller is seen by every other caller on that
     * ICS.
     */
    public int getErrno();

    public void setErrno(int errno);

    public IAccessKey createAccessKey(String name, String description);

    /**
     * Same as the two-argument form except that the caller supplies the id; access methods, scalar
     * definitions and history field definitions have the same extra-id overload.
     */
    public IAccessKey createAccessKey(String name, String description,
        String id);

    public IAccessKey getAccessKey(String name);

    public boolean removeAccessKey(String name);

    public INamedObjectIterator getAllAccessKeyObjects();

    public IAccessMethod createAccessMethod(String name, String description);

    public IAccessMethod createAccessMethod(String name, String description,
        String id);

    public IAccessMethod getAccessMethod(String name);

    public boolean removeAccessMethod(String name);

    public INamedObjectIterator getAllAccessMethodObjects();

    /**
     * A visitor is created under an access key, and its aliases are read, set, tested and removed
     * by the same pair of visitor id and access key.
     */
    public IVisitor createVisitor(String visitorId, String accessKey);

    public IVisitor getVisitor(String visitorId);

    public String getAlias(String visitorId, String accessKey);

    public boolean setAlias(String visitorId, String accessKey, String alias);

    public boolean removeAlias(String visitorId, String accessKey);

    public boolean isAlias(String visitorId, String accessKey, String alias);

    public INameValueIterator getAllAliases(String visitorId);

    /**
     * Returns one visitor's scalar values as name/value pairs, limited to a single category.
     */
    public INameValueIterator getScalarValues(String visitorId,
        String category);

    public boolean removeVisitor(String visitorId);

    public INamedObjectIterator getAllVisitorObjects();

    public IAttributeCategory createAttributeCategory(String name, String description);

    public IAttributeCategory getAttributeCategory(String name);

    public boolean removeAttributeCategory(String name);

    /**
     * Scalar, history and history field attributes each have their own category name listing, but
     * all categories are created and removed through the same three methods above.
     */
    public INameIterator getScalarAttributeCategoryNames();

    public INameIterator getHistoryAttributeCategoryNames();

    public INameIterator getHistoryAttributeFieldCategoryNames();

    public INamedObjectIterator getAllAttributeCategoryObjects();

    public IScalarAttributeDef createScalarAttributeDef(String name, String category);

    /**
     * Full form, where type, length, nullability, default and constraint are given directly; the
     * shorter overload takes a single definition string in place of length, nullability, default
     * and constraint.
     */
    public IScalarAttributeDef createScalarAttributeDef(String name, String category,
        String description, int type, int length, boolean nullAllowed,
        IAttributeValue defaultValue, IAttributeValueConstraint constraint);

    public IScalarAttributeDef createScalarAttributeDef(String name, String category,
        String description, int type, int length, boolean nullAllowed,
        IAttributeValue defaultValue, IAttributeValueConstraint constraint,
        String id);

    public IScalarAttributeDef createScalarAttributeDef(String name, String category,
        String description, int type, String definition);

    public String getScalarAttributeCategory(String name);

    public int getScalarAttributeType(String name);

    public IScalarAttributeDef getScalarAttributeDef(String name);

    public boolean removeScalarAttributeDef(String name);

    public INamedObjectIterator getAllScalarAttributeDefObjects(String category);

    public IHistoryAttributeDef createHistoryAttributeDef(String name, String category);

    public IHistoryAttributeDef createHistoryAttributeDef(String name, String category,
        String description);

    public String getHistoryAttributeCategory(String name);

    public IHistoryAttributeDef getHistoryAttributeDef(String name);

    public boolean removeHistoryAttributeDef(String name);

    public INamedObjectIterator getAllHistoryAttributeDefObjects(String category);

    /**
     * History fields are defined on their own by name and then attached to a history in batches;
     * setFieldDefs and removeFieldDefs take the field names as an INameIterator.
     */
    public boolean isFieldDefined(String historyName, String fieldName);

    public boolean setFieldDefs(String historyName, INameIterator fieldNames);

    public boolean removeFieldDefs(String historyName, INameIterator fieldNames);

    public INamedObjectIterator getAllFieldDefs(String historyName);

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String name,
        String category);

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String name,
        String category, String description, int type, int length, boolean nullAllowed,
        IAttributeValue defaultValue, IAttributeValueConstraint constraint,
        boolean indexed, boolean required);

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String name,
        String category, String description, int type,
        IAttributeValueConstraint constraint, boolean indexed, boolean required,
        String id);

    public String getHistoryAttributeFieldCategory(String name);

    public int getHistoryAttributeFieldType(String name);

    public IHistoryAttributeFieldDef getHistoryAttributeFieldDef(String name);

    public boolean removeHistoryAttributeFieldDef(String name);

    public INamedObjectIterator getAllHistoryAttributeFieldDefObjects(String category);

    /**
     * Each overload wraps one kind of raw value as an IAttributeValue. The date and time overloads
     * take java.sql.Date, Time and Timestamp, not java.util.Date.
     */
    public IAttributeValue createAttributeValue(boolean value);

    public IAttributeValue createAttributeValue(String value);

    public IAttributeValue createAttributeValue(short value);

    public IAttributeValue createAttributeValue(int value);

    public IAttributeValue createAttributeValue(long value);

    public IAttributeValue createAttributeValue(double value);

    public IAttributeValue createAttributeValue(Date value);

    public IAttributeValue createAttributeValue(Time value);

    public IAttributeValue createAttributeValue(Timestamp value);

    public IAttributeValue createAttributeValue(byte[] value);

    /**
     * Java picks an overload from the declared type at compile time, so a String held in a
     * variable declared as Object arrives here and not at the String overload.
     */
    public IAttributeValue createAttributeValue(Object value);

    public IAttributeValue createAttributeValue(BigDecimal value);

    public IAttributeValue createAttributeValue(IList value);

    /**
     * Here an explicit type code chooses the attribute type and the value is given as text, so the
     * type does not follow the Java argument type.
     */
    public IAttributeValue createAttributeValue(int type, String value);

    public IAttributeValue createAttributeValue(int type, Object value);

    public IHistoryAttributeValue createHistoryAttributeValue(String historyName);

    public IHistoryAttributeCriteria createHistoryAttributeCriteria(String historyName);

    public IHistoryAttributeCriteria createHistoryAttributeCriteria(String historyName,
        IList criteria);

    public IAttributeValueConstraint createAttributeValueConstraint(int type);

    public IAttributeValueConstraint createAttributeValueConstraint(int type,
        String lowerBound, String upperBound);

    /**
     * Iterator factories; a name iterator made here can carry the field names that setFieldDefs
     * and removeFieldDefs take.
     */
    public INameIterator createNameIterator();

    public IObjectIterator createObjectIterator();

    public INameValueIterator createNameValueIterator();

    public INamedObjectIterator createNamedObjectIterator();

    public IValueIterator createValueIterator();

    public String getAccessID(String visitorId);

    public void setAccessID(String visitorId, String accessId);

    public void removeInactiveVisitors(String cutoff);

    public void mergeLinkedVisitors(String id);
}
