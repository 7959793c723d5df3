/*
 * Extends IComplexObjectTable with install for a site id, removal, and the creation, loading,
 * saving and deletion of ISaveSearch objects by id. Queries return either raw IList results or
 * ISaveSearch arrays, filtered by user, site, asset type and ACL.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public abstract interface ISaveSearchManager
  extends IComplexObjectTable
{
  public abstract void install(String aclList)
    throws AssetException;

  public abstract void deinstall()
    throws AssetException;

  /**
   * Takes no id and declares no exception, unlike loadID, save and delete.
   */
  public abstract ISaveSearch create();

  public abstract ISaveSearch loadID(String id)
    throws AssetException;

  public abstract void save(ISaveSearch obj)
    throws AssetException;

  public abstract void delete(String id)
    throws AssetException;

  public abstract IList getCriteria(String userName, Long pubid, String assetType, String acl)
    throws AssetException;

  public abstract IList getAll(Long pubid)
    throws AssetException;

  public abstract ISaveSearch[] getAllSaveSearch(Long pubid)
    throws AssetException;

  public abstract ISaveSearch[] getAllSaveSearch(String assetType, Long pubid)
    throws AssetException;

  /**
   * Works on a whole asset type, not on a single search id.
   */
  public abstract void deleteAssetType(String assetType)
    throws AssetException;

  /**
   * Returns a boolean about the given object's name and may also throw AssetException.
   */
  public abstract boolean isNameValid(ISaveSearch obj)
    throws AssetException;
}
