/*
 * Reads flex attribute values from a specific revision of an asset and hands them to an IAssetSet
 * for ordering and filtering. Both public methods load the revision with Asset.LoadRevision,
 * resolve its subtype and look up the asset type definition. They then pull each matching
 * attribute's values from the loaded flex instance or page. getAttributeValues handles one
 * attribute name. getMultipleAttributeValues flattens several attributes into a TripleStringList
 * of attribute id, value and 1-based ordinal. The private helpers log errors and return null or
 * partial results; the public methods wrap errors in AssetException.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.gator.interfaces.IAssetSet;
import com.zalralix.gator.page.Page;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetSetPreview {
   private static final Log                 log_preview             = LogFactory.getLog("oracle.wcsites.preview");

   /**
    * ICS used for every revision load, subtype lookup and definition lookup; set once by the
    * constructor.
    */
   ICS                                      _ics;

   protected static final String            ASSETID                 = "assetid";
   protected static final String            ASSETTYPE               = "assettype";

   protected static final String            VALUE                   = "value";

   /**
    * Column holding a value's 1-based position within its attribute in the flattened list.
    */
   protected static final String            ORDINAL           = "ordinal";

   /**
    * Column holding the attribute id that each flattened value belongs to.
    */
   protected static final String            ATTRID            = "attrid";

   protected static final String            RATING              = "rating";
   
   /**
    * Column read from each row of the caller's attributes list to get the requested attribute
    * names.
    */
   private static final String            ATTRIBUTENAME              = "attributename";

   /**
    * Creates a preview helper for the given ICS.
    * 
    * @param ics
    */
   public AssetSetPreview(final ICS ics) {
      this._ics = ics;
   }

   /**
    * Returns null when the attribute is not on the type definition or its values cannot be read,
    * because assetSet is then never called; otherwise returns what assetSet builds from the
    * revision's values.
    */
   public IList getAttributeValues(final AssetId assetId,
         final int sortOrder, final String attributeTypeName,
         final String attributeName, final boolean immediate,
         final int versionNumber,
         final IAssetSet assetSet) throws AssetException {

      IList _ret = null;
      try {

         final String assettype = assetId.getType();
         // versionNumber selects the stored revision, so the values come from that revision rather
         // than from the current asset.
         final IAsset asset = (IAsset) Asset.LoadRevision(_ics, assettype,
               assetId.getId(), versionNumber);
         String subtype = AssetUtil.getSubtype(_ics, assetId);

         // The subtype is already resolved here, so getValues skips its own subtype lookup.
         IList values = getValues(_ics, asset, subtype, attributeName);

         if (values != null) {
            _ret = assetSet.getAttributeValuesByRevision(sortOrder,
                  attributeTypeName, attributeName, immediate, values);
         }
      } catch (final Exception ex) {
         log_preview.error(
               "Error while fetching attribute values using assetset for Timeline : ",
               ex);
         throw new AssetException(ex);
      }

      return _ret;
   }

   /**
    * Returns nothing itself; the result is whatever assetSet.getMultipleAttributeValuesByRevision
    * produces from the attributes list, listNamePrefix, immediateOnly and the flattened rows.
    */
   public void getMultipleAttributeValues(final AssetId assetId, IList attributes,
         final String listNamePrefix,
         final boolean segregateByAsset, final boolean immediateOnly,
         final int versionNumber,
         IAssetSet assetSet) throws NoSuchFieldException,
         AssetException {

      try {
         TripleStringList dsl = null;
         String assettype = assetId.getType();
         final IAsset asset = (IAsset) Asset.LoadRevision(_ics, assettype,
               assetId.getId(), versionNumber);
         String subtype = AssetUtil.getSubtype(_ics, assetId);

         // Keyed by attribute id; attributes that are URL, blob or large text, not requested, or
         // failed to read are absent.
         Map<Long, IList> values = getValues(_ics, asset, subtype, attributes);

         if (values != null) {
            // The first pass sums row counts so the TripleStringList can be sized exactly before
            // it is filled.
            int totalcount = 0;
            for (IList v: values.values()) {
               if (v != null) {
                  totalcount += v.numRows();
               }
            }

            dsl = new TripleStringList(totalcount,
                  ATTRID, VALUE, ORDINAL);

            // j is the running output row across all attributes, while i restarts at zero for each
            // attribute and becomes the ordinal. For example, attribute 10 with two values and
            // attribute 11 with one give rows (10, v1, 1), (10, v2, 2), (11, v3, 1) at j = 0, 1,
            // 2.
            int j = 0;
            for (Map.Entry<Long, IList> entry : values.entrySet()) {
               int i = 0;
               IList v = entry.getValue();
               // 3 moves the cursor by record number
               while (v != null && v.moveToRow(3, i + 1)) {
                  String str = v.getValue(VALUE);
                  i++;
                  // i is incremented before the row is written, so ordinals start at 1.
                  dsl.setRow(j, String.valueOf(entry.getKey()), str, String.valueOf(i));
                  j++;
               }
            }

         }
         // Resets the attributes cursor, which getValues advanced while collecting names, before
         // assetSet reads the list again.
         if (attributes != null) {
            attributes.moveTo(0);
         }

         // getValues always returns a map, so dsl is built here, possibly with zero rows when no
         // attribute could be read.
         assetSet.getMultipleAttributeValuesByRevision(attributes,
               listNamePrefix, immediateOnly, dsl);
      } catch (final Exception ex) {
         log_preview
               .error(
                     "Error while fetching multiple attribute values using assetset for Timeline : ",
                     ex);
         throw new AssetException(ex);
      }
   }

   // / Private Methods.
   private AssetTypeDef _getAssetTypeDef(String assettype, String subtype) throws AssetAccessException {
      // A new manager is created on every call; the lookup uses the storage name and subtype.
      AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(_ics);
      return atdm.findByName(assettype,subtype);
   }



   /**
    * Returns the values of the attribute whose name matches attributeName ignoring case. If
    * several definitions match, the last one wins because the loop does not stop early. Any
    * exception is logged without its cause and gives null. Unlike the multi-attribute version,
    * URL, blob and large text types are not skipped.
    */
   private IList getValues(ICS ics, IAsset asset, String subtype, String attributeName) {
      IList values = null;
      AssetType type = asset.getAssetType(ics);
      log_preview.trace("in _getAssetDataFromAsset, trying to get asset data from asset "
            + type.getStorageName() + " with id " + asset.GetObjectId());

      AssetTypeDef def = null;

      try {
         if (null == subtype) {
            // With no subtype given, it is resolved from the revision's own storage name and
            // object id.
            subtype = AssetUtil.getSubtype(ics,new AssetIdImpl(type.getStorageName(), asset.GetObjectId()));
         }
         def = _getAssetTypeDef(type.getStorageName(), subtype);
         List<AttributeDef> attributeDefs = def.getAttributeDefs();
         log_preview.trace("Reading the attribute = " + attributeName);
         for (AttributeDef aDef : attributeDefs) {
            if(attributeName.equalsIgnoreCase(aDef.getName())){
               values = getValueForAttribute(asset, aDef);
            }
         }
      } catch (Exception ex) {
         log_preview.error("Error reading the revision asset attribute = "
               + attributeName);
      }

      return values;
   }

   /**
    * Builds a map from attribute id to values for the names in the attributes list, matched
    * case-sensitively against definition names. An exception while reading one attribute skips
    * only that attribute. An exception during setup returns whatever was gathered so far, which
    * can be empty.
    */
   private Map<Long,IList> getValues(ICS ics, IAsset asset, String subtype, IList attributes) {
      Map<Long,IList> _ret = new HashMap<Long,IList>();

      AssetType type = asset.getAssetType(ics);
      log_preview.trace("in _getAssetDataFromAsset, trying to get asset data from asset "
            + type.getStorageName() + " with id " + asset.GetObjectId());

      AssetTypeDef def = null;

      try {
         if (null == subtype) {
            subtype = AssetUtil.getSubtype(ics,new AssetIdImpl(type.getStorageName(), asset.GetObjectId()));
         }
         def = _getAssetTypeDef(type.getStorageName(), subtype);

         List<String> attributesNames = new ArrayList<String>();

         int i = 0;
         if (attributes != null) {
            attributes.moveTo(0);
         }
         // 3 moves the cursor by record number
         while (attributes.moveToRow(3, i + 1)) {
            String attrName = attributes.getValue(ATTRIBUTENAME);
            log_preview
                  .trace(" Added attribute to attribute name list to retrive the revision based attribute"
                        + attrName);
            attributesNames.add(attrName);
            i++;
         }

         List<AttributeDef> attributeDefs = def.getAttributeDefs();
         for (AttributeDef aDef : attributeDefs) {

            String name = aDef.getName();
            // contains uses equals, so "Color" and "color" are different names here, unlike in the
            // single-attribute lookup.
            if(!attributesNames.contains(name)){
               continue;
            }
            log_preview.trace("Reading the attribute = " + name);

            try {
               Long attid = aDef.getProperties().getAttributeId();
   
               // ignore url, blob and large text attributes
               if (aDef.getType()
                     .equals(AttributeTypeEnum.URL)
                     || aDef.getType().equals(
                           AttributeTypeEnum.BLOB)
                     || aDef.getType().equals(
                           AttributeTypeEnum.LARGE_TEXT)) {
                  continue;
               }
   
               IList values = getValueForAttribute(asset,
                     aDef);
   
               // The value list may be null when nothing was read; the entry is still stored, and
               // the caller skips null lists when counting and copying.
               _ret.put(attid, values);
            } catch (Exception e) {
               continue;
            }
         }

      } catch (Exception ex) {
         // ignore the exception.
      }

      return _ret;
   }

   /**
    * Returns null for metadata attributes, for assets that are neither BaseFlexInstance nor Page,
    * and for attributes without an id. Derived flex attributes are read with the filter id plus
    * the attribute id; others are read by attribute id alone. Read errors are logged and also give
    * null.
    */
   private IList getValueForAttribute(IAsset asset, AttributeDef aDef) throws Exception {
      IListBasic values = null;
      if ((asset instanceof BaseFlexInstance || asset instanceof Page)
            && !aDef.isMetaDataAttribute()) {
         try {
            if (!aDef.isMetaDataAttribute() && null != asset) {
               AttributeDefProperties props = aDef.getProperties();
               Long attid = props.getAttributeId();
               
               if(null != attid){
               
                  if (asset instanceof BaseFlexInstance) {
                     BaseFlexInstance flexInstance = (BaseFlexInstance) asset;
      
                     if (!aDef.getProperties()
                           .isDerivedFlexAttribute()) {
                        values = flexInstance
                              .getAttribute(attid.toString());
                     } else {
                        values = flexInstance.getAttribute(aDef
                              .getProperties().getFilterID(), attid
                              .toString());
                     }
                  } else if (asset instanceof Page) {
                     Page pageInstance = (Page) asset;
      
                     if (!aDef.getProperties()
                           .isDerivedFlexAttribute()) {
                        values = pageInstance.getAttribute(attid
                              .toString());
                     } else {
                        values = pageInstance.getAttribute(aDef
                              .getProperties().getFilterID(), attid
                              .toString());
                     }
                  }
               }

            }
         } catch (Exception ex) {
            log_preview
                  .error(
                        "Error reading the attribute for revision = "
                              + aDef.getName(), ex);
         }
      }
      return values;
   }
}
