/*
 * An asset that can be saved in bulk: SaveAllNoLocks writes many assets of one type in a row
 * without checking their locks, as imports and publishing do. The type classes extend it and
 * hook their own work (embedded links, references) into SaveNoLocks.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

public class BulkAsset extends Asset {

    private static final long serialVersionUID = 1L;

    protected BulkAsset(ICS ics, AssetType type) {
        super(ics, type);
    }

    protected BulkAsset(ICS ics, AssetType type, Long id) {
        super(ics, type, id);
    }

    /**
     * Writes the asset without checking its lock. After a mirror publish the update date and user
     * stay as they came from the source; otherwise they are set to now and the current user.
     */
    protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada) {
        if (!bSaveAfterMirrorPublish) {
            String user = ics.GetSSVar("username");
            if (user != null)
                Set(UPDATEDBY, user);
            touch(ics, false, true);
        }
        return write(ics, bSaveAfterMirrorPublish);
    }

    /** Saves the assets without locks, stopping at the first failure, whose errno it returns. */
    public static int SaveAllNoLocks(ICS ics, String assetType, IAsset[] assets, boolean bSaveAfterMirror,
            IAssetDataAccumulator ada) {
        for (IAsset asset : assets) {
            int status = asset instanceof BulkAsset
                    ? ((BulkAsset) asset).SaveNoLocks(ics, bSaveAfterMirror, ada)
                    : asset.Save(ics);
            if (status < 0)
                return status;
        }
        return 0;
    }
}
