/*
 * Declares what callers do with one loaded asset instance: field access, reading a version,
 * saving, check-in and check-out, voiding, child associations, site sharing, publishing
 * dependencies and the binary form kept in the asset cache. Methods returning int return an
 * errno, 0 on success.
 */
package com.zalralix.xcelerate.interfaces;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.interfaces.IAbstractObject;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;

/**
 * An asset instance. Implementations are the asset type classes.
 */
public interface IAsset extends IAbstractObject {

    /** Returns the asset's object id. */
    Long GetObjectId();

    /** Returns the name of the asset's type. */
    String GetObjectType();

    /** Returns the value of a field, or null. */
    String Get(String field);

    /** Returns the bytes of a binary field, or null. */
    byte[] GetBinary(String field);

    void Set(String field, String value);

    void Set(String field, Long value);

    void Set(String field, byte[] value);

    /** Returns the asset's type. */
    AssetType getAssetType(ICS ics);

    /** Returns the asset's subtype, or null. */
    String getSubtype(ICS ics);

    /** Returns how the asset was loaded. */
    int getLoadOption();

    /** Reads an asset (a given version when iObjectVersion is not null) into this instance. */
    int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption);

    /** Records the cache dependencies of the page being rendered on this asset. */
    void trackCachedDependencies(ICS ics, int deptype);

    int Save(ICS ics);

    int CheckIn(ICS ics, String comment, boolean bKeepLocked);

    int UndoCheckOut(ICS ics, boolean bForce);

    int Void(ICS ics);

    /** Sets the modification fields as if the asset were edited now; with bSave it is saved. */
    int touch(ICS ics, boolean bSave, boolean bSetUpdateDate);

    /** Tells whether the current user may edit the asset; the answer is in errno. */
    void CanEdit(ICS ics);

    /** Tells whether assets of this type can be a child of another asset. */
    boolean CanBeAssetChild(ICS ics);

    /** Returns the asset's child associations. */
    IAssetAssociation[] GetAssetAssociations();

    void addChild(ICS ics, IAsset child, String code, Integer rank);

    void addChild(ICS ics, String childType, Long childId, String code, Integer rank);

    /** Removes the children under an association name. */
    void clearChildren(ICS ics, String code);

    /** Returns the names of the sites the asset is shared to. */
    String[] getSiteNames(ICS ics);

    void AddSite(ICS ics, String pubid);

    void RemoveSite(ICS ics, String pubid);

    /** Loads the sites the asset is shared to. */
    void LoadAssetPub(ICS ics);

    /** Sets the folder variables to their defaults. */
    void SetDefaultFolderVariables(ICS ics);

    /** Adds the assets this asset depends on for publishing to the list. */
    void getPubDependencies(ICS ics, AssetList list);

    /** Puts the assets this asset depends on for publishing into the named list. */
    void getPubDeps(ICS ics, String listName, int deptype);

    /** Returns the export path of the asset for a publishing target. */
    String GetExportPath(ICS ics, IAsset parent, Long pubid);

    /** Returns the export file name of the asset for a publishing target. */
    String GetFileName(ICS ics, IAsset parent, Long pubid);

    void writeBinaryObject(ObjectOutputStream out, boolean fileNameOnly) throws IOException;

    void readBinaryObject(ObjectInputStream in, boolean fileNameOnly) throws Exception;
}
