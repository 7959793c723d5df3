/*
 * The manager of one asset type whose assets are ComplexAssets: the type's "logic" class in the
 * AssetType table. The asset type manager makes it and binds it to the ICS and the type with
 * setupReferences; from then on it makes the type's assets (create), reads, saves, shares and
 * deletes them, installs and removes the type's table, and describes the type (inspect, attribute
 * definitions, properties, dependencies). The rows live in the table named after the type. Type
 * managers extend it and add their own data around the calls of this base, which works on the
 * asset's row and its related rows only. As the type's class it also answers the static calls
 * the asset tags and Asset's dispatch make on it (Create, Load, List, Install, ...), handing them
 * to the type's manager, so loading an asset of the type ends in the manager's read.
 */
package com.zalralix.assetframework.complexasset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetTypeProperties;
import com.zalralix.xcelerate.asset.SearchObject;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AssetManager implements IAssetManager
{
    private static final String RELATION_TABLE = "AssetRelationTree";

    protected ICS csHandle;
    protected IAssetTypeManager assetTypeManager;
    /** The asset type, which is also the name of its table. */
    protected String assetPrimaryTableName;

    public void setupReferences(ICS ics, IAssetTypeManager atm, String assetType) throws AssetException
    {
        csHandle = ics;
        assetTypeManager = atm;
        assetPrimaryTableName = assetType;
    }

    /** A new asset of the type, with the given id (a new one for null), not saved yet. */
    public abstract ComplexAsset create(Long id);

    public ComplexAsset create()
    {
        return create(null);
    }

    /** The asset of the type the manager of the type makes; Asset.CreateIAsset calls it. */
    public static ComplexAsset Create(ICS ics, String sAssetType, Long id)
    {
        try
        {
            IAssetManager manager = AssetTypeManagerFactory.getATM(ics).locateAssetManager(sAssetType);
            return manager instanceof AssetManager ? ((AssetManager) manager).create(id) : null;
        }
        catch (AssetException e)
        {
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // The static entry points the asset tags and Asset's dispatch call on the type's class

    /** The manager of the type; an AssetException when the type has none of this kind. */
    private static AssetManager manager(ICS ics, String sAssetType) throws AssetException
    {
        IAssetManager manager = AssetTypeManagerFactory.getATM(ics).locateAssetManager(sAssetType);
        if (!(manager instanceof AssetManager))
            throw new AssetException("Asset type " + sAssetType + " has no complex asset manager");
        return (AssetManager) manager;
    }

    /** The errno of a failed call, -1 when none was set. */
    private static int errno(ICS ics)
    {
        int errno = ics.GetErrno();
        return errno < 0 ? errno : -1;
    }

    public static ComplexAsset Create(ICS ics, String sAssetType)
    {
        return Create(ics, sAssetType, null);
    }

    /** The asset with the id (from the asset cache when it holds it), or null when there is none. */
    public static IAsset Load(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, String sAssetType,
            Integer iDepType, int loadoption)
    {
        if (lObjectId == null)
            return null;
        int depType = iDepType == null ? -1 : iDepType.intValue();
        IAsset cached = Asset.getFromCache(ics, new AssetIdImpl(sAssetType, lObjectId.longValue()), loadoption,
                iObjectVersion);
        if (cached != null)
        {
            cached.trackCachedDependencies(ics, depType);
            return cached;
        }
        ComplexAsset asset = Create(ics, sAssetType, null);
        if (asset == null || asset.Read(ics, lObjectId, iObjectVersion, bLock, depType, loadoption) != 0)
            return null;
        Asset.handleCachePostRead(ics, asset, loadoption, iObjectVersion, depType);
        return asset;
    }

    /**
     * The first asset of the type whose field holds the value; with a site (id or name) only one
     * shared to it. Null when there is none.
     */
    public static IAsset Load(ICS ics, String sField, String sValue, String sAssetType, Integer iDepType,
            int loadoption, String site)
    {
        ComplexAsset asset = Create(ics, sAssetType, null);
        if (asset == null)
            return null;
        FTValList where = new FTValList();
        where.setValString(sField, sValue);
        if (asset.Read(ics, where, iDepType == null ? -1 : iDepType.intValue(), loadoption) != 0)
            return null;
        if (site == null || site.length() == 0 || asset.isSharedAnySite(ics))
            return asset;
        for (Long pubid : asset.getSiteIds(ics))
        {
            if (site.equals(pubid.toString()))
                return asset;
        }
        for (String name : asset.getSiteNames(ics))
        {
            if (site.equals(name))
                return asset;
        }
        return null;
    }

    /** The assets of the type whose columns hold the values of where, in the site when given. */
    public static IList List(ICS ics, FTValList where, String order, String sAssetType, Long pubid,
            boolean bExcludeVoided)
    {
        return pubid == null ? Asset.List(ics, where, order, sAssetType)
                : Asset.List(ics, where, order, sAssetType, pubid, bExcludeVoided);
    }

    public static int CheckOut(ICS ics, String sAssetType, Long id, String comment)
    {
        return Asset.CheckOut(ics, sAssetType, id, comment);
    }

    /** Creates the type's tables through its manager; 0 or the errno. */
    public static int Install(ICS ics, Vector schema, String uploadDir, String aclList, boolean bTrack,
            String sAssetType)
    {
        try
        {
            manager(ics, sAssetType).install(schema, uploadDir, aclList, bTrack);
            return 0;
        }
        catch (AssetException e)
        {
            return errno(ics);
        }
    }

    /** Removes the type's tables through its manager; 0 or the errno. */
    public static int Deinstall(ICS ics, String sAssetType)
    {
        try
        {
            manager(ics, sAssetType).deinstall();
            return 0;
        }
        catch (AssetException e)
        {
            return errno(ics);
        }
    }

    /** The properties of the type as its manager sets them; null when it has no manager. */
    public static IAssetTypeProperties getAssetTypeProperties(ICS ics, String sAssetType)
    {
        try
        {
            return manager(ics, sAssetType).getAssetTypeProperties();
        }
        catch (AssetException e)
        {
            return null;
        }
    }

    /** The asset types the type's assets can depend on, as its manager tells; Asset's dispatch calls it. */
    public static String[] GetAssetTypesOnWhichIDepend(ICS ics, String sAssetType) throws AssetException
    {
        IAssetManager manager = AssetTypeManagerFactory.getATM(ics).locateAssetManager(sAssetType);
        return manager instanceof AssetManager ? ((AssetManager) manager).getAssetTypesOnWhichIDepend()
                : Asset.GetAssetTypesOnWhichIDepend(ics, sAssetType);
    }

    public String getAssetTypeName()
    {
        return assetPrimaryTableName;
    }

    /** The key the lock managers of the type's managers use for the asset. */
    protected String makeLockKey(String assetID)
    {
        return assetPrimaryTableName + ":" + assetID;
    }

    // ---------------------------------------------------------------------------------------
    // Reading

    public void read(ComplexAsset asset, String assetID, int deptype) throws AssetException
    {
        read(asset, assetID, deptype, asset.getLoadOption());
    }

    public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
    {
        Long id;
        try
        {
            id = Long.valueOf(assetID);
        }
        catch (NumberFormatException e)
        {
            throw new AssetException("Invalid asset id " + assetID + " of " + assetPrimaryTableName);
        }
        int status = asset.readRow(csHandle, id, deptype, loadoption);
        if (status != 0)
            throw failed(status, "Cannot read " + assetPrimaryTableName + ":" + assetID);
    }

    /** Reads the first asset of the type whose columns hold the values of the list. */
    public void read(ComplexAsset asset, FTValList where, int deptype, int loadoption) throws AssetException
    {
        int status = asset.readRow(csHandle, where, deptype, loadoption);
        if (status != 0)
            throw failed(status, "Cannot read " + assetPrimaryTableName + " " + where);
    }

    /** The asset with the id, or null when there is none. */
    public ComplexAsset load(String assetID, int deptype)
    {
        if (assetID == null)
            return null;
        ComplexAsset asset = create();
        try
        {
            read(asset, assetID, deptype);
            return asset;
        }
        catch (AssetException e)
        {
            return null;
        }
    }

    /** The id of the asset of the type with the name (voided ones left out), or null. */
    public String locate(String name) throws AssetException
    {
        IList list = select("SELECT id FROM " + assetPrimaryTableName + " WHERE name=? AND status<>?",
                new String[] {"name", "status"}, new String[] {name, Asset.STATUS_VOID});
        try
        {
            return list != null && list.hasData() && list.moveTo(1) ? list.getValue("id") : null;
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /** The assets of the type that are not voided, sorted by the order columns (null: by id). */
    public IList getAllAssetListSorted(String order) throws AssetException
    {
        IList list = select("SELECT * FROM " + assetPrimaryTableName + " WHERE status<>? ORDER BY "
                + (order == null || order.length() == 0 ? "id" : order), new String[] {"status"},
                new String[] {Asset.STATUS_VOID});
        if (list == null)
            throw failed(csHandle.GetErrno(), "Cannot list the assets of " + assetPrimaryTableName);
        return list;
    }

    // ---------------------------------------------------------------------------------------
    // Saving, sharing and deleting

    /**
     * Saves the asset in a transaction block (joining the current one), so the manager's own data
     * is written with the row or not at all, and post-commit callbacks of the save run.
     */
    public void save(final ComplexAsset asset) throws AssetException
    {
        TransactionBlock block = TransactionBlockFct.newTransactionBlock();
        block.add(new TransactionUnit()
        {
            public void execute() throws TransactionAbortException
            {
                try
                {
                    saveNoLocks(asset, false, null);
                }
                catch (AssetException e)
                {
                    throw new TransactionAbortException(e);
                }
            }
        });
        try
        {
            block.execute();
        }
        catch (TransactionAbortException e)
        {
            Throwable cause = e.getCause();
            throw cause instanceof AssetException ? (AssetException) cause : new AssetException(e.getMessage(), e);
        }
    }

    /** Writes the asset's row and related rows. */
    public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
    {
        int status = asset.writeRow(csHandle);
        if (status != 0)
            throw failed(status, "Cannot save " + assetPrimaryTableName + ":" + asset.getAssetID());
    }

    /** Shares the saved asset with the sites (comma-separated pubids). */
    public void share(ComplexAsset asset, String pubid) throws AssetException
    {
        int status = asset.ShareSubRoutine(csHandle, pubid);
        if (status != 0)
            throw failed(status, "Cannot share " + assetPrimaryTableName + ":" + asset.getAssetID() + " with " + pubid);
    }

    public void delete(ComplexAsset asset) throws AssetException
    {
        if (asset.getAssetID() == null)
            return;
        int status = asset.deleteRow(csHandle);
        if (status != 0)
            throw failed(status, "Cannot delete " + assetPrimaryTableName + ":" + asset.getAssetID());
    }

    /**
     * Deletes the rows (and related rows) of the assets whose ids are the values of the map; the
     * type managers remove their own data for them around this call.
     */
    public void deleteassetsNoLocks(Map assetids) throws AssetException
    {
        for (Iterator it = assetids.values().iterator(); it.hasNext();)
        {
            String id = (String) it.next();
            ComplexAsset asset = load(id, 0);
            if (asset == null)
                continue;
            int status = asset.deleteRow(csHandle);
            if (status != 0)
                throw failed(status, "Cannot delete " + assetPrimaryTableName + ":" + id);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Installing the type

    /** Creates the type's table from the schema, with the basic asset columns added. */
    public void install(Vector schema, String uploadDir, String aclList, boolean bTrack) throws AssetException
    {
        int status = Asset.Install(csHandle, schema, uploadDir, aclList, bTrack, assetPrimaryTableName);
        if (status < 0)
            throw failed(status, "Cannot install asset type " + assetPrimaryTableName);
    }

    public void deinstall() throws AssetException
    {
        int status = Asset.Deinstall(csHandle, assetPrimaryTableName);
        if (status < 0)
            throw failed(status, "Cannot remove asset type " + assetPrimaryTableName);
    }

    // ---------------------------------------------------------------------------------------
    // Describing the type

    /** Adds the form specs of the basic asset fields to the field list. */
    public FTValList inspect(String subtype, FTValList fieldlist, String pubid) throws AssetException
    {
        Long pub = null;
        if (pubid != null && pubid.length() > 0)
        {
            try
            {
                pub = Long.valueOf(pubid);
            }
            catch (NumberFormatException e)
            {
                throw new AssetException("Invalid site id " + pubid);
            }
        }
        return Asset.Inspect(csHandle, assetPrimaryTableName, subtype, fieldlist, pub);
    }

    public IAssetTypeProperties getAssetTypeProperties() throws AssetException
    {
        return new AssetTypeProperties();
    }

    /** The attributes the type adds to the basic asset fields; none here. */
    protected List<AttributeDef> getAttributesDefinitions(String subType)
    {
        return new ArrayList<AttributeDef>();
    }

    protected List<AttributeDef> cloneAttributeDefList(List<AttributeDef> defs)
    {
        return Asset.cloneAttributeDefList(defs);
    }

    /**
     * Adds the type's table (named rename in the search when given) and a condition per field of
     * attributes (field to value, blank values left out with excludeBlanks) to the search, plus the
     * subtype when given; voided assets are left out. False when a field name is not a column name.
     */
    public boolean buildSearch(String subtype, SearchObject searchObject, String primaryTable, String rename,
            FTValList attributes, boolean excludeBlanks) throws AssetException
    {
        boolean renamed = rename != null && rename.length() > 0;
        String alias = renamed ? rename : primaryTable;
        searchObject.addTable(renamed ? primaryTable + " " + rename : primaryTable);
        searchObject.addCondition(alias + ".status<>?", Asset.STATUS_VOID);
        if (subtype != null && subtype.length() > 0)
            searchObject.addCondition(alias + ".subtype=?", subtype);
        if (attributes == null)
            return true;
        for (Enumeration e = attributes.keys(); e.hasMoreElements();)
        {
            String field = (String) e.nextElement();
            String value = attributes.getValString(field);
            if (value == null || (excludeBlanks && value.trim().length() == 0))
                continue;
            if (!field.matches("[A-Za-z_][A-Za-z0-9_]*"))
                return false;
            searchObject.addCondition(alias + "." + field + "=?", value);
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Dependencies and references

    /** Adds the assets the asset depends on for publishing: its children. */
    public void getAssetDependencies(AssetList assets, ComplexAsset asset) throws AssetException
    {
        asset.getPubDependencies(csHandle, assets);
    }

    /** The asset types whose assets the assets of this type can have as children. */
    public String[] getAssetTypesOnWhichIDepend() throws AssetException
    {
        return Asset.GetAssetTypesOnWhichIDepend(csHandle, assetPrimaryTableName);
    }

    /** The asset types whose assets can have assets of this type as children. */
    public String[] getAssetTypeDependents() throws AssetException
    {
        IList rows = select("SELECT DISTINCT otype FROM " + RELATION_TABLE + " WHERE childtype=?",
                new String[] {"childtype"}, new String[] {assetPrimaryTableName});
        List<String> types = new ArrayList<String>();
        try
        {
            for (int i = 1; rows != null && rows.moveTo(i); i++)
                types.add(rows.getValue("otype"));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        return types.toArray(new String[types.size()]);
    }

    /** Adds to additionalInfo (id to type) the assets of this type that have the asset as a child. */
    public void listAssetReferers(String assetType, String assetId, FTValList additionalInfo) throws AssetException
    {
        Long id;
        try
        {
            id = Long.valueOf(assetId);
        }
        catch (NumberFormatException e)
        {
            throw new AssetException("Invalid asset id " + assetId);
        }
        Asset.notifyOfGetReferring(csHandle, assetPrimaryTableName, id, assetType, additionalInfo);
    }

    /** Adds to referringAssets the assets of this type referring to any of the assets (id to type). */
    public void getAssetsReferringToAssets(Hashtable assets, FTValList referringAssets) throws AssetException
    {
        for (Enumeration e = assets.keys(); e.hasMoreElements();)
        {
            String id = (String) e.nextElement();
            listAssetReferers((String) assets.get(id), id, referringAssets);
        }
    }

    /** Adds the ids the query returns (column id) to the list, each as an asset of this type. */
    protected void AddRows(FTValList referringAssets, String sql) throws AssetException
    {
        IList list = QuerySQL(sql);
        try
        {
            for (int i = 1; list != null && list.moveTo(i); i++)
                referringAssets.setValString(list.getValue("id"), assetPrimaryTableName);
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
    }

    /** Empties the column of the assets whose ids the query returns (column id), saving each. */
    protected void ClearRows(String sql, String column) throws AssetException
    {
        IList list = QuerySQL(sql);
        List<String> ids = new ArrayList<String>();
        try
        {
            for (int i = 1; list != null && list.moveTo(i); i++)
                ids.add(list.getValue("id"));
        }
        catch (NoSuchFieldException e)
        {
            throw new AssetException(e.getMessage(), e);
        }
        for (String id : ids)
        {
            ComplexAsset asset = load(id, 0);
            if (asset == null)
                continue;
            asset.set(column, ""); // written as NULL; a null value would leave the column as it was
            saveNoLocks(asset, true, null);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Queries

    /** The rows of a query on the type's table; null when it fails. */
    protected IList QuerySQL(String sql)
    {
        csHandle.ClearErrno();
        return csHandle.SQL(assetPrimaryTableName, sql, null, -1, true, new StringBuffer());
    }

    protected String quoteSQLString(String value) throws AssetException
    {
        return Asset.quoteSQLString(csHandle, value);
    }

    /** The rows of a query on the type's tables whose values are the string parameters. */
    private IList select(String sql, String[] columns, String[] values)
    {
        String table = sql.contains(RELATION_TABLE) ? RELATION_TABLE : assetPrimaryTableName;
        PreparedStmt stmt = new PreparedStmt(sql, Collections.singletonList(table));
        for (int i = 0; i < columns.length; i++)
            stmt.setElement(i, table, columns[i]);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++)
            param.setString(i, values[i]);
        csHandle.ClearErrno();
        return csHandle.SQL(stmt, param, true);
    }

    /** The arguments adding a row with a new id to the table. */
    protected FTValList addRow(String table)
    {
        FTValList row = new FTValList();
        row.setValString("ftcmd", "addrow");
        row.setValString("tablename", table);
        row.setValString("id", csHandle.genID(true));
        return row;
    }

    /**
     * Adds the row between PushVars and PopVars, so its arguments don't reach the next command; a
     * negative errno (the database refused the row) fails it.
     */
    protected void catalog(FTValList row) throws AssetException
    {
        csHandle.ClearErrno();
        csHandle.PushVars();
        boolean bOk = csHandle.CatalogManager(row);
        int errno = csHandle.GetErrno();
        csHandle.PopVars();
        csHandle.SetErrno(errno);
        if (!bOk || errno < 0)
            throw failed(errno, "Cannot add a row to " + row.getValString("tablename"));
    }

    /**
     * The rows of a statement on the table (and the others it joins) whose parameters, strings or
     * longs, are of the table's columns; the rows of a SELECT may come from the cache.
     */
    protected IList select(String table, String sql, String[] columns, Object[] values, String... others)
    {
        List<String> tables = new ArrayList<String>();
        tables.add(table);
        tables.addAll(Arrays.asList(others));
        PreparedStmt stmt = new PreparedStmt(sql, tables);
        for (int i = 0; i < columns.length; i++)
            stmt.setElement(i, table, columns[i]);
        StatementParam param = stmt.newParam();
        for (int i = 0; i < values.length; i++)
        {
            if (values[i] instanceof Long)
                param.setLong(i, ((Long) values[i]).longValue());
            else
                param.setString(i, (String) values[i]);
        }
        csHandle.ClearErrno();
        IList list = csHandle.SQL(stmt, param, sql.startsWith("SELECT"));
        csHandle.ClearErrno();
        return list;
    }

    /** An AssetException for a failed call, its errno kept in the ICS. */
    protected AssetException failed(int errno, String message)
    {
        if (errno < 0)
            csHandle.SetErrno(errno);
        return new AssetException(message + (errno < 0 ? ", errno " + errno : ""));
    }
}
