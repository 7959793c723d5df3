/*
 * Mutable bag of settings for one attribute definition, read and written through plain getters and
 * setters. It covers value count, referenced asset types and subtypes, editors, size, enumeration
 * data, external storage columns, character set and content type, flex flags, and several nested
 * AttributeDef references. Fields start with the defaults given at their declarations. copy()
 * builds a fresh instance and transfers every field, copying collections, EnumData and nested
 * AttributeDefs so the result can be changed without touching the source.
 */
package com.ralbevex.assetapi.def;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.javatools.annotations.Exported;

/**
 * Asset Attribute Definition properties
 * 
 */
@Exported
public final class AttributeDefProperties {

	/**
	 * A new attribute holds one value unless setValueCount says otherwise.
	 */
	private ValueCount valueCount = ValueCount.SINGLE;
	private String assetType;
	private List<String> subtypes;
	/**
	 * Starts as an empty list rather than null, unlike subtypes. getAssetTypeDef therefore returns
	 * a non-null list until setAssettTypeDef(null) is called.
	 */
	private List<String> assetTypeDef = new ArrayList<String>();
	/**
	 * Defaults to EXACT. copy() keeps this default when the source's value is null.
	 */
	private DependencyTypeEnum mirrorDepType = DependencyTypeEnum.EXACT;
	private String attributeEditor;
	private String eAttributeEditor; // Enhanced Attribute Editor

	/**
	 * These defaults apply to any new instance and to a copy before the source's values are
	 * applied.
	 */
	private int size = 256;
	private boolean editable = true;
	private Map<String, AttributeDef> dataMap;
	private EnumData enumData;

	private int minRowCount = 0;
	private int minElementCount = 0;
	private Number startEnum;
	private Number endEnum;

	private Map<String, String> assetRef;

	// a local file system disk path for storage
	private String uploadDir;
	private boolean allowEmbeddedLinks = false;
	/**
	 * Both styles default to the string "LOCAL".
	 */
	private String editingStyple = "LOCAL";
	private String storageStyle = "LOCAL";
	// foreign key
	private String externalId;
	// the external column or attribute
	private String externalCol;
	// the external table
	private String externalTable;
	// The charset -- ISO-8859-1 , UTF-8 etc...
	private String charset;
	// The content type -- text/plain text/html -- etc
	private String contentType;
	private String searchEngineName;
	private String convertEngine;
	/**
	 * Primitive, so an unset id reads as 0.
	 */
	private long attributeId;
	/**
	 * These five nested definitions are the only AttributeDef fields. copy() duplicates each one
	 * through AttributeDef.copy when it is non-null.
	 */
	private AttributeDef assetid;
	private AttributeDef ordinal;
	private AttributeDef required;
	private AttributeDef multiple;
	private AttributeDef filter;
	private DependencyTypeEnum depType;
	private String filterID = null;
	
	/**
	 * Both flex flags start false and are copied as plain values.
	 */
	private boolean derivedFlexAttribute = false;
	private boolean inheritedFlexAttribute = false;
	
	private String defaultValue = null;

	public static String FOLDER = "FOLDER";
	public static String FILENAME = "FILENAME";
	public static String ANYTYPE = "ANYTYPE";

	/**
	 * Starts false and is copied as a plain value.
	 */
	private boolean extendedAttribute = false;

	public boolean isExtendedAttribute() {
		return extendedAttribute;
	}

	public void setExtendedAttribute(boolean extendedAttribute) {
		this.extendedAttribute = extendedAttribute;
	}

	public String getFilterID() {
		return filterID;
	}

	public void setFilterID(String filterID) {
		this.filterID = filterID;
	}

	public DependencyTypeEnum getDepType() {
		return depType;
	}

	public void setDepType(DependencyTypeEnum depType) {
		this.depType = depType;
	}

	public boolean isInheritedFlexAttribute() {
		return inheritedFlexAttribute;
	}

	public void setInheritedFlexAttribute(boolean inheritedFlexAttribute) {
		this.inheritedFlexAttribute = inheritedFlexAttribute;
	}

	public AttributeDef getFilter() {
		return filter;
	}

	public void setFilter(AttributeDef filter) {
		this.filter = filter;
	}

	public AttributeDef getMultiple() {
		return multiple;
	}

	public void setMultiple(AttributeDef multiple) {
		this.multiple = multiple;
	}

	public AttributeDef getAssetid() {
		return assetid;
	}

	public void setAssetid(AttributeDef assetid) {
		this.assetid = assetid;
	}

	public AttributeDef getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(AttributeDef ordinal) {
		this.ordinal = ordinal;
	}

	public AttributeDef getRequired() {
		return required;
	}

	public void setRequired(AttributeDef required) {
		this.required = required;
	}

	public boolean isDerivedFlexAttribute() {
		return derivedFlexAttribute;
	}

	public void setDerivedFlexAttribute(boolean derivedFlexAttribute) {
		this.derivedFlexAttribute = derivedFlexAttribute;
	}

	public ValueCount getValueCount() {
		return valueCount;
	}

	public void setValueCount(ValueCount valueCount) {
		this.valueCount = valueCount;
	}

	public String getAssetType() {
		return assetType;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	/**
	 * Returns the stored list itself, so additions through it change this instance.
	 */
	public List<String> getAssetTypeDef() {
		return assetTypeDef;
	}

	/**
	 * Stores the given list reference without copying, and accepts null.
	 */
	public void setAssettTypeDef(List<String> att) {
		assetTypeDef = att;
	}

	public DependencyTypeEnum getMirrorDepType() {
		return mirrorDepType;
	}

	public void setMirrorDepType(DependencyTypeEnum ade) {
		mirrorDepType = ade;
	}

	public String getAttributeEditor() {
		return attributeEditor;
	}

	public void setAttributeEditor(String sAttEd) {
		attributeEditor = sAttEd;
	}

	public String getEnhancedAttributeEditor() {
		return eAttributeEditor;
	}

	public void setEnhancedAttributeEditor(String sAttEd) {
		eAttributeEditor = sAttEd;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int b) {
		size = b;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean b) {
		editable = b;
	}

	public Map<String, AttributeDef> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, AttributeDef> dataMap) {
		this.dataMap = dataMap;
	}

	/**
	 * Pairs a default value with a raw map of enumeration values. Neither can be changed after
	 * construction through this class, but the map passed in is kept as the same reference.
	 */
	@Exported
	public static final class EnumData {
		private String defaultValue;
		private Map enumValues;

		/**
		 * Does not copy values. copy() supplies a new HashMap when it rebuilds an EnumData.
		 */
		public EnumData(String defvalue, Map values) {
			enumValues = values;
			defaultValue = defvalue;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public Map getEnumValues() {
			return enumValues;
		}
	}

	public EnumData getEnumData() {
		return enumData;
	}

	public void setEnumData(EnumData enumData) {
		this.enumData = enumData;
	}

	public int getMinRowCount() {
		return minRowCount;
	}

	public void setMinRowCount(int min) {
		minRowCount = min;
	}

	public int getMinElementCount() {
		return minElementCount;
	}

	public void setMinElementCount(int min) {
		minElementCount = min;
	}

	public Number getStartEnum() {
		return startEnum;
	}

	public void setStartEnum(Number start) {
		startEnum = start;
	}

	public Number getEndEnum() {
		return endEnum;
	}

	public void setEndEnum(Number end) {
		endEnum = end;
	}

	public Map<String, String> getAssetRef() {
		return assetRef;
	}

	public void setAssetRef(Map<String, String> assetRef) {
		this.assetRef = assetRef;
	}

	public String getUploadDir() {
		return uploadDir;
	}

	public void setUploadDir(String upLDir) {
		uploadDir = upLDir;
	}

	public boolean isAllowEmbeddedLinks() {
		return allowEmbeddedLinks;
	}

	public void setAllowEmbeddedLinks(boolean b) {
		allowEmbeddedLinks = b;
	}

	public String getEditingStyple() {
		return editingStyple;
	}

	public void setEditingStyple(String es) {
		editingStyple = es;
	}

	public String getStorageStyle() {
		return storageStyle;
	}

	public void setStorageStyle(String es) {
		storageStyle = es;
	}

	public String getExternalId() {
		return externalId;
	}

	public void setExternalId(String externalId) {
		this.externalId = externalId;
	}

	public String getExternalCol() {
		return externalCol;
	}

	public void setExternalCol(String externalCol) {
		this.externalCol = externalCol;
	}

	public String getExternalTable() {
		return externalTable;
	}

	public void setExternalTable(String externalTable) {
		this.externalTable = externalTable;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSearchEngineName() {
		return searchEngineName;
	}

	public void setSearchEngineName(String bname) {
		searchEngineName = bname;
	}

	public String getConvertEngine() {
		return convertEngine;
	}

	public void setConvertEngine(String convertEngine) {
		this.convertEngine = convertEngine;
	}

	public long getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(long attributeId) {
		this.attributeId = attributeId;
	}

	/**
	 * returns list of subtypes associated with this attribute. Never null; an
	 * empty list is returned when no subtypes are set.
	 */
	public List<String> getSubtypes() {
		// The empty list from Collections.emptyList cannot be modified. When subtypes are set, the
		// stored list is returned directly and changes through it stick.
		return null == subtypes ? Collections.<String> emptyList() : subtypes;
	}

	/**
	 * set subtypes associated with this attribute.
	 * 
	 * @param subtypes
	 */
	public void setSubtypes(List<String> subtypes) {
		this.subtypes = subtypes;
	}

	/**
	 * SINGLE is the default held by valueCount.
	 */
	public enum ValueCount {
		SINGLE, MULTI, MULTI_ORDERED, SINGLEUNIQUE
	}

	/**
	 * Returns a deep copy of this instance
	 */
	public final AttributeDefProperties copy() {
		// Starts from a new instance, so any field the steps below skip keeps its declared default
		// rather than the source's value.
		AttributeDefProperties attrDefProp = new AttributeDefProperties();
		attrDefProp.setAllowEmbeddedLinks(this.allowEmbeddedLinks);
		// Nested definitions, assetRef, dataMap, enum values, subtypes and assetTypeDef are
		// duplicated. Strings, enum constants, the id and the startEnum and endEnum numbers are
		// passed across as the same references.
		if (this.assetid != null)
			attrDefProp.setAssetid(this.assetid.copy());
		if (assetRef != null) {
			attrDefProp.setAssetRef(new HashMap<String, String>(assetRef));
		}
		attrDefProp.setAssetType(assetType);
		attrDefProp.setAttributeEditor(attributeEditor);
		attrDefProp.setAttributeId(attributeId);
		attrDefProp.setCharset(charset);
		attrDefProp.setContentType(contentType);
		attrDefProp.setConvertEngine(convertEngine);
		if (dataMap != null) {
			// Keys are taken into an array first, then each value is copied into a new HashMap.
			// The copy is always a HashMap whatever map type the source held, so its iteration
			// order may differ.
			Object[] keys = dataMap.keySet().toArray();
			Map<String, AttributeDef> newMap = new HashMap<String, AttributeDef>();
			for (Object key : keys) {
				newMap.put((String) key, dataMap.get((String) key).copy());
			}
			attrDefProp.setDataMap(newMap);
		}
		attrDefProp.setDefaultValue(this.defaultValue);
		attrDefProp.setDepType(this.depType);
		attrDefProp.setDerivedFlexAttribute(this.derivedFlexAttribute);
		attrDefProp.setEditable(this.editable);
		attrDefProp.setEditingStyple(this.editingStyple);
		attrDefProp.setEndEnum(this.endEnum);
		attrDefProp.setEnhancedAttributeEditor(this.eAttributeEditor);
		if (this.enumData != null) {
			// The default value string is shared, and the enum values are moved into a new
			// HashMap.
			EnumData ed = new EnumData(enumData.getDefaultValue(), new HashMap(enumData.getEnumValues()));
			attrDefProp.setEnumData(ed);
		}
		attrDefProp.setExtendedAttribute(this.extendedAttribute);
		attrDefProp.setExternalCol(externalCol);
		attrDefProp.setExternalId(externalId);
		attrDefProp.setExternalTable(externalTable);
		if (this.filter != null) {
			attrDefProp.setFilter(this.filter.copy());
		}
		attrDefProp.setFilterID(filterID);
		attrDefProp.setInheritedFlexAttribute(inheritedFlexAttribute);
		attrDefProp.setMinElementCount(minElementCount);
		attrDefProp.setMinRowCount(minRowCount);
		// With a null source value the copy keeps EXACT. A source whose mirrorDepType was set to
		// null therefore yields a copy that reports EXACT.
		if (this.mirrorDepType != null) {
			attrDefProp.setMirrorDepType(this.mirrorDepType);
		}
		if (this.multiple != null)
			attrDefProp.setMultiple(this.multiple.copy());
		if (this.ordinal != null)
			attrDefProp.setOrdinal(this.ordinal.copy());
		if (this.required != null)
			attrDefProp.setRequired(this.required.copy());
		attrDefProp.setSearchEngineName(this.searchEngineName);
		attrDefProp.setSize(size);
		attrDefProp.setStartEnum(this.startEnum);
		attrDefProp.setStorageStyle(this.storageStyle);
		// A null source list stays null in the copy, so getSubtypes on either instance returns the
		// empty list.
		if (this.subtypes != null)
			attrDefProp.setSubtypes(new ArrayList<String>(subtypes));
		attrDefProp.setUploadDir(this.uploadDir);
		attrDefProp.setValueCount(this.valueCount);
		// When the source list is null, the copy keeps its own fresh empty list instead of null.
		if (this.assetTypeDef != null) {
			attrDefProp.setAssettTypeDef(new ArrayList(this.assetTypeDef));
		}
		return attrDefProp;
	}

	/**
	 * Starts null and is copied as the same string by copy().
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

}
