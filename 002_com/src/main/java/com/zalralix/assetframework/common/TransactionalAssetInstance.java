/*
 * A complex asset whose manager keeps data of its own for it (attribute rows, rulesets, enum
 * values) next to the asset's row; the manager's save writes both in one transaction block.
 */
package com.zalralix.assetframework.common;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;

public class TransactionalAssetInstance extends ComplexAsset
{
    private static final long serialVersionUID = 1L;

    public TransactionalAssetInstance(ICS ics, String assetType)
    {
        this(ics, assetType, null);
    }

    public TransactionalAssetInstance(ICS ics, String assetType, Long id)
    {
        super(ics, assetType, id);
    }
}
