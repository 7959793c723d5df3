/*
 * Stores and retrieves visitor data through a content-server ICS context. It creates, looks up,
 * changes and removes named definitions: access keys, access methods, attribute categories, and
 * scalar, history and history-field definitions. It also handles per-visitor aliases, scalar
 * values and history records. Attribute names of the form "key.name" go to a connection obtained
 * from the access method stored under that key; that connection is opened for one call and then
 * closed, while plain or dot-led names stay local. Named objects are cached twice, as per-request
 * ICS object variables and as instance data in synchronized hashes shared across connections, so
 * every create, change and remove passes through cacheObject, changeObject, reloadObject or
 * removeObject to keep both layers in step. The ICS must be set, by the constructor or connect,
 * before any lookup.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.ISyncHash;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.visitor.interfaces.IAccessKey;
import com.zalralix.visitor.interfaces.IAccessMethod;
import com.zalralix.visitor.interfaces.IAttributeCategory;
import com.zalralix.visitor.interfaces.IAttributeDef;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameIterator;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentNamedObject;
import com.zalralix.visitor.interfaces.IPersistentObject;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IValueIterator;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

/**
 * Each instance holds one ICS context, set through the inherited setICS and cleared by close. The
 * same instance serves as the local IConnection whenever a key or attribute name resolves to
 * "local".
 */
public class VisitorDataConnection extends NewAbstractObject implements IVisitorDataConnection
{
    // constants
    private static final String ACCESS_KEY_NAME = "local";
    /**
     * Default result of the sum query when the visitor, definition or field cannot be found, or
     * when no remote connection is available.
     */
    private static final BigDecimal BIGDECIMAL_ZERO;
    /**
     * Separates the access key from the attribute name, as in "Web" and "country" in
     * "Web.country"; a name with a leading delimiter belongs to the local store.
     */
    private static final char ACCESS_TOKEN_DELIMIT_CHAR = '.';
    private static final String ACCESS_TOKEN_DELIMIT_STRING = String.valueOf('.');
    /**
     * Template instances built with a null connection in the static block. Their class and
     * container pick the shared hash, the table to query and the reflective constructor. They are
     * never read from or written to the store themselves.
     */
    private static final AccessKey accessKeyModel_;
    private static final AccessMethod accessMethodModel_;
    private static final Visitor visitorModel_;
    private static final AttributeCategory attributeCategoryModel_;
    private static final ScalarAttributeDef scalarAttributeDefModel_;
    private static final HistoryAttributeDef historyAttributeDefModel_;
    private static final HistoryAttributeFieldDef historyAttributeFieldDefModel_;

    static {
        BIGDECIMAL_ZERO = new BigDecimal("0");
        accessKeyModel_ = new AccessKey((IConnection) null);
        accessMethodModel_ = new AccessMethod((IConnection) null);
        visitorModel_ = new Visitor((IConnection) null);
        attributeCategoryModel_ = new AttributeCategory((IConnection) null);
        scalarAttributeDefModel_ = new ScalarAttributeDef((IConnection) null);
        historyAttributeDefModel_ = new HistoryAttributeDef((IConnection) null);
        historyAttributeFieldDefModel_ = new HistoryAttributeFieldDef((IConnection) null);
    }

    /**
     * When true, createVisitor rewrites an existing visitor's timestamp each time the visitor is
     * found. The constructor sets this from the vis.update store value.
     */
    protected boolean updateVisitor = true;

    /**
     * Put in front of a class's fully qualified name to name that class's synchronized hash, so
     * every persistent class gets its own shared table.
     */
    private static final String PREFIX = "_";

    // private methods
    private VisitorDataConnection()
    {
    }

    // public methods
    public VisitorDataConnection(ICS ics)
    {
        // Visitor timestamp updates on read can be turned off via the vis.update KeyValueStore property
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        // The value is fetched with a null default, so a missing entry leaves the refresh on.
        Object updateValue = kvStore.getValue("vis.update", null);
        String updateString = updateValue != null ? updateValue.toString() : null;
        // Only the exact string "false" turns the refresh off; "FALSE", "no" or any other text
        // leaves it on.
        if ( updateString != null && updateString.equals("false") )
		updateVisitor = false;
	else 
		updateVisitor = true;

        // connect reads the ICS back from this very object, so setICS must run first; otherwise
        // connect would find a null context and throw.
        setICS(ics);
        connect(this);
    }

    // IVisitorDataConnection methods
    public boolean install(String aclList)
    {
        // Installs each table-backing object in the fixed order from getPersistentObjectSet. The
        // loop stops at the first failure, so later objects stay uninstalled and false is
        // returned.
        boolean aOkay = true;
        IPersistentObject[] objects = getPersistentObjectSet(true);

        for (int i = 0; aOkay && i < objects.length; i++)
        {
            aOkay = objects[i].install(aclList);
        }

        return aOkay;
    }

    public boolean deinstall()
    {
        boolean aOkay = true;
        // Uses its own ordering, in which the history field collection is removed before the
        // history field definitions. Like install, it stops at the first failure.
        IPersistentObject[] objects = getPersistentObjectSet(false);

        for (int i = 0; aOkay && i < objects.length; i++)
        {
            aOkay = objects[i].deinstall();
        }

        return aOkay;
    }

    public IAccessKey createAccessKey(String key, String description)
    {
        IAccessKey object = null;

        // Null and "local" count as reserved through isLocalAccessKey, and "all" through
        // isReservedAccessKey. These names set errno -13715 and throw instead of returning null.
        if (!isReservedAccessKey(key))
        {
            // An existing key is returned as stored; the description argument is ignored in that
            // case.
            object = getAccessKey(key);

            if (object == null)
            {
                object = new AccessKey(key, description, this);

                // A failed write returns null and caches nothing. A successful write puts the
                // object into both cache layers, so the next lookup skips the store.
                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }
        else
        {
            setErrno(-13715);
            throw new IllegalArgumentException("Access key is a reserved name: " + key);
        }

        return object;
    }

    public IAccessKey createAccessKey(String key, String description, String accessMethodName)
    {
        // This overload makes no reserved-name check. It passes accessMethodName to the new key
        // and otherwise follows the same get-or-create pattern.
        IAccessKey object = getAccessKey(key);

        if (object == null)
        {
            object = new AccessKey(key, description, accessMethodName, this);

            if (!object.writeObject(this))
            {
                object = null;
            }
            else
            {
                cacheObject(object);
            }
        }

        return object;
    }

    public IAccessKey getAccessKey(String key)
    {
        // Looks first in the ICS variable, then in the shared hash. On a miss it loads every
        // access key row at once, so later lookups of other keys hit the cache without a store
        // query.
        return (IAccessKey) getObjectWithPreload(accessKeyModel_, key);
    }

    public boolean removeAccessKey(String key)
    {
        boolean aOkay = true;
        IAccessKey object = getAccessKey(key);

        if (object != null)
        {
            // Removing a key that does not exist is not an error and reports true.
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllAccessKeyObjects()
    {
        return getAllObjects(accessKeyModel_);
    }

    public IAccessMethod createAccessMethod(String method, String description)
    {
        IAccessMethod object = getAccessMethod(method);

        if (object == null)
        {
            object = new AccessMethod(method, description, this);

            if (!object.writeObject(this))
            {
                object = null;
            }
            else
            {
                cacheObject(object);
            }
        }

        return object;
    }

    /**
     * The connectionClassName is stored with the method. getConnection later obtains the remote
     * IConnection for attributes under this method's name through it.
     */
    public IAccessMethod createAccessMethod(String method, String description, String connectionClassName)
    {
        IAccessMethod object = getAccessMethod(method);

        if (object == null)
        {
            object = new AccessMethod(method, description, connectionClassName, this);

            if (!object.writeObject(this))
            {
                object = null;
            }
            else
            {
                cacheObject(object);
            }
        }

        return object;
    }

    public IAccessMethod getAccessMethod(String method)
    {
        return (IAccessMethod) getObjectWithPreload(accessMethodModel_, method);
    }

    public boolean removeAccessMethod(String method)
    {
        boolean aOkay = true;
        IAccessMethod object = getAccessMethod(method);

        if (object != null)
        {
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllAccessMethodObjects()
    {
        return getAllObjects(accessMethodModel_);
    }

    public IVisitor createVisitor(String visitor, String description)
    {
        IVisitor object = null;

        // The name "all" is reserved because getVisitor turns it into an unstored handle for
        // whole-table operations. Creating it sets errno -13715 and throws.
        if (!"all".equals(visitor))
        {
            object = getVisitor(visitor);

            if (object == null)
            {
                object = new Visitor(visitor, description, this);

                // Set the update timestamp in all cases on write
                object.setTimestamp();

                // A new visitor is written and cached only if the write succeeds; otherwise null
                // is returned.
                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
	    else
	    {
                // refresh the update timestamp on read unless turned off
                if (updateVisitor)
                {
                    // changeObject writes the visitor and replaces its shared hash entry. While
                    // updateVisitor is true, every call on an existing visitor therefore costs one
                    // store write.
                    object.setTimestamp();
                    changeObject(object);
                }
            }
        }
        else
        {
            setErrno(-13715);
            throw new IllegalArgumentException("Visitor is a reserved name: " + visitor);
        }

        return object;
    }

    public IVisitor getVisitor(String visitor)
    {
        IVisitor object = null;

        // Unlike the definition lookups, visitors are read one at a time through getObject,
        // without preloading the whole table.
        if (!"all".equals(visitor))
        {
            object = (IVisitor) getObject(visitorModel_, visitor);
        }
        else
        {
            // "all" always yields a fresh Visitor built without a store read, never null.
            // removeInactiveVisitors and mergeLinkedVisitors rely on this handle.
            object = new Visitor(visitor, this);
        }

        return object;
    }

    public String getAlias(String visitor, String identifier)
    {
        String value = null;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            // The stored alias carries its identifier as a prefix, as setAlias writes it.
            value = object.getAlias(identifier);

            // The prefix and its colon are stripped. With identifier "empid" and stored
            // "empid:123456", the value is 12 characters against 5, so substring(6) gives
            // "123456". A stored value no longer than the identifier gives null.
            if ((value != null) && (value.length() > identifier.length()))
            {
                value = value.substring(identifier.length() + 1);
            }
            else
            {
                value = null;
            }
        }

        return value;
    }

    public boolean setAlias(String visitor, String identifier, String alias)
    {
        boolean aOkay = false;
        // createVisitor creates a missing visitor, so setting an alias can add a visitor row. For
        // an existing visitor, the timestamp may be rewritten before the alias write.
        IVisitor object = createVisitor(visitor, null);

        if (object != null)
        {
            // qualify the alias with its identifier, i.e. "empid:123456"
            alias = identifier + ":" + alias;

            object.setAlias(identifier, alias);
            // The write result is returned, but the cache is cleared by reloadObject whether or
            // not the write succeeded.
            aOkay = object.writeObject(this);

            // force a reload in case there are subsequent changes
            reloadObject(object);
        }

        return aOkay;
    }

    public boolean removeAlias(String visitor, String identifier)
    {
        boolean aOkay = true;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            // Returns true without writing when the visitor does not exist.
            object.removeAlias(identifier);
            aOkay = object.writeObject(this);

            // force a reload in case there are subsequent changes
            reloadObject(object);
        }

        return aOkay;
    }

    public boolean isAlias(String visitor, String identifier, String alias)
    {
        boolean isDefined = false;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            // False when the visitor is unknown; the identifier and alias are checked by the
            // visitor object.
            isDefined = object.isAlias(identifier, alias);
        }

        return isDefined;
    }

    public INameValueIterator getAllAliases(String visitor)
    {
        INameValueIterator iter = null;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            iter = object.getAllAliases();
        }

        return iter;
    }

    public INameValueIterator getScalarValues(String visitor, String key)
    {
        INameValueIterator iter = null;

        // Here key is an access key name, not an attribute name. Null or "local" reads the local
        // visitor, the reserved "all" returns null, and any other key is answered by that access
        // method's connection.
        if (isLocalAccessKey(key))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                iter = object.getScalarValues();
            }
        }
        else if (!isReservedAccessKey(key))
        {
            IConnection connection = getConnection(key);

            if (connection != null)
            {
                iter = connection.getScalarValues(visitor);
                // Each remote connection is opened per call by getConnection and closed right
                // after the single request.
                connection.close();
            }
        }

        return iter;
    }

    public boolean removeVisitor(String visitor)
    {
        boolean aOkay = true;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            // Removing an unknown visitor reports true.
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllVisitorObjects()
    {
        return getAllObjects(visitorModel_);
    }

    public IAttributeCategory createAttributeCategory(String category, String description)
    {
        // Same get-or-create pattern as the other definitions; an existing category keeps its
        // stored description.
        IAttributeCategory object = getAttributeCategory(category);

        if (object == null)
        {
            object = new AttributeCategory(category, description, this);

            if (!object.writeObject(this))
            {
                object = null;
            }
            else
            {
                cacheObject(object);
            }
        }

        return object;
    }

    public IAttributeCategory getAttributeCategory(String category)
    {
        return (IAttributeCategory) getObjectWithPreload(attributeCategoryModel_, category);
    }

    public boolean removeAttributeCategory(String category)
    {
        boolean aOkay = true;
        IAttributeCategory object = getAttributeCategory(category);

        if (object != null)
        {
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INameIterator getScalarAttributeCategoryNames()
    {
        // Lists only the distinct non-null categories that stored scalar definitions actually
        // reference, not every defined category.
        return getReferencedAttributeCategoryNames(scalarAttributeDefModel_);
    }

    public INameIterator getHistoryAttributeCategoryNames()
    {
        return getReferencedAttributeCategoryNames(historyAttributeDefModel_);
    }

    public INameIterator getHistoryAttributeFieldCategoryNames()
    {
        return getReferencedAttributeCategoryNames(historyAttributeFieldDefModel_);
    }

    public INamedObjectIterator getAllAttributeCategoryObjects()
    {
        return getAllObjects(attributeCategoryModel_);
    }

    public IScalarAttributeDef createScalarAttributeDef(String attribute, String description)
    {
        IScalarAttributeDef object = null;

        // isValidAttribute accepts any well-formed name, local or "key.name". For a malformed name
        // such as "Web." it throws IllegalArgumentException instead of returning null.
        if (isValidAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                object = new ScalarAttributeDef(attribute, description, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public IScalarAttributeDef createScalarAttributeDef(
        String attribute, String description, String category, int type, int length, boolean isRequired,
        IAttributeValue defaultValue, IAttributeValueConstraint valueConstraint)
    {
        return createScalarAttributeDef(
            attribute, description, category, type, length, isRequired,
            defaultValue, valueConstraint, null);
    }

    public IScalarAttributeDef createScalarAttributeDef(
        String attribute, String description, String category, int type, int length, boolean isRequired,
        IAttributeValue defaultValue, IAttributeValueConstraint valueConstraint, String valueSource)
    {
        IScalarAttributeDef object = null;

        // Only local names such as "company" or ".company" are accepted. A remote or malformed
        // name returns null without throwing, because isLocalAttribute swallows the parse error.
        if (isLocalAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                object = new ScalarAttributeDef(
                    attribute, description, category, type, length, isRequired,
                    defaultValue, valueConstraint, valueSource, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public IScalarAttributeDef createScalarAttributeDef(
        String attribute, String description, String category, int type, String connectionAlias)
    {
        IScalarAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                // Used for definitions bound to a connection alias; like the two-argument form, it
                // throws for malformed names rather than returning null.
                object = new ScalarAttributeDef(attribute, description, category, type, connectionAlias, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public String getScalarAttributeCategory(String attribute)
    {
        String category = null;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
        {
            category = object.getAttributeCategory();
        }

        return category;
    }

    public int getScalarAttributeType(String attribute)
    {
        // A missing definition gives -1 rather than throwing.
        int type = -1;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
        {
            type = object.getType();
        }

        return type;
    }

    public IScalarAttributeDef getScalarAttributeDef(String attribute)
    {
        return (IScalarAttributeDef) getObjectWithPreload(scalarAttributeDefModel_, attribute);
    }

    public boolean removeScalarAttributeDef(String attribute)
    {
        boolean aOkay = true;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
        {
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllScalarAttributeDefObjects(String key)
    {
        // key filters definitions by name prefix, as built in getAllObjects. Null or an empty key
        // lists every definition.
        return getAllObjects(scalarAttributeDefModel_, key);
    }

    public IHistoryAttributeDef createHistoryAttributeDef(String attribute, String description)
    {
        IHistoryAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getHistoryAttributeDef(attribute);

            if (object == null)
            {
                object = new HistoryAttributeDef(attribute, description, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public IHistoryAttributeDef createHistoryAttributeDef(String attribute, String description, String category)
    {
        IHistoryAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getHistoryAttributeDef(attribute);

            if (object == null)
            {
                object = new HistoryAttributeDef(attribute, description, category, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public String getHistoryAttributeCategory(String attribute)
    {
        String category = null;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            category = object.getAttributeCategory();
        }

        return category;
    }

    public IHistoryAttributeDef getHistoryAttributeDef(String attribute)
    {
        return (IHistoryAttributeDef) getObjectWithPreload(historyAttributeDefModel_, attribute);
    }

    public boolean removeHistoryAttributeDef(String attribute)
    {
        boolean aOkay = true;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllHistoryAttributeDefObjects(String key)
    {
        return getAllObjects(historyAttributeDefModel_, key);
    }

    public boolean isFieldDefined(String attribute, String field)
    {
        boolean isDefined = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            // The field is looked up as its own definition. The result is false if either the
            // attribute or the field is unknown.
            IHistoryAttributeFieldDef member = getHistoryAttributeFieldDef(field);

            if (member != null)
            {
                isDefined = object.isFieldDefined(member);
            }
        }

        return isDefined;
    }

    public boolean setFieldDefs(String attribute, INameIterator fields)
    {
        boolean aOkay = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            if (fields != null)
            {
                // Every existing field definition is dropped before the list is applied, so the
                // list replaces the set rather than extending it. An empty iterator leaves the
                // attribute with no fields and writes that.
                object.removeAllFieldDefs();
                IHistoryAttributeFieldDef member;

                // Iterates from the iterator's current row, one row per pass, until moveToRow
                // fails. A current row of -1 adds nothing.
                for (int curRow = fields.currentRow();
                    (curRow != -1) && fields.moveToRow(3, curRow++);)
                {
                    String field = fields.getName();
                    member = getHistoryAttributeFieldDef(fields.getName());

                    // An unknown field sets errno -13708 and throws before changeObject, so
                    // nothing is written. The cached in-memory definition keeps the changes made
                    // so far.
                    if (member == null)
                    {
                        setErrno(-13708);
                        throw new IllegalArgumentException("History attribute field definition not found: " + field);
                    }
                    else
                    {
                        object.setFieldDef(member);
                    }
                }

                aOkay = changeObject(object);
            }
            else
            {
                // A null list throws without setting errno, unlike the not-found cases.
                throw new IllegalArgumentException("Field list argument is invalid");
            }
        }
        else
        {
            setErrno(-13708);
            throw new IllegalArgumentException("History attribute definition not found: " + attribute);
        }

        return aOkay;
    }

    public boolean removeFieldDefs(String attribute, INameIterator fields)
    {
        boolean aOkay = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            if (fields != null)
            {
                IHistoryAttributeFieldDef member;

                // Fields are removed one at a time. An unknown field throws midway, with the
                // earlier removals applied only in memory and not written.
                for (int curRow = fields.currentRow();
                    (curRow != -1) && fields.moveToRow(3, curRow++);)
                {
                    String field = fields.getName();
                    member = getHistoryAttributeFieldDef(fields.getName());

                    if (member == null)
                    {
                        setErrno(-13708);
                        throw new IllegalArgumentException("History attribute field definition not found: " + field);
                    }
                    else
                    {
                        object.removeFieldDef(member);
                    }
                }

                aOkay = changeObject(object);
            }
            else
            {
                throw new IllegalArgumentException("Field list argument is invalid");
            }
        }
        else
        {
            setErrno(-13708);
            throw new IllegalArgumentException("History attribute definition not found: " + attribute);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllFieldDefs(String attribute)
    {
        INamedObjectIterator iter = null;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            // An unknown attribute throws here rather than returning null.
            iter = object.getAllFieldDefs();
        }
        else
        {
            setErrno(-13708);
            throw new IllegalArgumentException("History attribute definition not found: " + attribute);
        }

        return iter;
    }

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(String field, String description)
    {
        IHistoryAttributeFieldDef object = null;

        // Field definitions share the name rules of attributes; malformed names throw from
        // isValidAttribute.
        if (isValidAttribute(field))
        {
            object = getHistoryAttributeFieldDef(field);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(field, description, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
        String field, String description, String category,
        int type, int length, boolean isRequired, IAttributeValue defaultValue,
        IAttributeValueConstraint valueConstraint, boolean isKey, boolean isRequiredConstraint)
    {
        IHistoryAttributeFieldDef object = null;

        // Only local field names are accepted; anything else returns null without throwing.
        if (isLocalAttribute(field))
        {
            object = getHistoryAttributeFieldDef(field);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(
                    field, description, category,
                    type, length, isRequired, defaultValue,
                    valueConstraint, isKey, isRequiredConstraint, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
        String field, String description, String category,
        int type, IAttributeValueConstraint valueConstraint, boolean isKey,
        boolean isRequiredConstraint, String connectionAlias)
    {
        IHistoryAttributeFieldDef object = null;

        // The reverse check of the previous overload: only non-local names such as "Web.visits"
        // proceed. A local name returns null.
        if (!isLocalAttribute(field))
        {
            object = getHistoryAttributeFieldDef(field);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(
                    field, description, category,
                    type, valueConstraint, isKey,
                    isRequiredConstraint, connectionAlias, this);

                if (!object.writeObject(this))
                {
                    object = null;
                }
                else
                {
                    cacheObject(object);
                }
            }
        }

        return object;
    }

    public String getHistoryAttributeFieldCategory(String field)
    {
        String category = null;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
        {
            category = object.getAttributeCategory();
        }

        return category;
    }

    public int getHistoryAttributeFieldType(String field)
    {
        int type = -1;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
        {
            type = object.getType();
        }

        return type;
    }

    public IHistoryAttributeFieldDef getHistoryAttributeFieldDef(String field)
    {
        return (IHistoryAttributeFieldDef) getObjectWithPreload(historyAttributeFieldDefModel_, field);
    }

    public boolean removeHistoryAttributeFieldDef(String field)
    {
        boolean aOkay = true;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
        {
            aOkay = removeObject(object);
        }

        return aOkay;
    }

    public INamedObjectIterator getAllHistoryAttributeFieldDefObjects(String key)
    {
        return getAllObjects(historyAttributeFieldDefModel_, key);
    }

    public IAttributeValue createAttributeValue(boolean value)
    {
       // These factories only wrap the argument; no definition lookup or type check happens here.
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(String value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(short value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(int value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(long value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(double value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(Date value)
    {
       // Dates, times and timestamps are kept as epoch milliseconds through the long form. A null
       // argument becomes the long 0 rather than a null value.
       return new NewAttributeValue(value != null ? value.getTime() : 0);
    }

    public IAttributeValue createAttributeValue(Time value)
    {
       return new NewAttributeValue(value != null ? value.getTime() : 0);
    }

    public IAttributeValue createAttributeValue(Timestamp value)
    {
       return new NewAttributeValue(value != null ? value.getTime() : 0);
    }

    public IAttributeValue createAttributeValue(byte value[])
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(Object value)
    {
       return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(BigDecimal value)
    {
        return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(IList value)
    {
        return new NewAttributeValue(value);
    }

    public IAttributeValue createAttributeValue(int type, String value)
    {
       return new NewAttributeValue(type, value);
    }

    public IAttributeValue createAttributeValue(int type, Object value)
    {
        return new NewAttributeValue(type, value);
    }

    public IHistoryAttributeValue createHistoryAttributeValue(String attribute)
    {
        IHistoryAttributeValue value = null;
        // Returns null when the history attribute is not defined, so callers must check the result
        // before setting fields.
        IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

        if (definition != null)
        {
            value = new HistoryAttributeValue(definition);
        }

        return value;
    }

    public IHistoryAttributeCriteria createHistoryAttributeCriteria(String attribute)
    {
        IHistoryAttributeCriteria value = null;
        IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

        if (definition != null)
        {
            value = new HistoryAttributeCriteria(definition);
        }

        return value;
    }

    public IHistoryAttributeCriteria createHistoryAttributeCriteria(String attribute, IList criteria)
    {
        IHistoryAttributeCriteria value = createHistoryAttributeCriteria(attribute);

        if ((value != null) && (criteria != null))
        {
            // Each criteria row must expose a "field" column and a "value" column. Each row adds
            // one field/value pair to the criteria.
            String lhs = "field";
            String rhs = "value";

            try
            {
                // Reads from the list's current row forward until moveToRow fails.
                int curRow = criteria.currentRow();
                while ((curRow != -1) && criteria.moveToRow(3, curRow++))
                {
                    value.set(criteria.getValue(lhs), criteria.getValue(rhs));
                }
            }
            catch (NoSuchFieldException e)
            {
                // A missing column sets errno -106 and discards the whole criteria, including
                // pairs already set.
                setErrno(-106);
                value = null;
            }
        }

        return value;
    }

    public IAttributeValueConstraint createAttributeValueConstraint(int type)
    {
        return createAttributeValueConstraint(type, null, null);
    }

    public IAttributeValueConstraint createAttributeValueConstraint(int type, String assetType, String assetAttribute)
    {
        IAttributeValueConstraint constraint = null;

        // -1 builds an undefined constraint, 0 a range and 1 an enumeration. Any other type
        // throws. The asset type and asset attribute are passed as given and are null from the
        // one-argument form.
        switch (type)
        {
        case -1:
            constraint = new NewAttributeValueUndefinedConstraint(assetType, assetAttribute);
            break;
        case 0:
            constraint = new NewAttributeValueRangeConstraint(assetType, assetAttribute);
            break;
        case 1:
            constraint = new NewAttributeValueEnumConstraint(assetType, assetAttribute);
            break;
        default:
            throw new IllegalArgumentException("Invalid constraint type specified: " + type);
        }

        return constraint;
    }

    public INameIterator createNameIterator()
    {
        return new NameIterator();
    }

    public IObjectIterator createObjectIterator()
    {
        return new ObjectIterator();
    }

    public INameValueIterator createNameValueIterator()
    {
        return new NameValueIterator();
    }

    public INamedObjectIterator createNamedObjectIterator()
    {
        return new NamedObjectIterator();
    }

    public IValueIterator createValueIterator()
    {
        return new ValueIterator();
    }

    public String getAccessID(String accessMethod)
    {
        String rval = null;

        // For the local key, the answer comes from this class's own getAccessID, which always
        // returns null.
        if (isLocalAccessKey(accessMethod))
        {
            rval = getAccessID();
        }
        else if (!isReservedAccessKey(accessMethod))
        {
            IConnection connection = getConnection(accessMethod);

            if (connection != null)
            {
                rval = connection.getAccessID();
                connection.close();
            }
        }

        return rval;
    }

    public void setAccessID(String accessMethod, String cid)
    {
        if (isLocalAccessKey(accessMethod))
        {
            setAccessID(cid);
        }
        else if (!isReservedAccessKey(accessMethod))
        {   // open and use connection on demand
            IConnection connection = getConnection(accessMethod);

            if (connection != null)
            {
                // The ID is set on a connection that is closed immediately after the call.
                connection.setAccessID(cid);
                connection.close();
            }
        }
    }

    public String getAccessID()
    {
        // The local store keeps no access ID, and the single-argument setAccessID ignores its
        // argument.
        return null;
    }

    public void setAccessID(String cid)
    {
    }

    public String getAccessKeyName()
    {
        return ACCESS_KEY_NAME;
    }

    public boolean commit()
    {
        // Commit and rollback do no work and always report success.
        return true;
    }

    public boolean rollback()
    {
        return true;
    }

    public boolean connect(IVisitorDataConnection ivdc)
    {
        if (ivdc != null)
        {
            // The ICS is read before close because ivdc may be this object, as it is in the
            // constructor. Closing first would clear the very context that is about to be read.
            ICS ics = ivdc.getICS();

            // make sure ics context is cleared
            close();

            if (ics != null)
            {
                setICS(ics);
            }
            else
            {
                // A null context is refused after close has run, so this connection is left
                // closed.
                throw new IllegalArgumentException("Invalid ICS context");
            }
        }
        else
        {
            throw new IllegalArgumentException("Invalid IVDC context");
        }

        return true;
    }

    public boolean close()
    {
        // Closing only drops the ICS reference, which is what isClosed tests. Cache lookups need
        // an open connection, since they call methods on getICS().
        setICS(null);
        return true;
    }

    public boolean isClosed()
    {
        return getICS() == null;
    }

    public boolean isReadOnly()
    {
        return false;
    }

    public boolean isWriteOnly()
    {
        return false;
    }

    public boolean isReadWrite()
    {
        return true;
    }

    public boolean isJdbc()
    {
        return true;
    }

    public boolean isScalarDefined(String visitor, String attribute)
    {
	boolean isDefined = false;

        // A local name is answered from the visitor row. Any other name, such as "Web.country",
        // goes to the connection for key "Web", which receives the full qualified name.
        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IScalarAttributeDef definition = getScalarAttributeDef(attribute);

                if (definition != null)
                {
                    isDefined = object.isScalarDefined(definition);
                }
            }
        } 
	else 
	{
            // A malformed name such as "Web." reaches this branch because isLocalAttribute
            // swallowed its parse error; parseAccessKeyName now throws IllegalArgumentException.
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                isDefined = connection.isScalarDefined(visitor, attribute);
                connection.close();
            }
        }

	return isDefined;
    }

    public IAttributeValue getScalarValue(String visitor, String attribute)
    {
        IAttributeValue value = null;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);
            
            if (object != null)
            {
                IScalarAttributeDef definition = getScalarAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getScalarValue(definition);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getScalarValue(visitor, attribute);
                connection.close();
            }
        }

        return value;
    }

    public boolean setScalarValue(String visitor, String attribute, IAttributeValue value)
    {
        boolean aOkay = false;

        if (isLocalAttribute(attribute))
        {
            // The definition must exist before any visitor is touched; a missing one sets errno
            // -13708 and throws. The visitor itself is created on demand.
            IScalarAttributeDef property = getScalarAttributeDef(attribute);

            if (property != null)
            {
                IVisitor object = createVisitor(visitor, null);

                if (object != null)
                {
                    object.setScalarValue(property, value);
                    // changeObject writes the visitor and publishes the new data to the shared
                    // hash.
                    aOkay = changeObject(object);
                }
            }
            else
            {
                setErrno(-13708);
                throw new IllegalArgumentException("Scalar attribute definition not found: " + attribute);
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                aOkay = connection.setScalarValue(visitor, attribute, value);
                connection.close();
            }
        }

        return aOkay;
    }

    public boolean removeScalarValue(String visitor, String attribute)
    {
        boolean aOkay = true;

        if (isLocalAttribute(attribute))
        {
            IScalarAttributeDef property = getScalarAttributeDef(attribute);

            if (property != null)
            {
                // Removing from an unknown visitor changes nothing and reports true; unlike
                // setScalarValue, it never creates the visitor.
                IVisitor object = getVisitor(visitor);

                if (object != null)
                {
                    object.removeScalarValue(property);
                    aOkay = changeObject(object);
                }
            }
            else
            {
                setErrno(-13708);
                throw new IllegalArgumentException("Scalar attribute definition not found: " + attribute);
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                aOkay = connection.removeScalarValue(visitor, attribute);
                connection.close();
            }
        }

        return aOkay;
    }

    public INameValueIterator getScalarValues(String visitor)
    {
        INameValueIterator iter = null;
        // This overload reads only the local visitor and has no access-key routing.
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            iter = object.getScalarValues();
        }

        return iter;
    }

    public boolean insertHistoryAttribute(String visitor, IHistoryAttributeValue value)
    {
        boolean aOkay = false;
        // The route is chosen by the definition's name. A null value gives a null definition,
        // which is not local, so parseAccessKeyName throws IllegalArgumentException in the remote
        // branch.
        IHistoryAttributeDef attribute = (value != null ? value.getHistoryAttributeDef() : null);

        if (isLocalAttribute(attribute))
        {
            // Inserting history creates the visitor if needed, as setScalarValue does.
            IVisitor object = createVisitor(visitor, null);

            if (object != null)
            {
                aOkay = object.insertHistoryAttribute(value) && changeObject(object);
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                aOkay = connection.insertHistoryAttribute(visitor, value);
                connection.close();
            }
        }

        return aOkay;
    }

    public IObjectIterator getHistoryAttributeValues(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        IObjectIterator iter = null;
        // Unlike its siblings, this method parses the key first. A malformed name throws at once,
        // and a name under the reserved key "all" returns null without opening a connection.
        String key = parseAccessKeyName(attribute);

        if (isLocalAccessKey(key))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    iter = object.getHistoryAttributeValues(definition, criteria, startTime, endTime);
                }
            }
        }
        else if (!isReservedAccessKey(key))
        {
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                iter = connection.getHistoryAttributeValues(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return iter;
    }

    public IHistoryAttributeValue getNewestHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        IHistoryAttributeValue value = null;

        // Follows the same local-or-remote routing as getScalarValue; null when the visitor or
        // definition is unknown.
        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getNewestHistoryAttribute(definition, criteria, startTime, endTime);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getNewestHistoryAttribute(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public long getNewestHistoryTimestamp(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        // Stays 0 when the visitor, the definition or the remote connection is missing.
        long value = 0;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getNewestHistoryTimestamp(definition, criteria, startTime, endTime);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getNewestHistoryTimestamp(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public IHistoryAttributeValue getOldestHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        IHistoryAttributeValue value = null;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getOldestHistoryAttribute(definition, criteria, startTime, endTime);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getOldestHistoryAttribute(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public long getOldestHistoryTimestamp(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        long value = 0;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getOldestHistoryTimestamp(definition, criteria, startTime, endTime);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getOldestHistoryTimestamp(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public int getCountOfHistoryAttribute(String visitor, String attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        // Stays 0 when nothing can be found, the same as a real count of zero.
        int value = 0;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    value = object.getCountOfHistoryAttribute(definition, criteria, startTime, endTime);
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getCountOfHistoryAttribute(visitor, attribute, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitor, String attribute, String field, IHistoryAttributeCriteria criteria, long startTime, long endTime)
    {
        // Both the history attribute and the field definition must exist locally for a real sum to
        // be computed.
        BigDecimal value = BIGDECIMAL_ZERO;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

                if (definition != null)
                {
                    IHistoryAttributeFieldDef member = getHistoryAttributeFieldDef(field);

                    if (member != null)
                    {
                        value = object.getSumForTimePeriodOfHistoryAttribute(definition, member, criteria, startTime, endTime);
                    }
                }
            }
        } 
	else 
	{
            IConnection connection = getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getSumForTimePeriodOfHistoryAttribute(visitor, attribute, field, criteria, startTime, endTime);
                connection.close();
            }
        }

        return value;
    }

    public boolean readObject(IPersistentObject object)
    {
        boolean aOkay = false;

        // Only AbstractPersistentObject instances whose container is a PersistentContainer are
        // accepted. Anything else, null included, throws with the class name or "unknown".
        if (isValidPersistentObject(object))
        {
            aOkay = object.readObject(this);
        }
        else
        {
            throw new IllegalArgumentException("Cannot read object: " + (object != null ? object.getClass().toString() : "unknown"));
        }

        return aOkay;
    }

    public boolean writeObject(IPersistentObject object)
    {
        boolean aOkay = false;

        if (isValidPersistentObject(object))
        {
            aOkay = object.writeObject(this);
        }
        else
        {
            throw new IllegalArgumentException("Cannot write object: " + (object != null ? object.getClass().toString() : "unknown"));
        }

        return aOkay;
    }

    public boolean removeObject(IPersistentObject object)
    {
        boolean aOkay = false;

        if (isValidPersistentObject(object))
        {
            // Named objects go through the private overload so their cache entries are cleared as
            // well; unnamed ones are removed directly.
            if (isValidPersistentNamedObject(object))
            {
                aOkay = removeObject((IPersistentNamedObject) object);
            }
            else
            {
                aOkay = object.removeObject(this);
            }
        }
        else
        {
            throw new IllegalArgumentException("Cannot remove object: " + (object != null ? object.getClass().toString() : "unknown"));
        }

        return aOkay;
    }

    public void removeInactiveVisitors(String lastAccessTime)
    {
        // getVisitor("all") never returns null, so the call below always has a target.
        IVisitor v = this.getVisitor("all");
        v.removeInactiveVisitors(lastAccessTime);
    }

    public void mergeLinkedVisitors(String lastAccessTime)
    {
        IVisitor v = this.getVisitor("all");
        v.mergeLinkedVisitors(lastAccessTime);
    }

    // public static methods
    public static char getDelimiterAsChar()
    {
        return VisitorDataConnection.ACCESS_TOKEN_DELIMIT_CHAR;
    }

    public static String getDelimiterAsString()
    {
        return VisitorDataConnection.ACCESS_TOKEN_DELIMIT_STRING;
    }

    public static String parseAccessKeyName(IAttributeDef attribute)
    {
        return parseAccessKeyName((attribute != null ? attribute.getName() : null));
    }

    public static String parseAccessKeyName(String attribute)
    {
        String key = null;
        // Examples: "Web.country" has the delimiter at 3 of 11 characters and yields "Web";
        // "company" and ".company" yield "local". Null, "", "." and "Web." throw
        // IllegalArgumentException. The method never returns null.
        int length = (attribute != null ? attribute.length() : 0);

        if (length > 0)
        {
            int sepPos = attribute.indexOf(getDelimiterAsChar());

            if (sepPos == 0)
            {   // attribute names with a leading delimiter, i.e. ".company",
                // are mapped to the local connection's primary store; a lone
                // delimiter is considered malformed
                if (length > 1)
                {
                    key = ACCESS_KEY_NAME;
                }
                else
                {
                    throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
                }
            }
            else
            {
                if (sepPos == -1)
                {   // attribute names without a delimiter, i.e. "company", are
                    // mapped to the local connection's primary store

                    key = ACCESS_KEY_NAME;
                }
                else
                {   // detect attribute names including [.], i.e. "Web.country"
                    if (length > 1)
                    {
                        if (sepPos + 1 < length)
                        {
                            // Only the text before the first delimiter is the key, so "A.b.c"
                            // yields "A".
                            key = attribute.substring(0, sepPos);
                        }
                        else
                        {   // attribute names such as "Web." are malformed
                            throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
                        }
                    }
                    else
                    {
                        throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
                    }
                }
            }
        }
        else
        {
            throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
        }

        return key;
    }

    public static String parseAttributeName(String attribute)
    {
        String name = null;
        // Examples: "Web.country" gives "country", ".company" gives "company", and "company" is
        // returned unchanged. Only the text after the first delimiter is kept, so "A.b.c" gives
        // "b.c"; null, "" and "." throw.
        int length = (attribute != null ? attribute.length() : 0);

        if (length > 0)
        {
            int sepPos = attribute.indexOf(getDelimiterAsChar());

            if (sepPos >= 0)
            {   // detect attribute names including [.], i.e. "Web.country"
                if (length > 1)
                {
                    name = attribute.substring(sepPos + 1, length);
                }
                else
                {
                    throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
                }
            }
            else if (sepPos == -1)
            {
                name = attribute;
            }
            else
            {
                throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
            }
        }
        else
        {
            throw new IllegalArgumentException(formatMalformedAttributeMessage(attribute));
        }

        return name;
    }

    public static boolean isLocalAttribute(IAttributeDef attribute)
    {
        return (attribute != null ? isLocalAttribute(attribute.getName()) : false);
    }

    public static boolean isLocalAttribute(String attribute)
    {
        boolean isLocal = false;

        try
        {
            // Malformed names are reported as non-local instead of throwing. Callers that then
            // take the remote branch meet the exception there.
            isLocal = ACCESS_KEY_NAME.equals(parseAccessKeyName(attribute));
        }
        catch (IllegalArgumentException e)
        {
        }

        return isLocal;
    }

    public static boolean isValidAttribute(String attribute)
    {
        // parseAccessKeyName either returns a non-null key or throws. So this returns true for
        // every well-formed name and throws, rather than returning false, for malformed ones.
        boolean isValid = isLocalAttribute(attribute);

        if (!isValid)
        {
            isValid = (parseAccessKeyName(attribute) != null);
        }

        return isValid;
    }

    public static boolean isLocalAccessKey(String key)
    {
        // A null key counts as local, so a method given no key uses the local store.
        return ((key == null) || ACCESS_KEY_NAME.equals(key));
    }

    public static boolean isReservedAccessKey(String key)
    {
        // "all" is reserved without being local, so routing code skips it instead of looking up an
        // access method under that name.
        return (isLocalAccessKey(key) || "all".equals(key));
    }

    public static int getCSPropertyAsInt(ICS ics, String name)
    {
        int value = 0;

        if (name != null)
        {
            // An absent property returns 0 and a non-numeric one throws. A null name throws before
            // ics is used.
            String property = ics.GetProperty(name);

            if (property != null)
            {
                try
                {
                    value = Integer.parseInt(property);
                }
                catch (NumberFormatException e)
                {
                    throw new IllegalArgumentException("Conversion of property " + name + " to an integer failed");
                }
            }
        }
        else
        {
            throw new IllegalArgumentException("Property argument is invalid");
        }

        return value;
    }

    protected void finalize() throws Throwable
    {
        // Finalization only drops the ICS reference, the same as close.
        close();
    }

    // private methods
    private static String formatMalformedAttributeMessage(String attribute)
    {
        return "Malformed attribute name: " + (attribute != null ? attribute : "(null)");
    }

    /*
     * Following methods are used to implement static object collections
     * that will span multiple instances of VisitorDataConnection. Existence
     * of objects are doubly cached in variables and synchronized hash tables.
     */
    private IPersistentNamedObject getObject(Class instanceClass, String objectName)
    {
        // First layer: the per-request ICS object variable under the key from getVariableKey; a
        // hit is returned as is.
        String key = getVariableKey(instanceClass, objectName);
        IPersistentNamedObject rval = (IPersistentNamedObject) getICS().GetObj(key);

        if (rval != null)
        {
            return rval;
        }

        // Second layer: the class's synchronized hash, created if absent. It maps each name to the
        // instance data Hashtable of a loaded object, not to the object itself.
        ISyncHash hash = getSyncHash(instanceClass, true);
        Hashtable hashTable = (Hashtable) hash.get(objectName);

        if (hashTable == null)
        {
            return null;
        }

        // A hit is rebuilt through the class's public (String, IConnection) constructor, seeded
        // with the shared data by setInstanceObject, and stored in the ICS variable. Later lookups
        // in the same request then return this same instance. Every persistent named class used
        // here needs that constructor.
        Class ctorArgs[] = {String.class, IConnection.class};
        Object[] instanceArgs = {objectName, this};
        int rc = 0;

        try
        {
            Constructor ctorObject = instanceClass.getConstructor(ctorArgs);
            rval = (IPersistentNamedObject) ctorObject.newInstance(instanceArgs);
            rval.setInstanceObject(this, hashTable);
            getICS().SetObj(key, rval);
        }
        catch (IllegalAccessException e)
        {
            // Reflection failures set errno and return null, which callers treat as a missing
            // object.
            rc = -901;
        }
        catch (InstantiationException e)
        {
            rc = -902;
        }
        catch (NoSuchMethodException e)
        {
            rc = -902;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rc = -100;
        }

        if (rc != 0)
        {
            setErrno(rc);
            return null;
        }

        return rval;
    }

    private void updateObject(Class instanceClass, String objectName, IPersistentNamedObject object)
    {
        // Replaces the shared entry with the object's current instance data so other connections
        // see the change; the ICS variable already holds this object.
        ISyncHash hash = getSyncHash(instanceClass, true);

        hash.remove(objectName);
        Object o1 = object.getInstanceObject();
        hash.put(objectName, o1);
    }

    private void setObject(Class instanceClass, String objectName, IPersistentNamedObject object)
    {
        // Fills both layers: the object for this request and its instance data for every
        // connection.
        String key = getVariableKey(instanceClass, objectName);
        getICS().SetObj(key, object);

        ISyncHash hash = getSyncHash(instanceClass, true);
        Object o = object.getInstanceObject();
        hash.put(objectName, o);
    }

    private void clearObject(Class instanceClass, String objectName)
    {
        // Clears only this name's ICS variable but empties the whole class hash. Every object of
        // the class is then reloaded from the store on its next lookup that misses its ICS
        // variable, not only this one.
        String key = getVariableKey(instanceClass, objectName);
        getICS().SetObj(key, null);

        ISyncHash hash = getSyncHash(instanceClass, false);

        if (hash != null)
        {
            hash.clear();
        }
    }

    private ISyncHash getSyncHash(Class instanceClass, boolean create)
    {
        // the sync hash may not exist, so start from a cleared error state
        getICS().ClearErrno();
        // One hash per persistent class is shared across connections. With create false a missing
        // hash may come back null, which clearObject checks.
        ISyncHash rval = getICS().GetSynchronizedHash(
            PREFIX + instanceClass.getName(), create, 10,
            32, false, true);

        return rval;
    }

    private IPersistentNamedObject getObjectWithPreload(IPersistentNamedObject model, String name)
    {
        IPersistentNamedObject named = null;

        // The name must pass Utilities.goodString; otherwise null is returned without setting
        // errno.
        if (isValidPersistentNamedObject(model) && Utilities.goodString(name))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) model;
            Class instanceClass = concreteObject.getClass();
            int rc = 0;

            named = getObject(instanceClass, name);

            if (named == null)
            {
                try
                {   // retrieve all same types of objects known to exist in the store;
                    // do not check versus the access privileges table here
                    IList objectList = AbstractPersistentObject.getObjectList(
                        this, model.getContainer(), "id");

                    if (objectList != null)
                    {
                        Class ctorArgs[] = {String.class, IConnection.class};

                        // Rows are visited from 1 upward until moveToRow fails. Each name not yet
                        // cached is constructed and filled from the current row, and kept only if
                        // readObject succeeds and the object reports itself persistent.
                        for (int i = 0; objectList.moveToRow(3, i + 1); i++)
                        {
                            AbstractPersistentNamedObject instanceObject;
                            String instanceName = objectList.getValue("id");

                            // only add objects that are not already instantiated
                            if ( getObject(instanceClass, instanceName) == null )
                            {
                                Object[] instanceArgs = {instanceName, this};
                                Constructor ctorObject = instanceClass.getConstructor(ctorArgs);
                                instanceObject = (AbstractPersistentNamedObject) ctorObject.newInstance(instanceArgs);

                                if (instanceObject.readObject(this, objectList) && instanceObject.isPersistent())
                                {
                                    setObject(instanceClass, instanceName, instanceObject);
                                }
                            }
                        }
                    }
                    else
                    {
                        // A null list sets errno -100, so the result is null even if the retry
                        // below finds the name.
                        rc = -100;
                    }

                    // Retried after the preload; a name absent from the table still yields null
                    // without errno.
                    named = getObject(instanceClass, name);
                }
                catch (IllegalAccessException e)
                {
                    rc = -901;
                }
                catch (InstantiationException e)
                {
                    rc = -902;
                }
                catch (NoSuchMethodException e)
                {
                    rc = -902;
                }
		catch (Exception e) 
                {
                    rc = -100;
                }

                if (rc != 0)
                {
                    setErrno(rc);
                    named = null;
                }
            }

            if (named != null)
            {
                // A cached object may come from an earlier connection on the same ICS, so each
                // returned object is bound to this connection.
                named.setConnection(this);
            }
        }

        return named;
    }

    private IPersistentNamedObject getObject(IPersistentNamedObject model, String name)
    {
        IPersistentNamedObject named = null;

        if (isValidPersistentNamedObject(model) && Utilities.goodString(name))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) model;
            Class instanceClass = concreteObject.getClass();
            int rc = 0;

            // Single-object variant used for visitors and listings. On a miss it reads only this
            // name and caches it when readObject succeeds and the object is persistent; a missing
            // row gives null without errno.
            named = getObject(instanceClass, name);

            if (named == null)
            {
                try
                {
                    Class ctorArgs[] = {String.class, IConnection.class};
                    Object[] instanceArgs = {name, this};
                    Constructor ctorObject = instanceClass.getConstructor(ctorArgs);

                    IPersistentNamedObject instanceObject = (IPersistentNamedObject) ctorObject.newInstance(instanceArgs);

                    if (instanceObject.readObject(this) && instanceObject.isPersistent())
                    {
                        named = instanceObject;
                        setObject(instanceClass, name, named);
                    }
                }
                catch (IllegalAccessException e)
                {
                    rc = -901;
                }
                catch (InstantiationException e)
                {
                    rc = -902;
                }
                catch (NoSuchMethodException e)
                {
                    rc = -902;
                }
                catch (Exception e)
                {
                    rc = -100;
                }
                if (rc != 0)
                {
                    setErrno(rc);
                    named = null;
                }
            }
            else
            {
                // Only the cached path needs rebinding; a freshly built object was already
                // constructed with this connection.
                named.setConnection(this);
            }
        }

        return named;
    }

    private INamedObjectIterator getAllObjects(IPersistentNamedObject model)
    {
        return getAllObjects(model, null);
    }

    private INamedObjectIterator getAllObjects(IPersistentNamedObject model, String key)
    {
        NamedObjectIterator iter = null;

        if (isValidPersistentNamedObject(model))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) model;
            String container = concreteObject.getContainer().getName();
            String name = concreteObject.getNameProperty();
            // For key "Web" the text becomes SELECT name FROM container WHERE name LIKE 'Web.%'
            // ORDER BY name. For "local" the filter keeps names with no delimiter at all. For
            // "all", null or an empty key, no filter is added.
            StringBuffer text = new StringBuffer("SELECT " + name + " FROM " + container);

            if (Utilities.goodString(key))
            {
                if (isLocalAccessKey(key))
                {
                    // local names carry no delimiter
                    text.append(" WHERE " + name + " NOT LIKE '%" + ACCESS_TOKEN_DELIMIT_STRING + "%'");
                }
                else if (!isReservedAccessKey(key))
                {
                    // escape quotes so the key cannot break out of the literal
                    text.append(" WHERE " + name + " LIKE '" + key.replace("'", "''") + ACCESS_TOKEN_DELIMIT_STRING + "%'");
                }
            }

            text.append(" ORDER BY " + name);

            // do not check versus the access privileges table here
            IList list = AbstractPersistentNamedObject.executeSQL(this, container, text.toString(), -1, true, false);

            if (list != null)
            {
                int rc = 0;

                try
                {
                    // The first result column holds the names, and each is loaded through
                    // getObject. Names whose objects cannot be read are skipped silently, so the
                    // iterator can be shorter than the row count.
                    String columnName = list.getColumnName(0);
                    iter = new NamedObjectIterator();

                    for (int curRow = list.currentRow(); (curRow != -1) && list.moveToRow(3, curRow++);)
                    {
                        String instanceName = list.getValue(columnName);

                        if (Utilities.goodString(instanceName))
                        {
                            IPersistentNamedObject object = getObject(model, instanceName);

                            if (object != null)
                            {
                                iter.set(object.getName(), object.getDescription(), object);
                            }
                        }
                    }
                }
                catch (NoSuchFieldException e)
                {
                    // A missing column sets errno -106 and discards the partly filled iterator.
                    rc = -106;
                }

                if (rc != 0)
                {
                    setErrno(rc);
                    iter = null;
                }
            }
        }

        return iter;
    }

    private boolean removeObject(IPersistentNamedObject object)
    {
        boolean aOkay = true;

        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            // The store removal runs first. The cache is cleared even when removal fails, so the
            // next lookup reflects what the store actually holds.
            aOkay = object.removeObject(this);
            clearObject(instanceClass, oName);
        }

        return aOkay;
    }

    private void cacheObject(IPersistentNamedObject object)
    {
        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            setObject(instanceClass, oName, object);
        }
    }

    private boolean changeObject(IPersistentNamedObject object)
    {
        // The write happens first. The shared hash is then updated with the in-memory data even if
        // the write returned false.
        boolean aOkay = object.writeObject(this);

        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            updateObject(instanceClass, oName, object);
        }

        return aOkay;
    }

    private void reloadObject(IPersistentNamedObject object)
    {
        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = (AbstractPersistentNamedObject) object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            // Clearing the cache forces the next lookup to read the object back from the store.
            clearObject(instanceClass, oName);
        }
    }

    private IConnection getConnection(String key)
    {
        IConnection connection = null;

        // Null or "local" returns this connection itself; every caller here reaches this method
        // only with a non-local key. Other keys need a stored access method. The connection it
        // supplies is connected to this ICS, and null is returned when the method or its
        // connection is missing.
        if (!isLocalAccessKey(key))
        {
            IAccessMethod method = getAccessMethod(key);

            if (method != null)
            {
                connection = method.getConnection(getICS());

                if (connection != null)
                {
                    connection.connect(this);
                }
            }
        }
        else
        {
            connection = this;
        }

        return connection;
    }

    private INameIterator getReferencedAttributeCategoryNames(IAttributeDef model)
    {
        NameIterator iter = null;

        if (isValidPersistentAttributeObject(model))
        {
            AbstractAttributeDef concreteObject = (AbstractAttributeDef) model;
            String container = concreteObject.getContainer().getName();
            String property = concreteObject.getAttributeCategoryProperty();
            // For scalar definitions this selects each distinct non-null category value from the
            // definition table.
            String text = "SELECT DISTINCT " + property + " FROM " + container +
                " WHERE " + property + " IS NOT NULL";

            // do not check versus the access privileges table here
            IList list = AbstractAttributeDef.executeSQL(this, container, text, -1, true, false);

            if (list != null)
            {
                iter = new NameIterator();

                try
                {
                    for (int curRow = list.currentRow(); (curRow != -1) && list.moveToRow(3, curRow++);)
                    {
                        // Values are added in result order; DISTINCT in the query already removes
                        // duplicates.
                        iter.set(list.getValue(property));
                    }
                }
                catch (NoSuchFieldException e)
                {
                    setErrno(-106);
                    iter = null;
                }
            }
        }

        return iter;
    }

    private boolean isValidPersistentObject(IPersistentObject object)
    {
        boolean isValid = false;

        if (object != null)
        {
            // Objects with a container that is not a PersistentContainer are rejected, as is null.
            isValid = ((object instanceof AbstractPersistentObject) && (object.getContainer() instanceof PersistentContainer));
        }

        return isValid;
    }

    private boolean isValidPersistentNamedObject(IPersistentObject object)
    {
        boolean isValid = false;

        if (object != null)
        {
            isValid = ((object instanceof AbstractPersistentNamedObject) && (object.getContainer() instanceof PersistentContainer));
        }

        return isValid;
    }

    private boolean isValidPersistentAttributeObject(IAttributeDef object)
    {
        boolean isValid = false;

        if (object != null)
        {
            isValid = ((object instanceof AbstractAttributeDef) && (object.getContainer() instanceof PersistentContainer));
        }

        return isValid;
    }

    private IPersistentObject[] getPersistentObjectSet(boolean isInstall)
    {
        // Install order: the key, method and category tables come before the definitions that
        // refer to them, and the visitor tables come last.
        IPersistentObject[] installSource = {
            new AccessKey(this),
            new AccessMethod(this),
            new AttributeCategory(this),
            new ScalarAttributeDef(this),
            new HistoryAttributeDef(this),
            new HistoryAttributeFieldDef(this),
            new HistoryAttributeFieldCollection(this),
            new Visitor(this),
            new VisitorAliasCollection(this),
            new VisitorScalarCollection(this),
            new VisitorScalarUnlimitedCollection(this)};
        IPersistentObject[] deinstallSource = {
            new AccessKey(this),
            new AccessMethod(this),
            new AttributeCategory(this),
            new ScalarAttributeDef(this),
            new HistoryAttributeDef(this),
            new HistoryAttributeFieldCollection(this),
            new HistoryAttributeFieldDef(this),
            new Visitor(this),
            new VisitorAliasCollection(this),
            new VisitorScalarCollection(this),
            new VisitorScalarUnlimitedCollection(this)};
        // Both arrays are built on every call, but only the chosen one is copied out and returned.
        IPersistentObject[] destination = new IPersistentObject[(isInstall ? installSource.length : deinstallSource.length)];

        if (isInstall)
        {
            System.arraycopy(installSource, 0, destination, 0, installSource.length);
        }
        else
        {
            System.arraycopy(deinstallSource, 0, destination, 0, deinstallSource.length);
        }

        return destination;
    }
}
