/*
 * A transactional asset whose manager reads, writes and removes its own data for the asset
 * through the instance hooks (readLocalData, createLocalData, writeLocalData, removeLocalData),
 * so that many instances can be processed by one manager in turn.
 */
package com.zalralix.assetframework.common;

import COM.AldeNo.Interfaces.ICS;

public class BulkTransactionalAssetInstance extends TransactionalAssetInstance
{
    private static final long serialVersionUID = 1L;

    public BulkTransactionalAssetInstance(ICS ics, String assetType)
    {
        this(ics, assetType, null);
    }

    public BulkTransactionalAssetInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }
}
