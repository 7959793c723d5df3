/*
 * Turns a sequence of queued asset ids into search index rows, building one row each time next is
 * called. The constructor keeps the id iterator, counts the entries for progress logging, fetches
 * a text transformer and reads the FullTextIndex property. next then reads each asset through the
 * asset data API and maps its attributes to fields chosen by the index metadata. It also adds a
 * fixed set of global fields named in SearchIndexFields, and joins most attribute values into one
 * default full-text stream. Every attribute value passes through _getAttributeIndexData, which
 * returns text or, for blob and URL attributes under full-text indexing, a stream that
 * _getBlobInputStream assembles from files on disk.
 */
package com.ralbevex.search.source;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BasicAssetDataReadStrategy;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.io.AppendableInputStream;
import com.ralbevex.cs.core.io.DeleteAfterReadFileInputStream;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.mda.Dimension;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.search.data.FieldDescriptorImpl;
import com.ralbevex.search.data.IndexDataImpl;
import com.ralbevex.search.data.IndexRowImpl;
import com.ralbevex.transformer.common.Constants;
import com.ralbevex.transformer.common.DocumentTransformer;
import com.ralbevex.transformer.common.TransformerFactory;
import com.ralbevex.transformer.common.TransformerFormat;
import com.google.common.collect.Iterables;
import com.zalralix.xcelerate.asset.Asset;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.sites.nio.nioPath;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * Title: IndexSourceIteratorImpl.java
 * </p>
 * <p>
 * Description:This is the default implementation of the index source iterator
 * for the oracle bundle. This is the source that the search collector uses to
 * fetch data for indexing.
 * </p>
 *
 */
public class IndexSourceIteratorImpl implements Iterator<IndexRow> {

  /**
   * This is the postfix value that is used to determine which fields in the
   * index need to be sorted. If a field in the index ends with this postfix,
   * then it should be set as a index field that should be storeable and
   * indexable. Eg) If the field "TEST" ends with "_sortfield_" then in the
   * index, it will be set as a storeable and indexable field for faster
   * sorting.
   */
  public static final String SORTFIELD = "_sortfield_";

  /**
   * Converts binary documents to plain text for blob attributes. It is fetched once in the
   * constructor with a "txt" target and reused for every file; _getBlobInputStream checks it for
   * null before use.
   */
  private DocumentTransformer _transformer = null;

  /**
   * Supplies the asset ids; hasNext and next delegate to it, so exactly one row (or null) is
   * produced per queue entry.
   */
  private Iterator<AssetIdQueueEntry> _entryIterator;

  private ICS _ics;

  /**
   * Supplies field names, per-type descriptors, sortable fields, the indexable check and the name
   * of the default search field, all of which next consults for every row.
   */
  private AssetIndexSourceMetadata _metaData;

  private static Log log = LogFactory.getLog("oracle.wcsites.search.asset");

  /**
   * Upper-case extensions, each with its leading dot, matched against the upper-cased suffix of a
   * blob's file path. Files ending in one of these skip text extraction and contribute only their
   * file name to the stream.
   */
  private static final List<String> NON_TEXT_EXTRACTABLE_FILE_EXTENSIONS = Arrays
      .asList(".BIFF", ".CGM", ".DPOF", ".EXIF", ".GIF", ".IMG", ".JPEG",
          ".JPG", ".MNG", ".PCX", ".PIC", ".PICT", ".PNG", ".RAW", ".TGA",
          ".WMF", ".CSS", ".3GP", ".3G2", ".AAC", ".AIFF", ".AVI", ".FLAC",
          ".M4A", ".M4V", ".MKV", ".MOV", ".MP3", ".MP4", ".MPEG", ".MPG",
          ".OGA", ".OGG", ".OGV", ".WAV", ".WEBM", ".WMA", ".WMV");

  /**
   * When false, blob and URL attributes are indexed as empty strings and no files are opened.
   */
  private boolean _fullTextIndex = false;

  /**
   * Constructor
   *
   * @param ics
   * @param data
   * @param metaData
   */
  public IndexSourceIteratorImpl(final ICS ics,
      final Iterable<AssetIdQueueEntry> data,
      final AssetIndexSourceMetadata metaData) {
    this._entryIterator = data.iterator();
    // The count only feeds the progress message in next; the row sequence itself is driven by
    // _entryIterator.
    this.size = Iterables.size(data);
    this._ics = ics;
    this._metaData = metaData;
    _transformer = TransformerFactory.getTransformer(null, "txt");

    // Only the text "true", in any case, turns full-text indexing on; a missing property leaves it
    // off.
    final String s = metaData.getProperty("FullTextIndex");
    if (null != s && s.equalsIgnoreCase("true")) {
      this._fullTextIndex = true;
    }

  }

  @Override
  public boolean hasNext() {
    return this._entryIterator.hasNext();
  }

  /**
   * Incremented once per next call and used only in the progress log, giving for example
   * "Processing asset # 3" of size.
   */
  private int currentIndex = 0;
  private int size = 0;

  private static final String sPrefix = "$(CS.Property.";
  private static final int nPrefix = "$(CS.Property.".length();

  /*
   * (non-Javadoc)
   *
   * @see java.util.Iterator#next()
   */
  @Override
  public IndexRow next() {
    // Each queue entry is used directly as the AssetId of the asset to read.
    final AssetId id = this._entryIterator.next();
    currentIndex++;
    log.debug("Processing asset - " + id.toString() + " - Total assets - "
        + size + " - Processing asset # " + currentIndex);

    // A fresh manager is built for every row, bound to the ICS given to the constructor.
    final AssetDataManager adm = new AssetDataManagerImpl(this._ics);

    IndexRowImpl ret = null;
    try {
      Iterable<AssetData> assets = null;
      boolean templateOrElement = false;
      List<String> indexingFields = null;
      AssetDataImpl asset = null;
      // Template, CSElement and SiteEntry are matched case-sensitively, while WCS_Controller is
      // matched ignoring case. These types are read with only the basic standard attributes, and
      // the same list later limits which metadata fields they may fill.
      if ("Template".equals(id.getType()) || "CSElement".equals(id.getType())
          || "SiteEntry".equals(id.getType())
          || "WCS_Controller".equalsIgnoreCase(id.getType())) {
        indexingFields = BasicAssetDataReadStrategy.basicStandAttributes;
        asset = (AssetDataImpl) adm.readAttributes(id, indexingFields);
        templateOrElement = true;
      } else {
        // Other types are read in full through a one-element list; only the first asset returned
        // is used.
        assets = adm.read(Collections.singletonList(id));
      }
      if (null != assets && assets.iterator().hasNext()) {
        asset = (AssetDataImpl) assets.iterator().next();
      }
      // An asset that cannot be read yields a null row rather than an exception, so callers of
      // next must accept null.
      if (null == asset) {
        return null;
      }
      final AssetTypeDef def = asset.getAssetTypeDef();
      ret = new IndexRowImpl();

      // A null list from the metadata becomes empty so the contains checks below need no null
      // guard.
      final List<String> sortableFields = (null == this._metaData
          .getSortableFields()) ? Collections.<String> emptyList() : this._metaData
          .getSortableFields();

      /*
       * First process the standard fields specific to the records returned by
       * this row
       */
      String key = null;
      // With indexAllFields, every descriptor the metadata gives for this asset type is tried and
      // filtered by indexableField. Otherwise only the configured field names are used, each with
      // one descriptor regardless of asset type.
      if (_metaData.indexAllFields()) {
        final Map<String, FieldDescriptor> allFields = this._metaData
            .getFieldDescriptors(def);
        final Set<String> keys = allFields.keySet();
        FieldDescriptor fd = null;
        IndexDataImpl dataField = null;

        for (final String key1 : keys) {
          key = key1;

          // Skip fields that are not indexable, fields outside the basic
          // fields for templates and elements, and the tags field.
          if (!this._metaData.indexableField(def.getName(), def.getSubtype(),
              key) || (templateOrElement && !indexingFields.contains(key))
              || key.equalsIgnoreCase("fwtags")) {
            // fwtags is skipped here because the tags block further down indexes it as a single
            // comma-joined tags field.
            continue;
          }

          fd = allFields.get(key);

          // An attribute the asset lacks comes back as null, and _getAttributeIndexData turns that
          // into an empty string, so the field is still added with empty content.
          final AttributeData attributeData = asset.getAttributeData(key);
          final Object indexdata = this
              ._getAttributeIndexData(def.getName(),
                  def.getProperties().getIsFlexAsset(), attributeData);
          if (null != indexdata) {
            // Stream values get a copy of the descriptor retyped to INPUT_STREAM; string values
            // keep the descriptor unchanged.
            if (indexdata instanceof InputStream) {
              dataField = new IndexDataImpl(key, (InputStream) indexdata,
                  new FieldDescriptorImpl(fd, FieldType.INPUT_STREAM));
              ret.addIndexData(dataField);
            } else {
              dataField = new IndexDataImpl(key, (String) indexdata, fd);
              ret.addIndexData(dataField);
            }
            // A sortable field is added a second time under key plus SORTFIELD, e.g. "name"
            // becomes "name_sortfield_". It keeps the original type and boost with the flags false
            // and true, and it receives the same value object, including the same stream instance,
            // as the first entry.
            if (sortableFields.contains(key)) {
              final FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                  fd.getType(), Boolean.valueOf(false), Boolean.valueOf(true),
                  fd.getBoost());
              if (indexdata instanceof InputStream) {
                dataField = new IndexDataImpl(key + SORTFIELD,
                    (InputStream) indexdata, new FieldDescriptorImpl(
                        fieldDescriptor, FieldType.INPUT_STREAM));
                ret.addIndexData(dataField);
              } else {
                dataField = new IndexDataImpl(key + SORTFIELD,
                    (String) indexdata, fieldDescriptor);
                ret.addIndexData(dataField);

              }
            }
          }
        }
      } else {
        // These configured names are used for every asset type, with no indexableField check.
        final Set<String> names = this._metaData.getFieldNames();
        IndexDataImpl dataField = null;
        FieldDescriptor fd = null;
        for (final String name : names) {
          key = name;
          if (templateOrElement && !indexingFields.contains(key)) {
            continue;
          }
          // The descriptor is looked up by name alone, not by asset type as in the other branch.
          fd = _metaData.getFieldDescriptor(key);
          final AttributeData attributeData = asset.getAttributeData(key);
          final Object indexdata = this
              ._getAttributeIndexData(def.getName(),
                  def.getProperties().getIsFlexAsset(), attributeData);
          if (null != indexdata) {
            if (indexdata instanceof InputStream) {
              dataField = new IndexDataImpl(key, (InputStream) indexdata,
                  new FieldDescriptorImpl(fd, FieldType.INPUT_STREAM));
              ret.addIndexData(dataField);
            } else {
              dataField = new IndexDataImpl(key, (String) indexdata, fd);
              ret.addIndexData(dataField);
            }
            // Check if this field is a sortable field. If it is then
            // add that in the index as a new field that needs to be stored
            if (sortableFields.contains(key)) {
              final FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                  fd.getType(), Boolean.valueOf(false), Boolean.valueOf(true),
                  fd.getBoost());
              if (indexdata instanceof InputStream) {
                dataField = new IndexDataImpl(key + SORTFIELD,
                    (InputStream) indexdata, new FieldDescriptorImpl(
                        fieldDescriptor, FieldType.INPUT_STREAM));
                ret.addIndexData(dataField);
              } else {
                dataField = new IndexDataImpl(key + SORTFIELD,
                    (String) indexdata, fieldDescriptor);
                ret.addIndexData(dataField);

              }
            }
          }

        }
      }

      // add updateddate
      FieldDescriptor fdDate = new FieldDescriptorImpl(FieldType.DATETIME,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      // Dates come back as JDBC-formatted text, joined by "_D_" when there are several. A missing
      // attribute gives an empty string, so the updated-date and start-date fields are always
      // added.
      final Object updatedate = this
          ._getAttributeIndexData(def.getName(), def.getProperties()
              .getIsFlexAsset(), asset.getAttributeData("updateddate"));
      ret.addIndexData(new IndexDataImpl(
          SearchIndexFields.Global.UPDATED_DATE, updatedate.toString(), fdDate));
      // for startdate
      FieldDescriptor stDate = new FieldDescriptorImpl(FieldType.DATETIME,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      final Object startDate = this
          ._getAttributeIndexData(def.getName(), def.getProperties()
              .getIsFlexAsset(), asset.getAttributeData("startdate"));
      ret.addIndexData(new IndexDataImpl(
          SearchIndexFields.Global.STARTDATE, startDate.toString(), stDate));

      // add assetType
      FieldDescriptor fdText = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      // The asset type is taken from the queued id, not from the asset that was read.
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.ASSET_TYPE,
          id.getType(), fdText));

      // add createdby
      FieldDescriptor fdAuth = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      // String.valueOf turns a null result into the text "null" instead of throwing.
      final String auth = String.valueOf(this
          ._getAttributeIndexData(def.getName(), def.getProperties()
              .getIsFlexAsset(), asset.getAttributeData("createdby")));
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.CREATED_BY,
          auth, fdAuth));

      // add id
      FieldDescriptor fdId = new FieldDescriptorImpl(FieldType.NUMERIC,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      // The numeric id is written as decimal text, e.g. 1234567890 becomes "1234567890".
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.ID, Long
          .toString(id.getId()), fdId));

      // add uuid
      FieldDescriptor fdUid = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      final String fw_uid = String.valueOf(this
          ._getAttributeIndexData(def.getName(), def.getProperties()
              .getIsFlexAsset(), asset.getAttributeData("fw_uid")));
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.FW_UID,
          fw_uid, fdUid));

      // add tags
      final AttributeData tagAttr = asset.getAttributeData("fwtags");
      // Tags are added only when the list is non-empty, joined by commas, e.g. [news, sport]
      // becomes "news,sport". This is the only global text field here whose first descriptor flag
      // is true.
      if (tagAttr != null) {
        final List tagList = tagAttr.getDataAsList();
        if (tagList != null && !tagList.isEmpty()) {
          final FieldDescriptor fdTag = new FieldDescriptorImpl(FieldType.TEXT,
              Boolean.valueOf(true), Boolean.valueOf(true), Integer.valueOf(100));
          ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.TAGS,
              StringUtils.join(tagList, ","), fdTag));
        }
      }

      // add locale
      final String locale = this._getLocale(asset.getAttributeData("Dimension"));
      // The locale is the first dimension in the Locale group, or empty when none exists; the same
      // value also starts the default field below.
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.LOCALE,
          locale, fdText));

      // add siteid
      FieldDescriptor fdTokenText = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(true), Boolean.valueOf(true), Integer.valueOf(100));
      // Site ids are stored as a space-prefixed list, e.g. sites 10 and 20 become " 10 20".
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.SITEID,
          this._getSiteIds(this._ics, asset), fdTokenText));

      // The raw subtype, possibly null or empty, is also written into the default field text
      // below.
      final String subType = AssetUtil.getSubtype(this._ics, id);

      //AssetType description
      FieldDescriptor fdDisplayAssetType = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.ASSET_TYPE_DESCRIPTION, def.getDescription(), fdDisplayAssetType));

      // add subtype
      FieldDescriptor fdAssetSubType = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      // A null or empty subtype falls back to the asset type, so a type without subtypes indexes
      // its own type name here.
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.SUBTYPE, (null == subType
          || subType.length() == 0) ? id.getType() : subType, fdAssetSubType));

      // add subtypeid, falling back to the asset type
      final String subTypeid = AssetUtil.getSubtypeId(this._ics, id);
      FieldDescriptor fdAssetSubTypeId = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(false), Boolean.valueOf(true), Integer.valueOf(100));
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.SUBTYPEID, (null == subTypeid
          || subTypeid.length() == 0) ? id.getType() : subTypeid, fdAssetSubTypeId));

      //Add asset ids of asset's parents
      final FieldDescriptor fdParentIds = new FieldDescriptorImpl(FieldType.TEXT,
          Boolean.valueOf(true), Boolean.valueOf(true), Integer.valueOf(100));
      // Non-flex assets store their type name in the parents field; flex assets store
      // space-separated parent ids.
      final String parents = this._getParents(asset);
      ret.addIndexData(new IndexDataImpl(SearchIndexFields.Global.ASSET_PARENTS, parents, fdParentIds));

      final List<AttributeData> datas = asset.getAttributeData();
      AttributeData attributeData = null;
      // The default field begins with locale, type and subtype, each followed by a space. For
      // example, an empty locale, type "Page" and a null subtype give " Page null ". Every
      // attribute value not in the excluded list follows.
      final AppendableInputStream defaultField = new AppendableInputStream();
      defaultField.append(locale + " " + id.getType() + " " + subType + " ");
      // Values are extracted again here, so each blob attribute builds a second, separate stream
      // and runs the transformer a second time.
      for (final AttributeData attributeData2 : datas) {
        attributeData = attributeData2;
        //Don't consider certain non-essential fields for full-text search
        if (!SearchIndexFields.EXCLUDED_ATTRS_FOR_DEFAULT_FIELD.contains(attributeData.getAttributeName())) {
          log.trace("Attribute being indexed " + attributeData.getAttributeName());
          final Object indexdata = this
              ._getAttributeIndexData(def.getName(), def.getProperties()
                  .getIsFlexAsset(), attributeData);
          if (null != indexdata) {
            if (indexdata instanceof InputStream) {
              defaultField.append((InputStream) indexdata);
            } else {
              defaultField.append((String) indexdata);
            }

            // A separator follows every non-null value; only a blob attribute whose list is empty
            // yields null and adds nothing.
            defaultField.append(" ");
          }
        }
      }
      final FieldDescriptor fdLargeText = new FieldDescriptorImpl(
          FieldType.INPUT_STREAM, Boolean.valueOf(true), Boolean.valueOf(true),
          Integer.valueOf(100));
      // The field name comes from the metadata rather than from SearchIndexFields.
      ret.addIndexData(new IndexDataImpl(_metaData.getDefaultSearchField(),
          defaultField, fdLargeText));

    } catch (final AssetAccessException e) {
      // Both handlers only log. next then returns whatever row was built so far, which is null if
      // the failure came before the row was created.
      log.error(
          "Exception fetching indexable data for " + id.getType() + ":"
              + id.getId(), e);
    } catch (final Exception e) {
      log.error(
          "Exception fetching indexable data for " + id.getType() + ":"
              + id.getId(), e);
    }
    return ret;
  }

  private String _getParents(final AssetDataImpl asset)
      throws AssetAccessException {
    // For non-flex types the asset type name is returned in place of parent ids.
    if (!(AssetUtil.isFlexAsset(this._ics, asset.getAssetId().getType()))) {
      return asset.getAssetId().getType();
    }

    final StringBuilder sb = new StringBuilder();
    // Only immediate parents are listed. Each id is followed by a space, e.g. parents 5 and 7 give
    // "5 7 ", and an asset with no parents gives an empty string.
    final List<AssetId> parents = asset.getImmediateParents();
    if (null != parents && parents.size() > 0) {
      for (final AssetId p : parents) {
        sb.append(p.getId()).append(" ");
      }
    }

    return sb.toString();
  }

  /**
   * This method retrieves field from the attribute data
   *
   * @param assettype
   * @param isFlex
   * @param data
   * @return the index data as a string, or an input stream for blobs
   */
  private Object _getAttributeIndexData(final String assettype,
      final boolean isFlex, final AttributeData data) {
    // A missing attribute yields an empty string, never null.
    if (null == data) {
      return "";
    }
    Object ret = null;
    // BLOB and URL attributes are both treated as files under the document base directory.
    if (data.getType().equals(AttributeTypeEnum.BLOB)
        || data.getType().equals(AttributeTypeEnum.URL)) {
      // If this is a blob type, then read the document type field to get the
      // file and index it.
      log.debug("_fullTextIndex asset: " + this._fullTextIndex);
      if (_fullTextIndex) {
        // The result is null when the data list is null or empty, so the attribute is then dropped
        // by the callers' null checks.
        ret = this._getBlobInputStream(assettype, isFlex, data.getType(),
            data.getDataAsList());
      } else {
        ret = "";
      }
    } else {

      if (AttributeTypeEnum.DATE.equals(data.getType())) {
        final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance();
        final StringBuilder dateBuilder = new StringBuilder();
        boolean first = true;
        // Null entries are skipped, and so is a date that fails to convert. Because first stays
        // true until a date succeeds, [d1, null, d2] becomes "d1_D_d2" with no stray separator.
        for (final Object dt : data.getDataAsList()) {
          if (null != dt) {
            try {
              if (first) {
                dateBuilder.append(Util.formatJdbcDate((Date) dt));
              } else {
                dateBuilder.append("_D_");
                dateBuilder.append(Util.formatJdbcDate((Date) dt));
              }
              first = false;
            } catch (final Exception ex) {
              log.error("Error converting date to string " + dt, ex);
            }
          }
        }
        ret = dateBuilder.toString();
      } else {
        String stringRet = "";
        boolean first = true;
        for (final Object d : data.getDataAsList()) {
          try {
            if (null != d) {
              // Non-date values are joined with single spaces and nulls are skipped, e.g. ["a",
              // null, 3] becomes "a 3".
              stringRet += ((first) ? d.toString() : " " + d.toString());
              first = false;
            }
          } catch (final ClassCastException e) {
            log.debug("Attribute data for " + data.getAttributeName()
                + " does not have a tostring method");
          }
        }
        ret = stringRet;
      }
    }

    return ret;
  }

  /**
   * This method converts the datalist of attribute data into an input stream
   *
   * @param assettype
   * @param isFlex
   * @param type
   * @param dataList
   * @return the combined stream, or null if the list is empty
   */
  private InputStream _getBlobInputStream(final String assettype,
      final boolean isFlex, final AttributeTypeEnum type,
      final List<? extends Object> dataList) {
    // The stream stays null unless the list has at least one element.
    AppendableInputStream ret = null;
    log.debug("datalist is NULL returns " + (null == dataList));
    if (null != dataList && dataList.size() > 0) {
      String dir = "";
      try {
        // If the lookup fails, dir stays empty and file names are used without a base directory.
        dir = AssetUtil.getDocBase(this._ics, assettype, isFlex, type);
      } catch (final AssetAccessException e) {
        log.error("Exception retrieve base directory for asset type "
            + assettype + ", attribtue typed of " + type);
      }
      log.debug("Processing datalist -- dir returned is " + dir);
      BlobObject temp = null;
      for (final Object d : dataList) {
        // Every element must be a BlobObject; any other element throws ClassCastException, which
        // reaches the general handler in next.
        temp = (BlobObject) d;
        if (null == ret) {
          ret = new AppendableInputStream();
        }
        if (null != temp.getFilename()) {
          final String filename = dir + temp.getFilename();
          log.debug("filename is " + filename);

          // The bare file name is always written before any content, so files skipped for size or
          // type can still be found by name.
          ret.append(temp.getFilename());
          ret.append(" ");

          // The limit is in megabytes, so the byte length is divided by 1048576, e.g. 5242880
          // bytes gives 5.0. If Files.size fails, the length stays 0 and the file passes the
          // check.
          final double maxSize = Constants.getIndexFileMaxSize();
          final Path inputFile = nioPath.get(filename);
          double inputFileLen = 0L;
          try {
            inputFileLen = Files.size(inputFile);
          } catch (final IOException ignoreMe) {
            // do nothing
          }
          final double inputFileSize = inputFileLen / 1048576.0D;
          if (inputFileSize > maxSize) {
            log.warn("Size of file "
                + FilenameUtils.getBaseName(temp.getFilename()) + " is "
                + inputFileSize
                + "mb, bigger than maximum specified "
                + maxSize
                + "mb. This file will be ignored for indexing.");
            continue;
          }
          // Files whose path ends in ".txt" (case-sensitive) are read directly without the
          // transformer. If the file is absent on disk, the blob's own binary stream is appended
          // instead.
          if (filename.endsWith(".txt")) {
            try {
              if (Utilities.fileExists(filename)) {
                ret.append(Files.newInputStream(nioPath.get(filename)));
              } else {
                ret.append(temp.getBinaryStream());
              }
            } catch (final IOException ex2) {
              log.info("File " + filename + " encountered error - " + ex2);
            }
            continue;
          }
          log.debug("Utilities.fileExists(filename) returns "
              + Utilities.fileExists(filename));

          // First try to bypass the file if the file is a known non-text
          // extractable file
          if (this._isExcludedFromTextExtraction(filename)) {
            log.debug("Skipping text extraction for non-text file " + filename);
            continue;
          }

          // Only files present on disk are transformed; a missing file of any other type
          // contributes only the name appended above.
          if (Utilities.fileExists(filename)) {
            log.debug("Trying to read " + filename + ". using document transformer");
            if (null != this._transformer && Utilities.fileExists(filename)) {
              final TransformerFormat outputformat = new TransformerFormat(
                  "Test", "plain/text", "txt");
              String outfile = null;

              try {
                // Any Throwable from the transformer is caught and logged, so one bad document
                // does not abort the row.
                outfile = this._transformer.getOutputDocument(filename,
                    outputformat);
              } catch (final Throwable e1) {
                log.error("Error met when trying to convert file " + filename
                    + " to text file", e1);
              }
              // A blank result or a path that is not a regular file makes the full source path,
              // dir included, get appended instead of converted text.
              if (StringUtils.isNotBlank(outfile)
                  && (Files.isRegularFile(nioPath.get(outfile)))) {
                try {
                  final Path f = nioPath.get(outfile);
                  // The converted output is appended as a DeleteAfterReadFileInputStream over the
                  // output path, so it is read only when the stream is consumed.
                  ret.append(new DeleteAfterReadFileInputStream(f));
                } catch (final IOException ex2) {
                  log.debug(filename
                      + " was not read successfully. So this is ignored for indexing ");
                  ret.append(filename); // just append the name of the file
                }
              } else {
                log.debug(filename
                    + " was not read successfully. So this is ignored for indexing ");
                ret.append(filename); // just append the name of the file
              }
            }
          }
        } else if (null != temp.getBinaryStream()) {
          ret.append(temp.getBinaryStream());
          continue;
        }
      }
    }

    return ret;
  }

  /**
   * Get the site ids for the asset
   *
   * @param ics
   * @param data
   * @return the site ids, each preceded by a space
   */
  private String _getSiteIds(final ICS ics, final AssetData data) {
    String ret = "";
    // Asset.Sites is queried with the asset's type and its id as text, and the result list is read
    // row by row.
    final IList rList = Asset.Sites(ics, data.getAssetId().getType(), (new StringBuilder()).append(data.getAssetId().getId()).toString(),
        "returnList", null);
    if (null != rList && rList.hasData()) {
      for (int i = 0; i < rList.numRows(); i++) {
        // IList rows are numbered from 1, hence i + 1.
        rList.moveTo(i + 1);
        try {
          // Each site id (the row's pubid) is preceded by a space; a row without it is skipped
          // silently.
          ret += (" " + rList.getValue("pubid"));
        } catch (final NoSuchFieldException ignoreMe) {
          // not doing anything on purpose..
        }
      }
    }
    return ret;
  }

  /*
   * (non-Javadoc)
   *
   * @see java.util.Iterator#remove()
   */
  @Override
  public void remove() {
    // Rows are built on demand from the queue, so there is nothing to remove.
    throw new UnsupportedOperationException(
        "Remove from Index Source Row is not supported");
  }

  /**
   * There is no support for multiple locales.
   *
   * @param data
   * @return the name of the first locale dimension, or an empty string
   */
  private String _getLocale(final AttributeData data) {
    String ret = "";
    if (data == null) {
      return ret;
    }
    try {
      // The data must be a collection of Dimension; any other type is caught below, logged, and an
      // empty locale is returned.
      final Collection<Dimension> dims = ((Collection<Dimension>) data.getData());
      if (null != dims) {
        for (final Dimension dim : dims) {
          // The group is matched ignoring case, and the loop stops at the first match, so an asset
          // with several locales indexes only the first.
          if (dim.getGroup().equalsIgnoreCase("Locale")) {
            ret = dim.getName();
            break;
          }
        }
      }
    } catch (final Exception e) {
      log.error("Error getting locale for ", e);
    }

    return ret;
  }

  /**
   * Check if the file to be indexed is in the black list for text indexing.
   *
   * @param filename
   * @return true if the file has no extension or a non-text extension
   */
  private boolean _isExcludedFromTextExtraction(final String filename) {
    boolean ret = false;
    final String upperFile = filename.toUpperCase();
    final int index = upperFile.lastIndexOf(".");
    // A path with no dot counts as excluded, e.g. "/data/readme" is never sent to the transformer.
    if (-1 == index) {
      return true;
    }
    // The suffix runs from the last dot in the whole path and keeps the dot. "photo.Jpg" gives
    // ".JPG" and is excluded, while "dir.v2/file" gives ".V2/FILE", which matches nothing and so
    // is not excluded.
    final String extension = upperFile.substring(index);
    if (NON_TEXT_EXTRACTABLE_FILE_EXTENSIONS.contains(extension.toUpperCase())) {
      ret = true;
    }

    return ret;
  }
}
