/*
 * The basic asset: one row of its asset type's table, kept as column values by name, with its
 * binary columns, its children (rows of AssetRelationTree), the sites it is shared to (rows of
 * AssetPublication), and for types that use dimensions its dimensions (<type>_Dim) and dimension
 * parents (<type>_DimP). The static entry points work on a type by name and hand the work to the
 * type's own class, the "logic" column of the AssetType row, when that class declares its own
 * version; the type classes extend this one (mostly through BulkAsset). Methods that return int
 * return 0 or a negative errno.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.query.AssetStatisticsAction;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.ralbevex.assetcache.AssetCacheUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManagerImpl;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.basic.event.AssetEvent;
import com.zalralix.basic.event.AssetStatisticsItem;
import com.zalralix.basic.event.AssetStatisticsItemImpl;
import com.zalralix.basic.event.NameBasedPersistentListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Asset implements IAsset, IAbstractNode, DimensionableAssetInstance, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log LOG = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

    /** Errno of a lookup that found nothing, and of an argument that names nothing. */
    protected static final int NO_ROWS = -101;
    protected static final int BAD_PARAMS = -103;
    /** Errno of a checkout of an asset that is already checked out. */
    protected static final int ALREADY_CHECKED_OUT = -10014;

    /** Column names of the asset table. */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String SUBTYPE = "subtype";
    public static final String STATUS = "status";
    public static final String CREATEDDATE = "createddate";
    public static final String CREATEDBY = "createdby";
    public static final String UPDATEDDATE = "updateddate";
    public static final String UPDATEDBY = "updatedby";
    /** The asset's unique id, the same on every system the asset is copied to. */
    public static final String FW_UID = "fw_uid";
    public static final String STATUS_VOID = "VO";

    /** Tables of the asset's children, sites and dimension information. */
    private static final String RELATION_TABLE = "AssetRelationTree";
    private static final String PUB_TABLE = "AssetPublication";
    private static final String TAG_TABLE = "FW_Tag";
    private static final String ASSOC_TABLE = "AssocNamed";
    private static final String DIM_SUFFIX = "_Dim";
    private static final String DIMP_SUFFIX = "_DimP";
    private static final String OWNER = "cs_ownerid";
    private static final String DIM_ID = "cs_assetid";
    private static final String DIM_TYPE = "cs_assettype";
    private static final String DIM_GROUP = "cs_group";

    /** The columns every asset table holds, added by Install when the schema lacks them. */
    private static final AssetColDef[] assetDef = {
        new AssetColDef(NAME, 12, 64, true, false, "Name"),
        new AssetColDef(DESCRIPTION, 12, 128, false, false, "Description"),
        new AssetColDef(SUBTYPE, 12, 24, false, false, "Subtype"),
        new AssetColDef(STATUS, 12, 2, true, false, "Status"),
        new AssetColDef(CREATEDDATE, 93, 0, false, false, "Created"),
        new AssetColDef(CREATEDBY, 12, 64, false, false, "Created By"),
        new AssetColDef(UPDATEDDATE, 93, 0, false, false, "Modified"),
        new AssetColDef(UPDATEDBY, 12, 64, false, false, "Modified By"),
        new AssetColDef(FW_UID, 12, 64, false, false, "Unique Id")
    };

    private final AssetType m_assetType;
    private final Hashtable<String, String> m_values = new Hashtable<String, String>();
    private final Hashtable<String, byte[]> m_binaries = new Hashtable<String, byte[]>();
    private final List<AssetAssociation> m_children = new ArrayList<AssetAssociation>();
    private final Set<String> m_sites = new LinkedHashSet<String>();
    private final List<Dimension> m_dimensions = new ArrayList<Dimension>();
    private final List<DimensionParentRelationship> m_dimParents = new ArrayList<DimensionParentRelationship>();
    private final List<String> m_tags = new ArrayList<String>();
    private boolean m_tagsChanged;
    private final List<WebReferencesBean> m_webReferences = new ArrayList<WebReferencesBean>();
    private boolean m_webReferencesChanged;
    private final AssetRatingValues m_ratings = new AssetRatingValues();
    private boolean m_ratingsChanged;
    private Integer m_version;
    private boolean m_created;
    /** The sites (pubids as keys) the asset was added to since it was read; Save shares it with them. */
    protected Hashtable<String, String> pendingPubList = new Hashtable<String, String>();
    private String m_nodeCode;
    private Integer m_nodeRank;
    private IAbstractObject m_parent;
    private int m_loadOption = 2;
    private boolean m_new;

    protected Asset(ICS ics, AssetType type) {
        this(ics, type, null);
    }

    /** A new asset of the type; without an id it is given a new one and is not saved yet. */
    protected Asset(ICS ics, AssetType type, Long id) {
        m_assetType = type;
        m_new = true;
        m_values.put(ID, id != null ? id.toString() : ics.genID(true));
        m_values.put(STATUS, "PL");
        m_values.put(FW_UID, java.util.UUID.randomUUID().toString());
        String now = dateString(new Date());
        m_values.put(CREATEDDATE, now);
        m_values.put(UPDATEDDATE, now);
        String user = ics.GetSSVar("username");
        if (user != null) {
            m_values.put(CREATEDBY, user);
            m_values.put(UPDATEDBY, user);
        }
    }

    protected static Log getLog() {
        return LOG;
    }

    // ---------------------------------------------------------------------------------------
    // Column values

    public Long GetObjectId() {
        String id = m_values.get(ID);
        return id == null ? null : Long.valueOf(id);
    }

    public String GetObjectType() {
        return m_assetType.getStorageName();
    }

    public String Get(String field) {
        return m_values.get(field);
    }

    /** The column values as a value list, one string value per column. */
    public FTValList GetValList() {
        FTValList list = new FTValList();
        for (Map.Entry<String, String> e : m_values.entrySet())
            list.setValString(e.getKey(), e.getValue());
        return list;
    }

    public byte[] GetBinary(String field) {
        return m_binaries.get(field);
    }

    public void Set(String field, String value) {
        if (value == null)
            m_values.remove(field);
        else
            m_values.put(field, value);
    }

    public void Set(String field, Long value) {
        Set(field, value == null ? null : value.toString());
    }

    public void Set(String field, byte[] value) {
        if (value == null)
            m_binaries.remove(field);
        else
            m_binaries.put(field, value);
    }

    public AssetType getAssetType(ICS ics) {
        return m_assetType;
    }

    public String getSubtype(ICS ics) {
        return Get(SUBTYPE);
    }

    public void SetSubtype(ICS ics, String subtype) {
        Set(SUBTYPE, subtype);
    }

    /** The tags of the asset: the names of its FW_Tag rows that are not voided. */
    public List<String> getTags() {
        return new ArrayList<String>(m_tags);
    }

    /** Replaces the tags; Save writes them to FW_Tag. */
    public void setTags(List<String> tags) {
        m_tags.clear();
        m_tags.addAll(tags);
        m_tagsChanged = true;
    }

    public int getLoadOption() {
        return m_loadOption;
    }

    public void setLoadoption(int loadoption) {
        m_loadOption = loadoption;
    }

    /** The revision that was read, or null for the current one. */
    public Integer GetObjectVersion() {
        return m_version;
    }

    /** True until the asset is first saved. */
    public boolean isNew() {
        return m_new;
    }

    /** Sets a column from a value: null removes it, a BLOB becomes a binary column. */
    public void Set(String field, FTVAL value) {
        if (value == null) {
            m_values.remove(field);
            m_binaries.remove(field);
        } else if (value.GetType() == FTVAL.BLOB) {
            Set(field, value.getBlob());
        } else {
            Set(field, value.toString());
        }
    }

    /** The web references of the asset; changes to the list are saved only after setWebReferences. */
    public List<WebReferencesBean> getWebReferences() {
        return m_webReferences;
    }

    public void setWebReferences(List<WebReferencesBean> webReferences) {
        m_webReferences.clear();
        m_webReferences.addAll(webReferences);
        m_webReferencesChanged = true;
    }

    /** The segment ratings of the asset (the <type>_Rating rows). */
    public AssetRatingValues getRatings() {
        return m_ratings;
    }

    public void setRatings(List<AssetRatingValues.AssetRating> ratings) {
        m_ratings.getRatings().clear();
        for (AssetRatingValues.AssetRating r : ratings)
            m_ratings.addRating(r);
        m_ratingsChanged = true;
    }

    /** The name of the current user. */
    public static String getAssetUserName(ICS ics) {
        return ics.GetSSVar("username");
    }

    // ---------------------------------------------------------------------------------------
    // Reading

    /**
     * Reads the asset with the id (the given revision when iObjectVersion is a revision number
     * above 0) with its related rows, locking it when bLock is set, and records the dependency
     * of the page being rendered on it.
     */
    public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption) {
        if (lObjectId == null)
            return BAD_PARAMS;
        String table = GetObjectType();
        if (bLock && ics.IsTracked(table)) {
            int status = ics.RTLock(table, lObjectId.toString());
            if (status != 0)
                return status;
        }
        IList row = (iObjectVersion != null && iObjectVersion.intValue() > 0 && ics.IsTracked(table))
                ? ics.RTRetrieveRevision(table, lObjectId.toString(), iObjectVersion.intValue(), null)
                : List(ics, table, lObjectId, iObjectVersion);
        int status = readRow(ics, row);
        if (status == 0) {
            m_version = iObjectVersion != null && iObjectVersion.intValue() > 0 ? iObjectVersion : null;
            readRelated(ics, loadoption, deptype);
        }
        return status;
    }

    /** Reads the first asset of the type whose columns hold the values of the list. */
    public int Read(ICS ics, FTValList where, int deptype, int loadoption) {
        int status = readRow(ics, List(ics, where, null, GetObjectType()));
        if (status == 0)
            readRelated(ics, loadoption, deptype);
        return status;
    }

    private int readRow(ICS ics, IList row) {
        if (row == null || !row.hasData() || !row.moveTo(1)) {
            int errno = ics.GetErrno();
            return errno < 0 ? errno : NO_ROWS;
        }
        try {
            m_values.clear();
            for (int i = 0; i < row.numColumns(); i++) {
                String column = row.getColumnName(i);
                String value = row.getValue(column);
                // kept under the lower-case name the code reads, whatever case the database gives
                if (value != null)
                    m_values.put(column.toLowerCase(), value);
            }
        } catch (NoSuchFieldException e) {
            return NO_ROWS;
        }
        m_new = false;
        return 0;
    }

    private void readRelated(ICS ics, int loadoption, int deptype) {
        m_loadOption = loadoption;
        m_children.clear();
        IList rows = select(ics, RELATION_TABLE, "SELECT * FROM " + RELATION_TABLE + " WHERE otype=? AND oid=? ORDER BY ncode, nrank",
                new String[] {"otype", "oid"}, new Object[] {GetObjectType(), GetObjectId()});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                m_children.add(new AssetAssociation(Long.valueOf(rows.getValue("nid")), rows.getValue("ncode"),
                        rows.getValue("childtype"), Long.valueOf(rows.getValue("childid")),
                        Integer.parseInt(rows.getValue("nrank"))));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + RELATION_TABLE, e);
            }
        }
        LoadAssetPub(ics);
        m_tags.clear();
        m_tagsChanged = false;
        rows = select(ics, TAG_TABLE, "SELECT name FROM " + TAG_TABLE + " WHERE resourcetype=? AND resourceid=? AND status<>?",
                new String[] {"resourcetype", "resourceid", "status"}, new Object[] {GetObjectType(), String.valueOf(GetObjectId()), STATUS_VOID});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                m_tags.add(rows.getValue("name"));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + TAG_TABLE, e);
            }
        }
        m_webReferences.clear();
        m_webReferencesChanged = false;
        try {
            m_webReferences.addAll(new WebReferencesManager(ics).getUrls(getId()));
        } catch (AssetException e) {
            getLog().error("Cannot read the web references of " + getId(), e);
        }
        m_ratings.getRatings().clear();
        m_ratingsChanged = false;
        String ratingTable = GetObjectType() + "_Rating";
        rows = select(ics, ratingTable, "SELECT * FROM " + ratingTable + " WHERE cs_ownerid=?", new String[] {"cs_ownerid"},
                new Object[] {GetObjectId()});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                m_ratings.addRating(m_ratings.new AssetRating(rows.getValue("cs_segment"), rows.getValue("cs_inrating"),
                        rows.getValue("cs_outrating")));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + ratingTable, e);
            }
        }
        pendingPubList.clear();
        if (useDimension(ics, GetObjectType()))
            readDimensions(ics);
        // the related tables a type does not have leave no error behind
        ics.ClearErrno();
        trackCachedDependencies(ics, deptype);
    }

    /** Records the dependency of the page being rendered on this asset, unless deptype is 0. */
    public void trackCachedDependencies(ICS ics, int deptype) {
        if (deptype != 0)
            CacheManager.RecordItem(ics, "asset-" + GetObjectId() + ":" + GetObjectType());
    }

    /** Mirrors the asset's row to the target of the session's queue. */
    public void mirror(ICS ics, IPubSession session, MirrorQueue mirrorQueue) {
        mirrorQueue.sendRows(ics, m_assetType.getStorageName(), "id", String.valueOf(GetObjectId()));
    }

    // ---------------------------------------------------------------------------------------
    // Saving and editing

    public int Save(ICS ics) {
        return Save(ics, false);
    }

    /** Saves the asset, then with bUndoCheckout releases its lock. */
    public int Save(ICS ics, boolean bSaveAfterMirrorPublish, boolean bUndoCheckout) {
        int status = Save(ics, bSaveAfterMirrorPublish);
        return status == 0 && bUndoCheckout ? UndoCheckOut(ics, false) : status;
    }

    /**
     * Saves the asset unless another user holds its lock (-10014). After a mirror publish the
     * update date and user stay as they came from the source.
     */
    public int Save(ICS ics, boolean bSaveAfterMirrorPublish) {
        if (bSaveAfterMirrorPublish)
            return write(ics, true);
        int status = canEdit(ics, GetObjectType(), GetObjectId().toString());
        if (status != 0)
            return status;
        String user = ics.GetSSVar("username");
        if (user != null)
            Set(UPDATEDBY, user);
        Set(UPDATEDDATE, dateString(new Date()));
        return write(ics, false);
    }

    /** Writes the row (adding it when it is new) and its related rows. */
    protected int write(ICS ics, boolean afterPublish) {
        FTValList args = new FTValList();
        args.setValString("ftcmd", m_new ? "addrow" : "replacerow");
        args.setValString("tablename", GetObjectType());
        // the row's key, not one a caller's earlier command left in the variables
        args.setValString("tablekey", ID);
        for (Map.Entry<String, String> e : m_values.entrySet())
            args.setValString(e.getKey(), e.getValue());
        for (Map.Entry<String, byte[]> e : m_binaries.entrySet())
            args.setValBLOB(e.getKey(), e.getValue());
        ics.ClearErrno();
        // the catalog manager leaves its arguments as variables, which must not reach the next row
        // (a column this asset has no value of, e.g. an empty fw_uid, would take another's)
        ics.PushVars();
        boolean ok = ics.CatalogManager(args);
        int errno = ics.GetErrno();
        ics.PopVars();
        ics.SetErrno(errno);
        if (!ok || errno < 0)
            return errno < 0 ? errno : BAD_PARAMS;
        m_created = m_new;
        m_new = false;
        saveChildren(ics);
        saveSites(ics);
        if (m_tagsChanged)
            saveTags(ics);
        if (m_parent != null)
            saveNode(ics);
        if (m_webReferencesChanged) {
            try {
                new WebReferencesManager(ics).save(getId(), m_webReferences, Get(UPDATEDDATE), afterPublish);
                m_webReferencesChanged = false;
            } catch (AssetException e) {
                getLog().error("Cannot save the web references of " + getId(), e);
                return BAD_PARAMS;
            }
        }
        if (m_ratingsChanged) {
            AssetRatingManager ratings = new AssetRatingManager(ics, GetObjectType());
            try {
                for (AssetRatingValues.AssetRating r : m_ratings.getRatings())
                    ratings.setRatingValues(GetObjectType(), GetObjectId(), r.getSegId(), r.getInRating(), r.getOutRating());
                m_ratingsChanged = false;
            } catch (AssetException e) {
                getLog().error("Cannot save the ratings of " + getId(), e);
                return BAD_PARAMS;
            }
        }
        if (useDimension(ics, GetObjectType()))
            saveDimensions(ics);
        ics.FlushCatalog(GetObjectType());
        handleCachePostSave(ics, this);
        fireAssetEvent(ics, m_created ? AssetEvent.Type.ADDED : AssetEvent.Type.UPDATED);
        return 0;
    }

    /**
     * Hands the event to the asset listeners registered in AssetListener_reg, each given the ICS
     * that saved the asset; a failure is only logged.
     */
    private void fireAssetEvent(final ICS ics, AssetEvent.Type type) {
        SimpleDispatcher<AssetEvent, NameBasedPersistentListenerRegistry<AbstractAssetEventListener>> dispatcher = new SimpleDispatcher<AssetEvent, NameBasedPersistentListenerRegistry<AbstractAssetEventListener>>();
        dispatcher.setRegistry(new NameBasedPersistentListenerRegistry<AbstractAssetEventListener>("AssetListener_reg", AbstractAssetEventListener.class) {
            @Override
            public List<AbstractAssetEventListener> getListeners(boolean blockMode) throws EventException {
                List<AbstractAssetEventListener> listeners = super.getListeners(blockMode);
                for (AbstractAssetEventListener l : listeners)
                    l.init(ics);
                return listeners;
            }
        });
        try {
            dispatcher.dispatchEvent(new AssetEvent(getId(), type));
        } catch (EventException e) {
            getLog().error("Cannot tell the asset listeners of " + getId(), e);
        }
    }

    private void saveChildren(ICS ics) {
        execute(ics, RELATION_TABLE, "DELETE FROM " + RELATION_TABLE + " WHERE otype=? AND oid=?",
                new String[] {"otype", "oid"}, new Object[] {GetObjectType(), GetObjectId()});
        for (AssetAssociation a : m_children) {
            execute(ics, RELATION_TABLE, "INSERT INTO " + RELATION_TABLE
                    + " (nid, otype, oid, ncode, childtype, childid, nrank) VALUES (?,?,?,?,?,?,?)",
                    new String[] {"nid", "otype", "oid", "ncode", "childtype", "childid", "nrank"},
                    new Object[] {a.getNid(), GetObjectType(), GetObjectId(), a.getCode(), a.getChildType(),
                            a.getChildId(), Long.valueOf(a.getRank())});
        }
    }

    private void saveSites(ICS ics) {
        execute(ics, PUB_TABLE, "DELETE FROM " + PUB_TABLE + " WHERE assettype=? AND assetid=?",
                new String[] {"assettype", "assetid"}, new Object[] {GetObjectType(), GetObjectId()});
        pendingPubList.clear();
        for (String pubid : m_sites) {
            execute(ics, PUB_TABLE, "INSERT INTO " + PUB_TABLE + " (id, assettype, assetid, pubid) VALUES (?,?,?,?)",
                    new String[] {"id", "assettype", "assetid", "pubid"},
                    new Object[] {Long.valueOf(ics.genID(true)), GetObjectType(), GetObjectId(), Long.valueOf(pubid)});
        }
    }

    private void saveTags(ICS ics) {
        execute(ics, TAG_TABLE, "DELETE FROM " + TAG_TABLE + " WHERE resourcetype=? AND resourceid=?",
                new String[] {"resourcetype", "resourceid"}, new Object[] {GetObjectType(), String.valueOf(GetObjectId())});
        String now = dateString(new Date());
        for (String tag : m_tags) {
            execute(ics, TAG_TABLE, "INSERT INTO " + TAG_TABLE + " (id, name, resourcetype, resourceid, updateddate, ownedby, status)"
                    + " VALUES (?,?,?,?,?,?,?)", new String[] {"id", "name", "resourcetype", "resourceid", "updateddate", "ownedby", "status"},
                    new Object[] {Long.valueOf(ics.genID(true)), tag, GetObjectType(), String.valueOf(GetObjectId()), now,
                            ics.GetSSVar("username"), "PL"});
        }
        m_tagsChanged = false;
    }

    /** Checks the asset in: saves it, commits a revision when the type is tracked, and unlocks it. */
    public int CheckIn(ICS ics, String comment, boolean bKeepLocked) {
        int status = Save(ics);
        if (status != 0 || !ics.IsTracked(GetObjectType()))
            return status;
        status = ics.RTCommit(GetObjectType(), GetObjectId().toString(), comment, bKeepLocked);
        return status;
    }

    /** Releases the lock on the asset; bForce unlocks it whoever holds it. */
    public int UndoCheckOut(ICS ics, boolean bForce) {
        if (!ics.IsTracked(GetObjectType()))
            return 0;
        return bForce ? ics.RTUnlockRecord(GetObjectType(), GetObjectId().toString())
                : ics.RTRelease(GetObjectType(), GetObjectId().toString());
    }

    public int Void(ICS ics) {
        return Void(ics, false);
    }

    /** Marks the asset void and saves it; with bLeaveUpdateDate its update date stays as it is. */
    public int Void(ICS ics, boolean bLeaveUpdateDate) {
        Set(STATUS, STATUS_VOID);
        if (bLeaveUpdateDate) {
            int status = canEdit(ics, GetObjectType(), GetObjectId().toString());
            return status != 0 ? status : write(ics, false);
        }
        return Save(ics);
    }

    /** Tells the asset statistics listeners that the asset was created or edited by its last save. */
    public void callPostSaveEvent(ICS ics) {
        AssetStatisticsItemImpl item = new AssetStatisticsItemImpl(getId(), null, getAssetUserName(ics), new Date(),
                m_created ? AssetStatisticsAction.CREATE : AssetStatisticsAction.EDIT, null);
        item.setICS(ics);
        SimpleDispatcher<AssetStatisticsItem, AssetStatisticsEventRegistry> dispatcher = new SimpleDispatcher<AssetStatisticsItem, AssetStatisticsEventRegistry>();
        dispatcher.setRegistry(new AssetStatisticsEventRegistry());
        try {
            dispatcher.dispatchEvent(item);
        } catch (EventException e) {
            ics.SetErrno(ErrorCode.m_iEventFailed);
        }
    }

    /** Sets the update date (with bSetUpdateDate) and the edited status, saving with bSave. */
    public int touch(ICS ics, boolean bSave, boolean bSetUpdateDate) {
        if (bSetUpdateDate)
            Set(UPDATEDDATE, dateString(new Date()));
        if (!"PL".equals(Get(STATUS)))
            Set(STATUS, "ED");
        return bSave ? Save(ics) : 0;
    }

    /** Sets errno to 0 when the current user may edit the asset and to -10014 when it is locked by another. */
    public void CanEdit(ICS ics) {
        ics.SetErrno(canEdit(ics, GetObjectType(), GetObjectId().toString()));
    }

    private static int canEdit(ICS ics, String type, String id) {
        if (!ics.IsTracked(type))
            return 0;
        IList info = ics.RTInfo(type, id);
        try {
            if (info != null && info.hasData() && info.moveTo(1)) {
                String lockedBy = info.getValue("lockedby");
                if (lockedBy != null && lockedBy.length() > 0 && !lockedBy.equals(ics.GetSSVar("username")))
                    return ALREADY_CHECKED_OUT;
            }
        } catch (NoSuchFieldException e) {
            return 0;
        }
        return 0;
    }

    public boolean CanBeAssetChild(ICS ics) {
        return AssetType.CANBECHILDTRUE.equals(m_assetType.Get(AssetType.CANBECHILD));
    }

    // ---------------------------------------------------------------------------------------
    // Children

    public IAssetAssociation[] GetAssetAssociations() {
        return m_children.toArray(new IAssetAssociation[m_children.size()]);
    }

    public void addChild(ICS ics, IAsset child, String code, Integer rank) {
        addChild(ics, child.GetObjectType(), child.GetObjectId(), code, rank);
    }

    /** Adds a child under the code; without a rank it goes after the code's last child. */
    public void addChild(ICS ics, String childType, Long childId, String code, Integer rank) {
        int r = 1;
        for (AssetAssociation a : m_children) {
            if (eq(code, a.getCode()))
                r = Math.max(r, a.getRank() + 1);
        }
        m_children.add(new AssetAssociation(Long.valueOf(ics.genID(true)), code, childType, childId,
                rank != null ? rank.intValue() : r));
    }

    /** Removes the children under the code, or all children for a null code. */
    public void clearChildren(ICS ics, String code) {
        for (java.util.Iterator<AssetAssociation> i = m_children.iterator(); i.hasNext();) {
            if (code == null || code.equals(i.next().getCode()))
                i.remove();
        }
    }

    /**
     * Lists the children of this asset as rows of ncode, nrank, otype and oid (the child's type
     * and id), filtered by type, id and code ("-" or null: any), sorted by the order column.
     */
    public IList Children(ICS ics, String sObjectType, Long lObjectId, Integer iObjectVersion, String sCode, String sOrder) {
        return Children(ics, GetObjectType(), GetObjectId().toString(), sObjectType, lObjectId == null ? null
                : lObjectId.toString(), iObjectVersion == null ? null : iObjectVersion.toString(), sCode, sOrder, -1);
    }

    public static IList Children(ICS ics, String sAssetType, String sAssetId, String sObjectType, String sObjectId,
            String sObjectVersion, String sCode, String sOrder, int iDepType) {
        StringBuilder sql = new StringBuilder("SELECT nid, ncode, nrank, childtype AS otype, childid AS oid FROM ")
                .append(RELATION_TABLE).append(" WHERE otype=? AND oid=?");
        List<String> cols = new ArrayList<String>(Arrays.asList("otype", "oid"));
        List<Object> vals = new ArrayList<Object>(Arrays.<Object> asList(sAssetType, Long.valueOf(sAssetId)));
        if (present(sObjectType)) {
            sql.append(" AND childtype=?");
            cols.add("childtype");
            vals.add(sObjectType);
        }
        if (present(sObjectId)) {
            sql.append(" AND childid=?");
            cols.add("childid");
            vals.add(Long.valueOf(sObjectId));
        }
        if (present(sCode)) {
            sql.append(" AND ncode=?");
            cols.add("ncode");
            vals.add(sCode);
        }
        if (present(sOrder))
            sql.append(" ORDER BY ").append(sOrder);
        return select(ics, RELATION_TABLE, sql.toString(), cols.toArray(new String[cols.size()]), vals.toArray());
    }

    /** Registers under listName the distinct child types of the asset. */
    public static void ChildTypes(ICS ics, String sAssetType, String sAssetId, String listName) {
        IList types = select(ics, RELATION_TABLE, "SELECT DISTINCT childtype AS assettype FROM " + RELATION_TABLE
                + " WHERE otype=? AND oid=?", new String[] {"otype", "oid"}, new Object[] {sAssetType, Long.valueOf(sAssetId)});
        ics.RegisterList(listName, types);
    }

    private static boolean present(String s) {
        return s != null && s.length() > 0 && !"-".equals(s);
    }

    // ---------------------------------------------------------------------------------------
    // The asset as a node: a child of a parent under a code and rank, written when it is saved

    public String GetNodeCode() {
        return m_nodeCode;
    }

    public void SetNodeCode(String sNodeCode) {
        m_nodeCode = sNodeCode;
    }

    public Integer GetNodeRank() {
        return m_nodeRank;
    }

    public void SetNodeRank(Integer iNodeRank) {
        m_nodeRank = iNodeRank;
    }

    public void SetParent(IAbstractNode oParent) {
        m_parent = oParent;
    }

    /** Replaces the row that places this asset under its parent. */
    private void saveNode(ICS ics) {
        Object[] key = {m_parent.GetObjectType(), m_parent.GetObjectId(), GetObjectType(), GetObjectId()};
        String[] cols = {"otype", "oid", "childtype", "childid"};
        execute(ics, RELATION_TABLE, "DELETE FROM " + RELATION_TABLE + " WHERE otype=? AND oid=? AND childtype=? AND childid=?",
                cols, key);
        execute(ics, RELATION_TABLE, "INSERT INTO " + RELATION_TABLE
                + " (nid, otype, oid, ncode, childtype, childid, nrank) VALUES (?,?,?,?,?,?,?)",
                new String[] {"nid", "otype", "oid", "ncode", "childtype", "childid", "nrank"},
                new Object[] {Long.valueOf(ics.genID(true)), key[0], key[1], m_nodeCode, key[2], key[3],
                        Long.valueOf(m_nodeRank == null ? 1 : m_nodeRank.intValue())});
    }

    // ---------------------------------------------------------------------------------------
    // Sites

    public String[] getSiteNames(ICS ics) {
        List<String> names = new ArrayList<String>();
        for (String pubid : m_sites) {
            IList row = select(ics, "Publication", "SELECT name FROM Publication WHERE id=?", new String[] {"id"},
                    new Object[] {Long.valueOf(pubid)});
            try {
                if (row != null && row.moveTo(1))
                    names.add(row.getValue("name"));
            } catch (NoSuchFieldException e) {
                getLog().error("Publication without name", e);
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public void AddSite(ICS ics, String pubid) {
        m_sites.add(pubid);
    }

    public void RemoveSite(ICS ics, String pubid) {
        m_sites.remove(pubid);
    }

    /** Shares the asset with the sites (comma-separated pubids) when it is next saved. */
    public int AddToAssetPublication(ICS ics, String pubids) {
        for (StringTokenizer t = new StringTokenizer(pubids, ","); t.hasMoreTokens();) {
            String pubid = t.nextToken().trim();
            if (pubid.length() == 0)
                continue;
            m_sites.add(pubid);
            pendingPubList.put(pubid, pubid);
        }
        return 0;
    }

    /** Shares the saved asset with the sites (comma-separated pubids; "0" for every site) at once. */
    public int ShareSubRoutine(ICS ics, String pubids) {
        AddToAssetPublication(ics, pubids);
        saveSites(ics);
        int errno = ics.GetErrno();
        return errno < 0 ? errno : 0;
    }

    /** True when the asset is shared with every site (pubid 0). */
    public boolean isSharedAnySite(ICS ics) {
        return m_sites.contains("0");
    }

    public List<Long> getSiteIds(ICS ics) {
        List<Long> ids = new ArrayList<Long>();
        for (String pubid : m_sites)
            ids.add(Long.valueOf(pubid));
        return ids;
    }

    /** Records the dependency of the page being rendered on this asset. */
    public void TrackDependencies(ICS ics, int deptype) {
        CacheManager.RecordItem(ics, "asset-" + GetObjectId() + ":" + GetObjectType());
    }

    /** Reads the ids of the sites the asset is shared to. */
    public void LoadAssetPub(ICS ics) {
        m_sites.clear();
        IList rows = Sites(ics, GetObjectType(), GetObjectId().toString(), null, null);
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                m_sites.add(rows.getValue("pubid"));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + PUB_TABLE, e);
            }
        }
    }

    /** The AssetPublication rows of the asset (only the one of pubid when given), registered as listName when given. */
    public static IList Sites(ICS ics, String sAssetType, String sAssetId, String listName, Long pubid) {
        String sql = "SELECT * FROM " + PUB_TABLE + " WHERE assettype=? AND assetid=?" + (pubid == null ? "" : " AND pubid=?");
        IList rows = pubid == null
                ? select(ics, PUB_TABLE, sql, new String[] {"assettype", "assetid"}, new Object[] {sAssetType, Long.valueOf(sAssetId)})
                : select(ics, PUB_TABLE, sql, new String[] {"assettype", "assetid", "pubid"},
                        new Object[] {sAssetType, Long.valueOf(sAssetId), pubid});
        if (listName != null)
            ics.RegisterList(listName, rows);
        return rows;
    }

    /** Sets the folder variables the edit forms read: the asset's type, id and upload folder. */
    public void SetDefaultFolderVariables(ICS ics) {
        ics.SetVar("AssetType", GetObjectType());
        ics.SetVar("id", String.valueOf(GetObjectId()));
        String dir = ics.GetProperty("cs.uploadDir");
        if (dir != null)
            ics.SetVar("defaultdir", dir + GetObjectType());
    }

    // ---------------------------------------------------------------------------------------
    // Forms, named associations and replication

    /** Scatters every column under the prefix. */
    public void Scatter(ICS ics, String prefix) {
        Scatter(ics, prefix, true, null);
    }

    /**
     * Sets a variable prefix:column (column alone for a null prefix) for each column: with
     * bExclude those not named in fields, otherwise those named in fields (all for null fields).
     * Binary columns are set as BLOB values.
     */
    public void Scatter(ICS ics, String prefix, boolean bExclude, FTValList fields) {
        for (Map.Entry<String, String> e : m_values.entrySet()) {
            if (scattered(e.getKey(), bExclude, fields))
                ics.SetVar(prefix == null ? e.getKey() : prefix + ":" + e.getKey(), e.getValue());
        }
        for (Map.Entry<String, byte[]> e : m_binaries.entrySet()) {
            if (scattered(e.getKey(), bExclude, fields)) {
                FTValList blob = new FTValList();
                blob.setValBLOB(e.getKey(), e.getValue());
                ics.SetVar(prefix == null ? e.getKey() : prefix + ":" + e.getKey(), blob.getVal(e.getKey()));
            }
        }
    }

    private static boolean scattered(String column, boolean bExclude, FTValList fields) {
        if (fields == null)
            return true;
        boolean named = fields.getVal(column) != null;
        return bExclude ? !named : named;
    }

    /** The named associations of the type (AssocNamed rows) for the subtype, or for any subtype when it is empty. */
    public List<AssetAssociationDef> getAssetAssociationDefs(ICS ics, String subtype) throws AssetException {
        List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
        IList rows = select(ics, ASSOC_TABLE, "SELECT * FROM " + ASSOC_TABLE + " WHERE assettype=?", new String[] {"assettype"},
                new Object[] {GetObjectType()});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                String sub = rows.getValue("subtype");
                if (present(subtype) && present(sub) && !sub.equals(subtype))
                    continue;
                AssetAssociationDef def = new AssetAssociationDefImpl(rows.getValue("name"), rows.getValue("description"),
                        rows.getValue("childassettype"), DependencyTypeEnum.EXACT);
                def.setMultiple("T".equalsIgnoreCase(rows.getValue("multiple")));
                ret.add(def);
            } catch (NoSuchFieldException e) {
                throw new AssetException(e);
            }
        }
        return ret;
    }

    /** The types that may be children under the named association, as rows of assettype. */
    public IList LegalChildTypes(ICS ics, String attributename, String pubid) throws AssetException {
        IList rows = select(ics, ASSOC_TABLE, "SELECT childassettype AS assettype FROM " + ASSOC_TABLE + " WHERE assettype=? AND name=?",
                new String[] {"assettype", "name"}, new Object[] {GetObjectType(), attributename});
        if (rows == null)
            throw new AssetException("No association " + attributename + " for " + GetObjectType() + ", errno " + ics.GetErrno());
        return rows;
    }

    /**
     * Whether the action can be taken on the children under the association code: add while the
     * association is multiple or still empty, remove and change when it has a child, moveto when
     * it has two or more.
     */
    public boolean canTakeAction(ICS ics, String action, String attributename, String memberid, String replacingmember) {
        int count = 0;
        for (AssetAssociation a : m_children) {
            if (attributename.equals(a.getCode()))
                count++;
        }
        if (action.equalsIgnoreCase("add")) {
            if (count == 0)
                return true;
            IList rows = select(ics, ASSOC_TABLE, "SELECT multiple FROM " + ASSOC_TABLE + " WHERE assettype=? AND name=?",
                    new String[] {"assettype", "name"}, new Object[] {GetObjectType(), attributename});
            try {
                return rows != null && rows.moveTo(1) && "T".equalsIgnoreCase(rows.getValue("multiple"));
            } catch (NoSuchFieldException e) {
                return false;
            }
        }
        if (action.equalsIgnoreCase("remove") || action.equalsIgnoreCase("change"))
            return count > 0;
        if (action.equalsIgnoreCase("moveto"))
            return count > 1;
        return false;
    }

    /**
     * Makes this asset a copy of srcAsset for a new site: its columns (but its own id), with the
     * children pointing at their copies when the replication copies them.
     */
    public void CopyFixAssetData(ICS ics, IAsset srcAsset, IReplicate replicate) throws AssetException {
        Long id = GetObjectId();
        if (srcAsset instanceof Asset) {
            Asset src = (Asset) srcAsset;
            m_values.clear();
            m_values.putAll(src.m_values);
            m_binaries.clear();
            m_binaries.putAll(src.m_binaries);
            m_children.clear();
            m_children.addAll(src.m_children);
        }
        Set(ID, id);
        String name = replicate.getNewAssetName(srcAsset.GetObjectType(), String.valueOf(srcAsset.GetObjectId()));
        if (name != null)
            Set(NAME, name);
        mapChildren(ics, replicate);
    }

    /** Points the children at the copies the replication made; true when one changed. */
    public boolean ShareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
        for (AssetAssociation a : m_children)
            replicate.checkLegalReferenceInSharedAsset(ics, a.getChildType(), String.valueOf(a.getChildId()));
        return mapChildren(ics, replicate);
    }

    private boolean mapChildren(ICS ics, IReplicate replicate) {
        boolean changed = false;
        for (int i = 0; i < m_children.size(); i++) {
            AssetAssociation a = m_children.get(i);
            String newId = replicate.getNewAssetId(a.getChildType(), String.valueOf(a.getChildId()));
            String newType = replicate.getNewAssetType(a.getChildType());
            if (newId != null || (newType != null && !newType.equals(a.getChildType()))) {
                m_children.set(i, new AssetAssociation(a.getNid(), a.getCode(), newType != null ? newType : a.getChildType(),
                        newId != null ? Long.valueOf(newId) : a.getChildId(), a.getRank()));
                changed = true;
            }
        }
        return changed;
    }

    // ---------------------------------------------------------------------------------------
    // Publishing dependencies

    /** Adds the children of the asset, and its dimension parents, as its publishing dependencies. */
    public void getPubDependencies(ICS ics, AssetList list) {
        for (AssetAssociation a : m_children)
            list.add(ics, a.getChildType(), a.getChildId().longValue(), "exists");
        for (DimensionParentRelationship p : m_dimParents)
            list.add(ics, p.getParent().getType(), p.getParent().getId(), "exists");
    }

    /** Registers under listName the children, the publishing dependencies, as rows of assettype and assetid. */
    public void getPubDeps(ICS ics, String listName, int deptype) {
        IList result = select(ics, RELATION_TABLE, "SELECT childtype AS assettype, childid AS assetid FROM " + RELATION_TABLE
                + " WHERE otype=? AND oid=?", new String[] {"otype", "oid"}, new Object[] {GetObjectType(), GetObjectId()});
        ics.RegisterList(listName, result);
    }

    protected static void getPubDepsAll(ICS ics, IAsset asset, AssetList list) {
        asset.getPubDependencies(ics, list);
    }

    public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname) {
        for (IAsset asset : assets) {
            if (asset != null)
                asset.getPubDependencies(ics, list);
        }
    }

    /** Loads the assets whose ids the string holds, split by delim, and adds their dependencies. */
    public static void getPubDepsAll(ICS ics, String assetType, String ids, char delim, AssetList list, String listname) {
        List<IAsset> assets = new ArrayList<IAsset>();
        for (StringTokenizer t = new StringTokenizer(ids, String.valueOf(delim)); t.hasMoreTokens();) {
            IAsset asset = callLoad(ics, Long.valueOf(t.nextToken().trim()), null, assetType, false);
            if (asset != null)
                assets.add(asset);
        }
        getPubDepsAll(ics, assetType, assets.toArray(new IAsset[assets.size()]), list, listname);
    }

    /** The asset types whose assets the assets of this type can depend on: the types of its children. */
    public static String[] callGetAssetTypesOnWhichIDepend(ICS ics, String assetType) {
        Object r = dispatch(ics, assetType, "GetAssetTypesOnWhichIDepend", new Class[] {ICS.class, String.class},
                new Object[] {ics, assetType});
        return r instanceof String[] ? (String[]) r : GetAssetTypesOnWhichIDepend(ics, assetType);
    }

    public static String[] GetAssetTypesOnWhichIDepend(ICS ics, String assetType) {
        IList rows = select(ics, RELATION_TABLE, "SELECT DISTINCT childtype FROM " + RELATION_TABLE + " WHERE otype=?",
                new String[] {"otype"}, new Object[] {assetType});
        List<String> types = new ArrayList<String>();
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                types.add(rows.getValue("childtype"));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + RELATION_TABLE, e);
            }
        }
        return types.toArray(new String[types.size()]);
    }

    // ---------------------------------------------------------------------------------------
    // Export and serialization

    /** The path the asset is exported under: the parent's path, then the asset's file name. */
    public String GetExportPath(ICS ics, IAsset parent, Long pubid) {
        String file = GetFileName(ics, parent, pubid);
        return parent == null ? file : parent.GetExportPath(ics, null, pubid) + "/" + file;
    }

    public String GetFileName(ICS ics, IAsset parent, Long pubid) {
        String name = Get(NAME);
        return (name == null ? GetObjectType() + GetObjectId() : name.replaceAll("[^A-Za-z0-9._-]", "_")) + ".html";
    }

    public void writeBinaryObject(ObjectOutputStream out) throws IOException {
        writeBinaryObject(out, false);
    }

    public void readBinaryObject(ObjectInputStream in) throws Exception {
        readBinaryObject(in, false);
    }

    /** Writes the columns and, unless fileNameOnly, the binary columns. */
    public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException {
        out.writeObject(new Hashtable<String, String>(m_values));
        out.writeObject(fileNameOnly ? new Hashtable<String, byte[]>() : new Hashtable<String, byte[]>(m_binaries));
    }

    @SuppressWarnings("unchecked")
    public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception {
        m_values.clear();
        m_values.putAll((Hashtable<String, String>) in.readObject());
        Hashtable<String, byte[]> binaries = (Hashtable<String, byte[]>) in.readObject();
        if (!fileNameOnly) {
            m_binaries.clear();
            m_binaries.putAll(binaries);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Dimensions (DimensionableAssetInstance)

    public AssetId getId() {
        return new AssetIdImpl(GetObjectType(), GetObjectId().longValue());
    }

    public void setId(AssetId id) {
        Set(ID, String.valueOf(id.getId()));
    }

    public Collection<Dimension> getDimensions() {
        return new ArrayList<Dimension>(m_dimensions);
    }

    public void addDimension(Dimension dimension) {
        if (!m_dimensions.contains(dimension))
            m_dimensions.add(dimension);
    }

    public void removeDimension(Dimension dimension) {
        m_dimensions.remove(dimension);
    }

    /** Replaces the dimensions and returns the ones held before. */
    public Collection<Dimension> setDimensions(Collection<Dimension> newDimensions) {
        Collection<Dimension> old = getDimensions();
        m_dimensions.clear();
        if (newDimensions != null)
            m_dimensions.addAll(newDimensions);
        return old;
    }

    public void setDimensionableAssetParents(Collection<DimensionParentRelationship> parents) {
        m_dimParents.clear();
        if (parents != null)
            m_dimParents.addAll(parents);
    }

    public Collection<DimensionParentRelationship> getDimensionableAssetParents() {
        return new ArrayList<DimensionParentRelationship>(m_dimParents);
    }

    private void readDimensions(ICS ics) {
        m_dimensions.clear();
        m_dimParents.clear();
        String type = GetObjectType();
        IList rows = select(ics, type + DIM_SUFFIX, "SELECT " + DIM_ID + " FROM " + type + DIM_SUFFIX + " WHERE " + OWNER + "=?",
                new String[] {OWNER}, new Object[] {GetObjectId()});
        DimensionManagerImpl dm = new DimensionManagerImpl(ics);
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                Dimension d = dm.loadDimension(Long.parseLong(rows.getValue(DIM_ID)));
                if (d != null)
                    m_dimensions.add(d);
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + type + DIM_SUFFIX, e);
            }
        }
        rows = select(ics, type + DIMP_SUFFIX, "SELECT * FROM " + type + DIMP_SUFFIX + " WHERE " + OWNER + "=?",
                new String[] {OWNER}, new Object[] {GetObjectId()});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                m_dimParents.add(new DimParentRelationshipImpl(rows.getValue(DIM_GROUP),
                        new AssetIdImpl(rows.getValue(DIM_TYPE), Long.parseLong(rows.getValue(DIM_ID)))));
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + type + DIMP_SUFFIX, e);
            }
        }
    }

    private void saveDimensions(ICS ics) {
        String type = GetObjectType();
        execute(ics, type + DIM_SUFFIX, "DELETE FROM " + type + DIM_SUFFIX + " WHERE " + OWNER + "=?", new String[] {OWNER},
                new Object[] {GetObjectId()});
        for (Dimension d : m_dimensions) {
            execute(ics, type + DIM_SUFFIX, "INSERT INTO " + type + DIM_SUFFIX + " (" + OWNER + ", " + DIM_ID + ") VALUES (?,?)",
                    new String[] {OWNER, DIM_ID}, new Object[] {GetObjectId(), Long.valueOf(d.getId().getId())});
        }
        execute(ics, type + DIMP_SUFFIX, "DELETE FROM " + type + DIMP_SUFFIX + " WHERE " + OWNER + "=?", new String[] {OWNER},
                new Object[] {GetObjectId()});
        for (DimensionParentRelationship p : m_dimParents) {
            execute(ics, type + DIMP_SUFFIX, "INSERT INTO " + type + DIMP_SUFFIX + " (" + OWNER + ", " + DIM_ID + ", " + DIM_TYPE
                    + ", " + DIM_GROUP + ") VALUES (?,?,?,?)", new String[] {OWNER, DIM_ID, DIM_TYPE, DIM_GROUP},
                    new Object[] {GetObjectId(), Long.valueOf(p.getParent().getId()), p.getParent().getType(), p.getGroup()});
        }
    }

    /** True when the asset type's usedimension column is set. */
    public static boolean useDimension(ICS ics, String assetType) {
        AssetType at = LookupAssetType(ics, assetType);
        return at != null && "T".equalsIgnoreCase(at.Get(AssetType.USEDIMENSION));
    }

    // ---------------------------------------------------------------------------------------
    // Asset types and their classes

    public static AssetType LookupAssetType(ICS ics, String sAssetType) {
        return AssetType.Load(ics, sAssetType);
    }

    /** The type and method of each dispatch under way on the thread. */
    private static final ThreadLocal<Set<String>> DISPATCHING = ThreadLocal.withInitial(HashSet::new);

    /**
     * Calls the static method of the type's class when that class declares it itself (so the
     * base version here never calls itself), returning its result; null when the type has no
     * class of its own or the class does not declare the method, and when that method calls
     * the base version back (which then does its own work).
     */
    private static Object dispatch(ICS ics, String assetType, String method, Class[] params, Object[] args) {
        String key = assetType + "." + method;
        if (!DISPATCHING.get().add(key))
            return null;
        try {
            return dispatchTo(ics, assetType, method, params, args);
        } finally {
            DISPATCHING.get().remove(key);
        }
    }

    private static Object dispatchTo(ICS ics, String assetType, String method, Class[] params, Object[] args) {
        AssetType at = LookupAssetType(ics, assetType);
        Class c = at == null ? null : at.getAssetClass();
        if (c == null || c == Asset.class)
            return null;
        for (Class k = c; k != null && k != Asset.class; k = k.getSuperclass()) {
            try {
                Method m = k.getDeclaredMethod(method, params);
                m.setAccessible(true);
                return m.invoke(null, args);
            } catch (NoSuchMethodException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                getLog().error("Cannot call " + method + " of " + k.getName(), e);
                return null;
            } catch (InvocationTargetException e) {
                Throwable t = e.getCause();
                if (t instanceof RuntimeException)
                    throw (RuntimeException) t;
                getLog().error(method + " of " + k.getName() + " failed", t);
                return null;
            }
        }
        return null;
    }

    /** A new asset of the type, made by the type's class; null when the type is unknown. */
    public static IAsset CreateIAsset(ICS ics, String sAssetType, Long id) {
        Object r = dispatch(ics, sAssetType, "Create", new Class[] {ICS.class, String.class, Long.class},
                new Object[] {ics, sAssetType, id});
        if (r instanceof IAsset)
            return (IAsset) r;
        AssetType at = LookupAssetType(ics, sAssetType);
        return at == null ? null : new Asset(ics, at, id);
    }

    public static IAbstractBase Create(ICS ics, String sAssetType, Long id) {
        AssetType at = LookupAssetType(ics, sAssetType);
        return at == null ? null : new Asset(ics, at, id);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, Integer.valueOf(-1), 2);
    }

    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
            Integer iDepType) {
        return Load(ics, lObjectId, iObjectVersion, bLock, sAssetType, iDepType, 2);
    }

    /**
     * Loads the asset through the type's class; for a type without its own Load the asset cache
     * is tried first and the asset is read on a miss. Returns null when there is no such asset.
     */
    public static IAbstractBase Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
            Integer iDepType, int loadoption) {
        Object r = dispatch(ics, sAssetType, "Load", new Class[] {ICS.class, Long.class, Integer.class, boolean.class,
                String.class, Integer.class, int.class}, new Object[] {ics, lObjectId, iObjectVersion, Boolean.valueOf(bLock),
                sAssetType, iDepType, Integer.valueOf(loadoption)});
        if (r != null)
            return (IAbstractBase) r;
        AssetType at = LookupAssetType(ics, sAssetType);
        if (at == null || (at.getAssetClass() != null && at.getAssetClass() != Asset.class && hasOwnLoad(at.getAssetClass())))
            return null;
        int depType = iDepType == null ? -1 : iDepType.intValue();
        IAsset result = getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption, iObjectVersion);
        if (result != null) {
            result.trackCachedDependencies(ics, depType);
            return result;
        }
        result = (IAsset) CreateIAsset(ics, sAssetType, null);
        if (result == null || result.Read(ics, lObjectId, iObjectVersion, bLock, depType, loadoption) != 0)
            return null;
        handleCachePostRead(ics, result, loadoption, iObjectVersion, depType);
        return result;
    }

    private static boolean hasOwnLoad(Class c) {
        for (Class k = c; k != null && k != Asset.class; k = k.getSuperclass()) {
            try {
                k.getDeclaredMethod("Load", ICS.class, Long.class, Integer.class, boolean.class, String.class,
                        Integer.class, int.class);
                return true;
            } catch (NoSuchMethodException e) {
                // look in the superclass
            }
        }
        return false;
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType) {
        return Load(ics, sField, sValue, sAssetType, Integer.valueOf(-1), null);
    }

    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType, String site) {
        return Load(ics, sField, sValue, sAssetType, iDepType, 2, site);
    }

    /** Loads the first asset of the type whose column holds the value, in the site when given. */
    public static IAbstractBase Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,
            int loadoption, String site) {
        Object r = dispatch(ics, sAssetType, "Load", new Class[] {ICS.class, String.class, String.class, String.class,
                Integer.class, int.class, String.class}, new Object[] {ics, sField, sValue, sAssetType, iDepType,
                Integer.valueOf(loadoption), site});
        if (r != null)
            return (IAbstractBase) r;
        IAsset result = CreateIAsset(ics, sAssetType, null);
        if (!(result instanceof Asset))
            return null;
        FTValList where = new FTValList();
        where.setValString(sField, sValue);
        if (site != null)
            where.setValString("site", site);
        return ((Asset) result).Read(ics, where, iDepType == null ? -1 : iDepType.intValue(), loadoption) == 0 ? result : null;
    }

    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bVerbose) {
        IAbstractBase r = Load(ics, lObjectId, iObjectVersion, false, sAssetType);
        if (r == null && bVerbose)
            getLog().error("Cannot load asset " + sAssetType + ":" + lObjectId + ", errno " + ics.GetErrno());
        return (IAsset) r;
    }

    /** Loads the assets whose ids the column of the list's rows holds. */
    public static IAsset[] callLoadAll(ICS ics, String sAssetType, IList list, String idColumn, Integer iDepType, int loadoption) {
        List<IAsset> assets = new ArrayList<IAsset>();
        for (int i = 1; list != null && list.moveTo(i); i++) {
            try {
                IAbstractBase a = Load(ics, Long.valueOf(list.getValue(idColumn)), null, false, sAssetType, iDepType, loadoption);
                if (a != null)
                    assets.add((IAsset) a);
            } catch (NoSuchFieldException e) {
                getLog().error("No column " + idColumn + " in list", e);
            }
        }
        return assets.toArray(new IAsset[assets.size()]);
    }

    /** The asset as it was in the given revision. */
    public static IAbstractBase LoadRevision(ICS ics, String sAssetType, long id, int revision) {
        return Load(ics, Long.valueOf(id), Integer.valueOf(revision), false, sAssetType);
    }

    /** The assets of the type whose columns hold the values of where, sorted by order. */
    public static IList List(ICS ics, FTValList where, String order, String sAssetType) {
        return AbstractObject.List(ics, where, order, sAssetType);
    }

    /** As List, only voided assets left out, for assets shared to the site. */
    public static IList List(ICS ics, FTValList where, String order, String sAssetType, Long pubid) {
        return List(ics, where, order, sAssetType, pubid, true);
    }

    /**
     * As List, only assets shared to the site or with all sites (pubid 0; when pubid is null, of any
     * site), each once, and without voided ones when bExcludeVoided.
     */
    public static IList List(ICS ics, FTValList where, String order, String sAssetType, Long pubid, boolean bExcludeVoided) {
        StringBuilder sql = new StringBuilder("SELECT t.* FROM ").append(sAssetType).append(" t");
        int first = 0;
        if (pubid != null) {
            sql.append(" WHERE EXISTS (SELECT 1 FROM ").append(PUB_TABLE)
                    .append(" p WHERE p.assetid=t.id AND p.assettype=? AND p.pubid IN (?,?))");
            first = 3;
        }
        List<String> columns = new ArrayList<String>();
        List<String> values = new ArrayList<String>();
        if (bExcludeVoided) {
            sql.append(first == 0 ? " WHERE" : " AND").append(" t.status!=?");
            columns.add("status");
            values.add(STATUS_VOID);
        }
        for (Enumeration e = where.keys(); e.hasMoreElements();) {
            String column = (String) e.nextElement();
            sql.append(first + columns.size() == 0 ? " WHERE" : " AND").append(" t.").append(column).append("=?");
            columns.add(column);
            values.add(where.getValString(column));
        }
        if (order != null)
            sql.append(" ORDER BY ").append(order);
        PreparedStmt stmt = new PreparedStmt(sql.toString(), Arrays.asList(sAssetType, PUB_TABLE));
        if (pubid != null) {
            stmt.setElement(0, PUB_TABLE, "assettype");
            stmt.setElement(1, PUB_TABLE, "pubid");
            stmt.setElement(2, PUB_TABLE, "pubid");
        }
        for (int i = 0; i < columns.size(); i++)
            stmt.setElement(first + i, sAssetType, columns.get(i));
        StatementParam param = stmt.newParam();
        if (pubid != null) {
            param.setString(0, sAssetType);
            param.setLong(1, pubid.longValue());
            param.setLong(2, 0L);
        }
        for (int i = 0; i < values.size(); i++)
            param.setString(first + i, values.get(i));
        ics.ClearErrno();
        return ics.SQL(stmt, param, true);
    }

    public static IList List(ICS ics, String sAssetType, Long lObjectId, Integer iObjectVersion) {
        return AbstractObject.List(ics, sAssetType, lObjectId, iObjectVersion);
    }

    public static String quoteSQLString(ICS ics, String value) {
        return value == null ? "NULL" : "'" + value.replace("'", "''") + "'";
    }

    // ---------------------------------------------------------------------------------------
    // Bulk operations

    /** Saves the assets, stopping at the first failure, whose errno it returns. */
    public static int SaveAll(ICS ics, String sAssetType, IAsset[] assets, boolean bCheckIn) {
        for (IAsset asset : assets) {
            int status = bCheckIn ? asset.CheckIn(ics, null, false) : asset.Save(ics);
            if (status < 0)
                return status;
        }
        return 0;
    }

    public static int callSaveAll(ICS ics, String sAssetType, IAsset[] assets, boolean bCheckIn) {
        Object r = dispatch(ics, sAssetType, "SaveAll", new Class[] {ICS.class, String.class, IAsset[].class, boolean.class},
                new Object[] {ics, sAssetType, assets, Boolean.valueOf(bCheckIn)});
        return r instanceof Integer ? ((Integer) r).intValue() : SaveAll(ics, sAssetType, assets, bCheckIn);
    }

    /** Locks the asset for the current user; -10014 when another holds it. */
    public static int CheckOut(ICS ics, String sAssetType, Long id, String comment) {
        if (!ics.IsTracked(sAssetType))
            return 0;
        int status = canEdit(ics, sAssetType, id.toString());
        return status != 0 ? status : ics.RTLock(sAssetType, id.toString());
    }

    public static int callCheckOut(ICS ics, String sAssetType, Long id, String comment) {
        Object r = dispatch(ics, sAssetType, "CheckOut", new Class[] {ICS.class, String.class, Long.class, String.class},
                new Object[] {ics, sAssetType, id, comment});
        return r instanceof Integer ? ((Integer) r).intValue() : CheckOut(ics, sAssetType, id, comment);
    }

    /** Sets errno to 0 when every asset of the list (rows of id and type) can be edited, else to the first refusal. */
    public static void CanEdit(ICS ics, String[][] list) {
        for (String[] row : list) {
            int status = canEdit(ics, row[1], row[0]);
            if (status != 0) {
                ics.SetErrno(status);
                return;
            }
        }
        ics.SetErrno(0);
    }

    /**
     * Deletes the voided assets of the list's rows (assettype, id), or with a null list the voided
     * assets of every type; types whose revisions are tracked are skipped when bExcludeRevTracked.
     */
    public static void DeleteVoided(ICS ics, IList list, boolean bExcludeRevTracked) {
        if (list == null) {
            IList types = AssetType.List(ics, new FTValList(), null);
            for (int t = 1; types != null && types.moveTo(t); t++) {
                try {
                    String type = types.getValue(AssetType.ASSETTYPE);
                    if (bExcludeRevTracked && ics.IsTracked(type))
                        continue;
                    IList ids = select(ics, type, "SELECT id FROM " + type + " WHERE status=?", new String[] {STATUS},
                            new Object[] {STATUS_VOID});
                    for (int i = 1; ids != null && ids.moveTo(i); i++)
                        deleteVoided(ics, type, ids.getValue(ID));
                } catch (NoSuchFieldException e) {
                    getLog().error("DeleteVoided: bad row", e);
                }
            }
            return;
        }
        for (int i = 1; list.moveTo(i); i++) {
            try {
                String type = list.getValue("assettype");
                if (!(bExcludeRevTracked && ics.IsTracked(type)))
                    deleteVoided(ics, type, list.getValue(ID));
            } catch (NoSuchFieldException e) {
                getLog().error("DeleteVoided: list needs columns assettype and id", e);
            }
        }
    }

    private static void deleteVoided(ICS ics, String type, String id) {
        IAbstractBase a = Load(ics, Long.valueOf(id), null, false, type);
        if (a instanceof Asset && STATUS_VOID.equals(a.Get(STATUS)))
            ((Asset) a).Delete(ics);
    }

    /** Deletes the asset's row and its related rows. */
    public int Delete(ICS ics) {
        String type = GetObjectType();
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deleterow");
        args.setValString("tablename", type);
        args.setValString(ID, GetObjectId().toString());
        ics.ClearErrno();
        if (!ics.CatalogManager(args))
            return ics.GetErrno() < 0 ? ics.GetErrno() : BAD_PARAMS;
        m_children.clear();
        m_sites.clear();
        saveChildren(ics);
        saveSites(ics);
        if (useDimension(ics, type)) {
            m_dimensions.clear();
            m_dimParents.clear();
            saveDimensions(ics);
        }
        handleCachePostSave(ics, this);
        fireAssetEvent(ics, AssetEvent.Type.DELETED);
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // References

    /**
     * Adds to referringAssets (id to type) the assets of every type in allAssetTypes (rows of
     * assettype) that refer to the assets (keys: ids) of assetType. Returns 0 or the first errno.
     */
    public static int NotifyGetReferringToAssets(ICS ics, IList allAssetTypes, Hashtable assets, FTValList referringAssets) {
        for (int i = 1; allAssetTypes != null && allAssetTypes.moveTo(i); i++) {
            try {
                String type = allAssetTypes.getValue(AssetType.ASSETTYPE);
                for (Enumeration keys = assets.keys(); keys.hasMoreElements();) {
                    String id = (String) keys.nextElement();
                    notifyOfGetReferring(ics, type, Long.valueOf(id), (String) assets.get(id), referringAssets);
                }
            } catch (NoSuchFieldException e) {
                return BAD_PARAMS;
            }
        }
        return 0;
    }

    /** Adds the assets of assettype that have the given asset (of notifiedAssetType) as a child. */
    public static void notifyOfGetReferring(ICS ics, String assettype, Long assetid, String notifiedAssetType,
            FTValList referringAssets) {
        Object r = dispatch(ics, assettype, "notifyOfGetReferring", new Class[] {ICS.class, String.class, Long.class,
                String.class, FTValList.class}, new Object[] {ics, assettype, assetid, notifiedAssetType, referringAssets});
        if (r != null)
            return;
        IList rows = select(ics, RELATION_TABLE, "SELECT oid FROM " + RELATION_TABLE + " WHERE otype=? AND childtype=? AND childid=?",
                new String[] {"otype", "childtype", "childid"}, new Object[] {assettype, notifiedAssetType, assetid});
        for (int i = 1; rows != null && rows.moveTo(i); i++) {
            try {
                referringAssets.setValString(rows.getValue("oid"), assettype);
            } catch (NoSuchFieldException e) {
                getLog().error("Bad row in " + RELATION_TABLE, e);
            }
        }
    }

    /** Adds to referringAssets the assets (of any type) that have one of the assets (keys: ids) as a child. */
    public static int getAssetsReferringToAssets(ICS ics, String assettype, Hashtable assets, FTValList referringAssets) {
        for (Enumeration keys = assets.keys(); keys.hasMoreElements();) {
            IList rows = select(ics, RELATION_TABLE, "SELECT otype, oid FROM " + RELATION_TABLE + " WHERE childtype=? AND childid=?",
                    new String[] {"childtype", "childid"}, new Object[] {assettype, Long.valueOf((String) keys.nextElement())});
            for (int i = 1; rows != null && rows.moveTo(i); i++) {
                try {
                    referringAssets.setValString(rows.getValue("oid"), rows.getValue("otype"));
                } catch (NoSuchFieldException e) {
                    return BAD_PARAMS;
                }
            }
        }
        return 0;
    }

    // ---------------------------------------------------------------------------------------
    // Asset cache

    public static IAsset getFromCache(ICS ics, AssetId id, int loadoption, Integer iObjectVersion) {
        AssetCacheUtil cache = new AssetCacheUtil(ics);
        return cache.isAvailable(id.getType()) ? cache.get(id, loadoption, iObjectVersion) : null;
    }

    public static boolean isAssetCacheAvailable(ICS ics, String sAssetType) {
        return new AssetCacheUtil(ics).isAvailable(sAssetType);
    }

    /** Puts a freshly read asset into the asset cache when its type is cached. */
    public static void handleCachePostRead(ICS ics, IAsset asset, int loadoption, Integer iObjectVersion, int depType) {
        AssetCacheUtil cache = new AssetCacheUtil(ics);
        if (cache.isAvailable(asset.GetObjectType()))
            cache.put(asset, loadoption, iObjectVersion);
    }

    /** Drops the saved asset from the asset cache. */
    public static void handleCachePostSave(ICS ics, IAsset asset) {
        handleCachePostSave(ics, new AssetIdImpl(asset.GetObjectType(), asset.GetObjectId().longValue()));
    }

    public static void handleCachePostSave(ICS ics, AssetId id) {
        AssetCacheUtil cache = new AssetCacheUtil(ics);
        if (cache.isAvailable(id.getType()))
            cache.removeByDeps(Collections.singletonList("asset-" + id.getId() + ":" + id.getType()));
    }

    // ---------------------------------------------------------------------------------------
    // Installing a type

    /** Creates the asset type's table with the basic asset columns added to the schema. */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack, String sAssetType) {
        for (AssetColDef def : assetDef) {
            if (findDefinition(def.getName(), schema) == null)
                schema.addElement(def.makeColDef(ics));
        }
        return AbstractObject.Install(ics, schema, uploadDir, aclList, bTrack, sAssetType);
    }

    public static int Deinstall(ICS ics, String sAssetType) {
        return AbstractObject.Deinstall(ics, sAssetType);
    }

    /** The schema entry of the column name, or null. */
    public static ColumnDefinition findDefinition(String name, Vector schema) {
        for (int i = 0; i < schema.size(); i++) {
            ColumnDefinition def = (ColumnDefinition) schema.elementAt(i);
            if (def.getName().equalsIgnoreCase(name))
                return def;
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // Form specs and attribute definitions

    /**
     * The display name of a column of the type: the property xcelerate.<type>.<column>.name
     * when set, else the default.
     */
    public static String getUIName(ICS ics, String sAssetType, String column, String defaultName) {
        String name = ics.GetProperty("xcelerate." + sAssetType + "." + column + ".name");
        return name == null || name.length() == 0 ? defaultName : name;
    }

    /** The start of a field's form spec: its display name in quotes. */
    public static String getUIForm(ICS ics, String sAssetType, String column, String defaultName) {
        return "\"" + getUIName(ics, sAssetType, column, defaultName) + "\" ";
    }

    /** Adds to fields the form spec of each column not in it yet. */
    public static void inspectFields(ICS ics, String sAssetType, AssetColDef[] defs, FTValList fields) {
        for (AssetColDef def : defs) {
            if (fields.getValString(def.getName()) != null)
                continue;
            String spec = getUIForm(ics, sAssetType, def.getName(), def.getDescription() == null ? def.getName()
                    : def.getDescription()) + "editable " + (def.isRequired() ? "required " : "optional ")
                    + specType(def.getType()) + (def.getLength() > 0 ? "(" + def.getLength() + ")" : "");
            fields.setValString(def.getName(), spec);
        }
    }

    private static String specType(int sqlType) {
        switch (sqlType) {
        case 4:
            return "int";
        case 6:
        case 8:
            return "float";
        case -5:
            return "long";
        case 93:
            return "date";
        case -4:
            return "blob";
        default:
            return "string";
        }
    }

    /** Adds the basic asset fields to the type's field specs. */
    public static FTValList Inspect(ICS ics, String sAssetType, String subtype, FTValList fieldlist, Long pubid) {
        FTValList fields = fieldlist == null ? new FTValList() : fieldlist;
        inspectFields(ics, sAssetType, assetDef, fields);
        return fields;
    }

    /** The attribute definitions of the basic asset columns. */
    public List<AttributeDef> getAttributeDefs(ICS ics) {
        List<AttributeDef> defs = assetColToAttributeDef(assetDef);
        for (AttributeDef def : defs)
            def.setDescription(getUIName(ics, GetObjectType(), def.getName(), def.getDescription()));
        return defs;
    }

    public static List<AttributeDef> assetColToAttributeDef(AssetColDef[] defs) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        for (AssetColDef def : defs) {
            AttributeDef a = new AttributeDefImpl(def.getName(), def.getDescription(), attributeType(def.getType()), def.isRequired());
            a.setIsMetadataAttribute(true);
            ret.add(a);
        }
        return ret;
    }

    private static AttributeTypeEnum attributeType(int sqlType) {
        switch (sqlType) {
        case 4:
            return AttributeTypeEnum.INT;
        case 6:
        case 8:
            return AttributeTypeEnum.FLOAT;
        case -5:
            return AttributeTypeEnum.LONG;
        case 93:
            return AttributeTypeEnum.DATE;
        case -4:
            return AttributeTypeEnum.BLOB;
        default:
            return AttributeTypeEnum.STRING;
        }
    }

    /** The first list with each definition of the second replacing the one of the same name or added at the end. */
    public static List<AttributeDef> mergeAttributeList(List<AttributeDef> base, List<AttributeDef> added) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>(base);
        for (AttributeDef a : added) {
            boolean replaced = false;
            for (int i = 0; i < ret.size() && !replaced; i++) {
                if (ret.get(i).getName().equals(a.getName())) {
                    ret.set(i, a);
                    replaced = true;
                }
            }
            if (!replaced)
                ret.add(a);
        }
        return ret;
    }

    public static List<AttributeDef> cloneAttributeDefList(List<AttributeDef> defs) {
        List<AttributeDef> ret = new ArrayList<AttributeDef>();
        for (AttributeDef a : defs)
            ret.add(a.copy());
        return ret;
    }

    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType) {
        return new AssetTypeProperties();
    }

    public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String typeName) {
        return new AssetTypeDescriptor(ics, typeName);
    }

    /** An asset type as its AssetType row tells it, with the types its assets depend on. */
    private static class AssetTypeDescriptor implements IAssetTypeDescriptor {

        private final String assetType;
        private String logic;
        private final String uid;
        private final List<String> dependencies;

        AssetTypeDescriptor(ICS ics, String assetType) {
            this.assetType = assetType;
            AssetType at = LookupAssetType(ics, assetType);
            this.logic = at == null ? null : at.Get(AssetType.LOGIC);
            this.uid = at == null ? null : at.Get("fw_uid");
            this.dependencies = Arrays.asList(GetAssetTypesOnWhichIDepend(ics, assetType));
        }

        public String getAssetType() {
            return assetType;
        }

        public String getLogic() {
            return logic;
        }

        public String getUid() {
            return uid;
        }

        public List<String> getDependencies() {
            return dependencies;
        }

        /** Writes the logic class into the type's AssetType row. */
        public void save(ICS ics) throws AssetException {
            AssetType at = LookupAssetType(ics, assetType);
            if (at == null)
                throw new AssetException("No asset type " + assetType);
            at.Set(AssetType.LOGIC, logic);
            int status = at.Save(ics);
            if (status < 0)
                throw new AssetException("Saving asset type " + assetType + " failed with errno " + status);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Helpers

    /** One child of an asset: a row of AssetRelationTree. */
    private static class AssetAssociation implements IAssetAssociation, Serializable {

        private static final long serialVersionUID = 1L;

        private final Long nid;
        private final String code;
        private final String childType;
        private final Long childId;
        private final int rank;

        AssetAssociation(Long nid, String code, String childType, Long childId, int rank) {
            this.nid = nid;
            this.code = code;
            this.childType = childType;
            this.childId = childId;
            this.rank = rank;
        }

        public Long getNid() {
            return nid;
        }

        public String getCode() {
            return code;
        }

        public String getChildType() {
            return childType;
        }

        public Long getChildId() {
            return childId;
        }

        public int getRank() {
            return rank;
        }
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String dateString(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    private static PreparedStmt statement(String table, String sql, String[] columns) {
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(table));
        for (int i = 0; i < columns.length; i++)
            stmt.setElement(i, table, columns[i]);
        return stmt;
    }

    private static StatementParam params(PreparedStmt stmt, Object[] values) {
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Long)
                param.setLong(i, ((Long) values[i]).longValue());
            else
                param.setString(i, (String) values[i]);
        }
        return param;
    }

    /** Runs a query whose values are parameters; null when it fails. */
    private static IList select(ICS ics, String table, String sql, String[] columns, Object[] values) {
        PreparedStmt stmt = statement(table, sql, columns);
        ics.ClearErrno();
        IList rows = ics.SQL(stmt, params(stmt, values), true);
        if (ics.GetErrno() == NO_ROWS)
            ics.ClearErrno();
        return rows;
    }

    /** Runs an update whose values are parameters. */
    private static void execute(ICS ics, String table, String sql, String[] columns, Object[] values) {
        PreparedStmt stmt = statement(table, sql, columns);
        ics.ClearErrno();
        ics.SQL(stmt, params(stmt, values), false);
        if (ics.GetErrno() == NO_ROWS)
            ics.ClearErrno();
    }
}
