/*
 * Gives the content server's visitor database a read-write connection over an ICS context. It
 * creates, finds, changes and removes named persistent records: access keys, access methods,
 * visitors, attribute categories, and scalar and history attribute definitions. It also reads and
 * writes each visitor's scalar values, aliases and history values. Named records are cached at two
 * levels: the ICS object pool holds each live instance under a per-class, per-name key, and a
 * synchronized hash per class holds their instance data. On a miss the records are read from the
 * database. An attribute name such as "crm.age" routes the call to the connection of access method
 * "crm"; an unqualified or dot-prefixed name is handled locally.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.CS.Factory;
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

public class PersistentVisitorDataConnection extends NewAbstractObject implements IVisitorDataConnection
{
    /**
     * Access key name for local records and attributes. parseAccessKeyName returns it for
     * unqualified or dot-prefixed names, and isReservedAccessKey treats it, null and "all" as
     * names no remote access method may use.
     */
    private static final String    ACCESS_KEY_NAME              = "local";
    /**
     * Default result of getSumForTimePeriodOfHistoryAttribute when no visitor, definition, field
     * definition or connection supplies a sum.
     */
    private static final BigDecimal BIGDECIMAL_ZERO             = new BigDecimal("0");

    /**
     * Separates the access key from the attribute name in a qualified name. For example, "crm.age"
     * has key "crm" and attribute "age". Only the first occurrence matters when parsing.
     */
    private static final char      ACCESS_TOKEN_DELIMIT_CHAR    = '.';
    /**
     * String form of the separator, used to build the SQL LIKE patterns in getAllObjects.
     */
    private static final String    ACCESS_TOKEN_DELIMIT_STRING  = String
                                                                        .valueOf(ACCESS_TOKEN_DELIMIT_CHAR);

    /**
     * Model instances built with a null connection. This class never writes them. They only supply
     * the concrete class that keys the caches and the container that names the table for lookups,
     * listings and category queries.
     */
    private static final AccessKey accessKeyModel_              = new AccessKey((IConnection)null);
    private static final AccessMethod accessMethodModel_        = new AccessMethod((IConnection)null);
    private static final Visitor   visitorModel_                = new Visitor((IConnection)null);
    private static final AttributeCategory attributeCategoryModel_  = new AttributeCategory((IConnection)null);
    private static final ScalarAttributeDef scalarAttributeDefModel_ = new ScalarAttributeDef((IConnection)null);
    private static final HistoryAttributeDef historyAttributeDefModel_ = new HistoryAttributeDef((IConnection)null);
    private static final HistoryAttributeFieldDef historyAttributeFieldDefModel_ = new HistoryAttributeFieldDef(
         (IConnection)null);
	/**
	 * When true, createVisitor refreshes and rewrites the timestamp of a visitor that already
	 * exists. The ICS constructor sets it from the "vis.update" property. setAlias, setScalarValue
	 * and insertHistoryAttribute all call createVisitor, so this flag affects them too.
	 */
	protected boolean updateVisitor = true;
    /**
     * Prefix added to a class name to name that class's synchronized hash in getSyncHash.
     */
    private static final String    PREFIX                       = "_";

    /**
     * Leaves the ICS context unset. connect supplies it from another connection.
     */
    public PersistentVisitorDataConnection()
    {
    }

    /**
     * Reads the update flag, then attaches the ICS. connect(this) reads that same context back
     * through getICS, clears it by calling close, and sets it again. The connection therefore ends
     * up open on ics, and a null ics makes connect throw IllegalArgumentException.
     */
    public PersistentVisitorDataConnection(ICS ics)
    {
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String updateString = kvStore.getValue("vis.update", null).toString();
		// Only the exact string "false" turns the refresh off. Any other value, including "False"
		// or "no", leaves updateVisitor true.
		if (null != updateString && updateString.equals("false"))
				updateVisitor = false;
		else
			updateVisitor = true;
		
		// setICS must come before connect, because connect reads the context from the connection
		// passed to it, here this object, and rejects a null context.
		setICS(ics);
        connect(this);
    }

    // ======================================================================
    // public boolean install(String aclList)
    // Install the visitor database.  All tables will be created.
    // Each object will handle its own sql table.
    // ======================================================================
    //
    public boolean install(String aclList)
    {
        // Each persistent type creates its own tables, in the order given by
        // getPersistentObjectSet(true). The loop condition stops at the first type whose install
        // returns false. That false is returned, and the tables created before it are not dropped
        // here.
        boolean okay = true;
        IPersistentObject[] objects = getPersistentObjectSet(true);

        for (int i = 0; okay && i < objects.length; i++)
            okay = objects[i].install(aclList);

        return okay;
    }

    // ======================================================================
    // public boolean deinstall()
    // Remove the visitor database.
    // ======================================================================
    //
    public boolean deinstall()
    {
        // Same loop as install, using the deinstall order. It stops at the first type whose
        // deinstall returns false and returns that result.
        boolean okay = true;
        IPersistentObject[] objects = getPersistentObjectSet(false);

        for (int i = 0; okay && i < objects.length; i++)
            okay = objects[i].deinstall();

        return okay;
    }

    // ======================================================================
    // public IAccessKey createAccessKey(String key, String description)
    // ======================================================================
    //
    public IAccessKey createAccessKey(String key, String description)
    {
        // Stays null only when the write of a new key fails. An existing key is returned as found,
        // so a different description passed here does not replace the stored one.
        IAccessKey object = null;

        // Reserved names (null, "local" and "all") are refused with an exception. The local key
        // therefore never exists as a stored access key record.
        if (!isReservedAccessKey(key))
        {
            // getAccessKey preloads every stored key on a miss, so this existence check may fill
            // the cache for all keys.
            object = getAccessKey(key);

            if (object == null)
            {
                object = new AccessKey(key, description, this);

                // The new key is cached only after a successful write, so the cache never holds a
                // key the write did not store.
                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }
        else
        {
            // The error number is recorded before the exception is thrown, so callers that read
            // errno instead of catching still see the failure.
            setErrno(-13715);
            throw new IllegalArgumentException("Access key is a reserved name: "
                    + key);
        }

        return object;
    }

    // ======================================================================
    // public IAccessKey createAccessKey(String key, String description,
    // String accessMethodName)
    // ======================================================================
    //
    public IAccessKey createAccessKey(String key, String description,
            String accessMethodName)
    {
        // Find-or-create like the two-argument overload, but it stores the access method name with
        // the key. It does not check the key against the reserved names.
        IAccessKey object = getAccessKey(key);

        if (object == null)
        {
            object = new AccessKey(key, description, accessMethodName, this);

            if (!object.writeObject(this))
                object = null;
            else
                cacheObject(object);
        }

        return object;
    }

    // ======================================================================
    // public IAccessKey getAccessKey(String key)
    // ======================================================================
    //
    public IAccessKey getAccessKey(String key)
    {
        // Uses the preload path. A cache miss reads every stored access key in one query and
        // caches them all, so later lookups of other keys are served from memory.
        return (IAccessKey) getObjectWithPreload(accessKeyModel_, key);
    }

    // ======================================================================
    // public boolean removeAccessKey(String key)
    // ======================================================================
    //
    public boolean removeAccessKey(String key)
    {
        // A key that does not exist counts as removed and returns true. Otherwise the delete
        // result is returned and the cached copies are dropped by the private removeObject.
        boolean okay = true;
        IAccessKey object = getAccessKey(key);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllAccessKeyObjects()
    // ======================================================================
    //
    public INamedObjectIterator getAllAccessKeyObjects()
    {
        // Queries every access key name and resolves each name through the cache, returning name,
        // description and object for each.
        return getAllObjects(accessKeyModel_);
    }

    // ======================================================================
    // public IAccessMethod createAccessMethod(String method, String
    // description)
    // ======================================================================
    //
    public IAccessMethod createAccessMethod(String method, String description)
    {
        // Find-or-create. An existing method is returned unchanged even if the description
        // differs. Only a new method is written and cached, and null signals that its write
        // failed.
        IAccessMethod object = getAccessMethod(method);

        if (object == null)
        {
            object = new AccessMethod(method, description, this);

            if (!object.writeObject(this))
                object = null;
            else
                cacheObject(object);
        }

        return object;
    }

    // ======================================================================
    // public IAccessMethod createAccessMethod(String method, String
    // description,
    // String connectionClassName)
    // ======================================================================
    //
    public IAccessMethod createAccessMethod(String method,
            String description, String connectionClassName)
    {
        // Same find-or-create pattern, storing connectionClassName with a new method. An existing
        // method keeps its stored class name.
        IAccessMethod object = getAccessMethod(method);

        if (object == null)
        {
            object = new AccessMethod(method, description,
                    connectionClassName, this);

            if (!object.writeObject(this))
                object = null;
            else
                cacheObject(object);
        }

        return object;
    }

    // ======================================================================
    // public IAccessMethod getAccessMethod(String method)
    // ======================================================================
    //
    public IAccessMethod getAccessMethod(String method)
    {
        // Preloads all access methods on a miss. getConnection uses this lookup to turn the key of
        // a qualified attribute into a method that can supply a connection.
        return (IAccessMethod) getObjectWithPreload(accessMethodModel_, method);
    }

    // ======================================================================
    // public boolean removeAccessMethod(String method)
    // ======================================================================
    //
    public boolean removeAccessMethod(String method)
    {
        // Returns true when no such method exists, otherwise the delete result. The cached copies
        // are cleared in both of the cases where a record is found.
        boolean okay = true;
        IAccessMethod object = getAccessMethod(method);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllAccessMethodObjects()
    // ======================================================================
    //
    public INamedObjectIterator getAllAccessMethodObjects()
    {
        return getAllObjects(accessMethodModel_);
    }

    // ======================================================================
    // public IVisitor createVisitor(String visitor, String description)
    // ======================================================================
    //
    public IVisitor createVisitor(String visitor, String description)
    {
        // Find-or-create for visitors. "all" is refused because getVisitor gives that name to a
        // transient visitor, which removeInactiveVisitors and mergeLinkedVisitors act through.
        IVisitor object = null;

        if (!"all".equals(visitor))
        {
            object = getVisitor(visitor);

            if (object == null)
            {
                object = new Visitor(visitor, description, this);

                // A new visitor gets its timestamp before the first write, so the stored record
                // starts with a time.
                object.setTimestamp();

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
            else if (updateVisitor)
            {
                // An existing visitor gets a fresh timestamp. changeObject then writes it and
                // replaces its cached data. With updateVisitor false the record is returned as
                // stored, with no write.
                object.setTimestamp();
                changeObject(object);
            }
        }
        else
        {
        		// Records the error number before throwing, as for reserved access keys.
        		setErrno(-13715);
            throw new IllegalArgumentException("Visitor is a reserved name: "
                    + visitor);
        }

        return object;
    }

    // ======================================================================
    // public IVisitor getVisitor(String visitor)
    // ======================================================================
    //
    public IVisitor getVisitor(String visitor)
    {
        // A named visitor is looked up with getObject, which reads just that one visitor on a miss
        // instead of preloading every visitor. "all" builds a new, uncached Visitor on every call,
        // so that result is never null.
        IVisitor object = null;

        if (!"all".equals(visitor))
            object = (IVisitor) getObject(getVisitorModel(), visitor);
        else
            object = new Visitor(visitor, this);

        return object;
    }

    // ======================================================================
    // protected IVisitor getVisitorModel()
    // Returns the model object used to look up visitors; subclasses may
    // override it to supply a different visitor type.
    // ======================================================================
    //
    protected IVisitor getVisitorModel()
    {
        // The concrete class of the returned model decides which class getObject instantiates for
        // visitors and which synchronized hash caches them. An override therefore changes both
        // lookups and listings.
        return visitorModel_;
    }

    // ======================================================================
    // public String getAlias(String visitor, String identifier)
    // ======================================================================
    //
    public String getAlias(String visitor, String identifier)
    {
        // Returns null when the visitor does not exist or has no alias for the identifier.
        String value = null;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            // The stored alias carries its identifier and a colon as a prefix; setAlias adds it.
            value = object.getAlias(identifier);

            // The prefix and the colon are cut off. For example, identifier "email" with stored
            // value "email:x1" (length 8, greater than 5) gives substring(6), which is "x1". A
            // stored value no longer than the identifier is treated as no alias.
            if ((value != null) && (value.length() > identifier.length()))
                value = value.substring(identifier.length() + 1);
            else
                value = null;
        }

        return value;
    }

    // ======================================================================
    // public boolean setAlias(String visitor, String identifier,
    // String alias)
    // ======================================================================
    //
    public boolean setAlias(String visitor, String identifier, String alias)
    {
        // Creates the visitor if it is missing. With updateVisitor on, an existing visitor is also
        // written once with a fresh timestamp before the alias is written.
        boolean okay = false;
        IVisitor object = createVisitor(visitor, null);

        if (object != null)
        {
            // Encode the alias identifier within the alias before storing.

            alias = identifier + ":" + alias;

            object.setAlias(identifier, alias);

            // The write result is returned. The cached copy is dropped in either case.
            // reloadObject removes this visitor's pool entry and clears the whole visitor hash, so
            // visitors not in the pool are rebuilt from the database on their next use.
            okay = object.writeObject(this);

            // Have the object reload from the persistent store when
            // referenced the next time.

            reloadObject(object);
        }

        return okay;
    }

    // ======================================================================
    // public boolean removeAlias(String visitor, String identifier)
    // ======================================================================
    //
    public boolean removeAlias(String visitor, String identifier)
    {
        // A missing visitor counts as success. Otherwise the alias is removed, the visitor is
        // written, and its cached data is dropped as in setAlias.
        boolean okay = true;
        IVisitor object = getVisitor(visitor);

        if (object != null)
        {
            object.removeAlias(identifier);

            okay = object.writeObject(this);

            // Have the object reload from the persistent store when
            // referenced the next time.

            reloadObject(object);
        }

        return okay;
    }

    // ======================================================================
    // public boolean isAlias(String visitor, String identifier,
    // String alias)
    // ======================================================================
    //
    public boolean isAlias(String visitor, String identifier, String alias)
    {
        // false when the visitor does not exist. Otherwise the visitor itself compares the
        // identifier and alias.
        boolean isDefined = false;
        IVisitor object = getVisitor(visitor);

        if (object != null)
            isDefined = object.isAlias(identifier, alias);

        return isDefined;
    }

    // ======================================================================
    // public INameValueIterator getAllAliases(String visitor)
    // ======================================================================
    //
    public INameValueIterator getAllAliases(String visitor)
    {
        // null when the visitor does not exist. Otherwise the visitor's own alias iterator is
        // returned.
        INameValueIterator iter = null;
        IVisitor object = getVisitor(visitor);

        if (object != null)
            iter = object.getAllAliases();

        return iter;
    }

	/**
	 * Chooses the source by access key. A null or "local" key reads the visitor's own stored
	 * scalars. Any other non-reserved key asks that access method's connection. "all" returns
	 * null.
	 */
	public INameValueIterator getScalarValues(String visitor, String key)
	{
		INameValueIterator iter = null;

		if (isLocalAccessKey(key))
		{
		    IVisitor object = getVisitor(visitor);

			if (object != null)
				iter = object.getScalarValues();
		}
		else if (!isReservedAccessKey(key))
		{
			// A connection for a non-local key is newly connected to this one. It must be closed,
			// which is done right after the values are fetched.
			IConnection connection = getConnection(key);

			if (connection != null)
			{
				iter = connection.getScalarValues(visitor);
				connection.close();
			}
		}


		return(iter);
	}

    // ======================================================================
    // public boolean removeVisitor(String visitor)
    // ======================================================================
    //
    public boolean removeVisitor(String visitor)
    {
        // A missing visitor counts as removed. Otherwise the delete result is returned and the
        // visitor cache is cleared.
        boolean okay = true;
        IVisitor object = getVisitor(visitor);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllVisitorObjects()
    // ======================================================================
    //
    public INamedObjectIterator getAllVisitorObjects()
    {
        // Goes through getVisitorModel, so a subclass that overrides it lists visitors of its own
        // class.
        return getAllObjects(getVisitorModel());
    }

    // ======================================================================
    // public IAttributeCategory createAttributeCategory(String category,
    // String description)
    // ======================================================================
    //
    public IAttributeCategory createAttributeCategory(String category,
            String description)
    {
        // Find-or-create for categories. An existing category is returned with its stored
        // description, and null means the write of a new one failed.
        IAttributeCategory object = getAttributeCategory(category);

        if (object == null)
        {
            object = new AttributeCategory(category, description, this);

            if (!object.writeObject(this))
                object = null;
            else
                cacheObject(object);
        }

        return object;
    }

    // ======================================================================
    // public IAttributeCategory getAttributeCategory(String category)
    // ======================================================================
    //
    public IAttributeCategory getAttributeCategory(String category)
    {
        // Preloads all categories on a miss, as for access keys.
        return (IAttributeCategory) getObjectWithPreload(attributeCategoryModel_,
                category);
    }

    // ======================================================================
    // public boolean removeAttributeCategory(String category)
    // ======================================================================
    //
    public boolean removeAttributeCategory(String category)
    {
        // true when the category does not exist. Otherwise the delete result is returned and the
        // category cache is cleared.
        boolean okay = true;
        IAttributeCategory object = getAttributeCategory(category);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INameIterator getScalarAttributeCategoryNames()
    // Queries the database for the category names referenced by scalar
    // attribute definitions.
    // ======================================================================
    //
    public INameIterator getScalarAttributeCategoryNames()
    {
        return getReferencedAttributeCategoryNames(scalarAttributeDefModel_);
    }

    // ======================================================================
    // public INameIterator getHistoryAttributeCategoryNames()
    // Queries the database for the category names referenced by history
    // attribute definitions.
    // ======================================================================
    //
    public INameIterator getHistoryAttributeCategoryNames()
    {
        return getReferencedAttributeCategoryNames(historyAttributeDefModel_);
    }

    // ======================================================================
    // public INameIterator getHistoryAttributeFieldCategoryNames()
    // Queries the database for the category names referenced by history
    // attribute field definitions.
    // ======================================================================
    //
    public INameIterator getHistoryAttributeFieldCategoryNames()
    {
        return getReferencedAttributeCategoryNames(historyAttributeFieldDefModel_);
    }

    // ======================================================================
    // public INamedObjectIterator getAllAttributeCategoryObjects()
    // ======================================================================
    //
    public INamedObjectIterator getAllAttributeCategoryObjects()
    {
        // Lists every category by name through the cache.
        return getAllObjects(attributeCategoryModel_);
    }

    // ======================================================================
    // public IScalarAttributeDef createScalarAttributeDef(String attribute,
    // String description)
    // ======================================================================
    //
    public IScalarAttributeDef createScalarAttributeDef(String attribute,
            String description)
    {
        // The name must pass isValidAttribute, so both local and qualified names may be defined
        // here. An existing definition is returned unchanged.
        IScalarAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                object = new ScalarAttributeDef(attribute, description, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public IScalarAttributeDef createScalarAttributeDef(String attribute,
    // String description, String category, int type, int length,
    // boolean isRequired,
    // IAttributeValue defaultValue,
    // IAttributeValueConstraint valueConstraint)
    // ======================================================================
    //
    public IScalarAttributeDef createScalarAttributeDef(String attribute,
            String description, String category, int type, int length,
            boolean isRequired,
            IAttributeValue defaultValue,
            IAttributeValueConstraint valueConstraint)
    {
        // Same as the full overload with a null valueSource.
        return createScalarAttributeDef(attribute, description, category,
                type, length, isRequired, defaultValue, valueConstraint, null);
    }

    // ======================================================================
    // public IScalarAttributeDef createScalarAttributeDef(String attribute,
    // String description, String category, int type, int length,
    // boolean isRequired, IAttributeValue defaultValue,
    // IAttributeValueConstraint valueConstraint, String valueSource)
    // ======================================================================
    //
    public IScalarAttributeDef createScalarAttributeDef(String attribute,
            String description, String category, int type, int length,
            boolean isRequired, IAttributeValue defaultValue,
            IAttributeValueConstraint valueConstraint, String valueSource)
    {
        IScalarAttributeDef object = null;

        // Only local names are accepted. A qualified name such as "crm.age" returns null without a
        // lookup, a write or an error.
        if (isLocalAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                object = new ScalarAttributeDef(attribute, description, category,
                type, length, isRequired,
                defaultValue,
                valueConstraint, valueSource, this);

                // Write first, cache after, so a failed write leaves no cached definition and
                // returns null.
                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public IScalarAttributeDef createScalarAttributeDef(String attribute,
    // String description, String category, int type,
    // String connectionAlias)
    // ======================================================================
    //
    public IScalarAttributeDef createScalarAttributeDef(String attribute,
            String description, String category, int type,
            String connectionAlias)
    {
        IScalarAttributeDef object = null;

        // Accepts local or qualified names and records connectionAlias with a new definition. An
        // existing definition keeps what it has.
        if (isValidAttribute(attribute))
        {
            object = getScalarAttributeDef(attribute);

            if (object == null)
            {
                object = new ScalarAttributeDef(attribute, description,
                        category, type, connectionAlias, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public String getScalarAttributeCategory(String attribute)
    // ======================================================================
    //
    public String getScalarAttributeCategory(String attribute)
    {
        // null when no definition exists for the name.
        String category = null;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
            category = object.getAttributeCategory();

        return category;
    }

    // ======================================================================
    // public int getScalarAttributeType(String attribute)
    // ======================================================================
    //
    public int getScalarAttributeType(String attribute)
    {
        // -1 signals that no definition exists. Otherwise the stored type code is returned.
        int type = -1;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
            type = object.getType();

        return type;
    }

    // ======================================================================
    // public IScalarAttributeDef getScalarAttributeDef(String attribute)
    // ======================================================================
    //
    public IScalarAttributeDef getScalarAttributeDef(String attribute)
    {
        // Preloads all scalar definitions on a miss. Every routing method that handles a local
        // scalar attribute looks its definition up here.
        return (IScalarAttributeDef) getObjectWithPreload(scalarAttributeDefModel_,
                attribute);
    }

    // ======================================================================
    // public boolean removeScalarAttributeDef(String attribute)
    // ======================================================================
    //
    public boolean removeScalarAttributeDef(String attribute)
    {
        // true when no definition exists. Otherwise the delete result is returned and the cache
        // for scalar definitions is cleared.
        boolean okay = true;
        IScalarAttributeDef object = getScalarAttributeDef(attribute);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllScalarAttributeDefObjects(
    // String key)
    // ======================================================================
    //
    public INamedObjectIterator getAllScalarAttributeDefObjects(String key)
    {
        // The key narrows the listing by the access key prefix of the stored names; getAllObjects
        // builds the filter.
        return getAllObjects(scalarAttributeDefModel_, key);
    }

    // ======================================================================
    // public IHistoryAttributeDef createHistoryAttributeDef(String attribute,
    // String description)
    // ======================================================================
    //
    public IHistoryAttributeDef createHistoryAttributeDef(String attribute,
            String description)
    {
        // Find-or-create for history definitions with only a description. Names must pass
        // isValidAttribute.
        IHistoryAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getHistoryAttributeDef(attribute);

            if (object == null)
            {
                object = new HistoryAttributeDef(attribute, description, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public IHistoryAttributeDef createHistoryAttributeDef(String attribute,
    // String description, String category)
    // ======================================================================
    //
    public IHistoryAttributeDef createHistoryAttributeDef(String attribute,
            String description, String category)
    {
        // As above, also storing the category with a new definition.
        IHistoryAttributeDef object = null;

        if (isValidAttribute(attribute))
        {
            object = getHistoryAttributeDef(attribute);

            if (object == null)
            {
                object = new HistoryAttributeDef(attribute, description,
                        category, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public String getHistoryAttributeCategory(String attribute)
    // ======================================================================
    //
    public String getHistoryAttributeCategory(String attribute)
    {
        // null when the history definition does not exist.
        String category = null;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
            category = object.getAttributeCategory();

        return category;
    }

    // ======================================================================
    // public IHistoryAttributeDef getHistoryAttributeDef(String attribute)
    // ======================================================================
    //
    public IHistoryAttributeDef getHistoryAttributeDef(String attribute)
    {
        // Preloads all history definitions on a miss. Every local history read and write resolves
        // its definition here.
        return (IHistoryAttributeDef) getObjectWithPreload(historyAttributeDefModel_,
                attribute);
    }

    // ======================================================================
    // public boolean removeHistoryAttributeDef(String attribute)
    // ======================================================================
    //
    public boolean removeHistoryAttributeDef(String attribute)
    {
        // true when missing. Otherwise the delete result is returned and the history definition
        // cache is cleared.
        boolean okay = true;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllHistoryAttributeDefObjects(
    // String key)
    // ======================================================================
    //
    public INamedObjectIterator getAllHistoryAttributeDefObjects(String key)
    {
        // Filtered by access key in the same way as the scalar definition listing.
        return getAllObjects(historyAttributeDefModel_, key);
    }

    // ======================================================================
    // public boolean isFieldDefined(String attribute, String field)
    // ======================================================================
    //
    public boolean isFieldDefined(String attribute, String field)
    {
        // Fields are global definitions looked up by name. The attribute definition then says
        // whether that field belongs to it. A missing attribute or field gives false.
        boolean isDefined = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            IHistoryAttributeFieldDef member = getHistoryAttributeFieldDef(field);

            if (member != null)
                isDefined = object.isFieldDefined(member);
        }

        return isDefined;
    }

    // ======================================================================
    // public boolean setFieldDefs(String attribute, INameIterator fields)
    // ======================================================================
    //
    public boolean setFieldDefs(String attribute, INameIterator fields)
    {
        // Replaces the attribute's whole field set. All fields are removed first, each listed
        // field is added, and the definition is written once at the end. An unknown field name
        // throws before that write, so nothing is written for that call.
        boolean okay = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            if (fields != null)
            {
                String field;
                IHistoryAttributeFieldDef member;

                object.removeAllFieldDefs();

                // Only add fields specified in the list
                int curRow = fields.currentRow();
                // Starts at the list's current row and advances one row per pass until moveToRow
                // returns false. If the current row is -1 the loop is skipped, and the definition
                // is written with no fields at all.
                while (curRow != -1 && fields.moveToRow(3, curRow++))
                {
                    field = fields.getName();
                    member = getHistoryAttributeFieldDef(fields.getName());
                    if (member == null)
                    {
                        setErrno(-13708);
                        throw new IllegalArgumentException(
                              "History attribute field definition not found: "
                              + field);
                    }
                    object.setFieldDef(member);
                }

                // changeObject writes the definition and replaces its data in the class hash. Its
                // result is returned.
                okay = changeObject(object);
            }
            else
                throw new IllegalArgumentException(
                        "Field list argument is invalid");
        }
        else
        {
            // An unknown attribute always throws here, instead of returning false.
            setErrno(-13708);
            throw new IllegalArgumentException(
                        "History attribute definition not found: " + attribute);
        }

        return okay;
    }

    // ======================================================================
    // public boolean removeFieldDefs(String attribute, INameIterator fields)
    // ======================================================================
    //
    public boolean removeFieldDefs(String attribute, INameIterator fields)
    {
        // Removes only the listed fields and keeps the others, then writes once. As in
        // setFieldDefs, an unknown field name throws before the write.
        boolean okay = false;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
        {
            if (fields != null)
            {
                String field;
                IHistoryAttributeFieldDef member;

                // Only remove fields specified in the list

                int curRow = fields.currentRow();
                // Same row walk as setFieldDefs, from the current row until moveToRow fails.
                while (curRow != -1 && fields.moveToRow(3, curRow++))
                {
                    field = fields.getName();
                    member = getHistoryAttributeFieldDef(fields.getName());
                    if (member == null)
                    {
                        setErrno(-13708);
                        throw new IllegalArgumentException(
                             "History attribute field definition not found: " +
                             field);
                    }
                    object.removeFieldDef(member);
                }

                okay = changeObject(object);
            }
            else
            {
                throw new IllegalArgumentException(
                       "Field list argument is invalid");
            }
        }
        else
        {
            setErrno(-13708);
            throw new IllegalArgumentException(
                        "History attribute definition not found: " + attribute);
        }

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllFieldDefs(String attribute)
    // ======================================================================
    //
    public INamedObjectIterator getAllFieldDefs(String attribute)
    {
        // Throws, instead of returning null, when the history definition does not exist; most
        // getters here return null in that case.
        INamedObjectIterator iter = null;
        IHistoryAttributeDef object = getHistoryAttributeDef(attribute);

        if (object != null)
            iter = object.getAllFieldDefs();
        else
        {
            setErrno(-13708);
            throw new IllegalArgumentException(
                        "History attribute definition not found: " + attribute);
        }

        return iter;
    }


    // ======================================================================
    // public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
    // String name, String description)
    // ======================================================================
    //
    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
                                     String name, String description)
    {
        // Find-or-create for a field definition. The name must pass isValidAttribute.
        IHistoryAttributeFieldDef object = null;

        if (isValidAttribute(name))
        {
            object = getHistoryAttributeFieldDef(name);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(name, description, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
    //     String name, String description, String category, int type,
    //     int length, boolean isRequired, IAttributeValue defaultValue,
    //     IAttributeValueConstraint valueConstraint, boolean isKey,
    //     boolean isRequiredConstraint)
    // ======================================================================
    //
    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
            String name, String description, String category, int type,
            int length, boolean isRequired,
            IAttributeValue defaultValue,
            IAttributeValueConstraint valueConstraint,
            boolean isKey,
            boolean isRequiredConstraint)
    {
        IHistoryAttributeFieldDef object = null;

        // This full overload only accepts local names. A qualified name returns null with no
        // error.
        if (isLocalAttribute(name))
        {
            object = getHistoryAttributeFieldDef(name);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(
                     name,
                     description,
                     category,
                     type,
                     length,
                     isRequired,
                     defaultValue,
                     valueConstraint,
                     isKey,
                     isRequiredConstraint,
                     this);
                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
    //     String name, String description, String category, int type,
    //     IAttributeValueConstraint valueConstraint,
    //     boolean isKey, boolean isRequiredConstraint, String connectionAlias)
    // ======================================================================
    //
    public IHistoryAttributeFieldDef createHistoryAttributeFieldDef(
            String name, String description, String category, int type,
            IAttributeValueConstraint valueConstraint,
            boolean isKey,
            boolean isRequiredConstraint,
            String connectionAlias)
    {
        IHistoryAttributeFieldDef object = null;

        // The connectionAlias overload is the reverse of the full one. Only non-local names are
        // accepted, so "crm.total" can be defined here and "total" returns null.
        if (!isLocalAttribute(name))
        {
            object = getHistoryAttributeFieldDef(name);

            if (object == null)
            {
                object = new HistoryAttributeFieldDef(name, description,
                        category, type, valueConstraint, isKey,
                        isRequiredConstraint, connectionAlias, this);

                if (!object.writeObject(this))
                    object = null;
                else
                    cacheObject(object);
            }
        }

        return object;
    }

    // ======================================================================
    // public String getHistoryAttributeFieldCategory(String field)
    // ======================================================================
    //
    public String getHistoryAttributeFieldCategory(String field)
    {
        // null when the field definition does not exist.
        String category = null;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
            category = object.getAttributeCategory();

        return category;
    }

    // ======================================================================
    // public int getHistoryAttributeFieldType(String field)
    // ======================================================================
    //
    public int getHistoryAttributeFieldType(String field)
    {
        // -1 signals a missing field definition.
        int type = -1;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
            type = object.getType();

        return type;
    }

    // ======================================================================
    // public IHistoryAttributeFieldDef getHistoryAttributeFieldDef(
    //                                  String field)
    // ======================================================================
    //
    public IHistoryAttributeFieldDef getHistoryAttributeFieldDef(
                                     String field)
    {
        // Preloads all field definitions on a miss. setFieldDefs, removeFieldDefs, isFieldDefined
        // and the sum query resolve fields here.
        return (IHistoryAttributeFieldDef)getObjectWithPreload(
                 historyAttributeFieldDefModel_,
                 field);
    }

    // ======================================================================
    // public boolean removeHistoryAttributeFieldDef(String field)
    // ======================================================================
    //
    public boolean removeHistoryAttributeFieldDef(String field)
    {
        // true when missing. Otherwise the delete result is returned and the field definition
        // cache is cleared.
        boolean okay = true;
        IHistoryAttributeFieldDef object = getHistoryAttributeFieldDef(field);

        if (object != null)
            okay = removeObject(object);

        return okay;
    }

    // ======================================================================
    // public INamedObjectIterator getAllHistoryAttributeFieldDefObjects(
    //                             String key)
    // ======================================================================
    //
    public INamedObjectIterator getAllHistoryAttributeFieldDefObjects(
                                String key)
    {
        return getAllObjects(historyAttributeFieldDefModel_, key);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(boolean value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(boolean value)
    {
        // Each createAttributeValue overload wraps its argument in a new NewAttributeValue. None
        // of them touches the database or the cache.
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(String value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(String value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(short value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(short value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(int value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(int value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(long value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(long value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(double value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(double value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(Date value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(Date value)
    {
        // Date, Time and Timestamp are stored as their millisecond value from getTime. A null
        // argument becomes 0L, the same value as the epoch itself.
        return new NewAttributeValue((value != null) ? value.getTime() : 0L);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(Time value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(Time value)
    {
        return new NewAttributeValue((value != null) ? value.getTime() : 0L);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(Timestamp value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(Timestamp value)
    {
        return new NewAttributeValue((value != null) ? value.getTime() : 0L);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(byte[] value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(byte[] value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(Object value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(Object value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(BigDecimal value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(BigDecimal value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(IList value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(IList value)
    {
        return new NewAttributeValue(value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(int type, String value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(int type, String value)
    {
        return new NewAttributeValue(type, value);
    }

    // ======================================================================
    // public IAttributeValue createAttributeValue(int type, Object value)
    // ======================================================================
    //
    public IAttributeValue createAttributeValue(int type, Object value)
    {
        return new NewAttributeValue(type, value);
    }

    // ======================================================================
    // public IHistoryAttributeValue createHistoryAttributeValue(
    //                               String attribute)
    // ======================================================================
    //
    public IHistoryAttributeValue createHistoryAttributeValue(String attribute)
    {
        // The value is bound to the attribute's history definition. null means the attribute has
        // no history definition.
        IHistoryAttributeValue value = null;
        IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

        if (definition != null)
            value = new HistoryAttributeValue(definition);

        return value;
    }

    // ======================================================================
    // public IHistoryAttributeCriteria createHistoryAttributeCriteria(
    //                                  String attribute)
    // ======================================================================
    //
    public IHistoryAttributeCriteria createHistoryAttributeCriteria(
                                     String attribute)
    {
        // Criteria are bound to the attribute's history definition, and null means it has none.
        IHistoryAttributeCriteria value = null;
        IHistoryAttributeDef definition = getHistoryAttributeDef(attribute);

        if (definition != null)
            value = new HistoryAttributeCriteria(definition);

        return value;
    }

    // ======================================================================
    // public IHistoryAttributeCriteria createHistoryAttributeCriteria(
    //                                  String attribute, IList criteria)
    // Each row of the list supplies a "field" and a "value" column.
    // ======================================================================
    //
    public IHistoryAttributeCriteria createHistoryAttributeCriteria(
                                     String attribute, IList criteria)
    {
        // Starts from empty criteria for the attribute. A null attribute result or a null list
        // returns that unchanged.
        IHistoryAttributeCriteria value = createHistoryAttributeCriteria(attribute);

        if ((value != null) && (criteria != null))
        {
            String lhs = "field";
            String rhs = "value";

            try
            {
                int curRow = criteria.currentRow();
                // Each row from the current row on adds one pair, taken from the "field" and
                // "value" columns.
                while (curRow != -1 && criteria.moveToRow(3, curRow++))
                {
                    value.set(criteria.getValue(lhs), criteria.getValue(rhs));
                }
            }
            catch (NoSuchFieldException e)
            {
                // A list without one of those columns records -106 and returns null, discarding
                // the pairs already set.
                setErrno(-106);
                value = null;
            }
        }

        return value;
    }

    // ======================================================================
    // public IAttributeValueConstraint createAttributeValueConstraint(
    //                                int type)
    // ======================================================================
    //
    public IAttributeValueConstraint createAttributeValueConstraint(int type)
    {
        // Same as the three-argument overload with no asset type and no asset attribute.
        return createAttributeValueConstraint(type, null, null);
    }

    // ======================================================================
    // public IAttributeValueConstraint createAttributeValueConstraint(
    //                                int type, String assetType,
    //                                String assetAttribute)
    // ======================================================================
    //
    public IAttributeValueConstraint createAttributeValueConstraint(
                                     int type, String assetType,
                                     String assetAttribute)
    {
        IAttributeValueConstraint constraint = null;

        // Only type codes -1, 0 and 1 map to a constraint: the undefined, range and enum classes
        // in that order. Any other code throws IllegalArgumentException.
        switch (type)
        {
        case -1:
            constraint = new NewAttributeValueUndefinedConstraint(
                                 assetType, assetAttribute);
            break;

        case 0:
            constraint = new NewAttributeValueRangeConstraint(
                                 assetType, assetAttribute);
            break;

        case 1:
            constraint = new NewAttributeValueEnumConstraint(
                                 assetType, assetAttribute);
            break;

        default:
            throw new IllegalArgumentException(
                        "Invalid constraint type specified: " + type);
        }

        return constraint;
    }

    // ======================================================================
    // public INameIterator createNameIterator()
    // Factory methods for iterator objects.
    // ======================================================================
    //
    public INameIterator createNameIterator()
    {
        // These factories each return a new, empty iterator of the matching kind for callers to
        // fill.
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

    // ======================================================================
    // public String getAccessID(String accessMethod)
    // Returns null if no connection is available for the access method.
    // ======================================================================
    //
    public String getAccessID(String accessMethod)
    {
        String rval = null;

        // For a null or "local" key the answer is the no-argument getAccessID, which here always
        // returns null. "all" also gives null. Any other key asks a new connection from that
        // access method, which is closed right after.
        if (isLocalAccessKey(accessMethod))
            rval = getAccessID();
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

    // ======================================================================
    // public void setAccessID(String accessMethod, String cid)
    // ======================================================================
    //
    public void setAccessID(String accessMethod, String cid)
    {
        if (isLocalAccessKey(accessMethod))
            setAccessID(accessMethod);
        else if (!isReservedAccessKey(accessMethod))
        {
            IConnection connection = getConnection(accessMethod);

            if (connection != null)
            {
                connection.setAccessID(cid);
                connection.close();
            }
        }
    }

    // ======================================================================
    // public String getAccessID()
    //
    // NOTE:  This method always returns null.  It is included for
    // compatibility with the IVisitorDataConnection interface.
    // ======================================================================
    //
    public String getAccessID()
    {
        return null;
    }

    // ======================================================================
    // public void setAccessID(String cid)
    //
    // NOTE:  This method does nothing.  It is included for compatibility
    // with the IVisitorDataConnection interface.
    // ======================================================================
    //
    public void setAccessID(String cid)
    {
    }

    // ======================================================================
    // public String getAccessKeyName()
    // ======================================================================
    //
    public String getAccessKeyName()
    {
        // Always the fixed local key name.
        return ACCESS_KEY_NAME;
    }

    // ======================================================================
    // public boolean commit()
    // The following methods are included for compatibility and do not have
    // functionality within this environment.
    // ======================================================================
    //
    public boolean commit()
    {
        // Always reports success. Writes go straight through each object's own writeObject, so
        // nothing is held here to commit or roll back.
        return true;
    }

    public boolean rollback()
    {
        return true;
    }

    public boolean connect(IVisitorDataConnection ivdc)
    {
        // The context is read from ivdc before close, because ivdc may be this object, whose
        // context close clears.
        if (ivdc != null)
        {
            ICS ics = ivdc.getICS();
            // close runs before the null check, so a connection whose ICS is null leaves this one
            // closed when the exception is thrown.
            close();

            if (ics != null)
                setICS(ics);
            else
                throw new IllegalArgumentException("Invalid ICS context");
        }
        else
            throw new IllegalArgumentException("Invalid IVDC context");

        return true;
    }

    public boolean close()
    {
        // Closing only drops the ICS reference. isClosed reports exactly that.
        setICS(null);
        return true;
    }

    public boolean isClosed()
    {
        return (getICS() == null);
    }

    // ======================================================================
    // public boolean isReadOnly()
    // public boolean isWriteOnly()
    // public boolean isReadWrite()
    // These methods identify connection behaviour characteristics.
    // ======================================================================
    //
    public boolean isReadOnly()
    {
        // Fixed flags: this connection always reads and writes.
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

    // ======================================================================
    // public boolean isJdbc()
    // This method identifies concrete implementations that use a JDBC
    // connection and underlying database.
    // ======================================================================
    //
    public boolean isJdbc()
    {
        // Always true for this class.
        return true;
    }


    // ======================================================================
    // Visitor data access.  Local attributes are handled by the visitor
    // object; other attributes are delegated to the connection registered
    // for their access key.
    // ======================================================================
    //
    public boolean isScalarDefined(String visitor, String attribute)
    {
        // A local name is checked against the visitor's stored scalars through its definition. Any
        // other name goes to the connection of its access key, which receives the full qualified
        // name. A missing visitor, definition or connection gives false.
        boolean isDefined = false;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IScalarAttributeDef definition = getScalarAttributeDef(
                                                    attribute);

                if (definition != null)
                    isDefined = object.isScalarDefined(definition);
            }
        }
        else
        {
            // isLocalAttribute also returns false for a malformed name such as "x.".
            // parseAccessKeyName then throws IllegalArgumentException here.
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
        // null when the visitor, the definition or the remote connection is missing.
        IAttributeValue value = null;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IScalarAttributeDef definition =
                      getScalarAttributeDef(attribute);

                if (definition != null)
                    value = object.getScalarValue(definition);
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getScalarValue(visitor, attribute);
                connection.close();
            }
        }

        return value;
    }

    public boolean setScalarValue(String visitor,
                  String attribute,
                  IAttributeValue value)
    {
        boolean okay = false;

        // For local attributes the definition must exist. Without it, error -13708 is recorded and
        // an exception is thrown, before any visitor is created.
        if (isLocalAttribute(attribute))
        {
            IScalarAttributeDef property = getScalarAttributeDef(attribute);

            if (property == null)
            {
                setErrno(-13708);
                throw new IllegalArgumentException(
                      "Scalar attribute definition not found: " + attribute);
            }

            // Creates the visitor on demand. That may already write once, for a new visitor or a
            // timestamp refresh, before changeObject writes the value and updates the cache.
            IVisitor object = createVisitor(visitor, null);

            if (object != null)
            {
                object.setScalarValue(property, value);
                okay = changeObject(object);
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                // The remote connection gets the full qualified name and decides itself how to
                // store it. The connection is closed after the call.
                okay = connection.setScalarValue(
                       visitor,
                       attribute,
                       value
                      );
                connection.close();
            }
        }

        return okay;
    }

    public boolean removeScalarValue(String visitor, String attribute)
    {
        // Starts true, so a missing visitor counts as a successful removal.
        boolean okay = true;

        if (isLocalAttribute(attribute))
        {
            IScalarAttributeDef property = getScalarAttributeDef(attribute);

            if (property == null)
            {
                setErrno(-13708);
                throw new IllegalArgumentException(
                        "Scalar attribute definition not found: " + attribute);
            }

            // Uses getVisitor, not createVisitor, so removing a value never creates a visitor.
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                object.removeScalarValue(property);
                okay = changeObject(object);
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                okay = connection.removeScalarValue(visitor, attribute);
                connection.close();
            }
        }

        return okay;
    }

    /**
     * Only the visitor's own stored scalars. No access key routing is done here.
     */
    public INameValueIterator getScalarValues(String visitor)
    {
        INameValueIterator iter = null;
        IVisitor object = getVisitor(visitor);

        if (object != null)
            iter = object.getScalarValues();

        return iter;
    }

    public boolean insertHistoryAttribute(String visitor,
                  IHistoryAttributeValue value)
    {
        boolean okay = false;
        // The definition carried by the value decides the routing.
        IHistoryAttributeDef attribute =
              (value != null) ? value.getHistoryAttributeDef() : null;

        // A null value has no definition, so isLocalAttribute is false. parseAccessKeyName(null)
        // in the else branch then throws IllegalArgumentException.
        if (isLocalAttribute(attribute))
        {
            // Create the visitor if necessary.

            IVisitor object = createVisitor(visitor, null);

            if (object != null)
            {
                okay = object.insertHistoryAttribute(value) && changeObject(object);
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                okay = connection.insertHistoryAttribute(visitor, value);
                connection.close();
            }
        }

        return okay;
    }

    public IObjectIterator getHistoryAttributeValues(String visitor,
                           String attribute,
                           IHistoryAttributeCriteria order,
                           long startTime, long endTime)
    {
        IObjectIterator iter = null;
        // Unlike the other history readers, this one parses the key first. A malformed name
        // therefore throws here. A name under the "all" key, such as "all.x", returns null instead
        // of reaching a connection.
        String key = parseAccessKeyName(attribute);

        if (isLocalAccessKey(key))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                     attribute);

                // The visitor needs the history definition. A missing definition, like a missing
                // visitor, yields null.
                if (definition != null)
                {
                    iter = object.getHistoryAttributeValues(
                           definition,
                           order,
                           startTime,
                           endTime
                          );
                }
            }
        }
        else if (!isReservedAccessKey(key))
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                iter = connection.getHistoryAttributeValues(
                       visitor,
                       attribute,
                       order,
                       startTime,
                       endTime
                      );
                connection.close();
            }
        }

        return iter;
    }

    /**
     * For a local attribute, the visitor, the history definition, the criteria and the time bounds
     * go to the visitor itself. Any other name goes to its access key's connection under the
     * qualified name. Anything missing gives null.
     */
    public IHistoryAttributeValue getNewestHistoryAttribute(String visitor,
                                  String attribute,
                                  IHistoryAttributeCriteria order,
                                  long startTime, long endTime)
    {
        IHistoryAttributeValue value = null;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                      attribute);

                if (definition != null)
                {
                    value = object.getNewestHistoryAttribute(
                            definition,
                            order,
                            startTime,
                            endTime
                           );
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getNewestHistoryAttribute(
                        visitor,
                        attribute,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    public long getNewestHistoryTimestamp(String visitor,
                String attribute,
                IHistoryAttributeCriteria order,
                long startTime, long endTime)
    {
        // 0L is returned when the visitor, the definition or the connection is missing.
        long value = 0L;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                    attribute);

                if (definition != null)
                {
                    value = object.getNewestHistoryTimestamp(
                            definition,
                            order,
                            startTime,
                            endTime
                           );
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getNewestHistoryTimestamp(
                        visitor,
                        attribute,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    public IHistoryAttributeValue getOldestHistoryAttribute(String visitor,
                                  String attribute,
                                  IHistoryAttributeCriteria order,
                                  long startTime, long endTime)
    {
        // Same routing as getNewestHistoryAttribute; null when anything is missing.
        IHistoryAttributeValue value = null;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                  attribute);

                if (definition != null)
                {
                    value = object.getOldestHistoryAttribute(
                            definition,
                            order,
                            startTime,
                            endTime
                           );
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getOldestHistoryAttribute(
                        visitor,
                        attribute,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    public long getOldestHistoryTimestamp(String visitor,
                String attribute,
                IHistoryAttributeCriteria order,
                long startTime, long endTime)
    {
        // 0L is returned when nothing supplies a timestamp.
        long value = 0L;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                  attribute);

                if (definition != null)
                {
                    value = object.getOldestHistoryTimestamp(
                            definition,
                            order,
                            startTime,
                            endTime
                           );
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getOldestHistoryTimestamp(
                        visitor,
                        attribute,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    public int getCountOfHistoryAttribute(String visitor, String attribute,
                IHistoryAttributeCriteria order,
                long startTime, long endTime)
    {
        // 0 is returned when the visitor, the definition or the connection is missing.
        int value = 0;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                  attribute);

                if (definition != null)
                {
                    value = object.getCountOfHistoryAttribute(
                            definition,
                            order,
                            startTime,
                            endTime
                           );
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                value = connection.getCountOfHistoryAttribute(
                        visitor,
                        attribute,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    public BigDecimal getSumForTimePeriodOfHistoryAttribute(String visitor,
                       String attribute, String field,
                       IHistoryAttributeCriteria order,
                       long startTime, long endTime)
    {
        // Starts at zero, which is returned when no path supplies a sum.
        BigDecimal value = BIGDECIMAL_ZERO;

        if (isLocalAttribute(attribute))
        {
            IVisitor object = getVisitor(visitor);

            if (object != null)
            {
                IHistoryAttributeDef definition = getHistoryAttributeDef(
                                                  attribute);

                if (definition != null)
                {
                    // The field is resolved as a global field definition by name. Both it and the
                    // attribute definition must exist for a local sum.
                    IHistoryAttributeFieldDef member =
                          getHistoryAttributeFieldDef(field);

                    if (member != null)
                    {
                        value = object.getSumForTimePeriodOfHistoryAttribute(
                                definition,
                                member,
                                order,
                                startTime,
                                endTime
                               );
                    }
                }
            }
        }
        else
        {
            IConnection connection =
                  getConnection(parseAccessKeyName(attribute));

            if (connection != null)
            {
                // The remote connection receives the qualified attribute and the field as plain
                // names.
                value = connection.getSumForTimePeriodOfHistoryAttribute(
                        visitor,
                        attribute,
                        field,
                        order,
                        startTime,
                        endTime
                       );
                connection.close();
            }
        }

        return value;
    }

    // ======================================================================
    // public boolean readObject(IPersistentObject object)
    // public boolean writeObject(IPersistentObject object)
    // ======================================================================
    //
    public boolean readObject(IPersistentObject object)
    {
        boolean okay = false;

        // Only objects of this package's persistent hierarchy whose container is a
        // PersistentContainer are accepted. Anything else, including null, throws and names the
        // class or "unknown".
        if (isValidPersistentObject(object))
        {
            okay = object.readObject(this);
        }
        else
        {
            throw new IllegalArgumentException("Cannot read object: " +
                ((object != null) ? object.getClass().toString() : "unknown"));
        }

        return okay;
    }

    public boolean writeObject(IPersistentObject object)
    {
        boolean okay = false;

        if (isValidPersistentObject(object))
        {
            // Delegates to the object's own write. Unlike the create methods, this does not update
            // any cache.
            okay = object.writeObject(this);
        }
        else
        {
            throw new IllegalArgumentException("Cannot write object: " +
                ((object != null) ? object.getClass().toString() : "unknown"));
        }

        return okay;
    }

    public boolean removeObject(IPersistentObject object)
    {
        boolean okay = false;

        if (isValidPersistentObject(object))
        {
            // Named records go through the private removeObject, which also clears cached copies.
            // Other persistent objects delete themselves without any cache work.
            if (isValidPersistentNamedObject(object))
                okay = removeObject((IPersistentNamedObject)object);
            else
                okay = object.removeObject(this);
        }
        else
        {
            throw new IllegalArgumentException("Cannot remove object: " +
                ((object != null) ? object.getClass().toString() : "unknown"));
        }

        return okay;
    }

	public void removeInactiveVisitors(String lastAccessTime)
	{
		// Runs through the transient "all" visitor, which getVisitor builds fresh and never
		// caches. The time string is passed on unchanged.
		IVisitor v = getVisitor("all");
		v.removeInactiveVisitors(lastAccessTime);
	}

	public void mergeLinkedVisitors(String lastAccessTime)
	{
		// Same pattern as removeInactiveVisitors, also through the transient "all" visitor.
		IVisitor v = getVisitor("all");
		v.mergeLinkedVisitors(lastAccessTime);
	}

    // ======================================================================
    // public static char getDelimiterAsChar()
    // public static String getDelimiterAsString()
    //
    // Return the character or character string which delimits embedded tokens
    // in qualified attribute names for the visitor database.
    // ======================================================================
    //
    public static char getDelimiterAsChar()
    {
        // Both delimiter accessors return the constants that the parsing methods and the LIKE
        // filters use.
        return ACCESS_TOKEN_DELIMIT_CHAR;
    }

    public static String getDelimiterAsString()
    {
        return ACCESS_TOKEN_DELIMIT_STRING;
    }

    // ======================================================================
    // public static String parseAccessKeyName(IAttributeDef attribute)
    // public static String parseAccessKeyName(String attribute)
    //
    // Check for qualified identifier to extract the database registry key name
    // for the connection object.  The term "local" is used for the associated
    // connection if no database key is specified in the qualified name.
    //
    // This method operates according to the following parsing rules:
    //
    // - If null or empty, the name is malformed.
    // - If no embedded delimiter to separate tokens, the access key is set
    //   to "local".
    // - If prepended with delimiter, the access key is set to "local".
    // - If an embedded delimiter, access key is set to string's token to the
    //   left of the delimiter.
    // - A delimiter alone or at the end of the name is malformed.
    // ======================================================================
    //
    public static String parseAccessKeyName(IAttributeDef attribute)
    {
        // A null definition is treated as a null name and so throws as malformed.
        return parseAccessKeyName((attribute != null) ? attribute.getName() : null);
    }

    public static String parseAccessKeyName(String attribute)
    {
        String key = null;
        // A null name gets length 0 and falls into the malformed branch.
        int length = ((attribute != null)? attribute.length() : 0);

        if (length > 0)
        {
            // Only the first separator counts. For example, "a.b.c" gives key "a".
            int sepPos = attribute.indexOf(getDelimiterAsChar());

            // A leading separator means local. For example, ".age" gives "local", and "." alone
            // throws.
            if (sepPos == 0)
            {
               if (length > 1)
                    key = ACCESS_KEY_NAME;
                else
                    throw new IllegalArgumentException(
                          formatMalformedAttributeMessage(attribute));
            }
            else if (sepPos == -1)
                key = ACCESS_KEY_NAME;
            else if (length > 1)
            {
                // The separator must be followed by at least one character. For example, "crm.age"
                // (separator at 3, length 7) gives "crm", while "crm." (separator at 3, length 4)
                // throws.
                if ((sepPos + 1) < length)
                    key = attribute.substring(0, sepPos);
                else
                    throw new IllegalArgumentException(
                          formatMalformedAttributeMessage(attribute));
            }
            else
                throw new IllegalArgumentException(
                      formatMalformedAttributeMessage(attribute));
        }
        else
            throw new IllegalArgumentException(
                  formatMalformedAttributeMessage(attribute));

        return key;
    }

    // ======================================================================
    // public static String parseAttributeName(String attribute)
    //
    // Check for qualified identifier to extract the actual attribute name
    // as found in the base driver table (without the access key name
    // prepended).
    //
    // This method operates according to the following parsing rules:
    //
    // - If null or empty, the name is malformed.
    // - If no embedded delimiter to separate tokens, the attribute name is
    //   the original name and unchanged.
    // - If an embedded delimiter, the attribute name is the part of the
    //   string right of the first delimiter.
    // ======================================================================
    //
    public static String parseAttributeName(String attribute)
    {
        // Returns the text after the first separator, or the whole name when there is none. For
        // example, "crm.age" and ".age" give "age", "a.b.c" gives "b.c", and "age" stays "age".
        String name = null;
        int length = ((attribute != null)? attribute.length() : 0);

        if (length > 0)
        {
            int sepPos = attribute.indexOf(getDelimiterAsChar());

            if (sepPos >= 0)
            {
               // A lone "." (length 1) throws.
               if (length > 1)
                    name = attribute.substring(sepPos + 1, length);
                else
                    throw new IllegalArgumentException(
                          formatMalformedAttributeMessage(attribute));
            }
            else if (sepPos == -1)
                name = attribute;
            else
                throw new IllegalArgumentException(
                      formatMalformedAttributeMessage(attribute));
        }
        else
            throw new IllegalArgumentException(
                  formatMalformedAttributeMessage(attribute));

        return name;
    }

    // ======================================================================
    // public static boolean isLocalAttribute(IAttributeDef attribute)
    // public static boolean isLocalAttribute(String attribute)
    //
    // Return "true" if the specified attribute has an access key name of
    // "local", which means that it is presumed to be a natively supported
    // attribute for the visitor data connection.
    // ======================================================================
    //
    public static boolean isLocalAttribute(IAttributeDef attribute)
    {
        // A null definition is never local.
        return ((attribute != null)
                ? isLocalAttribute(attribute.getName())
                : false);
    }

    public static boolean isLocalAttribute(String attribute)
    {
        boolean isLocal = false;

        try
        {
            // Any malformed name makes parseAccessKeyName throw. The exception is swallowed here,
            // so the answer is simply false.
            isLocal = ACCESS_KEY_NAME.equals(parseAccessKeyName(attribute));
        }
        catch (IllegalArgumentException e)
        {
        }

        return isLocal;
    }

    // ======================================================================
    // public static boolean isValidAttribute(String attribute)
    // ======================================================================
    //
    public static boolean isValidAttribute(String attribute)
    {
        // A local name is valid at once. For any other name the result comes from
        // parseAccessKeyName, which returns a key or throws. A malformed name therefore raises
        // IllegalArgumentException instead of returning false.
        boolean isValid = isLocalAttribute(attribute);

        if (!isValid)
            isValid = (parseAccessKeyName(attribute) != null);

        return isValid;
    }

    // ======================================================================
    // public static boolean isLocalAccessKey(String key)
    // public static boolean isReservedAccessKey(String key)
    // ======================================================================
    //
    public static boolean isLocalAccessKey(String key)
    {
        // null counts as local. A missing key is therefore handled by this connection, and
        // getConnection(null) returns this object.
        return ((key == null) || ACCESS_KEY_NAME.equals(key));
    }

    public static boolean isReservedAccessKey(String key)
    {
        // The reserved keys are null, "local" and "all". None of them can name a remote access
        // method.
        return ((isLocalAccessKey(key)) ||
                ("all".equals(key)));
    }

    // ======================================================================
    // public static int getCSPropertyAsInt(ICS ics, String name)
    //
    // Retrieve the specified property from the key/value store and return
    // it as an integer value.
    // ======================================================================
    //
    public static int getCSPropertyAsInt(ICS ics, String name)
    {
        // Parses the named store property as a decimal int. For example, "42" gives 42, while "4x"
        // throws IllegalArgumentException naming the property. A null name throws before any
        // lookup.
        int value = 0;

  		if (name != null)
  		{
           String property = KeyValueStoreProvider.getStore().getValue(name).toString();

  			if (property != null)
  			{
  				try
  				{
  					value = Integer.parseInt(property);
  				}
  				catch (NumberFormatException e)
  				{
  					throw new IllegalArgumentException(
  							"Conversion of property " + name + " to an integer failed");
  				}
  			}
  		}
  		else
  			throw new IllegalArgumentException(
  					"Property argument is invalid");

  		return value;
    }

    // ======================================================================
    // protected void finalize()
    //
    // Terminate the connection when the garbage collector calls for
    // finalization on the object.
    // ======================================================================
    //
    protected void finalize() throws Throwable
    {
        // Finalization only clears the ICS reference through close.
        close();
    }

    // ======================================================================
    // private static String formatMalformedAttributeMessage(String attribute)
    // ======================================================================
    //
    private static String formatMalformedAttributeMessage(String attribute)
    {
        // A null name is shown as "(null)" in the message.
        return ("Malformed attribute name: " + ((attribute != null) ?
                 attribute : "(null)"));
    }

    // ======================================================================
    // private IPersistentNamedObject getObject(Class instanceClass,
    //                                           String objectName)
    //
    // Look up an object in the ICS object pool first, then rebuild it from
    // the cached data held in the synchronized hash for its class.
    // ======================================================================
    //
    private IPersistentNamedObject getObject(Class instanceClass,
                                              String objectName)
    {
        // Lookup in two levels. First comes the ICS object pool under the class and name key, then
        // the class's synchronized hash, whose entry is a Hashtable of the record's data. A hash
        // hit builds a fresh instance, fills it from that Hashtable and pools it. A miss in both
        // returns null without reading the database.
        IPersistentNamedObject result;

        // Check within the shared environment first.

        String key = getVariableKey(instanceClass, objectName);
        result = (IPersistentNamedObject)getICS().GetObj(key);

        if (result != null)
            return result;

        // Check for non-existence of the object, based on cached property.

        ISyncHash hash = getSyncHash(instanceClass, true);
        Hashtable hashTable = (Hashtable)hash.get(objectName);

        // No entry means the record is not cached. The callers, not this method, then go to the
        // database.
        if (hashTable == null)
            return null;

        // Build a new instance from the cached data.

        Class[] ctorArgs =
        {
            String.class,
            IConnection.class
        };
        Object[] instanceArgs =
        {
            objectName,
            this
        };
        int rc = 0;

        try
        {
            // Requires a public (String, IConnection) constructor. Without one, error -902 is
            // recorded and null is returned.
            Constructor ctorObject = instanceClass.getConstructor(ctorArgs);
            result = (IPersistentNamedObject)ctorObject.newInstance(instanceArgs);
            // The cache holds a Hashtable rather than an object instance, so
            // populate the new instance from it.
            
            result.setInstanceObject(this, hashTable);
            // Pooling the rebuilt instance lets the next lookup under this ICS return it without
            // another rebuild.
            getICS().SetObj(key, result);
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
        	e.printStackTrace();
            rc = -100;
        }

        // Any reflection or fill failure records its error number and yields null, as if the
        // record were not cached.
        if (rc != 0)
        {
            setErrno(rc);
            result = null;
        }

        return result;
    }
    
    private void updateObject(Class instanceClass, String objectName, 
				IPersistentNamedObject object)
    {
        // Replaces the hash entry with the object's current instance data. The ICS pool entry is
        // not touched here.
        ISyncHash hash = getSyncHash(instanceClass, true);

        hash.remove(objectName);
        Object instanceObject = object.getInstanceObject();
        hash.put(objectName, instanceObject);
    }

    // ======================================================================
    // private void setObject(Class instanceClass, String objectName,
    //                         IPersistentNamedObject object)
    //
    // Store an object in the ICS object pool and its data in the
    // synchronized hash for its class.
    // ======================================================================
    //
    private void setObject(Class instanceClass, String objectName,
                            IPersistentNamedObject object)
    {
        // Save in the shared environment first.

        String key = getVariableKey(instanceClass, objectName);
        // The pool gets the live object. The hash gets only its instance data, from which
        // getObject can rebuild an instance when the pool misses.
        getICS().SetObj(key, object);

        // Update cached property to reflect valid object status.

        ISyncHash hash = getSyncHash(instanceClass, true);
        Object instanceObject = object.getInstanceObject();
        hash.put(objectName, instanceObject);
    }

    // ======================================================================
    // private void clearObject(Class instanceClass, String objectName)
    //
    // Remove an object from the ICS object pool and clear the synchronized
    // hash for its class.
    // ======================================================================
    //
    private void clearObject(Class instanceClass, String objectName)
    {
        // If present, clear from the shared environment as well.

        String key = getVariableKey(instanceClass, objectName);
        // Clears the pool entry for this name only. The hash step below, by contrast, empties
        // every entry of the class, so all records of that class not in the pool must be read from
        // the database again.
        getICS().SetObj(key, null);

        // Clear the whole cached hash for this class, if it exists.

        ISyncHash hash = getSyncHash(instanceClass, false);

        // With create false a missing hash is not made, so there is nothing to clear.
        if (hash != null)
            hash.clear();
    }

    // ======================================================================
    // private ISyncHash getSyncHash(Class instanceClass, boolean create)
    //
    // Return the synchronized hash that caches objects of the given class.
    // ======================================================================
    //
    private ISyncHash getSyncHash(Class instanceClass, boolean create)
    {
        // If no ICS context is available, establish a new one as a
        // convenience.

        if (null == getICS())
        {
            // Without an ICS, a new one is made with Factory.newCS. A failure there is ignored.
            try
            {
                setICS(Factory.newCS());
            }
            catch (Exception e)
            {
            }
        }

        // The hash is named after the class of the cached objects.

        getICS().ClearErrno();

        // The hash is named by the prefix plus the full class name, for example
        // "_com.zalralix.visitor.data.Visitor". The create flag decides whether a missing hash
        // is made.
        ISyncHash result = getICS().GetSynchronizedHash(PREFIX +
                            instanceClass.getName(), create, 10, 32, false, true);
        return result;
    }

    // ======================================================================
    // private IPersistentNamedObject getObjectWithPreload(
    //                                IPersistentNamedObject model, String name)
    //
    // Look up an object in the cache.  If it is not there, all objects of
    // the model's type are read from the database and cached, so that later
    // requests can be served from memory.
    // ======================================================================
    //
    private IPersistentNamedObject getObjectWithPreload(
                                   IPersistentNamedObject model, String name)
    {
        // Checks the cache first. On a miss, one query reads every record of the model's
        // container, caches each record not already cached, and then looks the requested name up
        // again. A name with no record returns null after that full load, so each miss on that
        // name repeats the query.
        IPersistentNamedObject named = null;

        // A model outside this package's hierarchy, or a name rejected by Utilities.goodString,
        // returns null with no lookup.
        if (isValidPersistentNamedObject(model) && Utilities.goodString(name))
        {
            // The concrete class of the model is used as the cache key.

            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)model;
            // The concrete class of the model, not the model itself, is the cache key. Every
            // instance of a type therefore shares one pool key space and one hash.
            Class instanceClass = concreteObject.getClass();

            named = getObject(instanceClass, name);

            if (named == null)
            {
                // Object not in memory yet, load all objects of this type
                // from the database into memory.

                IList objectList;
                int rc = 0;

                try
                {
                    // Lists the rows of the model's container, with the "id" column used as each
                    // record's name.
                    objectList = AbstractPersistentObject.getObjectList(this,
                                  model.getContainer(),
                                  "id");
                    // A null list records -100, and the method returns null.
                    if (objectList == null)
                        rc = -100;
                    else
                    {
                        String instanceName;
                        Class[] ctorArgs =
                        {
                            String.class,
                            IConnection.class
                        };

                        // Only objects not already cached are loaded from
                        // the list.

                        for (int i = 0; objectList.moveToRow(3, i + 1); i++)
                        {
                            // Rows are visited from row 1 upward until moveToRow fails. The "id"
                            // column gives each record's name.
                            instanceName = objectList.getValue("id");

                            // A record already cached keeps its cached copy and is not rebuilt
                            // from this row.
                            if (getObject(instanceClass, instanceName) == null)
                            {
                                Object[] instanceArgs =
                                {
                                    instanceName,
                                    this
                                };
                                Constructor ctorObject = instanceClass.getConstructor(ctorArgs);
                                AbstractPersistentNamedObject instanceObject = 
                                                      (AbstractPersistentNamedObject)ctorObject.newInstance(instanceArgs);

                                // The instance reads its fields from the current row of the list,
                                // not with a query of its own. Only records that read back and
                                // report isPersistent are cached.
                                if (instanceObject.readObject(this, objectList) &&
                                    instanceObject.isPersistent())
                                {
                                    setObject(instanceClass, instanceName, 
                                                 instanceObject);
                                }
                            }
                        }
                    }

                    // The second lookup serves the requested name from what the loop just cached.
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

                // A reflection failure while building any record discards the whole lookup. It
                // records the error number and returns null, even for a name that was already
                // cached.
                if (rc != 0)
                {
                    setErrno(rc);
                    named = null;
                }
            }

            // Whether it came from the cache or the load, the object is bound to this connection
            // before it is returned.
            if (named != null)
                named.setConnection(this);
        }

        return named;
    }

    // ======================================================================
    // private IPersistentNamedObject getObject(IPersistentNamedObject model,
    //                                           String name)
    //
    // Look up a single object in the cache, reading it from the database
    // and caching it if it is not there yet.
    // ======================================================================
    //
    private IPersistentNamedObject getObject(IPersistentNamedObject model,
                                              String name)
    {
        // Single-record variant used for visitors. On a miss it builds one instance and reads just
        // that record. The instance is cached only if the read succeeds and it reports
        // isPersistent, so a name with no record gives null and caches nothing.
        IPersistentNamedObject named = null;

        if (isValidPersistentNamedObject(model) && Utilities.goodString(name))
        {
            // The concrete class of the model is used as the cache key.

            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)model;
            Class instanceClass = concreteObject.getClass();

            named = getObject(instanceClass, name);

            if (named == null)
            {
                // Object not in memory yet, create it with the (name,
                // connection) constructor and read it from the database.

                int rc = 0;

                try
                {
                    Class[] ctorArgs =
                    {
                        String.class,
                        IConnection.class
                    };
                    Object[] instanceArgs =
                    {
                        name,
                        this
                    };
                    Constructor ctorObject = instanceClass.getConstructor(ctorArgs);
                    IPersistentNamedObject instanceObject = (IPersistentNamedObject)ctorObject.newInstance(instanceArgs);

                    // Both conditions must hold. A read that returns true for a record that is not
                    // persistent still yields null.
                    if (instanceObject.readObject(this) &&
                        instanceObject.isPersistent())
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
                // A cached hit is rebound to this connection. A freshly read instance already
                // holds it from its constructor.
                named.setConnection(this);
            }
        }

        return named;
    }

    // ======================================================================
    // private INamedObjectIterator getAllObjects(IPersistentNamedObject model)
    // private INamedObjectIterator getAllObjects(IPersistentNamedObject model,
    //                                             String key)
    //
    // Query the persistent store for the names of all objects of the
    // model's type and return them through getObject(), so that cached
    // versions are used where present.
    //
    // The "key" restricts the result to objects of the given access key;
    // if null or empty, all objects are returned.
    // ======================================================================
    //
    private INamedObjectIterator getAllObjects(IPersistentNamedObject model)
    {
        // Lists every record of the model's type, with no key filter.
        return getAllObjects(model, null);
    }

    private INamedObjectIterator getAllObjects(IPersistentNamedObject model, String key)
    {
        NamedObjectIterator iter = null;

        if (isValidPersistentNamedObject(model))
        {
            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)model;
            // The table is the container's name and the selected column is the model's name
            // property, so the query returns only names.
            String container = concreteObject.getContainer().getName();
            String name = concreteObject.getNameProperty();

            // Get a list of object names based on the object's type.

            StringBuffer text = new StringBuffer(
                                    "SELECT " + name + " FROM " + container);
            
            // A filter is added only when key passes Utilities.goodString. "local" keeps names
            // with no dot. A non-reserved key "crm" keeps names LIKE 'crm.%', with single quotes
            // doubled for the SQL literal. "all" adds no filter.
            if (Utilities.goodString(key))
            {
                if (isLocalAccessKey(key))
                {
			text.append(" WHERE " + name + " NOT LIKE '%" +
                                                         ACCESS_TOKEN_DELIMIT_STRING + "%'");
                }
                else if (!isReservedAccessKey(key))
			text.append(" WHERE " + name + " LIKE '" + key.replace("'", "''") +
                                           ACCESS_TOKEN_DELIMIT_STRING + "%'");
            }
            
            // Ordering by name makes the iterator list records in name order.
            text.append(" ORDER BY " + name);

            // Use a convenience super-class method to get results.

            IList list = AbstractPersistentNamedObject.executeSQL(this, 
                                                      container, text.toString(), 
                                                      -1, true, false);

            if (list != null)
            {
                int rc = 0;

                try
                {
                    // The query selects a single column, so its name is taken from position 0.
                    String columnName = list.getColumnName(0);
                    String instanceName;
                    IPersistentNamedObject object;

                    iter = new NamedObjectIterator();

                    int curRow = list.currentRow();

                    // Walks from the list's current row until moveToRow fails.
                    while (curRow != -1 && list.moveToRow(3, curRow++))
                    {
                        instanceName = list.getValue(columnName);

                        if (Utilities.goodString(instanceName))
                        {
                            // Each name is resolved through getObject, which reads and caches
                            // records one at a time on a miss. Names whose record does not read
                            // back are left out.
                            object = getObject(model, instanceName);

                            if (object != null)
                                iter.set(object.getName(), object.getDescription(), object);
                        }
                    }
                }
                catch (NoSuchFieldException e)
                {
                    // A missing column records -106 and discards the partly built iterator.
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

    // ======================================================================
    // private boolean removeObject(IPersistentNamedObject object)
    //
    // Remove the object from the database and clear it from the cache.
    // ======================================================================
    //
    private boolean removeObject(IPersistentNamedObject object)
    {
        // Objects outside this package's hierarchy are left alone and report true.
        boolean okay = true;

        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            // The delete runs first. The cache is cleared afterwards whatever the delete returned,
            // so the next lookup goes back to the database.
            okay = object.removeObject(this);
            clearObject(instanceClass, oName);
        }

        return okay;
    }


    // ======================================================================
    // private void cacheObject(IPersistentNamedObject object)
    //
    // Add a newly written object to the cache.
    // ======================================================================
    //
    private void cacheObject(IPersistentNamedObject object)
    {
        // Only objects of this package's hierarchy are cached. Others are ignored.
        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            // Keyed by the object's concrete class and its own name, the same key that getObject
            // and getObjectWithPreload use.
            setObject(instanceClass, oName, object);
        }
    }

    // ======================================================================
    // private boolean changeObject(IPersistentNamedObject object)
    //
    // Write the object to the database and update its cached data.
    // ======================================================================
    //
    private boolean changeObject(IPersistentNamedObject object)
    {
        // Writes first. The cached data is then replaced whatever the write returned, and the
        // write result is what the caller gets.
        boolean okay = object.writeObject(this);

        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            updateObject(instanceClass, oName, object);
        }

        return okay;
    }
    
    
    // ======================================================================
    // private void reloadObject(IPersistentNamedObject object)
    //
    // Clear the cached version of an object so that it is re-loaded from
    // the database on its next access.
    // ======================================================================
    //
    private void reloadObject(IPersistentNamedObject object)
    {
        // Drops the pool entry and clears the class hash through clearObject, so the next lookup
        // reads from the database.
        if (isValidPersistentNamedObject(object))
        {
            AbstractPersistentNamedObject concreteObject = 
                                          (AbstractPersistentNamedObject)object;
            Class instanceClass = concreteObject.getClass();
            String oName = object.getName();

            clearObject(instanceClass, oName);
        }
    }

    // ======================================================================
    // private IConnection getConnection(String key)
    //
    // Retrieve a database connection for the specified access key, if any.
    // If the key is local, this connection is returned.
    //
    // The caller is responsible for closing the returned connection with a
    // call to IConnection.close() when finished.
    // ======================================================================
    //
    private IConnection getConnection(String key)
    {
        // Every caller in this class passes a non-local key. The branch that returns this object
        // is therefore never closed by them.
        IConnection connection = null;

        if (!isLocalAccessKey(key))
        {
            // The key is resolved as an access method name through the preloaded method cache. An
            // unknown key gives null, and callers then return their default.
            IAccessMethod method = getAccessMethod(key);

            if (method != null)
            {
                // The new connection is connected to this one so that it takes over this ICS
                // context. The caller must close it.
                connection = method.getConnection(getICS());

                if (connection != null)
                    connection.connect(this);
            }
        }
        else
            connection = this;

        return connection;
    }

    // ======================================================================
    // private INameIterator getReferencedAttributeCategoryNames(
    //                       IAttributeDef model)
    //
    // Return the distinct set of attribute category names that are
    // referenced by definitions of the specified model's type.
    // ======================================================================
    //
    private INameIterator getReferencedAttributeCategoryNames(
                          IAttributeDef model)
    {
        // Runs a DISTINCT query on the category column of the model's container, skipping null
        // values. Each row's category becomes one name in the iterator.
        NameIterator iter = null;

        if (isValidPersistentAttributeObject(model))
        {
            AbstractAttributeDef concreteObject = 
                                 (AbstractAttributeDef)model;
            String container = concreteObject.getContainer().getName();
            String property = concreteObject.getAttributeCategoryProperty();

            // Use a convenience method to get results.

            String text = "SELECT DISTINCT " + property +
                          " FROM " + container +
                          " WHERE " + property + " IS NOT NULL";
            IList list = AbstractAttributeDef.executeSQL(
                             this,
                             container,
                             text,
                             -1,
                             true,
                             false);

            if (list != null)
            {
                iter = new NameIterator();

                try
                {
                    int curRow = list.currentRow();

                    // Walks from the list's current row until moveToRow fails.
                    while (curRow != -1 && list.moveToRow(3, curRow++))
                    {
                        iter.set(list.getValue(property));
                    }
                }
                catch (NoSuchFieldException e)
                {
                    // A missing category column records -106 and returns null instead of a partial
                    // iterator.
                    setErrno(-106);
                    iter = null;
                }
            }
        }

        return iter;
    }

    // ======================================================================
    // private boolean isValidPersistentObject(IPersistentObject object)
    // Return "true" if the object appears to be one of our implemented
    // classes.
    // ======================================================================
    //
    private boolean isValidPersistentObject(IPersistentObject object)
    {
        // Both the object's class and its container must belong to this package's persistent
        // hierarchy. null is never valid.
        boolean isValid = false;

        if (object != null)
        {
            isValid = (object instanceof AbstractPersistentObject) &&
                      (object.getContainer() instanceof PersistentContainer);
        }

        return isValid;
    }

    // ======================================================================
    // private boolean isValidPersistentNamedObject(IPersistentObject object)
    // Return "true" if the object appears to be one of our implemented
    // classes.
    // ======================================================================
    //
    private boolean isValidPersistentNamedObject(IPersistentObject object)
    {
        // Same test as isValidPersistentObject, but it requires the named base class that the
        // cache methods cast to.
        boolean isValid = false;

        if (object != null)
        {
            isValid = (object instanceof AbstractPersistentNamedObject) &&
                      (object.getContainer() instanceof PersistentContainer);
        }

        return isValid;
    }

    // ======================================================================
    // private boolean isValidPersistentAttributeObject(IAttributeDef object)
    // Return "true" if the object appears to be one of our implemented
    // classes.
    // ======================================================================
    //
    private boolean isValidPersistentAttributeObject(IAttributeDef object)
    {
        // Requires the attribute definition base class, which supplies the category column name
        // used in getReferencedAttributeCategoryNames.
        boolean isValid = false;

        if (object != null)
        {
            isValid = (object instanceof AbstractAttributeDef) &&
                      (object.getContainer() instanceof PersistentContainer);
        }

        return isValid;
    }

    // ======================================================================
    // private IPersistentObject[] getPersistentObjectSet(boolean isInstall)
    //
    // Return an array of objects implementing IPersistentObject that
    // represents the set used to build and destroy the database schema.
    // ======================================================================
    //
    private IPersistentObject[] getPersistentObjectSet(boolean isInstall)
    {
        // Install order: keys, methods and categories first, then the definitions, the history
        // field collection, and the visitor tables.
        IPersistentObject[] installSource =
        {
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
            new VisitorScalarUnlimitedCollection(this)
        };
        // Deinstall order is the same except that the history field collection comes before the
        // history field definitions.
        IPersistentObject[] deinstallSource =
        {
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
            new VisitorScalarUnlimitedCollection(this)
        };
        // Both templates are built on every call, and only the chosen one is copied into the new
        // array that is returned.
        IPersistentObject[] destination = new IPersistentObject[(isInstall) ?
                                           installSource.length :
                                           deinstallSource.length];

        if (isInstall)
            System.arraycopy(installSource, 0, destination, 0, installSource.length);
        else
            System.arraycopy(deinstallSource, 0, destination, 0, deinstallSource.length);

        return destination;
    }

} // end of PersistentVisitorDataConnection
