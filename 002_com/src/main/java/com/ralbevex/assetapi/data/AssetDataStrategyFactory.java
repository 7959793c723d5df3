/*
 * Maps an asset type name and a flex flag to a concrete read or write strategy, each built around
 * the given ICS. Both methods run the same ordered chain. The flex flag wins over everything. Then
 * come exact string matches on fixed type names. Then come AssetUtil lookups that ask the ICS
 * whether the type is a proxy, flex attribute, flex filter, parent definition or definition.
 * Anything left gets a basic strategy. Because the first match returns, the order of the checks
 * decides which strategy a type gets.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;

import oracle.javatools.annotations.Exported;

/**
 * Selects the appropriate AssetDataReadStrategy or AssetDataWriteStrategy
 * for reading or writing the AssetData, respectively.
 * 
 */
@Exported
public final class AssetDataStrategyFactory {

   /**
    * Determines the type of strategy used to read this asset type
    * 
    * @param ics
    * @param assettype
    * @param isFlex
    * @return an implementation of the AssetDataReadStrategy
    */
   public static AssetDataReadStrategy getReadStrategy(final ICS ics,
         final String assettype, final boolean isFlex)
         throws AssetAccessException {

      // When isFlex is true the flex strategy is returned without looking at assettype, so any
      // type name, even null, gets FlexAssetDataReadStrategy.
      if (isFlex) {
         return new FlexAssetDataReadStrategy(ics);
      } else if ("HistoryGroup".equals(assettype)) {
         return new HistoryGroupReadStrategy(ics);
      } else if ("AdvCols".equals(assettype)) {
         return new AdvColsReadStrategy(ics);
      } else if ("Segments".equals(assettype)) {
         return new SegmentsReadStrategy(ics);
      } else if ("Promotions".equals(assettype)) {
         return new PromotionsReadStrategy(ics);
      } else if ("Segments".equals(assettype)) {
         return new SegmentReadStrategy(ics);
      } else if ("ScalarVals".equals(assettype)) {
         return new ScalarValsReadStrategy(ics);
      } else if ("HFields".equals(assettype)) {
         return new HFieldsReadStrategy(ics);
      } else if ("HistoryVals".equals(assettype)) {
         return new HistoryValsReadStrategy(ics);
      } else if ("CSElement".equals(assettype)) {
         return new CSElementReadStrategy(ics);
      } else if ("WCS_Controller".equals(assettype)) {
         return new ControllerAssetReadStrategy(ics);
      } else if ("Template".equals(assettype)) {
         return new TemplateReadStrategy(ics);
      } else if ("SiteEntry".equals(assettype)) {
         return new SiteEntryReadStrategy(ics);
      } else if ("SiteNavigation".equals(assettype)) {
         return new SiteNavigationAssetReadStrategy(ics);
      } else if ("DimensionSet".equals(assettype)) {
         return new DimensionSetReadStrategy(ics);
      } else if ("PageDefinition".equals(assettype)) {
         // PageDefinition and the flex checks below pass assettype to the constructor, unlike the
         // fixed types, whose strategy class already implies the type.
         return new PageDefinitionReadStrategy(ics, assettype);
      } else if ("Page".equals(assettype)) {
         return new ExtensiblePageReadStrategy(ics);
      } else if (AssetUtil.isProxyAssetType(ics, assettype)) {
         return new ProxyReadStrategy(ics);
      } else if (AssetUtil.isFlexAttribute(ics, assettype)) {
         return new FlexAttributeReadStrategy(ics, assettype);
      } else if (AssetUtil.isFlexFilter(ics, assettype)) {
         return new FlexFilterReadStrategy(ics, assettype);
      } else if (AssetUtil.isFlexParentDef(ics, assettype)) {
         return new FlexPDReadStrategy(ics, assettype);
         // the definition check has to come after the parent definition
         // and the other flex checks
      } else if (AssetUtil.isFlexDef(ics, assettype)) {
         return new FlexDefReadStrategy(ics, assettype);
      } else {
         // Any type that matched nothing gets the basic strategy, so this method never returns
         // null.
         return new BasicAssetDataReadStrategy(ics);
      }
   }

   /**
    * Determines the type of strategy used to write this asset type
    * 
    * @param ics
    * @param assettype
    * @param isFlex
    * @return an implementation of the AssetDataWriteStrategy
    */
   public static AssetDataWriteStrategy getWriteStrategy(final ICS ics,
         final String assettype, final boolean isFlex)
         throws AssetAccessException {
      // Same ordering as getReadStrategy: flex flag first, literal names next, ICS-based checks
      // last, basic strategy as fallback. Adding a type to one chain without the other makes it
      // read and write through unrelated strategies.
      if (isFlex) {
         return new FlexAssetDataWriteStrategy(ics);
      } else if ("HistoryGroup".equals(assettype)) {
         return new HistoryGroupWriteStrategy(ics);
      } else if ("AdvCols".equals(assettype)) {
         return new AdvColsWriteStrategy(ics);
      } else if ("Promotions".equals(assettype)) {
         return new PromotionWriteStrategy(ics);
      } else if ("Segments".equals(assettype)) {
         return new SegmentWriteStrategy(ics);
      } else if ("ScalarVals".equals(assettype)) {
         return new ScalarValsWriteStrategy(ics);
      } else if ("Segments".equals(assettype)) {
         return new SegmentsWriteStrategy(ics);
      } else if ("HFields".equals(assettype)) {
         return new HFieldsWriteStrategy(ics);
      } else if ("HistoryVals".equals(assettype)) {
         return new HistoryValsWriteStrategy(ics);
      } else if ("CSElement".equals(assettype)) {
         return new CSElementWiteStrategy(ics);
      } else if ("WCS_Controller".equals(assettype)) {
         return new ControllerAssetWriteStrategy(ics);
      } else if ("Template".equals(assettype)) {
         return new TemplateWriteStrategy(ics);
      } else if ("SiteEntry".equals(assettype)) {
         return new SiteEntryWriteStrategy(ics);
      } else if ("SiteNavigation".equals(assettype)) {
         return new SiteNavigationAssetWriteStrategy(ics);
      } else if ("DimensionSet".equals(assettype)) {
         return new DimensionSetWriteStrategy(ics);
      } else if ("PageDefinition".equals(assettype)) {
         return new PageDefinitionWriteStrategy(ics, assettype);
      } else if ("Page".equals(assettype)) {
         return new ExtensiblePageWriteStrategy(ics);
      } else if (AssetUtil.isProxyAssetType(ics, assettype)) {
         return new ProxyWriteStrategy(ics);
      } else if (AssetUtil.isFlexAttribute(ics, assettype)) {
         return new FlexAttributeWriteStrategy(ics, assettype);
      } else if (AssetUtil.isFlexFilter(ics, assettype)) {
         return new FlexFilterWriteStrategy(ics, assettype);
      } else if (AssetUtil.isFlexParentDef(ics, assettype)) {
         return new FlexPDWriteStrategy(ics, assettype);
      } else if (AssetUtil.isFlexDef(ics, assettype)) {
         return new FlexDefWriteStrategy(ics, assettype);
      } else {
         // Unmatched types, including unknown names, fall back to the basic writer, so a strategy
         // is always returned.
         return new BasicAssetDataWriteStrategy(ics);
      }
   }
}
