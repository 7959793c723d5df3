/*
 * Declares the description of an asset type as it is moved between systems: its name, the
 * class that implements it, the asset types it depends on, and saving it into the system.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;
import com.zalralix.basic.interfaces.AssetException;
import java.util.List;

/**
 * The descriptor of an asset type.
 */
public interface IAssetTypeDescriptor {

    String getAssetType();

    /** The name of the class that implements the asset type. */
    /** The unique id (fw_uid) of the asset type, the same on every system it was moved to. */
    String getUid();

    String getLogic();

    /** The asset types this asset type depends on. */
    List<String> getDependencies();

    /** Installs or updates the asset type in the system. */
    void save(ICS ics) throws AssetException;
}
