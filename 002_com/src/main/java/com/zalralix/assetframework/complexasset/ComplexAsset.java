/*
 * The asset of a type that has its own manager (the type's "logic" class is an AssetManager): an
 * xcelerate Asset whose reads, saves and deletes go through that manager, so the manager can keep
 * its own data (catalog entries, rulesets, attribute rows) in step with the asset's row. The
 * fields are read and set by name with get/set; gather and scatter move them between the asset
 * and ICS variables named prefix:field, under the include or exclude rule of isAttrEnabled. The
 * static helpers map and check references when assets are copied or shared to another site.
 */
package com.zalralix.assetframework.complexasset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ComplexAsset extends Asset
{
    private static final long serialVersionUID = 1L;

    /** The fields every asset has, gathered whether or not the asset holds a value yet. */
    private static final String[] STANDARD_FIELDS = {NAME, DESCRIPTION, SUBTYPE, STATUS, CREATEDDATE, CREATEDBY,
            UPDATEDDATE, UPDATEDBY};

    /** Dependency kind of addToDepList without one: the exact version. */
    private static final String EXACT_DEPENDENCY = "V";

    protected transient ICS csHandle;
    /** The manager of the asset's type, or null when the type has none. */
    protected transient AssetManager assetManager;

    /** Version and lock of the Read under way, for the manager's read of the row. */
    private transient Integer readVersion;
    private transient boolean readLock;
    /** Whether the save under way writes the asset as a mirror publish brought it. */
    private transient boolean saveAfterPublish;

    public ComplexAsset(ICS ics, String assetType, Long id)
    {
        super(ics, AssetType.Load(ics, assetType), id);
        attach(ics, assetType);
    }

    /** Binds the asset to the ICS and to the manager of its type there. */
    private void attach(ICS ics, String assetType)
    {
        csHandle = ics;
        try
        {
            IAssetManager manager = AssetTypeManagerFactory.getATM(ics).locateAssetManager(assetType);
            if (manager instanceof AssetManager)
                assetManager = (AssetManager) manager;
        }
        catch (AssetException e)
        {
            getLog().error("No manager for asset type " + assetType, e);
        }
    }

    /**
     * The manager of the asset's type; an asset that came from a stream or the cache without one
     * is bound again through the ICS given.
     */
    private AssetManager manager(ICS ics)
    {
        if (assetManager == null && ics != null)
            attach(ics, GetObjectType());
        return assetManager;
    }

    // ---------------------------------------------------------------------------------------
    // Fields

    public String get(String field)
    {
        return Get(field);
    }

    public void set(String field, String value)
    {
        Set(field, value);
    }

    public String getAssetID()
    {
        Long id = GetObjectId();
        return id == null ? null : id.toString();
    }

    public String getName()
    {
        return get(NAME);
    }

    public String getAssetTypeName()
    {
        return GetObjectType();
    }

    public boolean isVoided()
    {
        return STATUS_VOID.equals(get(STATUS));
    }

    /** True until the asset has been read from or written to its table. */
    public boolean newObject()
    {
        return isNew();
    }

    /** Drops the links to the request (ICS and manager) before the asset is kept beyond it. */
    public void deInitialize()
    {
        csHandle = null;
        assetManager = null;
    }

    /** The asset's columns and their values. */
    @SuppressWarnings("unchecked")
    private Hashtable<String, String> values()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            super.writeBinaryObject(out, true);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            return (Hashtable<String, String>) in.readObject();
        }
        catch (Exception e)
        {
            getLog().error("Cannot list the fields of " + GetObjectType() + ":" + GetObjectId(), e);
            return new Hashtable<String, String>();
        }
    }

    /** The fields gather reads: the standard ones, those the type's manager defines and those held. */
    private Set<String> fieldNames()
    {
        Set<String> names = new LinkedHashSet<String>();
        for (String field : STANDARD_FIELDS)
            names.add(field);
        if (assetManager != null)
        {
            for (AttributeDef def : assetManager.getAttributesDefinitions(get(SUBTYPE)))
                names.add(def.getName());
        }
        names.addAll(values().keySet());
        names.remove(ID);
        return names;
    }

    /**
     * Whether a field takes part in a gather or scatter: with excludeFlag the list names the
     * fields left out, else the fields taken. A null list leaves nothing out and takes nothing.
     */
    public static boolean isAttrEnabled(FTValList attributes, boolean excludeFlag, String name)
    {
        if (attributes == null)
            return excludeFlag;
        boolean named = attributes.getValString(name) != null;
        return excludeFlag ? !named : named;
    }

    /** A form value as a field value: null becomes "". */
    protected static String normalize(String value)
    {
        return value == null ? "" : value;
    }

    /** Sets the fields from the ICS variables prefix:field (field alone for a null prefix). */
    public void gather(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes)
    {
        String pfx = sPrefix == null ? "" : sPrefix + ":";
        for (String field : fieldNames())
        {
            if (!isAttrEnabled(attributes, excludeFlag, field))
                continue;
            String value = ics.GetVar(pfx + field);
            if (value != null)
                set(field, value);
        }
    }

    /** Sets the ICS variables prefix:field (field alone for a null prefix) to the fields. */
    public void scatter(ICS ics, String sPrefix, boolean excludeFlag, FTValList attributes)
    {
        if (attributes == null && !excludeFlag)
            return;
        Scatter(ics, sPrefix, excludeFlag, attributes);
    }

    /** Sets the fields from the current row of the list; for a clone the asset keeps its own id. */
    public void Gather(ICS ics, IList list, boolean forClone)
    {
        try
        {
            for (int i = 0; i < list.numColumns(); i++)
            {
                String column = list.getColumnName(i);
                if (forClone && ID.equals(column))
                    continue;
                set(column, list.getValue(column));
            }
        }
        catch (NoSuchFieldException e)
        {
            getLog().error("Cannot gather " + GetObjectType() + " from list " + list.getName(), e);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Reading, saving and deleting through the manager

    public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
    {
        AssetManager manager = manager(ics);
        if (manager == null || lObjectId == null)
            return super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, loadoption);
        readVersion = iObjectVersion;
        readLock = bLock;
        try
        {
            manager.read(this, lObjectId.toString(), deptype, loadoption);
            return 0;
        }
        catch (AssetException e)
        {
            return failure(ics);
        }
        finally
        {
            readVersion = null;
            readLock = false;
        }
    }

    public int Read(ICS ics, FTValList where, int deptype, int loadoption)
    {
        AssetManager manager = manager(ics);
        if (manager == null)
            return super.Read(ics, where, deptype, loadoption);
        try
        {
            manager.read(this, where, deptype, loadoption);
            return 0;
        }
        catch (AssetException e)
        {
            return failure(ics);
        }
    }

    public int Save(ICS ics)
    {
        AssetManager manager = manager(ics);
        if (manager == null)
            return super.Save(ics);
        try
        {
            manager.save(this);
            return 0;
        }
        catch (AssetException e)
        {
            // the manager's message is the error detail the asset API reports
            ics.SetVar("errdetail1", e.getMessage());
            return failure(ics);
        }
    }

    /** After a mirror publish the asset is saved as it came, through the manager as well. */
    public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
    {
        if (manager(ics) == null)
            return super.Save(ics, bSaveAfterMirrorPublish);
        saveAfterPublish = bSaveAfterMirrorPublish;
        try
        {
            return Save(ics);
        }
        finally
        {
            saveAfterPublish = false;
        }
    }

    /** True while the asset is being saved as a mirror publish brought it. */
    public boolean isSaveAfterPublish()
    {
        return saveAfterPublish;
    }

    public int Delete(ICS ics)
    {
        AssetManager manager = manager(ics);
        if (manager == null)
            return super.Delete(ics);
        try
        {
            manager.delete(this);
            return 0;
        }
        catch (AssetException e)
        {
            return failure(ics);
        }
    }

    /** The errno of a failed manager call, -1 when the manager left none. */
    private static int failure(ICS ics)
    {
        int errno = ics.GetErrno();
        return errno < 0 ? errno : -1;
    }

    /** Reads the asset's row and related rows; the manager's read calls it. */
    int readRow(ICS ics, Long id, int deptype, int loadoption)
    {
        return super.Read(ics, id, readVersion, readLock, deptype, loadoption);
    }

    int readRow(ICS ics, FTValList where, int deptype, int loadoption)
    {
        return super.Read(ics, where, deptype, loadoption);
    }

    /** Writes the asset's row and related rows; the manager's save calls it. */
    int writeRow(ICS ics)
    {
        return super.Save(ics, saveAfterPublish);
    }

    int deleteRow(ICS ics)
    {
        return super.Delete(ics);
    }

    /** The basic asset fields followed by those the type's manager defines for the subtype. */
    public List<AttributeDef> getAttributeDefs(ICS ics)
    {
        List<AttributeDef> defs = super.getAttributeDefs(ics);
        AssetManager manager = manager(ics);
        if (manager == null)
            return defs;
        return mergeAttributeList(defs, manager.getAttributesDefinitions(get(SUBTYPE)));
    }

    /** Shares the asset with the sites added since it was read. */
    public int UpdateAssetPublication(ICS ics)
    {
        if (pendingPubList.isEmpty())
            return 0;
        StringBuilder ids = new StringBuilder();
        for (Enumeration<String> e = pendingPubList.keys(); e.hasMoreElements();)
        {
            if (ids.length() > 0)
                ids.append(',');
            ids.append(e.nextElement());
        }
        return ShareSubRoutine(ics, ids.toString());
    }

    // ---------------------------------------------------------------------------------------
    // Serialization: the asset's columns, then what the subclasses add

    public void serializeMe(ObjectOutputStream out) throws IOException
    {
        super.writeBinaryObject(out, false);
    }

    public void deSerializeMe(ObjectInputStream in) throws Exception
    {
        super.readBinaryObject(in, false);
    }

    /** As serializeMe; with fileNamesOnly the subclasses write the names of their files only. */
    public void serializeMe(ObjectOutputStream out, boolean fileNamesOnly) throws IOException
    {
        serializeMe(out);
    }

    public void deSerializeMe(ObjectInputStream in, boolean fileNamesOnly) throws Exception
    {
        deSerializeMe(in);
    }

    public void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException
    {
        serializeMe(out, fileNameOnly);
    }

    public void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception
    {
        deSerializeMe(in, fileNameOnly);
    }

    // ---------------------------------------------------------------------------------------
    // Members under a named association (rows of assettype and assetid)

    public IList legalChildTypes(ICS ics, String attributename, String pubid) throws AssetException
    {
        return LegalChildTypes(ics, attributename, pubid);
    }

    public void addMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException
    {
        for (int i = 1; list != null && list.moveTo(i); i++)
            addChild(ics, list.getValue("assettype"), Long.valueOf(list.getValue("assetid")), attributename, null);
    }

    public void changeRef(ICS ics, String attributename, IList list) throws NoSuchFieldException
    {
        clearChildren(ics, attributename);
        addMembers(ics, attributename, list);
    }

    public void removeMembers(ICS ics, String attributename, IList list) throws NoSuchFieldException
    {
        Set<String> removed = new LinkedHashSet<String>();
        for (int i = 1; list != null && list.moveTo(i); i++)
            removed.add(list.getValue("assettype") + ":" + list.getValue("assetid"));
        List<IAssetAssociation> kept = new ArrayList<IAssetAssociation>();
        for (IAssetAssociation a : GetAssetAssociations())
        {
            if (attributename.equals(a.getCode()) && !removed.contains(a.getChildType() + ":" + a.getChildId()))
                kept.add(a);
        }
        clearChildren(ics, attributename);
        for (IAssetAssociation a : kept)
            addChild(ics, a.getChildType(), a.getChildId(), attributename, Integer.valueOf(a.getRank()));
    }

    /** Puts the members under the association in the order of the list. */
    public void reorder(ICS ics, String attributename, IList list) throws NoSuchFieldException
    {
        changeRef(ics, attributename, list);
    }

    // ---------------------------------------------------------------------------------------
    // Copying and sharing

    /** Writes the asset's columns alone. */
    private void writeColumns(ObjectOutputStream out) throws IOException
    {
        super.writeBinaryObject(out, false);
    }

    /** Makes this asset a copy of src named newname in the site newpubid; it keeps its own id. */
    public void copyFrom(ICS ics, String assettype, String newname, String newpubid, ComplexAsset src, IReplicate rep)
            throws AssetException
    {
        String id = getAssetID();
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            src.writeColumns(out);
            out.close();
            super.readBinaryObject(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())), false);
        }
        catch (Exception e)
        {
            throw new AssetException("Cannot copy " + src.GetObjectType() + ":" + src.getAssetID(), e);
        }
        set(ID, id);
        set(NAME, newname);
        set(STATUS, "PL");
        for (IAssetAssociation a : src.GetAssetAssociations())
            addChild(ics, a.getChildType(), a.getChildId(), a.getCode(), Integer.valueOf(a.getRank()));
        if (newpubid != null && newpubid.length() > 0)
            AddToAssetPublication(ics, newpubid);
    }

    /** Makes this asset the copy of src for the replication's new site. */
    public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate) throws AssetException
    {
        CopyFixAssetData(ics, src, replicate);
    }

    /** Points the references at the shared copies; true when one changed. */
    public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException
    {
        return ShareFixAssetData(ics, replicate);
    }

    /** The id of the copy the replication made of the asset, or the id itself when it made none. */
    public static String mapAssetID(String assetType, String assetId, IReplicate replicate)
    {
        if (assetId == null || assetId.length() == 0)
            return assetId;
        String newId = replicate.getNewAssetId(assetType, assetId);
        return newId == null ? assetId : newId;
    }

    /** The asset type the replication turned the type into, or the type itself. */
    public static String mapAssetType(String assetType, IReplicate replicate)
    {
        if (assetType == null || assetType.length() == 0)
            return assetType;
        String newType = replicate.getNewAssetType(assetType);
        return newType == null ? assetType : newType;
    }

    /** The name the replication gave the copy of the named asset, or the name itself. */
    public static String mapAssetName(String assetType, String assetName, IReplicate replicate)
    {
        if (assetType == null || assetType.length() == 0 || assetName == null || assetName.length() == 0)
            return assetName;
        String newName = replicate.getNewAssetNameUsingName(assetType, assetName);
        return newName == null ? assetName : newName;
    }

    /** Throws when the referenced asset is not available in the site the asset is shared to. */
    public static void checkAssetRef(ICS ics, String assetType, String assetId, IReplicate replicate)
            throws AssetException
    {
        if (assetId != null && assetId.length() > 0)
            replicate.checkLegalReferenceInSharedAsset(ics, assetType, assetId);
    }

    /** Throws when the asset type is not available in the site the asset is shared to. */
    public static void checkAssetType(ICS ics, String assetType, IReplicate replicate) throws AssetException
    {
        if (assetType != null && assetType.length() > 0)
            replicate.checkLegalAssetTypeInSharedAsset(ics, assetType);
    }

    /** Throws when the named asset of the type is not available in the site the asset is shared to. */
    public static void checkAssetName(ICS ics, String assetType, String assetName, IReplicate replicate)
            throws AssetException
    {
        if (assetType != null && assetType.length() > 0 && assetName != null && assetName.length() > 0)
            replicate.checkNewAssetNameInSharedAsset(ics, assetType, assetName);
    }

    // ---------------------------------------------------------------------------------------
    // Publishing dependencies

    /** Adds a dependency on the exact version of the asset; an empty id adds nothing. */
    public static void addToDepList(ICS ics, AssetList list, String assetType, String assetId)
    {
        addToDepList(ics, list, assetType, assetId, EXACT_DEPENDENCY);
    }

    public static void addToDepList(ICS ics, AssetList list, String assetType, String assetId, String depType)
    {
        if (assetId == null || assetId.length() == 0)
            return;
        list.add(ics, assetType, Long.parseLong(assetId), depType);
    }
}
