/*
 * Static lookups about asset types and assets, read straight from the catalog tables: AssetType
 * (description, logic class), FlexAssetTypes / FlexGroupTypes / FlexFilterTypes (the members of
 * each flex family: asset or parent type, attribute type, definition type), SystemInfo (storage
 * folders), AssetPublication (site sharing), FW_Tag (voided tags) and each asset type's own
 * table. Every query binds its values as parameters; only table names, which come from the asset
 * type catalog, are put into the text. A lookup that finds no row answers false or null.
 */
package com.ralbevex.assetapi.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.phoenix.tagging.TagTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.xcelerate.publish.AssetPublishList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helper methods on asset types and assets for the asset API.
 */
public final class AssetUtil {

	private static final String ASSET_TYPE = "AssetType";
	private static final String FLEX_ASSET_TYPES = "FlexAssetTypes";
	private static final String FLEX_GROUP_TYPES = "FlexGroupTypes";
	private static final String FLEX_FILTER_TYPES = "FlexFilterTypes";
	private static final String SYSTEM_INFO = "SystemInfo";
	private static final String ASSET_PUBLICATION = "AssetPublication";
	private static final String SYSTEM_ACL = "SystemACL";

	/** Logic class of proxy asset types. */
	private static final String PROXY_LOGIC = "com.zalralix.xcelerate.asset.ProxyAssetType";

	/** Logic classes of asset types built by the asset maker. */
	private static final List<String> AM_LOGIC = Arrays.asList(
			"com.zalralix.assetmaker.asset.AMAsset", "oracle.ralbevex.api.ExtensibleAMAssetManager");

	private AssetUtil() {
	}

	/**
	 * One row of the SystemACL table.
	 */
	public static final class SimpleACL {
		private final String _aclname;
		private final String _description;

		public SimpleACL(String aclname, String description) {
			_aclname = aclname;
			_description = description;
		}

		public String getAclname() {
			return _aclname;
		}

		public String getDescription() {
			return _description;
		}
	}

	/**
	 * Runs "SELECT column FROM table WHERE key=?" and returns the column of the first row, or null.
	 */
	private static String _lookup(ICS ics, String table, String column, String key, String value) {
		List<String> values = _lookupAll(ics, table, column, key, value);
		return values.isEmpty() ? null : values.get(0);
	}

	/**
	 * Runs "SELECT column FROM table WHERE key=?" (or without a WHERE clause for a null key) and
	 * returns the column of every row.
	 */
	private static List<String> _lookupAll(ICS ics, String table, String column, String key, String value) {
		StringBuilder sql = new StringBuilder("SELECT ").append(column).append(" FROM ").append(table);
		if (null != key) {
			sql.append(" WHERE ").append(key).append("=?");
		}
		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(table));
		if (null != key) {
			stmt.setElement(0, table, key);
		}
		StatementParam param = stmt.newParam();
		if (null != key) {
			param.setString(0, value);
		}
		return _column(ics.SQL(stmt, param, true), column);
	}

	/**
	 * Runs "SELECT column FROM table WHERE id=?" for one asset row.
	 */
	private static String _lookupById(ICS ics, String table, String column, long id) {
		PreparedStmt stmt = new PreparedStmt("SELECT " + column + " FROM " + table + " WHERE id=?",
				Collections.singletonList(table));
		stmt.setElement(0, table, "id");
		StatementParam param = stmt.newParam();
		param.setLong(0, id);
		List<String> values = _column(ics.SQL(stmt, param, true), column);
		return values.isEmpty() ? null : values.get(0);
	}

	private static List<String> _column(IList list, String column) {
		List<String> ret = new ArrayList<String>();
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				try {
					ret.add(list.getValue(column));
				} catch (NoSuchFieldException e) {
					// a result without the column has no value to give
				}
			}
		}
		return ret;
	}

	private static String _logic(ICS ics, String assettype) {
		return null == assettype ? null : _lookup(ics, ASSET_TYPE, "logic", "assettype", assettype);
	}

	/**
	 * @return true if the type is the asset type of a flex family (flex asset or flex parent)
	 */
	public static boolean isFlexAsset(ICS ics, String assettype) throws AssetAccessException {
		return null != assettype && (null != _lookup(ics, FLEX_ASSET_TYPES, "assettype", "assettype", assettype)
				|| null != _lookup(ics, FLEX_GROUP_TYPES, "assettype", "assettype", assettype));
	}

	/**
	 * @return true if the type is the flex parent type of a flex family
	 */
	private static boolean _isFlexParent(ICS ics, String assettype) {
		return null != _lookup(ics, FLEX_GROUP_TYPES, "assettype", "assettype", assettype);
	}

	/**
	 * @return true if the type is the attribute type of a flex family
	 */
	public static boolean isFlexAttribute(ICS ics, String assettype) throws AssetAccessException {
		return null != assettype && (null != _lookup(ics, FLEX_ASSET_TYPES, "assettype", "assetattr", assettype)
				|| null != _lookup(ics, FLEX_GROUP_TYPES, "assettype", "assetattr", assettype));
	}

	/**
	 * @return true if the type is the flex definition type of a flex family
	 */
	public static boolean isFlexDef(ICS ics, String assettype) throws AssetAccessException {
		return null != assettype && null != _lookup(ics, FLEX_ASSET_TYPES, "assettype", "assettemplate", assettype);
	}

	/**
	 * @return true if the type is the flex parent definition type of a flex family
	 */
	public static boolean isFlexParentDef(ICS ics, String assettype) throws AssetAccessException {
		return null != assettype && null != _lookup(ics, FLEX_GROUP_TYPES, "assettype", "assettemplate", assettype);
	}

	/**
	 * @return true if the type is a flex filter type
	 */
	public static boolean isFlexFilter(ICS ics, String assettype) throws AssetAccessException {
		return null != assettype && null != _lookup(ics, FLEX_FILTER_TYPES, "assettype", "assettype", assettype);
	}

	/**
	 * @return true if the asset type's logic is the proxy asset type
	 */
	public static boolean isProxyAssetType(ICS ics, String assettype) throws AssetAccessException {
		return PROXY_LOGIC.equals(_logic(ics, assettype));
	}

	/**
	 * @return true if the asset type was built by the asset maker
	 */
	public static boolean isAMAsset(ICS ics, String assettype) throws AssetAccessException {
		return AM_LOGIC.contains(_logic(ics, assettype));
	}

	/**
	 * @return true if the asset type exists and was not built by the asset maker
	 */
	public static boolean isComplexAsset(ICS ics, String assettype) throws AssetAccessException {
		return isAssetType(ics, assettype) && !isAMAsset(ics, assettype);
	}

	/**
	 * @return true if an AssetType row exists for the name
	 */
	public static boolean isAssetType(ICS ics, String assettype) {
		return null != assettype && null != _lookup(ics, ASSET_TYPE, "assettype", "assettype", assettype);
	}

	/**
	 * @return the description of the asset type, read through a new ICS, or null
	 */
	public static String getAssetTypeDescription(String assettype) {
		ICS ics = Util.getICS();
		return null == ics || null == assettype ? null : _lookup(ics, ASSET_TYPE, "description", "assettype", assettype);
	}

	/**
	 * Lists the asset types that hold content: flex assets, flex parents and asset maker types.
	 */
	public static List<String> listContentAssetTypes(ICS ics) {
		List<String> ret = new ArrayList<String>();
		ret.addAll(_lookupAll(ics, FLEX_ASSET_TYPES, "assettype", null, null));
		ret.addAll(_lookupAll(ics, FLEX_GROUP_TYPES, "assettype", null, null));
		PreparedStmt stmt = new PreparedStmt("SELECT assettype, logic FROM " + ASSET_TYPE,
				Collections.singletonList(ASSET_TYPE));
		IList list = ics.SQL(stmt, stmt.newParam(), true);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				try {
					if (AM_LOGIC.contains(list.getValue("logic")) && !ret.contains(list.getValue("assettype"))) {
						ret.add(list.getValue("assettype"));
					}
				} catch (NoSuchFieldException e) {
					// row without the columns is not a content type
				}
			}
		}
		return ret;
	}

	/**
	 * @return the parent type of a flex asset type, or null for any other type
	 */
	public static String getParentAssetType(ICS ics, String assettype) throws AssetAccessException {
		return _lookup(ics, FLEX_ASSET_TYPES, "assetgroup", "assettype", assettype);
	}

	/**
	 * Returns the attribute type of the flex family the type belongs to, whichever member of the
	 * family it is, or null for a type outside flex families.
	 */
	public static String getAttributeType(ICS ics, String assettype) throws AssetAccessException {
		if (null == assettype) {
			return null;
		}
		String ret = _lookup(ics, FLEX_ASSET_TYPES, "assetattr", "assettype", assettype);
		if (null == ret) {
			ret = _lookup(ics, FLEX_GROUP_TYPES, "assetattr", "assettype", assettype);
		}
		if (null == ret) {
			ret = _lookup(ics, FLEX_FILTER_TYPES, "assetattr", "assettype", assettype);
		}
		if (null == ret) {
			ret = _lookup(ics, FLEX_ASSET_TYPES, "assetattr", "assettemplate", assettype);
		}
		if (null == ret) {
			ret = _lookup(ics, FLEX_GROUP_TYPES, "assetattr", "assettemplate", assettype);
		}
		if (null == ret && isFlexAttribute(ics, assettype)) {
			ret = assettype;
		}
		return ret;
	}

	/**
	 * Returns the definition type of a flex asset or flex parent type, or null.
	 */
	public static String getDefinitionType(ICS ics, String assettype) {
		String ret = _lookup(ics, FLEX_ASSET_TYPES, "assettemplate", "assettype", assettype);
		return null != ret ? ret : _lookup(ics, FLEX_GROUP_TYPES, "assettemplate", "assettype", assettype);
	}

	/**
	 * Returns the column of a flex asset table that holds its definition id.
	 */
	private static String _getDefinitionColumn(ICS ics, String assettype) {
		return _isFlexParent(ics, assettype) ? "flexgrouptemplateid" : "flextemplateid";
	}

	/**
	 * Returns the subtype of the asset: the name of its definition for a flex asset or parent, the
	 * value of its subtype column for any other asset, or null.
	 */
	public static String getSubtype(ICS ics, AssetId id) throws AssetAccessException {
		if (null == id || null == id.getType()) {
			return null;
		}
		String type = id.getType();
		if (isFlexAsset(ics, type)) {
			String defId = getSubtypeId(ics, id);
			String defType = getDefinitionType(ics, type);
			return !Utilities.goodString(defId) || null == defType ? null
					: _lookupById(ics, defType, "name", Long.parseLong(defId));
		}
		return _lookupById(ics, type, "subtype", id.getId());
	}

	/**
	 * Returns the id of the definition of a flex asset or parent, or null for other assets.
	 */
	public static String getSubtypeId(ICS ics, AssetId id) throws AssetAccessException {
		if (null == id || !isFlexAsset(ics, id.getType())) {
			return null;
		}
		return _lookupById(ics, id.getType(), _getDefinitionColumn(ics, id.getType()), id.getId());
	}

	/**
	 * Returns the id of the definition named subtype of a flex type, or null.
	 */
	public static String getSubtypeIdWithName(ICS ics, String assettype, String subtype)
			throws AssetAccessException {
		String defType = getDefinitionType(ics, assettype);
		return null == defType || null == subtype ? null : _lookup(ics, defType, "id", "name", subtype);
	}

	/**
	 * Returns the name of the definition asset given by its id.
	 */
	public static String getSubtypeNameWithid(ICS ics, String assettype, AssetId defId)
			throws AssetAccessException {
		if (null == defId) {
			return null;
		}
		String defType = null != defId.getType() ? defId.getType() : getDefinitionType(ics, assettype);
		return null == defType ? null : _lookupById(ics, defType, "name", defId.getId());
	}

	/**
	 * Lists the names of the definitions of a flex type, limited to those shared with the site
	 * when a site id is given. Types without definitions give an empty list.
	 */
	public static List<String> getSubtypes(ICS ics, String assettype, String pubid) throws AssetAccessException {
		String defType = getDefinitionType(ics, assettype);
		if (null == defType) {
			return new ArrayList<String>();
		}
		if (null == pubid) {
			return _lookupAll(ics, defType, "name", null, null);
		}
		PreparedStmt stmt = new PreparedStmt("SELECT d.name FROM " + defType + " d, " + ASSET_PUBLICATION
				+ " ap WHERE ap.assetid=d.id AND ap.assettype=? AND ap.pubid=?", Arrays.asList(defType,
				ASSET_PUBLICATION));
		stmt.setElement(0, ASSET_PUBLICATION, "assettype");
		stmt.setElement(1, ASSET_PUBLICATION, "pubid");
		StatementParam param = stmt.newParam();
		param.setString(0, defType);
		param.setLong(1, Long.parseLong(pubid));
		return _column(ics.SQL(stmt, param, true), "name");
	}

	/**
	 * Returns the folder where files of the given attribute kind are stored: the folder of the
	 * asset type's own table for basic assets, of the type's _Mungo table for flex URL values and
	 * of MungoBlobs for other flex files.
	 */
	public static String getDocBase(ICS ics, String assettype, boolean isFlex, AttributeTypeEnum type)
			throws AssetAccessException {
		String table = assettype;
		if (isFlex) {
			table = AttributeTypeEnum.URL.equals(type) ? assettype + "_Mungo" : "MungoBlobs";
		}
		String ret = _lookup(ics, SYSTEM_INFO, "defdir", "tblname", table);
		if (null == ret) {
			throw new AssetAccessException("No storage folder defined for table " + table);
		}
		return ret;
	}

	/**
	 * @return true if a row with the id exists in the asset type's table
	 */
	public static boolean assetExists(ICS ics, String assettype, Long id) {
		return null != assettype && null != id && null != _lookupById(ics, assettype, "id", id);
	}

	/**
	 * @return true if the asset's status is VO (voided)
	 */
	public static boolean isAssetVoided(ICS ics, String assettype, Long id) {
		return "VO".equals(_lookupById(ics, assettype, "status", id));
	}

	/**
	 * @return true if the asset is shared with the site or with all sites (pubid 0)
	 */
	public static boolean isAssetInSite(ICS ics, AssetId asset, Long pubId) throws AssetAccessException {
		PreparedStmt stmt = new PreparedStmt("SELECT pubid FROM " + ASSET_PUBLICATION
				+ " WHERE assettype=? AND assetid=? AND (pubid=? OR pubid=0)",
				Collections.singletonList(ASSET_PUBLICATION));
		stmt.setElement(0, ASSET_PUBLICATION, "assettype");
		stmt.setElement(1, ASSET_PUBLICATION, "assetid");
		stmt.setElement(2, ASSET_PUBLICATION, "pubid");
		StatementParam param = stmt.newParam();
		param.setString(0, asset.getType());
		param.setLong(1, asset.getId());
		param.setLong(2, pubId);
		return !_column(ics.SQL(stmt, param, true), "pubid").isEmpty();
	}

	/**
	 * Parses "type:id" into an AssetId.
	 *
	 * @throws IllegalArgumentException
	 *             if the text is not of that form
	 */
	public static AssetId toAssetId(String value) {
		int colon = null == value ? -1 : value.indexOf(':');
		if (colon <= 0) {
			throw new IllegalArgumentException("Not an asset id of the form type:id: " + value);
		}
		return new AssetIdImpl(value.substring(0, colon), Long.parseLong(value.substring(colon + 1).trim()));
	}

	/**
	 * Returns the id of the flex attribute of the given name, or null.
	 */
	public static String getFlexAttributeId(String attributeType, String attributeName, ICS ics) {
		return null == attributeType ? null : _lookup(ics, attributeType, "id", "name", attributeName);
	}

	/**
	 * Builds the definition of the flex attribute named name of the type's family from the
	 * attribute's row and its _Extension row (type, value style, asset type of asset attributes).
	 * Returns null when the type has no attribute of that name.
	 */
	public static AttributeDef getFlexAttributeDef(ICS ics, String assettype, String name) {
		String attributeType;
		try {
			attributeType = getAttributeType(ics, assettype);
		} catch (AssetAccessException e) {
			return null;
		}
		String id = getFlexAttributeId(attributeType, name, ics);
		if (null == id) {
			return null;
		}
		String ext = attributeType + "_Extension";
		PreparedStmt stmt = new PreparedStmt("SELECT type, valuestyle, assettypename FROM " + ext
				+ " WHERE ownerid=?", Collections.singletonList(ext));
		stmt.setElement(0, ext, "ownerid");
		StatementParam param = stmt.newParam();
		param.setLong(0, Long.parseLong(id));
		IList list = ics.SQL(stmt, param, true);
		if (null == list || !list.hasData()) {
			return null;
		}
		list.moveTo(1);
		try {
			AttributeDef def = new AttributeDefImpl(name, AttributeTypeEnum.fromValue(list.getValue("type")));
			AttributeDefProperties props = new AttributeDefProperties();
			String valuestyle = list.getValue("valuestyle");
			props.setValueCount("S".equalsIgnoreCase(valuestyle) ? AttributeDefProperties.ValueCount.SINGLE
					: "O".equalsIgnoreCase(valuestyle) ? AttributeDefProperties.ValueCount.MULTI_ORDERED
							: AttributeDefProperties.ValueCount.MULTI);
			props.setAssetType(list.getValue("assettypename"));
			props.setAttributeId(Long.parseLong(id));
			def.setProperties(props);
			def.setIsMetadataAttribute(false);
			return def;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	/**
	 * Lists the rows of the SystemACL table.
	 */
	public static List<SimpleACL> listACL(ICS ics) {
		List<SimpleACL> ret = new ArrayList<SimpleACL>();
		PreparedStmt stmt = new PreparedStmt("SELECT aclname, description FROM " + SYSTEM_ACL,
				Collections.singletonList(SYSTEM_ACL));
		IList list = ics.SQL(stmt, stmt.newParam(), true);
		if (null != list && list.hasData()) {
			for (int i = 1; i <= list.numRows(); i++) {
				list.moveTo(i);
				try {
					ret.add(new SimpleACL(list.getValue("aclname"), list.getValue("description")));
				} catch (NoSuchFieldException e) {
					// row without the columns is skipped
				}
			}
		}
		return ret;
	}

	/**
	 * Removes the asset publish list entries of the publishing session.
	 */
	public static void cleanUpAPL(ICS ics, String pubSessionId) throws AssetAccessException {
		try {
			new AssetPublishList(ics).deleteSessionAssets(pubSessionId);
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
	}

	/**
	 * The page cache keys ("tag-" and the name) of the voided tags in the tag table: tags taken
	 * off assets, whose pages still depend on them. With deleteVoids the voided tag rows are
	 * removed once read.
	 */
	public static Set<String> getTagsToFlush(ICS ics, boolean deleteVoids) throws AssetAccessException {
		Set<String> ret = new LinkedHashSet<String>();
		for (String name : _lookupAll(ics, TagTable.TAGTABLENAME, "name", "status", "VO")) {
			ret.add("tag-" + name);
		}
		if (deleteVoids && !ret.isEmpty()) {
			try {
				new TagTable(ics).deleteVoids();
			} catch (AssetException e) {
				throw new AssetAccessException(e);
			}
		}
		return ret;
	}

	/**
	 * Attribute type of a flex attribute's type code: the codes count the constants of
	 * AttributeTypeEnum from 1 in their declared order (8 is asset, the code of asset links).
	 * Returns null for any other code.
	 */
	public static AttributeTypeEnum attributeTypeToEnum(int code) {
		AttributeTypeEnum[] types = AttributeTypeEnum.values();
		return code >= 1 && code <= types.length ? types[code - 1] : null;
	}

	/**
	 * Value count of a flex attribute's value method code, counted from 1 like the type codes:
	 * 1 single, 2 multiple, 3 ordered multiple, 4 single unique. Returns null for any other code.
	 */
	public static AttributeDefProperties.ValueCount valueCountToEnum(int code) {
		AttributeDefProperties.ValueCount[] counts = AttributeDefProperties.ValueCount.values();
		return code >= 1 && code <= counts.length ? counts[code - 1] : null;
	}

	/**
	 * Turns a ruleset map into the value of a rulesetmap attribute: one row (key, type, value) per
	 * entry, each field typed by the attribute's sub-definition of that name.
	 */
	public static AttributeData getAttributeDataFromRulesetMap(RulesetMap map, AttributeDef def) {
		List<Map<String, AttributeData>> rows = new ArrayList<Map<String, AttributeData>>();
		IList all = null == map ? null : map.getAll();
		if (null != all && all.hasData()) {
			for (int i = 1; i <= all.numRows(); i++) {
				all.moveTo(i);
				Map<String, AttributeData> row = new HashMap<String, AttributeData>();
				for (String field : Arrays.asList(RulesetMap.KEY, RulesetMap.TYPE, RulesetMap.VALUE)) {
					AttributeDef fieldDef = _subDef(def, field);
					try {
						row.put(field, new AttributeDataImpl(fieldDef, field, null == fieldDef ? AttributeTypeEnum.STRING
								: fieldDef.getType(), (Object) all.getValue(field)));
					} catch (NoSuchFieldException e) {
						// a row without the field leaves it out
					}
				}
				rows.add(row);
			}
		}
		return new AttributeDataImpl(def, null == def ? "rulesetmap" : def.getName(),
				null == def ? AttributeTypeEnum.ARRAY : def.getType(), rows);
	}

	/**
	 * Finds the sub-definition named field of def, directly or one structure level down.
	 */
	private static AttributeDef _subDef(AttributeDef def, String field) {
		Map<String, AttributeDef> map = null == def || null == def.getProperties() ? null
				: def.getProperties().getDataMap();
		if (null == map) {
			return null;
		}
		if (map.containsKey(field)) {
			return map.get(field);
		}
		for (AttributeDef nested : map.values()) {
			AttributeDef ret = _subDef(nested, field);
			if (null != ret) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * Builds a ruleset map from the rows (key, type, value) of a rulesetmap attribute; no
	 * attribute gives an empty map.
	 */
	@SuppressWarnings("unchecked")
	public static RulesetMap getRulesetMapFromAttributeData(AttributeData data) {
		RulesetMap ret = new RulesetMap();
		List<Object> rows = null == data ? null : data.getDataAsList();
		if (null != rows) {
			for (Object each : rows) {
				Map<String, AttributeData> row = (Map<String, AttributeData>) each;
				AttributeData key = row.get(RulesetMap.KEY);
				if (null != key && null != key.getData()) {
					AttributeData type = row.get(RulesetMap.TYPE);
					AttributeData value = row.get(RulesetMap.VALUE);
					ret.addKey(String.valueOf(key.getData()), null == type ? null : (String) type.getData(),
							null == value ? null : (String) value.getData());
				}
			}
		}
		return ret;
	}
}
