/*
 * Reads recommendation (AdvCols) assets. Besides the columns read by the basic strategy, five
 * attributes come from the RelationshipInstance: the sort order and the manual recommendations
 * (one structure per row of their lists), the recommendable asset types, the selection ruleset
 * map and the element asset.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.gator.relationships.RelationshipInstance;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Passes its five names to the base class as special attributes, so the basic strategy skips them
 * and retrieveSpecialAttributes alone fills them in.
 */
final class AdvColsReadStrategy extends AbstractSpecialAssetReadStrategy {

	/**
	 * The order of this list is the order in which the attributes are added to the data.
	 */
	private static final List<String> thisSpecialAttributes = Arrays.asList("Sortorder", "Manualrecs", "types",
			"selrulesetmap", "elementid");

	AdvColsReadStrategy(ICS ics) {
		super(ics, "AdvCols", thisSpecialAttributes);
	}

	@Override
	protected void retrieveSpecialAttributes(MutableAssetData data, IAsset asset, List<String> attributeNames)
			throws AssetAccessException {
		if (!(asset instanceof RelationshipInstance)) {
			// Any other kind of asset gets none of the five attributes, and no error is raised.
			return;
		}
		RelationshipInstance rel = (RelationshipInstance) asset;
		for (String name : thisSpecialAttributes) {
			// A null list, which the base class passes when all attributes are requested, reads
			// all five.
			if (null != attributeNames && !attributeNames.contains(name)) {
				continue;
			}
			// _def is set by the base class just before this call; a name missing from both the
			// definition and the family's flex attributes is skipped.
			AttributeDef def = _findAttributeDef("AdvCols", _def.getAttributeDefs(), name);
			if (null == def) {
				continue;
			}
			Object value;
			if ("Sortorder".equals(name)) {
				value = _rows(rel.getSortOrder(), def);
			} else if ("Manualrecs".equals(name)) {
				value = _rows(rel.getManualRecommendations(), def);
			} else if ("types".equals(name)) {
				String[] types = rel.getAllAssetTypes();
				value = null == types ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(types));
			} else if ("selrulesetmap".equals(name)) {
				data.addAttributeData(AssetUtil.getAttributeDataFromRulesetMap(rel.getSelectionRulesetMap(), def));
				// The ruleset map builds its own AttributeData, so this skips the generic add
				// below.
				continue;
			} else {
				String element = rel.getElementAsset();
				// When the definition's type is ASSET, a non-empty element such as "1234" becomes
				// the CSElement id 1234, and a non-numeric one makes parseLong throw; otherwise
				// the raw string, possibly null, is kept.
				value = AttributeTypeEnum.ASSET.equals(def.getType()) && Utilities.goodString(element)
						? new AssetIdImpl("CSElement", Long.parseLong(element)) : element;
			}
			if (value instanceof List) {
				data.addAttributeData(new AttributeDataImpl(def, name, def.getType(), (List) value));
			} else {
				data.addAttributeData(new AttributeDataImpl(def, name, def.getType(), value));
			}
		}
	}

	/**
	 * One map per row of the list, holding every column typed by the sub-definition of that name.
	 */
	private List<Map<String, AttributeData>> _rows(IList list, AttributeDef def) throws AssetAccessException {
		List<Map<String, AttributeData>> ret = new ArrayList<Map<String, AttributeData>>();
		// An absent or empty list gives an empty list, never null.
		if (null == list || !list.hasData()) {
			return ret;
		}
		Map<String, AttributeDef> fields = null == def.getProperties() ? null : def.getProperties().getDataMap();
		// IList rows are numbered from 1 and columns from 0; moveTo must come before getValue so
		// that it reads this row.
		for (int i = 1; i <= list.numRows(); i++) {
			list.moveTo(i);
			Map<String, AttributeData> row = new HashMap<String, AttributeData>();
			for (int c = 0; c < list.numColumns(); c++) {
				String column = list.getColumnName(c);
				// A column with no sub-definition of its name is stored as a STRING with no
				// definition.
				AttributeDef field = null == fields ? null : fields.get(column);
				try {
					row.put(column, new AttributeDataImpl(field, column, null == field ? AttributeTypeEnum.STRING
							: field.getType(), (Object) list.getValue(column)));
				} catch (NoSuchFieldException e) {
					throw new AssetAccessException(e);
				}
			}
			ret.add(row);
		}
		return ret;
	}
}
