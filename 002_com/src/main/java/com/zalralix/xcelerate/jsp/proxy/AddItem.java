/*
 * Appends one JSON item describing an asset to a JSONArray held in the ICS object pool under the
 * store name, the array CreateStore puts there and ToJson later writes out. The asset's name,
 * modification date, tags and type description are read through the asset API. They are laid out
 * both as top-level keys and as a localized displayData list.
 */
package com.zalralix.xcelerate.jsp.proxy;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.ConverterUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public class AddItem extends Base {
	
	private static final long serialVersionUID = 8856206970956855484L;
	
	private String store;
	private String id;
	private String type;
	
	@Override
	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		// The store must already exist. Otherwise nothing is added and error -10005 is set.
		JSONArray items = (JSONArray) ics.GetObj(store);
		if (items != null) {
			Map<String, String> assetData = getAssetData(ics);
			JSONObject item = new JSONObject();
			if (assetData != null) {
				item.put("id", id);
				item.put("name", assetData.get("name"));
				item.put("tags", assetData.get("fwtags"));
				item.put("AssetType_Description", assetData.get("typeDescription"));
				JSONObject asset = new JSONObject();
				asset.put("id", id);
				asset.put("type", type);
				item.put("asset", asset);
				item.put("updateddate", assetData.get("updateddate"));
				
				// displayData holds three visible label/value rows, Name, Type and Modified, with
				// labels translated for the session locale.
				JSONArray displayDataObject = new JSONArray();
				JSONObject data = new JSONObject();
				data.put("value", assetData.get("name"));
				data.put("label", getLocalizedString(ics, "dvin/Common/Name"));
				data.put("visible", Boolean.TRUE);
				
				displayDataObject.put(data);
				data = new JSONObject();
				data.put("value", assetData.get("typeDescription"));
				data.put("label", getLocalizedString(ics, "dvin/Common/Type"));
				data.put("visible", Boolean.TRUE);
				displayDataObject.put(data);
				data = new JSONObject();
				data.put("value", assetData.get("updateddate"));
				data.put("label", getLocalizedString(ics, "dvin/Common/Modified"));
				data.put("visible", Boolean.TRUE);
				displayDataObject.put(data);
				item.put("displayData", displayDataObject);

				// Extra tag attributes are copied last, so one whose name matches an earlier key
				// such as name replaces that value.
				Map attributes = attributes();
				Set keys = attributes.keySet();
				for( Object key : keys ) {
					item.put((String)key, attributes.get(key));
				}
				
			}
			items.put(item);
		} else {
			String message = "An error occurred in tag proxy:additem: no object named " + store;
			_log.error(message);
			ErrorCode.Set(ics, -10005, message);
		}
		return super.doEndTag(ics, debug);
	}
	
	public void setStore(String name) {
		store = name;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	private String getLocalizedString(ICS ics, String key) {
		// Translates using the locale session variable.
		return TranslatorFactory.translate(ics, ics.GetSSVar("locale"), key);
	}

	/**
	 * Reads only the three listed attributes of the asset given by type and id. The id must parse
	 * as a long or Long.valueOf throws, and read failures propagate out of doEndTag.
	 */
	private Map<String, String> getAssetData(ICS ics) throws AssetNotExistException, AssetAccessException {
		Map<String, String> result = new HashMap<String, String>();
		Session ses = SessionFactory.getSession(ics);
		AssetDataManager mgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());
		List<String> attributeNames = new ArrayList<String>();
		attributeNames.add("name");
		attributeNames.add("updateddate");
		attributeNames.add("fwtags");
		AssetId id = new AssetIdImpl(type, Long.valueOf(this.id));
		AssetData data = mgr.readAttributes(id, attributeNames);
		AttributeData name = data.getAttributeData("name");
		AttributeData date = data.getAttributeData("updateddate");
		AttributeData tags = data.getAttributeData("fwtags");
		// name and updateddate are omitted when the asset lacks them, while fwtags is always
		// present. For example, tags a and b give "a,b", and no tags give "".
		if (name != null) {
			result.put("name", name.getData().toString());
		}
		result.put("fwtags", tags != null ? StringUtils.join(tags.getDataAsList(), ",") : "");
		if (date != null) {
			// The date is formatted for the request locale by ConverterUtils.
			result.put("updateddate", ConverterUtils.getLocalizedDate(ics, (Date)date.getData()));
		}
		result.put("typeDescription", AssetUtil.getAssetTypeDescription(type));

		return result;
	}
}
