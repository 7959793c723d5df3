/*
 * Wraps the visitors that the persistent parent connection returns in SessionVisitor objects, and
 * caches scalar attribute definitions by attribute name. Two static caches are shared by every
 * instance: a timed hashtable, always created, and a LinkedCache region created by the ICS-taking
 * constructor or setICS when LinkedCacheProvider is active. The static flag rsCacheOverInCache
 * chooses which of the two all lookups and removals use. Scalar get, set and test calls first
 * resolve the definition through that cache, then ask the wrapped visitor.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionVisitorDataConnectionImpl
        extends PersistentVisitorDataConnection
        implements IVisitorDataConnection {

    private static Log logger = LogFactory
            .getLog("oracle.wcsites.visitor.object");
    private static final String ScalarCacheName = "SessionScalarDefCache";

    private static LinkedCache scalarDefLinkedCache = null;
    /**
     * Starts false, so the timed hashtable serves lookups unless this package-visible flag is
     * switched; getScalarAttributeDef and removeCache both read it, so they always use the same
     * cache.
     */
    static boolean rsCacheOverInCache = false;

    /**
     * 1000 * 60 * 60 is 3,600,000, one hour when counted in milliseconds; being static, the table
     * is shared across all connections.
     */
    private static ftTimedHashtable scalarDefCache = ftTimedHashtable.getInstance(
            ScalarCacheName, -1, 1000 * 60 * 60, true, true);

    /**
     * Only logs; it never creates the linked cache region, which is left to the ICS-taking
     * constructor or setICS.
     */
    public SessionVisitorDataConnectionImpl() {
        if (logger.isDebugEnabled())
            logger
                    .debug("Using in memory Visitor Data Connectin Implementation");
    }

    public SessionVisitorDataConnectionImpl(ICS ics) {
        super(ics);

        if (LinkedCacheProvider.isActive()) {
            // The region is built only once per class; createIfAbsent returns any region already
            // registered under the same name.
            if (null == scalarDefLinkedCache) {
                CacheRegionConfig config = new CacheRegionConfigImpl(1000,
                        false,
                        86400L, 86400L, false, false, 0);
                scalarDefLinkedCache = LinkedCacheProvider.INSTANCE
                        .createIfAbsent(ScalarCacheName, config);
            }
        }
        if (logger.isDebugEnabled())
            logger
                    .debug("Using in memory Visitor Data Connectin Implementation");
    }

    public void setICS(ICS ics) {
        super.setICS(ics);
        if (LinkedCacheProvider.isActive()) {
            if (null == scalarDefLinkedCache) {
                CacheRegionConfig config = new CacheRegionConfigImpl(1000,
                        false,
                        86400L, 86400L, false, false, 0);
                scalarDefLinkedCache = LinkedCacheProvider.INSTANCE
                        .createIfAbsent(ScalarCacheName, config);
            }
        }

        // Cleared after super.setICS, so it overrides whatever value that call leaves.
        super.updateVisitor = false;
    }

    public IAttributeValue getScalarValue(String visitor, String attribute) {

        IScalarAttributeDef definition = getScalarAttributeDef(attribute);
        IVisitor object = getVisitor(visitor);
        return object.getScalarValue(definition);
    }

    public boolean isScalarDefined(String visitor, String attribute) {

        boolean isDefined = false;
        IScalarAttributeDef definition = getScalarAttributeDef(attribute);
        IVisitor object = getVisitor(visitor);
        // An unknown visitor gives false rather than an error.
        if (object != null) {
            isDefined = object.isScalarDefined(definition);
        }
        return isDefined;
    }

    public boolean setScalarValue(String visitor, String attribute,
                                  IAttributeValue value) {

        IScalarAttributeDef definition = getScalarAttributeDef(attribute);
        IVisitor object = getVisitor(visitor);
        object.setScalarValue(definition, value);
        // Always reports true; the visitor's own setScalarValue result is not consulted.
        return true;
    }

    public IVisitor getVisitor(String visitor) {
        IVisitor existing = super.getVisitor(visitor);
        // Visitors that are already SessionVisitor pass through, others are wrapped, and null
        // stays null.
        if (null != existing && existing instanceof SessionVisitor)
            return existing;
        return (null != existing) ? new SessionVisitor(existing) : existing;
    }

    public IVisitor createVisitor(String visitor, String description) {
        IVisitor ret = super.createVisitor(visitor, description);
        if (null != ret && ret instanceof SessionVisitor)
            return ret;
        // When the parent creates nothing, a new SessionVisitor is built from the name,
        // description and this connection, so this method never returns null.
        return (null != ret) ? new SessionVisitor(ret) : new SessionVisitor(visitor, description, this);
    }

    protected IVisitor getVisitorModel() {
        return visitorModel_;
    }

    /**
     * A single shared model with no connection, returned by getVisitorModel for every instance.
     */
    private static IVisitor visitorModel_ = new SessionVisitor(
            (IConnection) null);

    public IScalarAttributeDef getScalarAttributeDef(String attribute) {

        if (rsCacheOverInCache) {
            IScalarAttributeDef ret = (IScalarAttributeDef) scalarDefLinkedCache
                    .get(attribute);
            if (null == ret) {
                ret = super.getScalarAttributeDef(attribute);
                // Missing definitions are not cached, so each lookup of an unknown attribute goes
                // back to the parent.
                if (null == ret)
                    return null;
                scalarDefLinkedCache.put(attribute, ret);
            }
            return ret;
        }
        IScalarAttributeDef ret = (IScalarAttributeDef) scalarDefCache
                .get(attribute);
        if (null == ret) {
            ret = super.getScalarAttributeDef(attribute);
            if (null == ret)
                return null;
            scalarDefCache.put(attribute, ret);
        }
        return ret;
    }

    public boolean removeScalarAttributeDef(String attribute) {
        // Clearing on both sides of the removal also drops any entry that a lookup during the
        // removal may have put back.
        removeCache(attribute); // before operation.
        boolean removeStatus = super.removeScalarAttributeDef(attribute);
        removeCache(attribute); // after-operation.
        return removeStatus;
    }

    private static void removeCache(String attribute) {

        if (rsCacheOverInCache)
            scalarDefLinkedCache.remove(attribute);
        else
            scalarDefCache.remove(attribute);

    }

}
