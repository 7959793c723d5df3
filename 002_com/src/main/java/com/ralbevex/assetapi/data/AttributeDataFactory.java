/*
 * Builds AttributeData objects tagged with an AttributeTypeEnum, with one public factory method
 * per attribute type. Each type has a single-value form and usually a list form. Every public
 * method only picks the type constant and forwards to one of two protected newAttributeData
 * overloads, which construct an AttributeDataImpl. Java picks the overload at compile time from
 * the static type of data: a List argument reaches the multi-value version and anything else the
 * single-value one. The private constructor leaves only static access.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.def.AttributeTypeEnum;

import java.util.Date;
import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Abstract factory pattern for AttributeData. Use the appropriate factory
 * method to return an object based on attribute type.
 * 
 * 
 */
@Exported
public final class AttributeDataFactory {

   /**
    * Private constructor prevents instantiation.
    */
   private AttributeDataFactory() {
   }

   /**
    * The type is fixed to STRING whatever data holds; this class does no checking of the value.
    */
   public static AttributeData newStringAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final String data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.STRING,
            data);
   }

   /**
    * A List<String> binds to the List overload of newAttributeData, so the data is treated as
    * multi-valued.
    */
   public static AttributeData newStringAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<String> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.STRING,
            data);
   }

   /**
    * Dates are passed as java.util.Date objects and tagged DATE; no conversion happens here.
    */
   public static AttributeData newDateAttributeData(
         final String assettype, final String subtype, final String attributeName, final Date data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.DATE, data);
   }

   public static AttributeData newDateAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<Date> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.DATE, data);
   }

   public static AttributeData newLongAttributeData(
         final String assettype, final String subtype, final String attributeName, final Long data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.LONG, data);
   }

   public static AttributeData newLongAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<Long> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.LONG, data);
   }

   public static AttributeData newFloatAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final Float data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.FLOAT, data);
   }

   public static AttributeData newFloatAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<Float> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.FLOAT, data);
   }

   /**
    * Money values use Float, the same Java type as FLOAT attributes; only the type tag differs.
    */
   public static AttributeData newMoneyAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final Float data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.MONEY, data);
   }

   public static AttributeData newMoneyAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<Float> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.MONEY, data);
   }

   /**
    * LARGE_TEXT uses String like STRING, and the tag lets readers tell them apart;
    * AssetSetPreview, for example, skips LARGE_TEXT when reading revisions.
    */
   public static AttributeData newLargeTextAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final String data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.LARGE_TEXT,
            data);
   }

   public static AttributeData newLargeTextAttributeData(
         final String assettype, final String subtype, final String attributeName,
         final List<String> data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.LARGE_TEXT,
            data);
   }

   /**
    * An asset reference is stored as its Long id, and there is no list overload for ASSET here.
    */
   public static AttributeData newAssetAttributeData(
         final String assettype, final String subtype, final String attributeName, final Long id) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.ASSET, id);
   }

   /**
    * ARRAY, LIST and STRUCT take a raw List, so the compiler does not check element types.
    */
   public static AttributeData newArrayAttributeData(
         final String assettype, final String subtype, final String attributeName, final List data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.ARRAY, data);
   }

   public static AttributeData newListAttributeData(final String assettype,
         final String subtype, final String attributeName,
         final List data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.LIST, data);
   }

   public static AttributeData newStructAttributeData(final String assettype,
         final String subtype, final String attributeName,
         final List data) {
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.STRUCT, data);
   }

   public static AttributeData newOneOfAttributeData(final String assettype,
         final String subtype, final String attributeName,
         final Object data) {
      // data is declared Object, so even a List passed through this method reaches the
      // single-value overload.
      return newAttributeData(assettype, subtype, attributeName, AttributeTypeEnum.ONEOF, data);
   }

   public static AttributeData newBlobData(final String assettype, final String subtype, final String attributeName,
         final BlobObject data) {
      // The cast always succeeds because newAttributeData constructs an AttributeDataImpl; the
      // object is still returned as AttributeData.
      AttributeDataImpl attributeData = (AttributeDataImpl) newAttributeData(assettype, subtype, attributeName,
            AttributeTypeEnum.BLOB, data);
      return attributeData;
   }

   public static AttributeData newBlobData(final String assettype, final String subtype, final String attributeName,
         final List data) {
      // A List argument selects the multi-value overload, so several blobs can be carried under
      // one attribute.
      AttributeDataImpl attributeData = (AttributeDataImpl) newAttributeData(assettype, subtype, attributeName,
            AttributeTypeEnum.BLOB, data);
      return attributeData;
   }

   // /PROTECTED METHODS
   /**
    * This is the single-value method version of the factory pattern.
    * 
    * @param assettype
    * @param subtype
    * @param attributeName
    * @param type
    * @param data
    * @return An instance of an implementation of AttributeData
    */
   protected static AttributeData newAttributeData(final String assettype,
         final String subtype, final String attributeName, final AttributeTypeEnum type,
         final Object data) {
      // Reached whenever the static type of data is not List, including ONEOF's Object parameter
      // even when it holds a list at run time.
      return new AttributeDataImpl(assettype, subtype, attributeName, type, data);
   }

   /**
    * This is the multi-value method version of the factory pattern.
    * 
    * @param assettype
    * @param subtype
    * @param attributeName
    * @param type
    * @param data
    * @return An instance of an implementation of AttributeData
    */
   protected static AttributeData newAttributeData(final String assettype,
         final String subtype, final String attributeName, final AttributeTypeEnum type,
         final List data) {
      // Reached whenever the static type of data is List, so a null list passed through a
      // List-typed factory method still lands here.
      return new AttributeDataImpl(assettype, subtype, attributeName, type, data);
   }
}
