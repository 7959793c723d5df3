/*
 * The manager of one asset type: finds assets of the type by name and lists them. The type
 * manager makes it and binds it with setupReferences.
 */
package com.zalralix.assetframework.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetManager
{
    /** Binds the manager to the ICS, the type manager that made it and its asset type. */
    void setupReferences(ICS ics, IAssetTypeManager assetTypeManager, String assetType) throws AssetException;

    /** The id of the asset of this type with the given name, or null when there is none. */
    String locate(String name) throws AssetException;

    /** All assets of this type, sorted by the given order (null for the default order). */
    IList getAllAssetListSorted(String order) throws AssetException;
}
