/*
 * Declares a record of a replication between a source and a new pub: ids, prefixes and names for
 * each, creator and creation date, and the asset types and assets involved. Lookup methods turn
 * source values into new ones, covering asset types, asset ids, asset names, tname values and
 * SiteCatalog page names. getSrcAsset methods map from a new asset type back to the source one.
 * The check methods take an ICS context and report a failed check by throwing AssetException. The
 * type is marked @Exported, and most members are marked @Concealed.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

import oracle.javatools.annotations.Concealed;
import oracle.javatools.annotations.Exported;

@Exported
public interface IReplicate
{
  @Concealed
  public abstract String getID();

  @Concealed
  public abstract void setID(String id);

  @Concealed
  public abstract void setSrcPubId(String srcPubId);

  @Concealed
  public abstract String getSrcPubId();

  @Concealed
  public abstract void setNewPubId(String newPubId);

  @Concealed
  public abstract String getNewPubId();

  @Concealed
  public abstract void setSrcPrefix(String srcPrefix);

  @Concealed
  public abstract String getSrcPrefix();

  @Concealed
  public abstract void setNewPrefix(String newPrefix);

  @Concealed
  public abstract String getNewPrefix();

  @Concealed
  public abstract void setSrcPubName(String srcPubName);

  @Concealed
  public abstract String getSrcPubName();

  @Concealed
  public abstract void setNewPubName(String newPubName);

  @Concealed
  public abstract String getNewPubName();

  @Concealed
  public abstract void setCreatedBy(String createdBy);

  @Concealed
  public abstract String getCreatedBy();

  @Concealed
  public abstract void setCreatedDate(String createdDate);

  @Concealed
  public abstract String getCreatedDate();

  /**
   * Takes an IList and may throw AssetException, while the asset-type length setter below takes a
   * plain int.
   */
  @Concealed
  public abstract void setAssetTypes(IList assetTypes)
    throws AssetException;

  @Concealed
  public abstract IList getAssetTypes();

  /**
   * Goes from a source asset type to a new one; getSrcAssetType and getSrcAssetTypeForNewAssetType
   * take a new type and return a source type.
   */
  @Concealed
  public abstract String getNewAssetType(String srcAssetType);

  @Concealed
  public abstract void setAssetTypeNameLength(String assetType, int length);

  @Concealed
  public abstract int getAssetTypeNameLength(String assetType);

  /**
   * This overload takes an IList for one asset type and may throw AssetException; the next
   * overload takes an IReplicatedAsset array with no type and declares no exception.
   */
  @Concealed
  public abstract void setAssets(IList assets, String assetType)
    throws AssetException;

  @Concealed
  public abstract void setAssets(IReplicatedAsset[] assets);

  /**
   * Returns source asset type strings, while the getAssets overloads return IReplicatedAsset
   * arrays, either all or for one type.
   */
  @Concealed
  public abstract String[] getAssetsSrcAssetTypes();

  @Concealed
  public abstract IReplicatedAsset[] getAssets();

  @Concealed
  public abstract IReplicatedAsset[] getAssets(String assetType);

  @Concealed
  public abstract IReplicatedAsset getAsset(String assetType, String assetId);

  /**
   * One overload takes only the source asset id; the other also takes the asset type.
   */
  @Concealed
  public abstract String getNewAssetId(String srcAssetId);

  @Concealed
  public abstract String getNewAssetId(String assetType, String srcAssetId);

  @Concealed
  public abstract String getNewAssetName(String assetType, String srcAssetId);

  @Concealed
  public abstract String getSrcAssetType(String newAssetType);

  @Concealed
  public abstract String getSrcAssetTypeForNewAssetType(String newAssetType);

  /**
   * Takes a source asset name instead of a source asset id, unlike getNewAssetName.
   */
  @Concealed
  public abstract String getNewAssetNameUsingName(String assetType, String srcAssetName);

  public abstract String getNewAssetNameForNewAssetType(String newAssetType, String srcAssetName);

  @Concealed
  public abstract String getNewTName(String assetType, String tname)
    throws AssetException;

  @Concealed
  public abstract String getNewSiteCatalogPageName(ICS ics, String assetType, String pagename)
    throws AssetException;

  /**
   * Variants of getNewSiteCatalogPageName that take no asset type; each one assumes a kind of page
   * instead.
   */
  public abstract String getNewSiteCatalogPageNameAssumingTemplate(ICS ics, String pagename)
    throws AssetException;

  public abstract String getNewSiteCatalogPageNameAssumingSiteEntry(ICS ics, String pagename)
    throws AssetException;

  @Concealed
  public abstract void checkLegalReferenceInSharedAsset(ICS ics, String assetType, String assetId)
    throws AssetException;

  @Concealed
  public abstract void checkLegalAssetTypeInSharedAsset(ICS ics, String assetType)
    throws AssetException;

  /**
   * One overload checks by asset type and name; the other also takes a Long asset id.
   */
  public abstract void checkNewAssetNameInSharedAsset(ICS ics, String assetType, String assetName)
    throws AssetException;

  public abstract void checkNewAssetNameInSharedAsset(ICS ics, Long assetId, String assetType, String assetName)
    throws AssetException;
}
