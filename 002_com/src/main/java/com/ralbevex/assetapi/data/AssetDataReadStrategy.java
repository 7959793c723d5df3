/*
 * Declares the contract for loading AssetData. The read methods load the assets matching a query,
 * the assets with the given ids, or the data of an already loaded IAsset; readAttributes loads
 * only the named attributes of one asset. Implementations are chosen per asset type by
 * AssetDataStrategyFactory.getReadStrategy.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.query.Query;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.List;

import oracle.javatools.annotations.Exported;

@Exported
public interface AssetDataReadStrategy {

   public Iterable<MutableAssetData> read(final Query query)
         throws AssetAccessException;

   public Iterable<MutableAssetData> read(final List<AssetId> ids)
         throws AssetAccessException, AssetNotExistException;

   public MutableAssetData read(final IAsset asset, final AssetId id)
         throws AssetAccessException;

   public MutableAssetData readAttributes(final AssetId id,
         final List<String> attributeNames) throws AssetAccessException;
}
