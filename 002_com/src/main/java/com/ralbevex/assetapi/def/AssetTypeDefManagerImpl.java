/*
 * AssetTypeDefManager over the catalog tables. A definition is built from the type's AssetType
 * row and the columns of its own table (read with CatalogDef), which become metadata attributes,
 * plus the Publist attribute; types that are not flex also get the attributes a new asset of the
 * type defines (getAttributeDefs), and flex types asked for a subtype get every attribute of their
 * family's attribute type; the named associations of the type come from its AssocNamed rows,
 * which addAssociation writes. Subtypes of flex types are the names of their definitions. Types are
 * created and removed as AssetType rows through CatalogManager; asset maker types are installed
 * through the asset maker delegate from a generated descriptor, and a flex family is registered
 * in the AssetType, FlexAssetTypes, FlexGroupTypes and FlexFilterTypes tables, each member with
 * its manager as logic, which installs the member's tables.
 */
package com.ralbevex.assetapi.def;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.attributes.AttributeManager;
import com.zalralix.gator.flexassets.FlexAssetManager;
import com.zalralix.gator.flexfilters.FlexFilterManager;
import com.zalralix.gator.flexgroups.FlexGroupManager;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateManager;
import com.zalralix.gator.flextemplates.FlexTemplateManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetAssociationDefImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.ralbevex.api.DefaultAMAssetDelegate;

/**
 * Reads and changes asset type definitions in the content server catalog.
 */
public class AssetTypeDefManagerImpl implements AssetTypeDefManager {

	private static final String ASSET_TYPE = "AssetType";

	private final ICS _ics;

	/**
	 * Definitions already built by this manager, keyed by "type" or "type_subtype".
	 */
	private final Map<String, AssetTypeDef> _cache = new HashMap<String, AssetTypeDef>();

	public AssetTypeDefManagerImpl(ICS ics) {
		_ics = ics;
	}

	/**
	 * Returns the AssetType row of the type positioned on its only row, or null.
	 */
	private IList _assetTypeRow(String assettype) {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + ASSET_TYPE + " WHERE assettype=?",
				Collections.singletonList(ASSET_TYPE));
		stmt.setElement(0, ASSET_TYPE, "assettype");
		StatementParam param = stmt.newParam();
		param.setString(0, assettype);
		IList list = _ics.SQL(stmt, param, true);
		if (null == list || !list.hasData()) {
			return null;
		}
		list.moveTo(1);
		return list;
	}

	private static String _value(IList list, String column) {
		try {
			return list.getValue(column);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	public AssetTypeDef findByName(String base, String sub) throws AssetAccessException {
		if (null == base) {
			return null;
		}
		String key = null == sub ? base : base + "_" + sub;
		AssetTypeDef cached = _cache.get(key);
		if (null != cached) {
			return cached;
		}
		IList row = _assetTypeRow(base);
		if (null == row) {
			return null;
		}
		AssetTypeDefImpl def = new AssetTypeDefImpl();
		def.setName(base);
		def.setSubtype(sub);
		def.setDescription(_value(row, "description"));
		def.setPlural(_value(row, "plural"));
		def.setCaBeChild("T".equalsIgnoreCase(_value(row, "canbechild")));

		boolean flex = AssetUtil.isFlexAsset(_ics, base);
		if (flex && Utilities.goodString(sub) && !getSubTypes(base).contains(sub)) {
			return null; // a flex type's subtypes are its definitions
		}
		boolean assetMaker = AssetUtil.isAMAsset(_ics, base);
		AssetTypeDefProperties props = new AssetTypeDefProperties();
		props.setIsFlexAsset(flex);
		props.setIsAssetmakerAsset(assetMaker);
		props.setIsCoreAsset(!flex && !assetMaker);
		def.setProperties(props);

		List<AttributeDef> attributes = _metadataAttributes(base);
		if (!flex) {
			// The asset class and its manager define the attributes that are not plain columns
			// (a site entry's page data, an element's code, asset maker fields); each replaces the
			// column definition of the same name.
			IAsset instance = Asset.CreateIAsset(_ics, base, null);
			if (instance instanceof Asset) {
				List<AttributeDef> defined = ((Asset) instance).getAttributeDefs(_ics);
				// The readers and writers look at the properties of every definition.
				for (AttributeDef attribute : defined) {
					if (null == attribute.getProperties()) {
						attribute.setProperties(new AttributeDefProperties());
					}
				}
				attributes = Asset.mergeAttributeList(attributes, defined);
			}
		}
		if (flex && Utilities.goodString(sub)) {
			String attributeType = AssetUtil.getAttributeType(_ics, base);
			if (null != attributeType) {
				PreparedStmt stmt = new PreparedStmt("SELECT name FROM " + attributeType,
						Collections.singletonList(attributeType));
				IList names = _ics.SQL(stmt, stmt.newParam(), true);
				if (null != names && names.hasData()) {
					for (int i = 1; i <= names.numRows(); i++) {
						names.moveTo(i);
						AttributeDef attribute = AssetUtil.getFlexAttributeDef(_ics, base, _value(names, "name"));
						if (null != attribute) {
							attributes.add(attribute);
						}
					}
				}
			}
		}
		def.setAttributeDefs(attributes);
		if (flex && Utilities.goodString(sub)) {
			// as with the attributes, its assets may have parents of each parent definition of the family
			def.setParentDefs(_parentDefs(AssetUtil.getParentAssetType(_ics, base)));
		}
		def.setAssociations(_associations(base));
		_cache.put(key, def);
		return def;
	}

	/**
	 * A parent definition (many parents, of the parent type) per definition of the parent type, none
	 * for a type without parents.
	 */
	private List<AttributeDef> _parentDefs(String parentType) {
		List<AttributeDef> ret = new ArrayList<AttributeDef>();
		String defType = null == parentType ? null : AssetUtil.getDefinitionType(_ics, parentType);
		if (null == defType) {
			return ret;
		}
		PreparedStmt stmt = new PreparedStmt("SELECT name FROM " + defType, Collections.singletonList(defType));
		IList names = _ics.SQL(stmt, stmt.newParam(), true);
		for (int i = 1; null != names && names.hasData() && i <= names.numRows(); i++) {
			names.moveTo(i);
			AttributeDefProperties props = new AttributeDefProperties();
			props.setValueCount(AttributeDefProperties.ValueCount.MULTI);
			props.setAssetType(parentType);
			AttributeDef parent = new AttributeDefImpl(_value(names, "name"), AttributeTypeEnum.ASSET);
			parent.setProperties(props);
			ret.add(parent);
		}
		return ret;
	}

	/**
	 * The named associations of the type (AssocNamed rows).
	 */
	private List<AssetAssociationDef> _associations(String assettype) {
		List<AssetAssociationDef> ret = new ArrayList<AssetAssociationDef>();
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM AssocNamed WHERE assettype=?",
				Collections.singletonList("AssocNamed"));
		stmt.setElement(0, "AssocNamed", "assettype");
		StatementParam param = stmt.newParam();
		param.setString(0, assettype);
		IList list = _ics.SQL(stmt, param, true);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				AssetAssociationDef assoc = new AssetAssociationDefImpl(_value(list, "name"),
						_value(list, "description"), _value(list, "childassettype"), DependencyTypeEnum.EXACT);
				assoc.setMultiple("T".equalsIgnoreCase(_value(list, "multiple")));
				String childSubtype = _value(list, "childsubtype");
				if (Utilities.goodString(childSubtype)) {
					assoc.setSubTypes(new ArrayList<String>(Collections.singletonList(childSubtype)));
				}
				ret.add(assoc);
			}
		}
		return ret;
	}

	/**
	 * One metadata attribute per column of the type's table, the name required as every asset's, plus
	 * Publist, the sites the asset is shared with.
	 */
	private List<AttributeDef> _metadataAttributes(String assettype) {
		List<AttributeDef> ret = new ArrayList<AttributeDef>();
		IList columns = _ics.CatalogDef(assettype, null, new StringBuffer());
		if (null != columns && columns.hasData()) {
			for (int i = 1; i <= columns.numRows(); i++) {
				columns.moveTo(i);
				String name = _value(columns, "COLNAME");
				if (null != name) {
					AttributeDefProperties props = new AttributeDefProperties();
					AttributeTypeEnum type = _toType(name, _value(columns, "COLTYPE"));
					// A flex asset's definition column refers to an asset of the family's
					// definition type.
					if ("flextemplateid".equals(name) || "flexgrouptemplateid".equals(name)) {
						type = AttributeTypeEnum.ASSET;
						props.setAssetType(AssetUtil.getDefinitionType(_ics, assettype));
					}
					AttributeDef attribute = new AttributeDefImpl(name, null, type, "name".equals(name));
					attribute.setProperties(props);
					attribute.setIsMetadataAttribute(true);
					ret.add(attribute);
				}
			}
		}
		AttributeDef publist = new AttributeDefImpl("Publist", AttributeTypeEnum.STRING);
		AttributeDefProperties publistProps = new AttributeDefProperties();
		publistProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		publist.setProperties(publistProps);
		publist.setIsMetadataAttribute(true);
		ret.add(publist);
		return ret;
	}

	/**
	 * Maps a column type of CatalogDef ("(text)", "(integer)", "(double)", "(date/time)",
	 * "(binary)", " (upload):") to the attribute type; the id column and other whole numbers,
	 * which may hold asset ids, are longs.
	 */
	private static AttributeTypeEnum _toType(String column, String typestr) {
		if ("id".equals(column)) {
			return AttributeTypeEnum.LONG;
		}
		String t = null == typestr ? "" : typestr.trim();
		if (t.equals("(integer)")) {
			return AttributeTypeEnum.LONG;
		} else if (t.equals("(date/time)")) {
			return AttributeTypeEnum.DATE;
		} else if (t.equals("(upload):")) {
			return AttributeTypeEnum.URL;
		} else if (t.equals("(binary)")) {
			return AttributeTypeEnum.BLOB;
		} else if (t.equals("(double)")) {
			return AttributeTypeEnum.FLOAT;
		}
		return AttributeTypeEnum.STRING;
	}

	public List<String> getAssetTypes() throws AssetAccessException {
		List<String> ret = new ArrayList<String>();
		PreparedStmt stmt = new PreparedStmt("SELECT assettype FROM " + ASSET_TYPE + " ORDER BY assettype",
				Collections.singletonList(ASSET_TYPE));
		IList list = _ics.SQL(stmt, stmt.newParam(), true);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				ret.add(_value(list, "assettype"));
			}
		}
		return ret;
	}

	public List<String> getSubTypes(String assettype) throws AssetAccessException {
		return AssetUtil.getSubtypes(_ics, assettype, null);
	}

	/**
	 * Runs one CatalogManager command and turns a negative error number into an exception.
	 */
	private void _catalogManager(FTValList args) throws AssetAccessException {
		// the catalog manager leaves its arguments as variables, which must not reach the next call
		_ics.PushVars();
		_ics.CatalogManager(args);
		int errno = _ics.GetErrno();
		_ics.PopVars();
		if (errno < 0) {
			throw new AssetAccessException("CatalogManager " + args.getValString("ftcmd") + " on "
					+ args.getValString("tablename") + " failed with error code " + errno);
		}
	}

	private void _addRow(String table, String... columnsAndValues) throws AssetAccessException {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrow");
		args.setValString("tablename", table);
		args.setValString("id", _ics.genID(true));
		for (int i = 0; i + 1 < columnsAndValues.length; i += 2) {
			if (null != columnsAndValues[i + 1]) {
				args.setValString(columnsAndValues[i], columnsAndValues[i + 1]);
			}
		}
		_catalogManager(args);
	}

	public void create(AssetTypeDef def) throws AssetAccessException {
		_addRow(ASSET_TYPE, "assettype", def.getName(), "description", def.getDescription(), "plural",
				def.getPlural(), "canbechild", def.getCanBeChild() ? "T" : "F");
		_cache.clear();
	}

	public void delete(List<String> names) throws AssetAccessException {
		for (String name : names) {
			IList row = _assetTypeRow(name);
			if (null == row) {
				throw new AssetAccessException("Asset type " + name + " does not exist");
			}
			FTValList args = new FTValList();
			args.setValString("ftcmd", "deleterow");
			args.setValString("tablename", ASSET_TYPE);
			args.setValString("id", _value(row, "id"));
			_catalogManager(args);
		}
		_cache.clear();
	}

	public AttributeDef newAttributeDef() {
		AttributeDef ret = new AttributeDefImpl(null, AttributeTypeEnum.STRING);
		ret.setProperties(new AttributeDefProperties());
		return ret;
	}

	public AssetTypeDef newAssetTypeDef() {
		AssetTypeDefImpl ret = new AssetTypeDefImpl();
		ret.setProperties(new AssetTypeDefProperties());
		ret.setAttributeDefs(new ArrayList<AttributeDef>());
		ret.setAssociations(new ArrayList<AssetAssociationDef>());
		return ret;
	}

	public AssetAssociationDef newAssociationDef() {
		return new AssetAssociationDefImpl(null, null, (String) null, null);
	}

	/**
	 * Installs the type from a descriptor that names it and holds no properties, then marks it as
	 * child-capable or not.
	 */
	public boolean createAssetMakerAssetType(String assetTypeName, String assetDescription, String assetTypePlural,
			boolean assertTypeChild, boolean assetPreviewable) throws AssetAccessException {
		if (!Utilities.goodString(assetTypeName) || AssetUtil.isAssetType(_ics, assetTypeName)) {
			return false;
		}
		String defdir;
		try {
			defdir = XcelProperties.getRequiredProperty(_ics, "xcelerate.defaultbase") + "/" + assetTypeName;
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		String descriptor = "<?xml version=\"1.0\"?>\n<ASSET NAME=\"" + _xml(assetTypeName) + "\" DESCRIPTION=\""
				+ _xml(assetDescription) + "\" PLURAL=\"" + _xml(assetTypePlural) + "\" DEFDIR=\"" + _xml(defdir)
				+ "\" PREVIEW=\"" + (assetPreviewable ? "T" : "F") + "\">\n<PROPERTIES>\n</PROPERTIES>\n</ASSET>\n";
		new DefaultAMAssetDelegate(_ics).createAssetType(assetTypeName, assetTypeName + ".xml", descriptor, true,
				false, null);
		if (!assertTypeChild) {
			IList row = _assetTypeRow(assetTypeName);
			if (null != row) {
				FTValList args = new FTValList();
				args.setValString("ftcmd", "updaterow");
				args.setValString("tablename", ASSET_TYPE);
				args.setValString("id", _value(row, "id"));
				args.setValString("canbechild", "F");
				_catalogManager(args);
			}
		}
		_cache.clear();
		return true;
	}

	private static String _xml(String s) {
		return null == s ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/**
	 * Registers the six member types of the family and records how they belong together (the
	 * family tables made on first use), then installs each type through the manager its AssetType
	 * row names, which makes the type's own tables.
	 */
	public boolean createFlexFamily(FlexAssetFamilyInfo info) throws AssetAccessException {
		AssetTypeInfo[] members = { info.getFlexAttributeInfo(), info.getFlexParentDefInfo(), info.getFlexDefInfo(),
				info.getFlexParentInfo(), info.getFlexAssetInfo(), info.getFlexFilterInfo() };
		Class<?>[] managers = { AttributeManager.class, FlexGroupTemplateManager.class, FlexTemplateManager.class,
				FlexGroupManager.class, FlexAssetManager.class, FlexFilterManager.class };
		for (AssetTypeInfo member : members) {
			if (null == member || AssetUtil.isAssetType(_ics, member.getAssetTypeName())) {
				return false;
			}
		}
		String attr = info.getFlexAttributeInfo().getAssetTypeName();
		_familyTable("FlexAssetTypes", "assetgroup", "assettemplate");
		_familyTable("FlexGroupTypes", "assettemplate");
		_familyTable("FlexFilterTypes");
		_addRow("FlexAssetTypes", "assettype", info.getFlexAssetInfo().getAssetTypeName(), "assetattr", attr,
				"assetgroup", info.getFlexParentInfo().getAssetTypeName(), "assettemplate",
				info.getFlexDefInfo().getAssetTypeName());
		_addRow("FlexGroupTypes", "assettype", info.getFlexParentInfo().getAssetTypeName(), "assetattr", attr,
				"assettemplate", info.getFlexParentDefInfo().getAssetTypeName());
		_addRow("FlexFilterTypes", "assettype", info.getFlexFilterInfo().getAssetTypeName(), "assetattr", attr);
		String base;
		try {
			base = XcelProperties.getRequiredProperty(_ics, "xcelerate.defaultbase");
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		for (int i = 0; i < members.length; i++) {
			String name = members[i].getAssetTypeName();
			_addRow(ASSET_TYPE, "assettype", name, "description", members[i].getDescription(), "plural",
					members[i].getPlural(), "canbechild", "T", "logic", managers[i].getName(), "defdir", base + "/" + name);
			int errno = com.zalralix.assetframework.complexasset.AssetManager.Install(_ics, new Vector(),
					base + "/" + name, "Browser,SiteGod,xceleditor,xceladmin", false, name);
			if (errno < 0) {
				throw new AssetAccessException("Cannot install asset type " + name + ", error code " + errno);
			}
		}
		_cache.clear();
		return true;
	}

	/**
	 * Creates the family table (assettype, assetattr and the other columns of the type names)
	 * unless it exists.
	 */
	private void _familyTable(String table, String... others) throws AssetAccessException {
		if (null != _ics.CatalogDef(table, null, new StringBuffer())) {
			return;
		}
		_ics.ClearErrno();
		FTValList args = new FTValList();
		args.setValString("ftcmd", "createtable");
		args.setValString("tablename", table);
		args.setValString("systable", "obj");
		args.setValString("aclList", "Browser,SiteGod,xceleditor,xceladmin");
		args.setValString("colname0", "assettype");
		args.setValString("colvalue0", "VARCHAR(64) NOT NULL");
		args.setValString("colname1", "assetattr");
		args.setValString("colvalue1", "VARCHAR(64) NOT NULL");
		for (int i = 0; i < others.length; i++) {
			args.setValString("colname" + (i + 2), others[i]);
			args.setValString("colvalue" + (i + 2), "VARCHAR(64)");
		}
		_catalogManager(args);
	}

	/**
	 * Adds a named association of an asset maker type; other types get false.
	 */
	public boolean addAssociation(String assetTypeName, String associationName, String description,
			String linkedAssetType, String subtype, boolean isSingle, List<String> lac) throws AssetAccessException {
		if (!AssetUtil.isAMAsset(_ics, assetTypeName)) {
			return false;
		}
		StringBuilder acl = new StringBuilder();
		if (null != lac) {
			for (String each : lac) {
				acl.append(acl.length() > 0 ? "," : "").append(each);
			}
		}
		_addRow("AssocNamed", "assettype", assetTypeName, "name", associationName, "description", description,
				"childassettype", linkedAssetType, "childsubtype", subtype, "multiple", isSingle ? "F" : "T", "acl",
				acl.toString());
		_cache.clear();
		return true;
	}
}
