/*
 * Declares the contract for persisting AssetData. The write methods insert or update a list of
 * AssetData according to an AssetActionType, delete removes assets by id, and populateInstance
 * copies values from an AssetData into an existing IAsset. Implementations are chosen per asset
 * type by AssetDataStrategyFactory.getWriteStrategy. The overloads add boolean options,
 * modifiedFlag and includeMetaData, whose handling is left to each implementation.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Serializes a List of AssetData objects and writes to the Content Server
 * database.
 * 
 * 
 */
@Exported
public interface AssetDataWriteStrategy {

   /**
    * Tells write which operation the list stands for; DELETE sits alongside the separate delete
    * method, which takes ids rather than data.
    */
   @Exported
   public enum AssetActionType {
      NEW, UPDATE, DELETE
   };

   /**
    * Given a List of AssetData objects and whether the action is to insert or
    * update, insert or update the asset data to the database.
    * 
    * @param assetData
    * @param actionType
    * @throws AssetAccessException
    */
   public void write(final List<AssetData> assetData,
         final AssetActionType actionType) throws AssetAccessException;

   /**
    * Given a List of AssetData objects and whether the action is to insert or
    * update, insert or update the asset data to the database.
    * 
    * @param assetData
    * @param actionType
    * @throws AssetAccessException
    */
   public void write(final List<AssetData> assetData,
         final AssetActionType actionType, boolean modifiedFlag)
         throws AssetAccessException;

   /**
    * Method to remove assets from the Content Server database.
    * 
    * @throws AssetAccessException
    */
   public void delete(final List<AssetId> assetId) throws AssetAccessException;

   /**
    * Given an AssetData and an AssetInstance, populates the AssetInstance
    * from this AssetData
    * 
    * @param assetInstance An already-existing object
    * @param assetData The AssetData object supplying the values
    * @throws AssetAccessException
    */
   public void populateInstance(final IAsset assetInstance,
         final AssetData assetData) throws AssetAccessException;
   
   /**
    * Given an AssetData and an AssetInstance, populates the AssetInstance
    * from this AssetData
    * 
    * @param assetInstance An already-existing object
    * @param assetData The AssetData object supplying the values
    */
   public void populateInstance(final IAsset assetInstance,
           final AssetData assetData, boolean includeMetaData, boolean modifiedFlag)
           throws AssetAccessException;
}
