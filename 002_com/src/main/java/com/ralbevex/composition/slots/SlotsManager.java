/*
 * The manager of the Slots asset type: a slot asset names a slot of the pages of a site in one
 * context and stores what fills it there: the template (tname), the asset (slotassettype and
 * slotassetid) and the template arguments (arguments, "name=value" pairs joined by '&', values
 * URL-encoded, a name repeated for each of its values). read finds the slot of a name, site and
 * context; generateCacheTag gives the item a page records when it depends on a slot that is not
 * there yet.
 */
package com.ralbevex.composition.slots;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.uri.Util;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SlotsManager extends AssetManager {

	public static final String SLOTS = "Slots";

	public static final String FIELD_CONTEXT = "context";
	public static final String FIELD_TNAME = "tname";
	public static final String FIELD_ASSETTYPE = "slotassettype";
	public static final String FIELD_ASSETID = "slotassetid";
	public static final String FIELD_ARGUMENTS = "arguments";

	/** The cache item of the slot of the name in the site and context. */
	public static String generateCacheTag(String slotName, String site, String context) {
		return SLOTS + ":" + site + ":" + context + ":" + slotName;
	}

	@Override
	public ComplexAsset create(Long id) {
		return new ComplexAsset(csHandle, assetPrimaryTableName, id);
	}

	/**
	 * The slot of the name shared to the site in the context, or null when there is none.
	 */
	public ISlot read(String slotName, String site, String context) throws AssetException {
		PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + assetPrimaryTableName + " WHERE name=? AND "
				+ FIELD_CONTEXT + "=? AND status!='VO' AND id IN (SELECT assetid FROM AssetPublication WHERE pubid IN "
				+ "(SELECT id FROM Publication WHERE name=?))",
				Arrays.asList(assetPrimaryTableName, "AssetPublication", "Publication"));
		stmt.setElement(0, assetPrimaryTableName, "name");
		stmt.setElement(1, assetPrimaryTableName, FIELD_CONTEXT);
		stmt.setElement(2, "Publication", "name");
		StatementParam param = stmt.newParam();
		param.setString(0, slotName);
		param.setString(1, context);
		param.setString(2, site);
		IList row = csHandle.SQL(stmt, param, true);
		if (row == null || !row.hasData()) {
			return null;
		}
		row.moveTo(1);
		try {
			return new Slot(new AssetIdImpl(assetPrimaryTableName, Long.parseLong(row.getValue("id"))),
					_value(row, FIELD_TNAME), _asset(row), _arguments(_value(row, FIELD_ARGUMENTS)));
		} catch (NoSuchFieldException e) {
			throw new AssetException(e);
		}
	}

	private static String _value(IList row, String column) {
		try {
			String v = row.getValue(column);
			return v == null || v.length() == 0 ? null : v;
		} catch (NoSuchFieldException e) {
			return null;
		}
	}

	private static AssetId _asset(IList row) {
		String type = _value(row, FIELD_ASSETTYPE);
		String id = _value(row, FIELD_ASSETID);
		return type == null || id == null ? null : new AssetIdImpl(type, Long.parseLong(id));
	}

	private static Map<String, List<String>> _arguments(String text) {
		Map<String, List<String>> ret = new LinkedHashMap<String, List<String>>();
		if (text != null) {
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					String name = Util.decodeUTF8(pair.substring(0, eq));
					List<String> values = ret.get(name);
					if (values == null) {
						values = new ArrayList<String>();
						ret.put(name, values);
					}
					values.add(Util.decodeUTF8(pair.substring(eq + 1)));
				}
			}
		}
		return ret;
	}

	/** A slot as read. */
	private static final class Slot implements ISlot {

		private final AssetId id;
		private final String templateName;
		private final AssetId asset;
		private final Map<String, List<String>> arguments;

		Slot(AssetId id, String templateName, AssetId asset, Map<String, List<String>> arguments) {
			this.id = id;
			this.templateName = templateName;
			this.asset = asset;
			this.arguments = arguments;
		}

		public AssetId getId() {
			return id;
		}

		public String getTemplateName() {
			return templateName;
		}

		public AssetId getAsset() {
			return asset;
		}

		public Map<String, List<String>> getArguments() {
			return arguments;
		}
	}
}
